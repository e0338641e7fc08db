/*
 * A chart tab that draws an event map for one trace from an NSorLoader, using the same loader and
 * index as the results tab. show() pulls the loader and index from the NOTExtensionsHandler, or
 * show(loader, index) sets them directly, and both then call showChartByFile. That method checks
 * the index, refreshes the length-unit parameter, and fills the chart with one NEventData per
 * event from generateEventDataList. The chart is redrawn when the view is created, on resume,
 * after any activity result and when the tab becomes visible.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NEventMapChart;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;

import java.util.ArrayList;
import java.util.List;

public class AutoOtTab2 extends NFragment implements NFragment.NFragmentExtendHandler {
    protected NBaseOTParameter nParameter;
    protected NSorLoader nSorLoader;
    protected int currentLoaderSorIndex;
    protected NBaseUnitUtils unitUtils;
    protected NEventMapChart chart;
    /**
     * While it is null, show() does nothing, so the chart stays as it was until
     * setNotExtensionsHandler is called.
     */
    protected NOTExtensionsHandler notExtensionsHandler;

    public AutoOtTab2() {
        setExtendHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_autoot_tab2, container, false);

        chart = (NEventMapChart) mainView.findViewById(R.id.mapChart);

        show();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike the results tab, this refreshes after any activity result, whatever the result
        // code.
        show();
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
            show();
        }
    }

    @Override
    public void show(Object... objs) {
        // Expects exactly an NSorLoader and a non-null Integer index; any other count is ignored.
        if (objs == null || objs.length != 2) {
            return;
        }

        show((NSorLoader) objs[0], (Integer) objs[1]);
    }

    protected void show() {
        if (notExtensionsHandler == null) {
            return;
        }

        nSorLoader = notExtensionsHandler.onGetSorLoader();
        currentLoaderSorIndex = notExtensionsHandler.onGetCurrentLoaderSorIndex();
        showChartByFile();
    }

    public void show(NSorLoader sorer, int dataIndex) {
        nSorLoader = sorer;
        currentLoaderSorIndex = dataIndex;
        showChartByFile();
    }

    protected List<NEventData> generateEventDataList(DataSor dataSor) {
        List<NEventData> list = new ArrayList<>();
        // With no events, an empty list is returned and the unit and decision lookups are skipped.
        if (dataSor.event.E_Num <= 0) {
            return list;
        }

        int lengthUnit = nParameter.getLengthUnit().value();

        DecisionFlag[] resultFlags = null;
        // Looks up the condition through the loader, not the handler, by the trace's wavelength;
        // the flags stay null when there is no condition or no result.
        NDecisionCondition condition = nSorLoader.findDecisionCondition(dataSor.head.D_ValWave);
        if (condition != null) {
            NDecisionCondition.ResultView resultView = condition.executeCondition(dataSor);
            if (resultView == null) {
                log.debug("call executeCondition fail");
            } else {
                resultFlags = resultView.getResultFlag();
            }
        }

        for (int i = 0; i < dataSor.event.E_Num; i++) {
            int index = (int) dataSor.event.E_Index[i];
            int type = (int) dataSor.event.E_Type[i];
            float E_Distance = dataSor.event.E_Distance[i];
            float E_AverageLoss = dataSor.event.E_AverageLoss[i];

            // The event's Y value is the trace sample at the event's index in the buffer.
            int event = dataSor.buffer[index];
            NEventData eventData = new NEventData();
            // Labels count from 1 while setNumber below stores the 0-based position; for example,
            // the first event is labelled "1" with number 0.
            eventData.setLabel(String.format("%d",i+1));
            eventData.setX((float) (index * 0.0));
            eventData.setY(event);
            eventData.setType((byte) (type));
            // Values are converted only for units other than km; for km the raw distance and
            // average loss are used as they are.
            if (lengthUnit != NBaseOTParameter.LengthUnitDefine.Km.value()) {
                E_AverageLoss = (float) NBaseOTParameter.calculateLoss(unitUtils, E_AverageLoss, lengthUnit);
                E_Distance = (float) NBaseOTParameter.convertUnit(unitUtils, E_Distance * 1000, lengthUnit);
            }
            eventData.setDistance(E_Distance);
            eventData.setAverageLoss(E_AverageLoss);
            eventData.setSpliceLoss(dataSor.event.E_SpliceLoss[i]);
            eventData.setReturnLoss(dataSor.event.E_ReturnLoss[i]);
            eventData.setLinkLoss(dataSor.event.E_LinkLoss[i]);
            eventData.setEventType(NDecisionCondition.getEventType(type, dataSor.event.E_SpliceLoss[i]));
            eventData.setNumber(i);
            if (resultFlags != null) {
                // Flags are read by event position, so the i-th flag marks the i-th event.
                eventData.setResultFlag(resultFlags[i]);
            }
            list.add(eventData);
        }

        return list;
    }

    protected void showChartByFile() {
        // With no loader, no list, or an index past its end, the chart is cleared and drawn empty.
        if (nSorLoader == null || nSorLoader.getDataSorList() == null
                || nSorLoader.getDataSorList().size() <= currentLoaderSorIndex) {
            chart.clear();
            chart.draw();
            return;
        }

        // The parameter and unit helper are refreshed before generateEventDataList, which reads
        // both to convert units.
        nParameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        unitUtils = new NBaseUnitUtils();

        NGroupData groupData = nSorLoader.getChartNGroupData().get(currentLoaderSorIndex);
        DataSorView dataSorView = nSorLoader.getDataSorList().get(currentLoaderSorIndex);
        chart.clear();
        // The axis label unit is set from the same length unit used to convert the event
        // distances.
        chart.getLabel().setUnit(unitUtils.getRangUnit(nParameter.getLengthUnit().value()));
        chart.addAll(generateEventDataList(dataSorView.getDataSor()));
        chart.setEventLabelTextArray(getResources().getStringArray(R.array.event_map_label_array));
        chart.draw();
    }

    public void setNotExtensionsHandler(NOTExtensionsHandler notExtensionsHandler) {
        this.notExtensionsHandler = notExtensionsHandler;
    }
}
