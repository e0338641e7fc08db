/*
 * Loads OTDR trace (SOR) data and turns it into chart series with event markers. loadSorList reads
 * files through the static sorFileHandler into dataSorList. The first initChartData then converts
 * each trace in that list into an NGroupData curve with its events; the curve can be smoothed, and
 * events can be graded by a decision condition matched on wavelength. The second initChartData
 * builds a single curve from a raw sample buffer and appends a matching DataSor. maxBufferSize
 * tracks the longest trace, and colours come from a static palette shared by all instances.
 */
package com.bradafen.iot.otdrlibrary;

import android.graphics.Color;

import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.CurveFilter;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.controls.chart.NPoint;
import com.norlevan.android.utils.controls.chart.NPointCollect;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import nl.calbetor.NBaseInfo;

public class NSorLoader {
    private NLogback log = new NLogback(NSorLoader.class);

    /**
     * Traces in load order; chart series and palette colours follow this order.
     */
    private List<DataSorView> dataSorList = new ArrayList<>();
    private short[] minColor = new short[]{50, 50, 50};
    private short[] maxColor = new short[]{200, 200, 200};
    private short defaultAlpha = 200;
    private Random rnd = new Random();
    private List<NDecisionCondition> conditionList = null;
    /**
     * Static palette shared by every instance, filled once by the first constructor call.
     */
    static int[] randomColors;
    private String[] fileList;
    /**
     * Largest point count among the traces. It is updated by loadSorList, add and the buffer-based
     * initChartData.
     */
    private int maxBufferSize;
    private List<NGroupData> chartNGroupData;
    /**
     * When true, initChartData draws the CurveFilter output instead of the raw samples.
     */
    private boolean enableFilter = false;
    final int endDistanceFmt = 1000;

    public NSorLoader(){
        initColors();
    }


    /**
     * Return codes: 1 for no names, 100 when sorFileHandler is unset, 2 for an empty name, 3 for a
     * non-positive point count, 4 when reading fails, and 0 on success. The list is cleared first,
     * so after a failure it holds only the traces read before the bad file, and fileList keeps its
     * previous value.
     */
    public int loadSorList(String[] fileNames){
        if (fileNames == null || fileNames.length == 0){
            return 1;
        }

        if (sorFileHandler == null){
            return 100;
        }

        int error = 0;

        dataSorList.clear();

        maxBufferSize = 0;
        for (String fileName: fileNames){
            if (NBaseInfo.isNullOrEmpty(fileName)){
                return 2;
            }

            DataSor dataSor = new DataSor();

            // The point count is requested first so the buffer can be sized exactly before
            // NReadSor fills it.
            int pointCount = sorFileHandler.getSorDataPointCount(fileName);
            if (pointCount <= 0){
                return 3;
            }

            maxBufferSize = Math.max(maxBufferSize, pointCount);

            dataSor.buffer = new int[pointCount];

            error = sorFileHandler.NReadSor(fileName, dataSor, dataSor.buffer.length);
            if (error != 0){
                log.debug(String.format("call NReadSor fail,%d", error));
                return 4;
            }

            File tmpFile = new File(fileName);
            // Only the file's name, without its directory, becomes the trace label.
            DataSorView dataSorView = new DataSorView(dataSor, tmpFile.getName());
            dataSorList.add(dataSorView);
        }

        fileList = fileNames;

        return error;
    }

    /**
     * Returns 1 if no traces are loaded. Otherwise it rebuilds chartNGroupData from scratch, with
     * one series per trace.
     */
    public int initChartData(){
        if (dataSorList == null || dataSorList.size() == 0){
            return 1;
        }

        int error = 0;

        chartNGroupData = new ArrayList<>();

        int colorIndex = 0;
        for (DataSorView dataSorView: dataSorList) {
            DataSor dataSor = dataSorView.getDataSor();

            double range = dataSor.head.D_ValRange;
            double pointXDistance = 0;
            // Sample spacing comes from the header when set; otherwise the range is spread over
            // the samples, so a range of 20000 with 4000 samples gives 5 per point.
            if (dataSor.head.D_DeltDis > 0) {
                pointXDistance = dataSor.head.D_DeltDis;
            } else {
                pointXDistance = range / dataSor.buffer.length;
            }
            double endDistance = 0;
            // The last event's distance times 1000 becomes the x-axis maximum; with no events, the
            // full range is used instead.
            if (dataSor.event.E_Num > 0){
                endDistance = dataSor.event.E_Distance[dataSor.event.E_Num - 1] * 1000;
            }

            NGroupData data = new NGroupData();

            data.setName(dataSorView.getFileName());

            // Colours cycle through the 16-entry palette, so the 17th trace reuses the first
            // colour.
            data.setLineColor(randomColors[colorIndex++ % randomColors.length]);
            data.setLineWidth(1);
            if (endDistance > 0){
                data.setxMaxValue(endDistance);
            }
            else {
                data.setxMaxValue(range);
            }

            float xIndex = 0;
            NPointCollect points = new NPointCollect();

            int[] buffer;

            if (enableFilter){
                buffer = SmoothDataExt(dataSor.buffer, dataSor.head.D_ValPulse);
            }
            else {
                buffer = dataSor.buffer;
            }

            // Sample n is placed at x = n × pointXDistance, built up by repeated addition.
            for (int point = 0; point < buffer.length; point++){
                points.add(new NPoint(xIndex, buffer[point]));

                xIndex += pointXDistance;
            }

            data.addData(points);

            NDecisionCondition condition = findDecisionCondition(dataSor.head.D_ValWave);

            DecisionFlag[] resultFlag = null;
            if (condition != null){
                // A null result is only logged, and the events are then added without result
                // flags.
                NDecisionCondition.ResultView resultView = condition.executeCondition(dataSor);
                if (resultView == null){
                    log.debug("call executeCondition fail");
                }
                else{
                    resultFlag = resultView.getResultFlag();
                }
            }

            if (dataSor.event.E_Num > 0){
                for (int i = 0; i < dataSor.event.E_Num; i++){
                    int index = (int)dataSor.event.E_Index[i];
                    int type = dataSor.event.E_Type[i];
                    float distance = dataSor.event.E_Distance[i];
                    float loss = dataSor.event.E_AverageLoss[i];
                    // Event heights are read from the unfiltered buffer even when filtering is on,
                    // so markers sit on the raw trace values.
                    int yValue = dataSor.buffer[index];

                    NEventData eventData = new NEventData();
                    eventData.setLabel(String.format("%d", i + 1));
                    eventData.setX((float)(index *  pointXDistance));
                    eventData.setY(yValue);
                    eventData.setType((byte)type);
                    eventData.setDistance(distance);
                    eventData.setAverageLoss(loss);
                    eventData.setSpliceLoss(dataSor.event.E_SpliceLoss[i]);
                    eventData.setReturnLoss(dataSor.event.E_ReturnLoss[i]);
                    eventData.setLinkLoss(dataSor.event.E_LinkLoss[i]);
                    eventData.setEventType(NDecisionCondition.getEventType(type, dataSor.event.E_SpliceLoss[i]));
                    eventData.setNumber(i);

                    if (resultFlag != null){
                        // resultFlag is indexed by event number, so it must hold at least E_Num
                        // entries.
                        eventData.setResultFlag(resultFlag[i]);
                    }

                    data.addEvent(eventData);
                }
            }

            chartNGroupData.add(data);
        }

        return error;
    }

    /**
     * Builds one unnamed series from raw samples spaced xScale apart; for example, 1000 samples at
     * 2.5 give an x range of 2500. It also appends a DataSor named temp.sor that carries the test
     * parameters, does not clear earlier traces, and always returns 0.
     */
    public int initChartData(NBaseOTParameter otParameter, double xScale, int[] buffer){
        int error = 0;

        chartNGroupData = new ArrayList<>();
        double range = buffer.length * xScale;

        maxBufferSize = buffer.length;

        NGroupData data = new NGroupData();

        data.setName("");

        data.setLineColor(randomColors[0]);
        data.setLineWidth(1);
        data.setxMaxValue(range);

        float xIndex = 0;
        NPointCollect points = new NPointCollect();

        for (int point = 0; point < buffer.length; point++){
            points.add(new NPoint(xIndex, buffer[point]));

            xIndex += xScale;
        }

        data.addData(points);

        chartNGroupData.add(data);

        DataSor dataSor = new DataSor();

        dataSor.buffer = buffer;
        dataSor.head.D_ValRange = range;
        dataSor.head.D_ValPulse = otParameter.getPulseWidth();
        dataSor.head.D_DeltDis = xScale;
        dataSor.head.D_Ior = otParameter.getIor();
        dataSor.head.D_LenUnit = otParameter.getLengthUnit().value();

        DataSorView dataSorView = new DataSorView(dataSor, String.format("temp.sor"));
        dataSorList.add(dataSorView);

        return 0;
    }

    public void clear(){
        // Only the trace list is emptied; maxBufferSize, fileList and the chart data keep their
        // values.
        dataSorList.clear();
    }

    public void add(DataSor dataSor, String flieName){
        DataSorView sor = new DataSorView(dataSor, flieName);
        dataSorList.add(sor);

        // The maximum is recomputed over the whole list so the added trace counts toward it.
        updateMaxBuffer();
    }

    private void updateMaxBuffer(){
        maxBufferSize = 0;
        for (int i =0; i < dataSorList.size(); i++){
            maxBufferSize = Math.max(dataSorList.get(i).getDataSor().buffer.length, maxBufferSize);
        }
    }

    /**
     * Returns the first condition whose wavelength equals the argument, or null when none matches
     * or no list is set.
     */
    public NDecisionCondition findDecisionCondition(int wavelength){
        if (conditionList != null){
            for (int i = 0; i < conditionList.size(); i++){
                if ( conditionList.get(i).getWaveLength() == wavelength){
                    return  conditionList.get(i);
                }
            }
        }

        return null;
    }

    public List<NGroupData> getChartNGroupData() {
        return chartNGroupData;
    }

    /**
     * 随机生成颜色
     */
    public int createColor() {
// 随机颜色
        int r = rnd.nextInt(maxColor[0]) + minColor[0];
        // Each channel is nextInt(200) plus 50, giving 50 to 249, and alpha is fixed at 200.
        int gradient = rnd.nextInt(maxColor[1]) + minColor[1];
        int b = rnd.nextInt(maxColor[2]) + minColor[2];

        return Color.argb(defaultAlpha, r, gradient, b);
    }

    private void initColors(){
        // The palette is static, so later instances skip refilling it.
        if (randomColors != null){
            return;
        }

        randomColors = new int[]{0xc822ac38, 0xc88957a1, 0xc8ea68a2, 0xc8e60012, 0xc8cce198, 0xc86a005f
                ,0xc8acd598, 0xc8004986, 0xc8500047, 0xc87e0043
                ,0xc87d0022, 0xc8d1c0a5, 0xc8005e15, 0xc8a84200
                , 0xc8b28850, 0xc8e4007f};
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public List<DataSorView> getDataSorList() {
        return dataSorList;
    }

    public String[] getFileList() {
        return fileList;
    }

    /**
     * Must be set before loadSorList, which returns 100 while it is null; it is shared by every
     * instance.
     */
    public static SorFileHandler sorFileHandler;

    public void setEnableFilter(boolean enableFilter) {
        this.enableFilter = enableFilter;
    }

    public void setConditionList(List<NDecisionCondition> conditionList) {
        this.conditionList = conditionList;
    }


    /**
     * Orders integers from largest to smallest by subtracting the first from the second.
     */
    class MyComparator implements Comparator<Integer>
    {
        public int compare(Integer o1, Integer img) {
            return (int) (img - o1);
        }
    }

    /**
     * Computes a trimmed five-point mean: each window of five samples is sorted, the largest and
     * smallest are dropped, and the middle three are averaged with integer division. For 7, 1, 9,
     * 3, 5 the sort gives 9, 7, 5, 3, 1, and the result is (7 + 5 + 3) / 3 = 5. The output has the
     * input's length, but only the first length − 5 slots are filled and the rest stay 0. Inputs
     * of five samples or fewer are returned as is.
     */
    private int[] LinearFitted5(int[] buffer){
        int size = 5;
        if (buffer.length <= size){
            return buffer;
        }

        int length = buffer.length;
        Integer[] tbuffer = new Integer[size];
        int[] fileData = new int[length];

        int i = 0;
        int j = 0;
        while(j < length - size){
            int k = j;
            int m = 0;
            while(k < j + size){
                tbuffer[m] = buffer[k];
                k++;
                m++;
            }
            Arrays.sort(tbuffer, new MyComparator());
            fileData[i] = (int)((tbuffer[1] + tbuffer[2] + tbuffer[3]) / 3);
            j++;
            i++;
        }

        return fileData;
    }

    /**
     * Five-point moving average that uses one-sided weightings for the two samples at each end and
     * keeps the input length. Inputs of five samples or fewer are returned unchanged.
     */
    private int[] LinearSmooth5(int[] buffer){
        int size = 5;
        if (buffer.length <= size){
            return buffer;
        }

        int length = buffer.length;
        int[] data = new int[length];

        int index = 0;

        double c;
        c = (buffer[0] * 3.0 + buffer[1] * 2.0 + buffer[2] - buffer[4]);
        c = c / 5.0;
        // Only the first sample is clamped at zero, since its weighting subtracts buffer[4] and
        // can go negative.
        if (c <= 0) c = 0;
        data[index++] = (int)c;

        c = (buffer[0] * 4.0 + buffer[1] * 3.0 + buffer[2] * 2 + buffer[3]);
        c = c / 10.0;
        data[index++] = (int)c;

        int j;

        // Each interior sample takes the plain mean of itself and two neighbours on each side; for
        // example, 2, 4, 6, 8, 10 gives 30 / 5 = 6.
        for(j = 2 ; j <= length - 3 ; j++)
        {
            c = (buffer[j - 2] + buffer[j - 1] + buffer[j] + buffer[j + 1] + buffer[j + 2]);
            c = c / 5;
            data[index++] = (int)c;
        }

        c = (buffer[length - 1] * 4.0 + buffer[length - 2] * 3.0 + buffer[length - 3] * 2 + buffer[length - 4]);
        c = c / 10.0;

        data[index++] = (int)c;

        c = (buffer[length - 1] * 3.0 + buffer[length - 2] * 2.0 + buffer[length - 3] - buffer[length - 5]);
        c = c / 5.0;
        data[index++] = (int)c;

        return data;
    }

    private int[] SmoothDataExt(int[] oBuffer, int pulseWidth){
        // Filtering is delegated to CurveFilter with the pulse width from the trace header.
        CurveFilter curveFilter = new CurveFilter();
        return curveFilter.filter(oBuffer, pulseWidth);
    }

    /**
     * Runs LinearFitted5 repeatedly, keeps every LOCA-th point, then runs LOOP passes of
     * LinearSmooth5. Pulse widths 0 to 4 choose the settings; any other value, or fewer than five
     * samples, returns the input. With pulse width 0 and 1000 samples, LinearFitted5 runs 1000 /
     * 200 + 1 = 6 times. Points 0, 10, …, 990 then fill slots 0 to 99, and slot 100 receives
     * oBuffer's last element.
     */
    private int[] SmoothData(int[] source, int pulseWidth){
        int LOCA = 10;
        int LOOP = 20;
        int fitDivisor = 200;
        boolean linearFit = true;

        if (source.length < 5){
            return source;
        }

        switch (pulseWidth){
            case 0:
                break;
            case 1:
                LOCA = 1;
                LOOP = 10;
                break;
            case 2:
                fitDivisor = 50;
                LOCA = 20;
                break;
            case 3:
                LOCA = 1;
                LOOP = 1;
                break;
            case 4:
                linearFit = false;
                LOCA = 1;
                LOOP = 1;
                break;
            default:
                return source;
        }

        int[] oBuffer = source;
        if (linearFit)
        {
            int fitCount = source.length / fitDivisor + 1;
            for (int i = 0; i < fitCount ; i++)
            {
                oBuffer = LinearFitted5(oBuffer);
            }
        }

        int[] NewBuffer = new int[source.length];

        // keep every LOCA-th point
        int index = 0;
        int ii = 0;
        while (index < oBuffer.length)
        {
            NewBuffer[ii] = oBuffer[index];
            index += LOCA;
            ii++;
        }

        // When the kept points nearly fill the array, the last value goes into the final slot
        // instead of after the kept points, which keeps the write in bounds.
        if (ii + 1 >= source.length)
        {
            NewBuffer[source.length - 1] = oBuffer[oBuffer.length - 1];
        }
        else
        {
            NewBuffer[ii] = oBuffer[oBuffer.length - 1];
        }

        for (int i = 0; i < LOOP; i++)
        {
            NewBuffer = LinearSmooth5(NewBuffer);
        }

        return NewBuffer;
    }


}
