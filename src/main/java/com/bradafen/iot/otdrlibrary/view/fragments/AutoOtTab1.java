/*
 * A results tab that fills labels and an event list with one trace's test settings, totals and
 * pass/fail counts. The trace is a DataSorView taken from an NSorLoader at an index, supplied
 * either by the NOTExtensionsHandler or by a direct show call. showListByFile checks that index,
 * then fillList writes the labels and calls fillEventList, which builds the list adapter from the
 * same trace. fillList and fillEventList share resultView, so the decision result worked out for
 * the labels also marks the list rows. Until setNotExtensionsHandler is called, the handler-driven
 * refreshes do nothing.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.NEventListUtils;
import com.bradafen.iot.otdrlibrary.view.adapter.EventListAdapter;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NEventItem;

import java.util.List;

import nl.beldelix.DateTime;

public class AutoOtTab1 extends NFragment implements NFragment.NFragmentExtendHandler {
    /**
     * Supplies the loader, index, decision condition and test flag; while it is null, show(),
     * fillList and updateUI(boolean) return without doing anything.
     */
    protected NOTExtensionsHandler notExtensionsHandler;
    protected View mainView;

    protected TextView textViewTestMode;
    protected TextView textViewWaveLength;
    protected TextView textViewPulseWidth;
    protected TextView textViewRange;
    protected TextView textViewIor;
    protected TextView textViewTestTime;

    protected TextView textViewResultLength;
    protected TextView textViewResultTotalLoss;
    protected TextView textViewResultAverageLoss;
    protected TextView textViewResultEventCount;

    protected TextView textViewResultPassCount;
    protected TextView textViewResultFailCount;
    /**
     * Set by fillList before fillEventList runs and read there, so the event rows get the same
     * pass/fail flags as the counts; it is null when there are no events, no condition, or the
     * condition gave no result.
     */
    protected NDecisionCondition.ResultView resultView;

    protected ListView listViewEvent;

    protected NBaseUnitUtils unitUtils;
    protected NBaseOTParameter nParameter;

    protected EventListAdapter adapterEventList;
    protected NSorLoader nSorLoader;
    /**
     * Position in the loader's DataSor list; showListByFile clears the view when it is not below
     * the list size.
     */
    protected int currentLoaderSorIndex;

    public AutoOtTab1() {
        setExtendHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log = new NLogback(AutoOtTab1.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are looked up once here; clear() and the fill methods use these fields later
        // and assume this has already run.
        mainView = inflater.inflate(R.layout.fragment_autoot_tab1, container, false);

        textViewTestMode = (TextView) mainView.findViewById(R.id.textViewTestMode);
        textViewWaveLength = (TextView) mainView.findViewById(R.id.textViewWaveLength);
        textViewPulseWidth = (TextView) mainView.findViewById(R.id.textViewPulseWidth);
        textViewRange = (TextView) mainView.findViewById(R.id.textViewRange);
        textViewIor = (TextView) mainView.findViewById(R.id.textViewIor);
        textViewTestTime = (TextView) mainView.findViewById(R.id.textViewTestTime);

        textViewResultLength = (TextView) mainView.findViewById(R.id.textViewResultLength);
        textViewResultTotalLoss = (TextView) mainView.findViewById(R.id.textViewResultTotalLoss);
        textViewResultAverageLoss = (TextView) mainView.findViewById(R.id.textViewResultAverageLoss);
        textViewResultEventCount = (TextView) mainView.findViewById(R.id.textViewResultEventCount);

        textViewResultPassCount = (TextView) mainView.findViewById(R.id.textViewResultPassCount);
        textViewResultFailCount = (TextView) mainView.findViewById(R.id.textViewResultFailCount);

        listViewEvent = (ListView) mainView.findViewById(R.id.listViewEvent);
        listViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (adapterEventList == null) {
                    return;
                }

                // Moves to the tapped row and redraws the rows, so the adapter can show the new
                // selection.
                listViewEvent.setSelection(position);
                adapterEventList.notifyDataSetChanged();
            }
        });

        unitUtils = new NBaseUnitUtils();

        nParameter = NBaseApplication.getInstance().getViewData().getOtParameter();

        // The adapter is still null here, so clear() only blanks the labels before the first
        // show().
        clear();

        show();

        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only a successful result refreshes the tab; any other result code leaves it as it is.
        show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void updateUI(Object... objs) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Each time the tab becomes visible it is blanked and then refilled from the handler's
            // current loader and index.
            reset();
        }
    }

    @Override
    public void show(Object... objs) {

        // Expects exactly two arguments: an NSorLoader and an Integer index; the index is unboxed,
        // so it must not be null.
        if (objs == null || objs.length != 2) {
            return;
        }

        show((NSorLoader) objs[0], (Integer) objs[1]);
    }

    /**
     * Pulls the loader and index from the handler each time, so the tab follows whatever trace the
     * handler selects at the moment.
     */
    protected void show() {
        if (notExtensionsHandler == null) {
            return;
        }

        nSorLoader = notExtensionsHandler.onGetSorLoader();
        currentLoaderSorIndex = notExtensionsHandler.onGetCurrentLoaderSorIndex();
        showListByFile();
    }

    public void show(NSorLoader sorer, int dataIndex) {
        nSorLoader = sorer;
        currentLoaderSorIndex = dataIndex;
        showListByFile();
    }

    protected void showListByFile() {
        // The parameter is read again on every refresh so that a change of length unit appears in
        // the header and values.
        nParameter = NBaseApplication.getInstance().getViewData().getOtParameter();

        // The header is updated before the data check, so the unit still changes when there is no
        // trace to show.
        resetEventTableHead();

        if (nSorLoader == null || nSorLoader.getDataSorList() == null
                || nSorLoader.getDataSorList().size() <= currentLoaderSorIndex) {
            log.debug("showListByFile->loader is null");
            clear();
            return;
        }

        fillList(nSorLoader.getDataSorList().get(currentLoaderSorIndex));
    }

    protected void resetEventTableHead() {
        int lengthUnit = nParameter.getLengthUnit().value();
        View headView = mainView.findViewById(R.id.listview_title);

        TextView tvDistance = (TextView) headView.findViewById(R.id.textview_distance);
        // The column title strings contain "km", which is swapped for the current unit's text;
        // when the unit is km the text stays the same.
        tvDistance.setText(getString(R.string.auto_ot_table_col_distance).replace("km", unitUtils.getRangUnit(lengthUnit)));

        TextView tvAverageLoss = (TextView) headView.findViewById(R.id.textview_averageloss);
        tvAverageLoss.setText(getString(R.string.auto_ot_table_col_averageloss).replace("km", unitUtils.getRangUnit(lengthUnit)));
    }

    protected void fillList(DataSorView dataSorView) {
        // Without a handler, no decision condition can be fetched, so the whole fill, including
        // the event list, is skipped.
        if (notExtensionsHandler == null) {
            return;
        }

        DataSor dataSor = dataSorView.getDataSor();
        String[] arr = getResources().getStringArray(R.array.sor_test_mode_array);
        String testMode;
        // A mode outside the array falls back to the first entry; for example, with three entries
        // a D_Mode of 5 or -1 shows arr[0].
        if (dataSor.headElse.D_Mode < 0 || dataSor.headElse.D_Mode > arr.length - 1) {
            testMode = arr[0];
        } else {
            testMode = arr[dataSor.headElse.D_Mode];
        }
        textViewTestMode.setText(testMode);
        String waveLength = String.format("%d%s", dataSor.head.D_ValWave, "nm");
        textViewWaveLength.setText(waveLength);
        String pulseWidth = String.format("%d%s", dataSor.head.D_ValPulse, "ns");
        textViewPulseWidth.setText(pulseWidth);

        int lengthUnit = nParameter.getLengthUnit().value();
        String range = NBaseOTParameter.convertUnitText(unitUtils, dataSor.head.D_ValRange, lengthUnit, 1, true);
        textViewRange.setText(range);
        String ior = unitUtils.formatValue(dataSor.head.D_Ior);
        textViewIor.setText(ior);

        // Multiplying by the long 1000L makes the product a long, so a large D_DTS cannot overflow
        // int arithmetic here.
        String time = DateTime.toString(null, DateTime.getDate(dataSor.head.D_DTS * 1000L));
        textViewTestTime.setText(time);

        float totalLossValue, averageLossValue, totallenValue;
        resultView = null;
        // With no events, the pass/fail and event counts are set to "0" and the length and loss
        // fields are blanked.
        if (dataSor.event.E_Num <= 0) {
            textViewResultPassCount.setText("0");
            textViewResultFailCount.setText("0");
            textViewResultLength.setText("");
            textViewResultTotalLoss.setText("");
            textViewResultAverageLoss.setText("");
            textViewResultEventCount.setText("0");
        } else {
            // The last event's distance and link loss are used as the overall length and total
            // loss.
            totallenValue = dataSor.event.E_Distance[dataSor.event.E_Num - 1];
            totalLossValue = dataSor.event.E_LinkLoss[dataSor.event.E_Num - 1];
            // For example, a loss of 3.5 over a length of 10 gives 0.35; a zero length gives 0.0
            // instead of dividing by zero.
            averageLossValue = totallenValue != 0 ? totalLossValue / totallenValue : 0.0f;

            // The distance is multiplied by 1000 before conversion, and the average loss is passed
            // with the length unit, so both follow the selected unit.
            String totalLen = NBaseOTParameter.convertUnitText(unitUtils, totallenValue * 1000, lengthUnit, 2, true);
            textViewResultLength.setText(totalLen);
            String totalLoss = NBaseOTParameter.getLoss(unitUtils, totalLossValue, 2, true);
            textViewResultTotalLoss.setText(totalLoss);
            String averageLoss = NBaseOTParameter.calculateLossText(unitUtils, averageLossValue, lengthUnit, 3, true);
            textViewResultAverageLoss.setText(averageLoss);
            String eventCount = String.format("%d", dataSor.event.E_Num);
            textViewResultEventCount.setText(eventCount);

            NDecisionCondition condition = notExtensionsHandler.onGetCondition(dataSor.head.D_ValWave);
            // "--" means no condition exists for this wavelength, while an empty text below means
            // a condition exists but returned no result.
            if (condition == null) {
                textViewResultPassCount.setText("--");
                textViewResultFailCount.setText("--");
            } else {
                resultView = condition.executeCondition(dataSor);
                if (resultView == null) {
                    log.debug("call executeCondition fail");
                    textViewResultPassCount.setText("");
                    textViewResultFailCount.setText("");
                } else {
                    String pass = String.format("%d", resultView.getPassCount());
                    textViewResultPassCount.setText(pass);

                    String fail = String.format("%d", resultView.getFailCount());
                    textViewResultFailCount.setText(fail);
                }
            }
        }

        // This must run after resultView has been set above, since the list items are built from
        // it.
        fillEventList(dataSor);
    }

    protected int dpToPX(float dp) {
        Context ctx = getContext();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, a density of
        // 2.75 and 10 dp give 27.5 + 0.5 = 28.
        return (int) (dm.density * dp + 0.5F);
    }

    protected void fillEventList(DataSor dataSor) {
        NEventListUtils util = new NEventListUtils();
        util.setParameter(nParameter);
        // A new adapter is built on every fill and replaces the old one, which the click listener
        // and clear() then use.
        List<NEventItem> items = util.generateEventList(unitUtils, dataSor, resultView, true);

        adapterEventList = new EventListAdapter(getContext(), listViewEvent, items, EventListAdapter.ListMode.Full);
        listViewEvent.setAdapter(adapterEventList);

        // With no events, the list keeps whatever height it already had.
        if (dataSor.event.E_Num == 0) {
            return;
        }

        // size the list so every event row is shown without inner scrolling
        int separateHeight = (dataSor.event.E_Num - 1) * 23;
        // The height grows with the event count; for example, 3 events give (3 - 1) * 23 = 46 and
        // dpToPX(4 * 48 + 46) = dpToPX(238).
        int hh = dpToPX((dataSor.event.E_Num + 1) * 48 + separateHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hh);
        listViewEvent.setLayoutParams(params);
        log.debug("fillEventList->list size=%d,h=%d", items.size(), hh);
    }

    protected void clear() {
        textViewTestMode.setText("");
        textViewWaveLength.setText("");
        textViewPulseWidth.setText("");
        textViewRange.setText("");
        textViewIor.setText("");
        textViewTestTime.setText("");

        textViewResultLength.setText("");
        textViewResultTotalLoss.setText("");
        textViewResultAverageLoss.setText("");
        textViewResultEventCount.setText("");

        textViewResultPassCount.setText("");
        textViewResultFailCount.setText("");

        resultView = null;

        // The adapter exists only after a first fill, so before that only the labels are blanked.
        if (adapterEventList != null) {
            adapterEventList.clear();
            adapterEventList.notifyDataSetChanged();
        }
    }

    public void updateUI(boolean isFinish) {
        if (notExtensionsHandler == null) {
            return;
        }

        // Clears the results only when the handler reports its test flag is set and the caller
        // signals a finish; in every other case the shown results stay.
        if (notExtensionsHandler.onGetTestFlag() && isFinish) {
            clear();
        }
    }

    protected void reset() {
        // Clearing first means stale values do not stay on screen when show() finds no handler or
        // no trace.
        clear();
        show();
    }

    public void setNotExtensionsHandler(NOTExtensionsHandler notExtensionsHandler) {
        this.notExtensionsHandler = notExtensionsHandler;
    }
}
