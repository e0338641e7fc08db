/*
 * Displays the trace chart of a loaded SOR file, with length, loss and attenuation labels, A/B
 * marker readouts and a one-row event table. onCreateView binds the views and then calls clear,
 * fullScreen(false), show and updateUI(true). show() takes the loader and sor index from
 * notExtensionsHandler, and showChartByFile configures zoom, places A and B at the first and last
 * events, draws the chart and fills the labels. Chart callbacks refresh the A/B readouts or the
 * event table, and flings on the direction button step through events. Until a handler is set,
 * show, fullScreen and updateUI return without doing anything.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.adapter.EventListAdapter;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.controls.chart.NLineChart;
import com.norlevan.android.utils.controls.chart.NLineChartEvent;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NEventItem;

import java.util.ArrayList;
import java.util.List;

public class AutoOtTab0 extends NFragment implements NLineChartEvent, GestureDetector.OnGestureListener, NFragment.NFragmentExtendHandler {
    protected View mainView;
    protected NBaseUnitUtils unitUtils;

    public AutoOtTab0()
    {
        // Passes this fragment to NFragment as its extend handler; the show(Object...),
        // updateUI(Object...) and handleMessage overrides below implement that interface.
        setExtendHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the loader and index from the handler each time the fragment resumes.
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_autoot_tab0, container, false);

        layoutFileInfo  = mainView.findViewById(R.id.layout_file_info);
        layoutEventList = mainView.findViewById(R.id.layout_event_list);
        textViewLength       = mainView.findViewById(R.id.textViewLength);
        textViewSum           = mainView.findViewById(R.id.textViewSum);
        textViewAttenuation   = mainView.findViewById(R.id.textViewAttenuation);
        textViewABDistance    = mainView.findViewById(R.id.textViewABDistance);
        textViewABTotalLoss   = mainView.findViewById(R.id.textViewABTotalLoss);
        textViewABAttenuation = mainView.findViewById(R.id.textViewABAttenuation);
        textViewParameter     = mainView.findViewById(R.id.textViewParameter);
        listViewChartEvent   = mainView.findViewById(R.id.listView_chart_event_list);
        imageButtonDirection = mainView.findViewById(R.id.imageButton_direction);

        imageButtonFullScreen = (ImageButton)mainView.findViewById(R.id.imageButtonFullScreen);
        imageButtonFullScreen.setOnClickListener(this);

        layoutEventListFrame = (LinearLayout)mainView.findViewById(R.id.layoutEventListFrame);
        nLineChart = (NLineChart) mainView.findViewById(R.id.viewChart);

        // The detector uses the button's context; of its callbacks, only onFling does anything.
        gestureDetectorListViewChartEvent = new GestureDetector(imageButtonDirection.getContext(), this);

        unitUtils = new NBaseUnitUtils();
        // nParameter must be set here because show() below reaches initChart, which reads its
        // length unit.
        nParameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        // swipes on the direction button step through the chart events
        imageButtonDirection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorListViewChartEvent.onTouchEvent(motionEvent);
            }
        });
        // Order matters: texts are blanked, the panels restored, the chart loaded, then the event
        // frame is hidden and the chart cleared if a test is running.
        clear();
        fullScreen(false);
        show();
        updateUI(true);
        return mainView;
    }

    @Override
    public void onHiddenChanged(boolean hide)
    {
        super.onHiddenChanged(hide);
        if(!hide) {
            // When the fragment becomes visible again, reset blanks the labels and reloads the
            // chart.
            reset();
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws from the handler's loader after any activity result.
        show();
    }

    @Override
    public void OnLineChartEvent(int eventType, Object cause, float x, float y) {
        // Types 10 and 12 both refresh the A/B readouts, type 14 treats cause as NEventData for
        // the event table, and other codes are ignored.
        switch (eventType) {
            case 10: fillABLabelInfo(); break;
            case 12: fillABLabelInfo(); break;
            case 14: fillEventTable((NEventData)cause); break;
            default: break;
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Uses the velocity axis with the larger magnitude, with ties going to v1. For example,
        // v=-800 and v1=200 give -800, which selects the previous event; zero does nothing.
        float move = Math.abs(v) > Math.abs(v1)?v:v1;
        if(move < 0){
            nLineChart.setCurrentGroupEventPrevious();
        }
        else if(move > 0){
            nLineChart.setCurrentGroupEventNext();
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        if (view.getId() == R.id.imageButtonFullScreen) {
            // Toggles full screen; fullFlag only changes if fullScreen actually applies the new
            // state.
            fullScreen(!fullFlag);
        }
    }

    @Override
    public void show(Object ... args) {
        // Only a call with exactly two arguments, an NSorLoader and an Integer, is dispatched; any
        // other count is ignored.
        if(args != null && args.length == 2){
            show((NSorLoader)args[0], (int)args[1]);
        }
    }

    /**
     * Current full-screen state, written only at the end of a successful fullScreen call.
     */
    protected boolean fullFlag;

    @Override
    public void updateUI(Object ... args) {
        // Only a single Boolean argument is dispatched to updateUI(boolean).
        if(args != null && args.length == 1){
            updateUI((boolean)args[0]);
        }
    }

    protected void fullScreen(boolean flag)
    {
        // With no handler, or while the handler reports a running test, neither the layout nor
        // fullFlag changes.
        if(notExtensionsHandler == null) return;
        if(notExtensionsHandler.onGetTestFlag()){
            return;
        }
        if(flag){
            // Full screen hides the event list and file info, and the button switches to the
            // normal-screen icon so the next click restores them.
            layoutEventList.setVisibility(View.GONE);
            layoutFileInfo.setVisibility(View.GONE);
            imageButtonFullScreen.setBackground(getContext().getDrawable(R.drawable.ic_button_normal_screen));
        }
        else {
            layoutEventList.setVisibility(View.VISIBLE);
            layoutFileInfo.setVisibility(View.VISIBLE);
            imageButtonFullScreen.setBackground(getContext().getDrawable(R.drawable.ic_button_full_screen));
        }
        // The handler is told about the change before fullFlag is stored.
        notExtensionsHandler.onFullScreen(flag);
        fullFlag = flag;
    }

    protected void clear() {
        // Blanks only the text labels; the chart and event table keep their content.
        textViewLength.setText("");
        textViewSum.setText("");
        textViewAttenuation.setText("");
        textViewABDistance.setText("");
        textViewABTotalLoss.setText("");
        textViewABAttenuation.setText("");
        textViewParameter.setText("");
    }

    /**
     * Supplies the loader, sor index and test flag, and receives A/B x positions and full-screen
     * changes.
     */
    protected NOTExtensionsHandler notExtensionsHandler;
    protected NSorLoader nSorLoader;
    /**
     * Index into the loader's group data list; it must be below that list's size when the list is
     * non-empty.
     */
    protected int currentLoaderSorIndex;

    protected TextView textViewLength;
    protected TextView textViewSum;
    protected TextView textViewAttenuation;
    protected TextView textViewABDistance;
    protected TextView textViewABTotalLoss;
    protected TextView textViewABAttenuation;
    protected TextView textViewParameter;

    protected LinearLayout layoutFileInfo;
    protected RelativeLayout layoutEventList;
    protected LinearLayout layoutEventListFrame;
    protected ListView listViewChartEvent;
    protected NBaseOTParameter nParameter;
    protected NLineChart nLineChart;
    protected EventListAdapter eventListAdapter;
    protected GestureDetector gestureDetectorListViewChartEvent;
    protected ImageButton imageButtonDirection;
    protected ImageButton imageButtonFullScreen;

    /**initChart
     * 初始化图表参数
     */
    protected void initChart(boolean clear){
        // The x axis takes its unit and conversion factor from the current parameters; y values
        // are scaled by 1/1000 for display.
        nLineChart.getxLabel().setUnit(nParameter.getLengthUnit().toString());
        nLineChart.getxLabel().setFormat((float)nParameter.getLengthConvertUnit());
        nLineChart.getxLabel().setFixed("0.00");
        nLineChart.getyLabel().setUnit("dB");
        nLineChart.getyLabel().setFormat(1F/1000F);
        nLineChart.setBrokenLineLTRB(50F, 20F, 30F, 20F);
        nLineChart.setDefaultMaxY(50000);
        // Only clearChart passes true; show() updates the axis settings without resetting the
        // chart.
        if(clear)nLineChart.reset();
    }


    /**
     * 清空图表
     */
    protected void clearChart(){
        // Re-initialises with reset, drops the data and draws an empty chart.
        initChart(true);
        nLineChart.clearData();
        nLineChart.drawChart();
    }

    protected void show(){
        // Without a handler the previous chart stays on screen.
        if(notExtensionsHandler == null) return;
        initChart(false);
        nSorLoader = notExtensionsHandler.onGetSorLoader();
        currentLoaderSorIndex = notExtensionsHandler.onGetCurrentLoaderSorIndex();
        showChartByFile();
    }


    /**
     * Lets a caller supply the loader and index directly, bypassing the handler and initChart.
     */
    public void show(NSorLoader loader, int index)
    {
        nSorLoader = loader;
        currentLoaderSorIndex = index;
        showChartByFile();
    }

    /**
     * 显示图表数据
     */
    protected void showChartByFile(){
        // Reread so that a unit change made elsewhere reaches the table header and labels.
        nParameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        // 表头显示单位
        resetEventTableHead();
        // With no loader, the chart and event table are emptied, but the text labels keep their
        // previous values.
        if(nSorLoader == null){
            nLineChart.clearData();
            nLineChart.drawChart();
            clearEventTable();
            log.debug("showChartByFile->sorLoader is null");
            return;
        }
        // The narrowest x zoom is 100 over the largest buffer size; for example, 20000 gives
        // 0.005.
        float xMinZoom = 100F/nSorLoader.getMaxBufferSize();
        nLineChart.setUserEvent(this);
        nLineChart.clearData();
        nLineChart.setZoomStep(0.05F);
        nLineChart.getXZoomRange().setMin(xMinZoom);
        nLineChart.getXZoomRange().setMax(1F);
        nLineChart.getYZoomRange().setMin(0.01F);
        nLineChart.getYZoomRange().setMax(1F);
        List<NGroupData> nGroupDataList = nSorLoader.getChartNGroupData();
        if(nGroupDataList != null && nGroupDataList.size() > 0) {
            //默认A,B定位曲线开始与结束位置
            NGroupData nGroupData = nGroupDataList.get(currentLoaderSorIndex);
            if (nGroupData.getEventData().size() > 0) {
                NEventData firstEvent = (NEventData) nGroupData.getEventData().get(0);
                NEventData lastEvent = (NEventData) nGroupData.getEventData().get(nGroupData.getEventData().size() - 1);
                nLineChart.getALabel().setValue(firstEvent.getX(), firstEvent.getY());
                nLineChart.getBLabel().setValue(lastEvent.getX(), lastEvent.getY());
            } else {
                // With no events, A sits at (0,0) and B at (1,0).
                nLineChart.getALabel().setValue(0F, 0F);
                nLineChart.getBLabel().setValue(1F, 0F);
            }
        }
        // The data is added even when the list is null or empty.
        nLineChart.addAllData(nGroupDataList);
        // Selecting event 0 before drawing gives fillInfo a group index to read.
        nLineChart.setSelectEvent(0);
        nLineChart.drawChart();
        //填充信息
        fillInfo();
        // Runs after drawing so the readouts match the A/B positions set above.
        fillABLabelInfo();
    }

    /**
     * 填充A,B定位的坐标信息
     */
    protected void fillABLabelInfo(){
        if(nLineChart == null) return;
        if(notExtensionsHandler == null) return;

        float ax = nLineChart.getALabel().getX();
        float ay = nLineChart.getALabel().getY();
        float bx = nLineChart.getBLabel().getX();
        float by = nLineChart.getBLabel().getY();
        // The distance is the absolute x gap between A and B, and the loss is the y gap scaled by
        // the y label.
        float distance = Math.abs(bx - ax); //距离范围
        float loss = Math.abs(nLineChart.getyLabel().getDisplayValue(ay - by)); //差值
        int lengthUnit = nParameter.getLengthUnit().value();
        String temp = NBaseOTParameter.convertUnitText(unitUtils, distance, lengthUnit, 2, true);
        textViewABDistance.setText(temp);

        temp = NBaseOTParameter.getLoss(unitUtils, loss, 3, true);
        textViewABTotalLoss.setText(temp);

        // Attenuation is loss per 1000 x units; for example, loss 0.5 over distance 2500 gives
        // 0.5/2.5 = 0.2. A zero distance gives 0 instead of dividing.
        float abloss = (distance == 0)?0:(loss/(distance/1000F));
        temp = NBaseOTParameter.calculateLossText(unitUtils, abloss, lengthUnit, 2, true);
        textViewABAttenuation.setText(temp);
        // Pushes the marker x positions to the handler after the texts are set.
        notExtensionsHandler.onSetALabelX(nLineChart.getALabel().getX());
        notExtensionsHandler.onSetBLabelX(nLineChart.getBLabel().getX());
    }

    /**
     * 填充测试信息
     */
    protected void fillInfo(){
        int selectedIndex = nLineChart.getSelectGroupIndex();
        // -1 means no group is selected, so the labels are left untouched.
        if(selectedIndex == -1){
            return;
        }
        // These bounds checks protect the get() below.
        if(nSorLoader.getDataSorList().size() == 0) return;
        if(nSorLoader.getDataSorList().size()<=selectedIndex) return;
        DataSor dataSor = ((DataSorView) nSorLoader.getDataSorList().get(selectedIndex)).getDataSor();
        log.debug("fillInfo->range=>%f,ior=%f,pitch=%f,pulseWidth=%d",dataSor.head.D_ValRange,dataSor.head.D_Ior,dataSor.head.D_DeltDis,dataSor.head.D_ValPulse);
        // Without events, the length shows D_ValRange, the loss shows 0 and the average stays
        // empty.
        double lastDistanceKm = dataSor.head.D_ValRange;
        double lastLoss = 0.0F;
        String lastAverageLoss = "";
        int length = dataSor.event.E_Num;
        int unitIndex = nParameter.getLengthUnit().value();
        if(length > 0){
            // Takes the last event's distance and link loss. The average is computed before the
            // ×1000 step; for example, 3.6 over 12 gives 0.3, and the length is then formatted
            // from 12000.
            lastDistanceKm = dataSor.event.E_Distance[length -1];
            lastLoss = dataSor.event.E_LinkLoss[length -1];
            double temp = (lastDistanceKm == 0.0F)?0:(lastLoss/lastDistanceKm);
            lastAverageLoss = NBaseOTParameter.calculateLossText(unitUtils, temp, unitIndex, 3, true);
            lastDistanceKm *= 1000;
        }
        String s;
        s = NBaseOTParameter.convertUnitText(unitUtils, lastDistanceKm, unitIndex, 2, true);
        textViewLength.setText(s);
        s = NBaseOTParameter.getLoss(unitUtils, lastLoss, 2, true);
        textViewSum.setText(s);
        textViewAttenuation.setText(lastAverageLoss);
        showTestParameter(dataSor);
    }

    /**
     * 显示配置参数
     * @param dataSor
     */
    protected void showTestParameter(DataSor dataSor){
        if(dataSor == null) return;
        // D_Mode values 0 to 2 select the matching string; any other value keeps modes[0].
        String[] modes = getResources().getStringArray(R.array.sor_test_mode_array);
        String mode = modes[0];
        switch (dataSor.headElse.D_Mode)
        {
            case 0: mode = modes[0]; break;
            case 1: mode = modes[1]; break;
            case 2: mode = modes[2]; break;
            default: break;
        }
        // Three decimals are set on the shared unitUtils just before the range is formatted.
        unitUtils.setFixed(3);
        // Produces mode, wavelength in nm, range in the current unit and pulse width in ns,
        // separated by spaces.
        String s = String.format("%s %d%s %s%s %d%s", mode, dataSor.head.D_ValWave, "nm", unitUtils.formatValue(unitUtils.convertUnit(dataSor.head.D_ValRange, nParameter.getLengthUnit().value())), unitUtils.getRangUnit(nParameter.getLengthUnit().value()), dataSor.head.D_ValPulse, "ns");
        textViewParameter.setText(s);
    }

    /**
     * 重置单位文本，用于切入界面时。
     */
    protected void resetEventTableHead() {
        // The header texts contain "km", which is replaced by the current unit's label.
        int unitIndex = nParameter.getLengthUnit().value();
        View lvTitleTabOt = mainView.findViewById(R.id.listview_title);
        ((TextView)lvTitleTabOt.findViewById(R.id.textview_distance)).setText(getString(R.string.auto_ot_table_col_distance).replace("km", unitUtils.getRangUnit(unitIndex)));
        ((TextView)lvTitleTabOt.findViewById(R.id.textview_averageloss)).setText(getString(R.string.auto_ot_table_col_averageloss).replace("km", unitUtils.getRangUnit(unitIndex)));
    }
    /**
     * fillEventTable
     * 填充测试信息
     */
    protected void fillEventTable(NEventData nEventData){
        // Replaces the adapter with a one-item list, so the table shows only the event reported by
        // the chart; the total count comes from the selected SOR's E_Num.
        int selectedIndex = nLineChart.getSelectGroupIndex();
        if(selectedIndex == -1){
            return;
        }
        DataSor s = ((DataSorView) nSorLoader.getDataSorList().get(selectedIndex)).getDataSor();
        NEventItem eventItem = new NEventItem(unitUtils, nParameter.getLengthUnit().value(), nEventData.getNumber(), s.event.E_Num, nEventData.getType(), nEventData.getDistance(), nEventData.getAverageLoss(), nEventData.getSpliceLoss(), nEventData.getReturnLoss(), nEventData.getLinkLoss(), nEventData.getType());
        eventItem.resultFlag = nEventData.getResultFlag();
        List<NEventItem> eventItemList = new ArrayList<NEventItem>();
        eventItemList.add(eventItem);
        eventListAdapter = new EventListAdapter(getContext(), listViewChartEvent, eventItemList, EventListAdapter.ListMode.Mini);
        listViewChartEvent.setAdapter(eventListAdapter);
    }

    protected void clearEventTable(){
        List<NEventItem> eventItemList = new ArrayList<NEventItem>();
        // An empty adapter leaves only the header visible.
        eventListAdapter = new EventListAdapter(getContext(), listViewChartEvent, eventItemList, EventListAdapter.ListMode.Mini);
        listViewChartEvent.setAdapter(eventListAdapter);
    }


    public void updateUI(boolean clearChart){
        // During a test the event frame is INVISIBLE, so it still keeps its layout space; the
        // chart is cleared only when clearChart is true.
        if(notExtensionsHandler == null) return;
        if(notExtensionsHandler.onGetTestFlag()) {
            if(clearChart){
                clearChart();
            }

            layoutEventListFrame.setVisibility(View.INVISIBLE);
        }
        else {
            layoutEventListFrame.setVisibility(View.VISIBLE);
        }
    }

    protected void reset(){
        // Blanks the labels, then reloads the chart and labels from the handler.
        clear();
        show();
    }

    /**
     * Must be called before onCreateView for the first display to show data, since every
     * handler-dependent path returns early when it is null.
     */
    public void setNotExtensionsHandler(NOTExtensionsHandler handler) {
        this.notExtensionsHandler = handler;
    }

}
