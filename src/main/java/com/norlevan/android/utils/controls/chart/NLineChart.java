/*
 * Draws one or more groups of polyline data in a plot rectangle inset from the view edges, with a
 * dashed grid, axis labels, two draggable vertical markers A and B, and tappable event tags for
 * the selected group. onMeasure builds lineRect, and lineRect must exist before any drawing or
 * coordinate conversion. Each onDraw first runs update(), which maps data values to pixels through
 * calculateX/calculateY using the labels' draw ranges and the shared pan offset offsetValue. The
 * draw methods then paint that prepared state. Touch input moves through the byte field mode (pan,
 * marker drag, pinch), changes offsetValue, marker positions or zoom, and reports to an optional
 * NLineChartEvent listener.
 */
package com.norlevan.android.utils.controls.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norlevan.android.utils.NLogback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A View whose state lives in instance fields; each field is declared near the methods that use
 * it.
 */
public class NLineChart extends View {
    /**
     * Used only by update(), to log a debug line for a point placed below the plot area.
     */
    private NLogback log;

    /**
     * initMember runs first because it creates the fields and defaults, then initPaint sets up the
     * Paint objects; both constructors follow this order.
     */
    public NLineChart(Context context) {
        super(context);
        initMember();
        initPaint();
    }

    public NLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMember();
        initPaint();
    }

    /**
     * Created in initMember on the thread that builds the view, and used only to delay the single-
     * or double-tap decision.
     */
    private Handler handler;

    /**
     * Rebuilds clientSize and lineRect on every measure pass, so padding or text-size changes take
     * effect only after the next layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clientSize = new NSize(getMeasuredWidth(), getMeasuredHeight());
        initNeedDrawWidthAndHeight();
    }

    /**
     * update() must run before the draw calls, because they read the pixel data, marker positions
     * and event positions it computes. Event tags are drawn last so they sit above lines and
     * markers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        update();
        drawBackgroundGridLine(canvas);
        drawLine(canvas);
        drawABLine(canvas);
        drawEventData(canvas);
    }

    /**
     * Always returns true, so the view consumes every gesture even when touch is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!this.isEnableTouch()){
            return true;
        }
        // Holds the number of pointers now down, not a pointer id; the value 1 means one finger
        // and 2 means a pinch.
        int pointerId = event.getPointerCount();
        NPoint currentMoveValue = null;
        if (event.getActionIndex() > pointerArray.length)
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tap counting: each single-finger down adds to clickCount and posts a check 200
                // ms later. Two downs within that window leave the count at 2 when the first check
                // runs, so it calls reset(), then clears the second pending check and zeroes the
                // count. One down alone reaches the check with count 1, which does nothing.
                if(pointerId == 1)
                {
                    clickCount++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(clickCount == 1)
                            {
                                //单击
                            }
                            else if(clickCount == 2){
                                //双击
                                reset();
                            }
                            handler.removeCallbacksAndMessages(null);
                            clickCount = 0;
                        }
                    },def_click_timeout);
                }
                else
                {
                    clickCount = 0;
                }

                // Start positions are recorded only while idle. Hit testing tries event tags
                // first, then marker A, then marker B. A hit on a tag keeps mode 0, so the same
                // drag still pans the chart.
                if (mode == 0) {
                    pointerArray[event.getActionIndex()].x = event.getX();
                    pointerArray[event.getActionIndex()].y = event.getY();
                    if (pointerId == 1) {
                        // isEvent is called for its effects too: on a hit it selects the tag and
                        // sends user_event_event_data_changed.
                        if (isEvent(pointerArray[event.getActionIndex()].x, pointerArray[event.getActionIndex()].y) > 0) {
                            mode = 0;
                        } else if (isALabel(pointerArray[event.getActionIndex()].x, pointerArray[event.getActionIndex()].y)) {
                            mode = 1;
                            onUserEvent(user_event_alabel_changing,aLabel,pointerArray[event.getActionIndex()].x, pointerArray[event.getActionIndex()].y);
                        } else if (isBLabel(pointerArray[event.getActionIndex()].x, pointerArray[event.getActionIndex()].y)) {
                            mode = 2;
                            onUserEvent(user_event_blabel_changing,bLabel,pointerArray[event.getActionIndex()].x, pointerArray[event.getActionIndex()].y);
                        }
                    } else if (pointerId == 2) {
                        pointerArray[0].x = event.getX(0);
                        pointerArray[0].y = event.getY(0);
                        pointerArray[1].x = event.getX(1);
                        pointerArray[1].y = event.getY(1);
                        mode = 10;
                    }
                }
                invalidate();
                break;
            // A second finger landing while idle starts pinch mode. gesture() is called at once,
            // but its call counter usually makes this first call return early. In any other mode
            // only the positions are refreshed, and the anchor data values are recorded if none
            // are stored yet.
            case MotionEvent.ACTION_POINTER_DOWN:
                if(pointerId == 2 && mode == 0)
                {
                    pointerArray[0].x = event.getX(0);
                    pointerArray[0].y = event.getY(0);
                    pointerArray[1].x = event.getX(1);
                    pointerArray[1].y = event.getY(1);
                    mode = 10;
                    gesture(event);
                }
                else if(pointerId == 2)
                {
                    pointerArray[0].x = event.getX(0);
                    pointerArray[0].y = event.getY(0);
                    pointerArray[1].x = event.getX(1);
                    pointerArray[1].y = event.getY(1);

                    updatePointerValue(false);
                }


                break;
            case MotionEvent.ACTION_MOVE:
                // Panning converts the old and new finger positions to data values and adds the
                // difference to offsetValue, so the plot follows the finger. Example: plot 1000 px
                // wide over an x distance of 100 gives 10 px per unit, so a 50 px drag right adds
                // 5 to offsetValue.x. The y difference is taken old minus new because screen y
                // grows downward while data y grows upward.
                if (mode == 0) //拖动偏移
                {
                    currentMoveValue = new NPoint(getScreenXToX(event.getX()), getScreenYToY(event.getY()));
                    offsetValue.x += currentMoveValue.x - getScreenXToX(pointerArray[event.getActionIndex()].x);
                    offsetValue.y += getScreenYToY(pointerArray[event.getActionIndex()].y) - currentMoveValue.y;

                    // The new position becomes the baseline, so each move adds only its own step
                    // and not the whole drag.
                    pointerArray[event.getActionIndex()].x = event.getX();
                    pointerArray[event.getActionIndex()].y = event.getY();
                } else if (mode == 1) {
                    // Markers take the raw screen x; updateALabel and updateBLabel turn it into a
                    // data value and clamp it.
                    updateALabel(event.getX());
                    onUserEvent(user_event_alabel_changing,aLabel,event.getX(),event.getY());
                } else if (mode == 2) {
                    updateBLabel(event.getX());
                    onUserEvent(user_event_blabel_changing,bLabel,event.getX(),event.getY());
                } else if (mode == 10)
                {
                    // ACTION_POINTER_UP has no case. After one of two fingers lifts, mode stays 10
                    // until the last finger lifts, and moves with one finger skip gesture()
                    // because of this check.
                    if (pointerId > 1)
                        gesture(event);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The "changed" callback fires only on release or cancel. "changing" fires on down
                // and on every move.
                if (mode == 1) {
                    onUserEvent(user_event_alabel_changed,aLabel,event.getX(),event.getY());
                } else if (mode == 2) {
                    onUserEvent(user_event_blabel_changed,bLabel,event.getX(),event.getY());
                }
                // Clearing slots 0 and 1 of pointerValueArray lets the next pinch record fresh
                // anchors, since updatePointerValue treats two zero values as unset.
                mode = 0;
                pointerArray[0].x = 0;
                pointerArray[0].y = 0;
                pointerArray[1].x = 0;
                pointerArray[1].y = 0;

                pointerValueArray[0] = 0;
                pointerValueArray[1] = 0;
                invalidate();
                break;


        }
        return true;
    }

    /**
     * The A hit box spans the marker's range, taken as pixel offsets from lineRect.left, and the
     * 100 px band under lineRect.top. That band matches the radius-50 button drawn at top + 50 in
     * drawABLine, so the two must change together.
     */
    private boolean isALabel(float x, float y) {
        if (!isShowAbLabel)
            return false;
        float left = aLabel.getNRangeValue().getMin() + lineRect.left;
        float right = aLabel.getNRangeValue().getMax() + lineRect.left;
        float top = lineRect.top;
        float bottom = lineRect.top + 100;
        return top <= y && bottom >= y && x >= left && x <= right;
    }

    /**
     * B uses the band from 100 to 200 px below lineRect.top, matching its button drawn at top +
     * 150, so A and B grab zones do not overlap.
     */
    private boolean isBLabel(float x, float y) {
        if (!isShowAbLabel)
            return false;
        float left = bLabel.getNRangeValue().getMin() + lineRect.left;
        float right = bLabel.getNRangeValue().getMax() + lineRect.left;
        float top = lineRect.top + 100;
        float bottom = lineRect.top + 200;
        return top <= y && bottom >= y && x >= left && x <= right;
    }

    /**
     * Returns the index of the first tag in the selected group, in list order, whose rectangle
     * from the last drawEventItem call strictly contains the point, or -1. It returns -1 with no
     * valid selected group or no events. On a hit it selects the tag and notifies the listener.
     */
    private int isEvent(float tx, float ty) {
        if(selectGroupIndex == -1 || data.size() <= selectGroupIndex){
            return -1;
        }
        NGroupData groupData = data.get(selectGroupIndex);
        if (groupData.getEventData() == null || groupData.getEventData().size() == 0)
            return -1;
        for (int eventIndex = 0;eventIndex<groupData.getEventData().size();eventIndex++) {
            NEventData eventData = groupData.getEventData().get(eventIndex);
            if(eventData.getDrawLeft()<tx && eventData.getDrawRight()>tx &&
                    eventData.getDrawTop() < ty && eventData.getDrawBottom()>ty){
                selectEvent(groupData,eventIndex);
                onUserEvent(user_event_event_data_changed,eventData,tx, ty);
                return eventIndex;
            }
        }
        return -1;
    }

    /**
     * Stores the index on the group and marks only the tag at that index as selected. An index
     * outside the list clears every tag's selected flag.
     */
    private void selectEvent(NGroupData groupData,int eventIndex) {
        if (groupData.getEventData() == null || groupData.getEventData().size() == 0)
            return;
        groupData.setSelectEventIndex(eventIndex);
        for (int eventIndex2 = 0;eventIndex2<groupData.getEventData().size();eventIndex2++) {
            groupData.getEventData().get(eventIndex2).setSelected(eventIndex==eventIndex2);
        }
    }

    /**
     * Turns the screen x into a data x by removing the plot's left edge and the pan, clamps it at
     * 0, and applies it only if A stays left of B. The y is then taken from the data. Example:
     * with B at 40, a drag that maps to 45 is ignored and A keeps its old position.
     */
    private void updateALabel(float newValue) {
        newValue = Math.max(0,calculateOffsetX(newValue - lineRect.left) - offsetValue.x);
        if (newValue < bLabel.getX()) {
            aLabel.setX(newValue);
            aLabel.setY(getYValue(aLabel.getX()));
        }
    }

    /**
     * Mirrors updateALabel. The value is capped at the x data maximum and is accepted only while
     * it stays right of A, so the two markers never cross.
     */
    private void updateBLabel(float newValue) {
        float min = newValue - lineRect.left;
        newValue = Math.min(xLabel.getDataNRangeValue().getMax(),calculateOffsetX(min) - offsetValue.x);
        if (newValue > aLabel.getX()) {
            bLabel.setX(newValue);
            bLabel.setY(getYValue(bLabel.getX()));
        }
    }

    /**
     * Searches the selected group for the first point collection whose x range covers x, then
     * returns the y of the first point in list order whose x is not below x. Example: points (1,5)
     * and (3,7) with x = 2 give 7. It returns 0 when no group is selected or nothing matches.
     */
    private float getYValue(float x) {
        if(selectGroupIndex != -1 && data.size() > selectGroupIndex) {
            NGroupData groupData = data.get(selectGroupIndex);
            for (int ci = 0;ci<groupData.getData().size();ci++) {
                NPointCollect collect = groupData.getData().get(ci);
                if(collect.getXRangeValue().getMin()<=x && collect.getXRangeValue().getMax()>=x)
                {
                    for (int pi = 0; pi< collect.getData().size();pi++) {
                        NPoint point = collect.getData().get(pi);
                        if(point.getX()-x>=0)
                        {
                            return point.getY();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Screen-to-data helpers. Neither removes offsetValue, so callers subtract the pan themselves
     * or use only differences.
     */
    private float getScreenXToX(float x){
        return calculateOffsetX(x - lineRect.left);
    }

    private float getScreenYToY(float y){
        return calculateOffsetY(y - lineRect.top);
    }

    /**
     * Records the pinch anchor. Slots 0 and 1 get the sorted data x under the two fingers, slot 2
     * the fraction of the visible x span where the left one sits, slot 3 the visible left data
     * value. Example: visible range 0..100 with no pan and fingers at 20 and 60 give 20, 60, 0.2
     * and 0. With false it keeps an anchor already stored, which a finger sitting exactly on data
     * 0 can never count as.
     */
    private void updatePointerValue(boolean left2right){
        if(pointerValueArray[0] != 0 && pointerValueArray[1] != 0 && left2right == false)
            return;
        float min = getScreenXToX(pointerArray[0].x) - offsetValue.x;
        float max = getScreenXToX(pointerArray[1].x) - offsetValue.x;
        if(min>max){
            float temp = max;
            max = min;
            min = temp;
        }
        pointerValueArray[0] = min;
        pointerValueArray[1] = max;
        float drawXMin = xLabel.getDrawNRangeValue().getMin() - offsetValue.x;
        float drawXMax = xLabel.getDrawNRangeValue().getMax() - offsetValue.x;
        pointerValueArray[2] = (pointerValueArray[0] - drawXMin) / (drawXMax - drawXMin);
        pointerValueArray[3] = drawXMin;
    }

    /**
     * Measures each axis's movement since the stored positions, pairing fingers by which one was
     * left or right (top or bottom), and negates the left finger's delta. Example: fingers at 100
     * and 200 moving to 90 and 210 give -10 on both sides, and pinching inward gives positive
     * values. The larger magnitude of the pair is used for both sides, with ties going to the
     * right or bottom finger.
     */
    private NPoint getGestureOffset(MotionEvent event)
    {
        float x_left,x_right,y_left,y_right;
        if(pointerArray[0].x>pointerArray[1].x){
            x_left = pointerArray[1].x - event.getX(1);
            x_right = pointerArray[0].x - event.getX(0);
        }
        else {
            x_left = pointerArray[0].x - event.getX(0);
            x_right = pointerArray[1].x - event.getX(1);
        }
        x_left = -1*x_left;
        if(pointerArray[0].y>pointerArray[1].y){
            y_left = pointerArray[1].y - event.getY(1);
            y_right = pointerArray[0].y - event.getY(0);
        }
        else {
            y_left = pointerArray[0].y - event.getY(0);
            y_right = pointerArray[1].y - event.getY(1);
        }
        y_left = -1*y_left;
        if(Math.abs(x_left)>Math.abs(x_right))
            x_right = x_left;
        else
            x_left = x_right;

        if(Math.abs(y_left)>Math.abs(y_right))
            y_right = y_left;
        else
            y_left = y_right;
        return new NPoint(x_left,y_left);
    }

    /**
     * The double-tap window in milliseconds, used as the delay for the tap check.
     */
    final int def_click_timeout = 200;//点击事件延时
    /**
     * Divisor for the fine zoom step. With the default zoom_step of 0.05 it gives about 0.0021 per
     * step.
     */
    final float def_zoom_min_coefficient = 24.0f;
    private int clickCount = 0;
    /**
     * Counts gesture() calls so that only some of them change the zoom.
     */
    private int motionEventMoveCount;
    /**
     * Throttles pinch handling: it acts on every third call, or every fifth once either axis zoom
     * is 0.1 or below, then resets the counter. The axis with the larger movement wins, with ties
     * going to y. Movement within 2 px either way is ignored. Positive movement (fingers closing)
     * calls zoomOut and negative movement (spreading) calls zoomIn.
     */
    private void gesture(MotionEvent event) {
        if((xLabel.getZoom()<=0.1f) || (yLabel.getZoom()<=0.1f)) {
            if(motionEventMoveCount++<4)
                return ;
        } else {
            if(motionEventMoveCount++<2)
                return ;
        }
        motionEventMoveCount = 0;
        NPoint offset = getGestureOffset(event);

        boolean x_enable = Math.abs(offset.x)>Math.abs(offset.y);
        // Records the anchor on the first pinch step; later steps keep it because slots 0 and 1
        // are no longer both zero.
        updatePointerValue(false);
        if (x_enable) {
            if (offset.x > def_faultTolerance) {
                zoomOut(1);
            } else if (offset.x < def_faultToleranceMin) {
                zoomIn(1);
                {


                    // Only zooming in on x moves the view. Adding currentX - targetX to the pan
                    // puts targetX at the same fraction of the new visible span that the left
                    // finger had when the pinch began. targetX is the left finger's value while
                    // both anchors are still visible, otherwise a point a quarter of the way into
                    // their span.
                    float min = xLabel.getDrawNRangeValue().getMin()-offsetValue.x;
                    float max =  xLabel.getDrawNRangeValue().getMax()-offsetValue.x;
                    float currentX = min + pointerValueArray[2] * (max-min);

                    float targetX;
                    if(min<pointerValueArray[0] && max>pointerValueArray[1]){
                        targetX = pointerValueArray[0];
                    }
                    else {
                        targetX = pointerValueArray[0] + ((pointerValueArray[1] - pointerValueArray[0])/4);
                    }

                    offsetValue.x += currentX - targetX;

                }
            }
        }
        else{
            if (offset.y > def_faultTolerance) {
                zoomOut(0);
            } else if (offset.y < def_faultToleranceMin) {
                zoomIn(0);
            }
        }
        // The current positions become the baseline for the next delta, so each step measures only
        // new movement.
        pointerArray[0].x = event.getX(0);
        pointerArray[0].y = event.getY(0);
        pointerArray[1].x = event.getX(1);
        pointerArray[1].y = event.getY(1);
    }

    /**
     * clientSize is the measured view size; lineRect is the plot area in view pixels, set in
     * onMeasure.
     */
    private NSize clientSize;
    private NRectF lineRect;

    /**
     * Insets the plot by the padding, plus one text height at the top for the marker text and two
     * at the bottom for the x labels. Example: insets 120, 120, 120, 40 and a text height of 28 in
     * an 1080 by 800 view give left 120, top 148, right 960, bottom 704.
     */
    private void initNeedDrawWidthAndHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        double fontHeight = Math.ceil(fm.descent - fm.ascent);
        lineRect = new NRectF(
                paddingRect.left,
                paddingRect.top + (float)fontHeight,
                clientSize.getWidth() - paddingRect.right,
                clientSize.getHeight() - paddingRect.bottom - (float)(fontHeight*2) );//字符高度
    }

    private List<NGroupData> data;

    /**
     * Pan in data units. calculateX adds x to each value and calculateY subtracts y, so both move
     * the view with the drag.
     */
    private PointF offsetValue;

    private NLabel yLabel;
    private NLabel xLabel;

    /**
     * zoom_step is the normal zoom change per step, and zoomMin_step the smaller one used once a
     * zoom drops below zoom_step.
     */
    private float zoom_step;
    private float zoomMin_step;


    //X轴与Y轴标签说明
    private NLabelEvent yLabelEvent;
    private NLabelEvent xLabelEvent;

    /**
     * Sets defaults: data ranges 0..100 on both axes, no group selected, no pan, markers A and B,
     * ten pointer slots, and zoom limits 1 to 32. The closing clearData sets the flag that makes
     * the first draw compute ranges from the data.
     */
    private void initMember() {
        log = new NLogback(NLineChart.class);
        handler = new Handler();

        // Used as four insets (left, top, right, bottom) in pixels, not as a rectangle.
        paddingRect = new RectF(dip2px(60), dip2px(60), dip2px(60), dip2px(20));
        yLabel = new NLabel(1);
        xLabel = new NLabel(0);
        zoom_step = 0.05f;
        zoomMin_step = zoom_step/def_zoom_min_coefficient;
        yLabelEvent = null;
        xLabelEvent = null;

        xLabel.getDataNRangeValue().setMin(0);
        xLabel.getDataNRangeValue().setMax(100);
        yLabel.getDataNRangeValue().setMin(0);
        yLabel.getDataNRangeValue().setMax(100);

        data = new ArrayList<NGroupData>();
        selectGroupIndex = -1;
        offsetValue = new PointF();

        setChartBackgroundColor(Color.BLACK);

        aLabel = new NVerticalMarkingLabel("A",0,0);
        bLabel = new NVerticalMarkingLabel("B", 1,0);

        mode = 0;
        // Ten slots are allocated, but the pinch logic reads and writes only slots 0 and 1.
        pointerArray = new PointF[10];
        for (int pi = 0; pi < pointerArray.length; pi++) {
            pointerArray[pi] = new PointF();
        }
        pointerValueArray = new float[4];

        xZoomNRangeValue = new NRangeValue(1f,32f);
        yZoomNRangeValue = new NRangeValue(1f,32f);
        defaultMaxY = 0;
        isShowAbLabel = true;
        this.setEnableTouch(true);
        clearData();
    }

    private RectF paddingRect;

    /**
     * Scales by screen density and rounds half up. Example: 3 dp at density 1.5 gives 4.5 + 0.5 =
     * 5 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px, without rounding.
     */
    private float dpTopx(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (pxValue / scale );
    }

    private Paint mBackgroundFillPaint;
    private Paint mTextPaint;
    private Paint mBackgroundPaint;
    private Paint mBackgroundGridLinePaint;
    private Paint mDrawLinePaint;
    private Paint mALinePaint;
    private Paint mAButtonPaint;
    private Paint mASelectLinePaint;
    private Paint mASelectButtonPaint;
    private Paint mBLinePaint;
    private Paint mBButtonPaint;
    private Paint mBSelectLinePaint;
    private Paint mBSelectButtonPaint;
    private Paint mATextPaint;
    private Paint mBTextPaint;

    /**
     * Each Paint is created only when missing, but its settings are applied on every call. The
     * four marker button paints skip initPaint(Paint), so they keep the default fill style and
     * their circles are drawn solid.
     */
    private void initPaint() {
        if(mBackgroundFillPaint == null) {
            initPaint(mBackgroundFillPaint = new Paint());
            mBackgroundFillPaint.setColor(Color.BLACK);
        }

        if(mTextPaint==null) {
            initPaint(mTextPaint = new TextPaint());
        }
        // Right alignment makes the x passed to drawText the right edge of the text. The axis and
        // marker code places its text with that in mind.
        mTextPaint.setTextSize(24);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);



        if(mBackgroundPaint==null) {
            initPaint(mBackgroundPaint = new Paint());
        }

        mBackgroundPaint.setTextSize(24);
        mBackgroundPaint.setStrokeWidth(dip2px(1));
        mBackgroundPaint.setColor(Color.argb(255, 255, 255, 255));


        //背景网格线
        if(mBackgroundGridLinePaint==null) {
            initPaint(mBackgroundGridLinePaint = new Paint());
        }
        // Dashes of 10 px drawn and 10 px skipped.
        mBackgroundGridLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        mBackgroundGridLinePaint.setStrokeWidth(dip2px(1));
        mBackgroundGridLinePaint.setColor(Color.argb(255, 57, 57, 57));

        //数据采集线
        if(mDrawLinePaint==null) {
            initPaint(mDrawLinePaint = new Paint());
        }
        mDrawLinePaint.setStrokeWidth(dip2px(1));
        mDrawLinePaint.setColor(Color.argb(128, 200, 0, 0));

        //A标签线
        if(mALinePaint==null) {
            initPaint(mALinePaint = new Paint());
        }
        mALinePaint.setStrokeWidth(dip2px(1));
        mALinePaint.setColor(Color.argb(200, 255, 255, 0));
        //A标签线(select)
        if(mASelectLinePaint==null) {
            initPaint(mASelectLinePaint = new Paint());
        }
        mASelectLinePaint.setStrokeWidth(dip2px(2));
        mASelectLinePaint.setColor(Color.argb(200, 255, 255, 0));
        //A标签按钮
        if(mAButtonPaint == null)
            mAButtonPaint = new Paint();
        mAButtonPaint.setStrokeWidth(50);
        mAButtonPaint.setColor(Color.argb(50, 255, 255, 0));
        //A标签按钮(select)
        if(mASelectButtonPaint == null)
            mASelectButtonPaint = new Paint();
        mASelectButtonPaint.setStrokeWidth(50);
        mASelectButtonPaint.setColor(Color.argb(200, 255, 255, 0));



        //B标签线
        if(mBLinePaint==null) {
            initPaint(mBLinePaint = new Paint());
        }
        mBLinePaint.setStrokeWidth(dip2px(1));
        mBLinePaint.setColor(Color.argb(200, 0, 255, 255));
        mBLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        //B标签线(select)
        if(mBSelectLinePaint==null) {
            initPaint(mBSelectLinePaint = new Paint());
        }
        mBSelectLinePaint.setStrokeWidth(dip2px(2));
        mBSelectLinePaint.setColor(Color.argb(200, 0, 255, 255));
        mBSelectLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        //B标签按钮
        if(mBButtonPaint == null)
            mBButtonPaint = new Paint();
        mBButtonPaint.setStrokeWidth(50);
        mBButtonPaint.setColor(Color.argb(50, 0, 255, 255));

        //B标签按钮(select)
        if(mBSelectButtonPaint == null)
            mBSelectButtonPaint = new Paint();
        mBSelectButtonPaint.setStrokeWidth(50);
        mBSelectButtonPaint.setColor(Color.argb(200, 0, 255, 255));


        //A标签文字
        if(mATextPaint==null) {
            initPaint(mATextPaint = new TextPaint());
        }
        mATextPaint.setColor(Color.argb(255, 255, 255, 0));
        mATextPaint.setTextSize(26);
        mATextPaint.setTextAlign(Paint.Align.RIGHT);
        mATextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mATextPaint.setStyle(Paint.Style.FILL);

        //B标签文字
        if(mBTextPaint==null) {
            initPaint(mBTextPaint = new TextPaint());
        }
        mBTextPaint.setColor(Color.argb(255, 0, 255, 255));
        mBTextPaint.setTextSize(26);
        mBTextPaint.setTextAlign(Paint.Align.RIGHT);
        mBTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBTextPaint.setStyle(Paint.Style.FILL);

        //Event标签（默认）
        if(mEventBackgroundPaint==null) {
            initPaint(mEventBackgroundPaint= new Paint());
        }
        mEventBackgroundPaint.setColor(Color.argb(150, 27, 25, 25));
        mEventBackgroundPaint.setStrokeWidth(1);
        mEventBackgroundPaint.setStyle(Paint.Style.FILL);
        //Event标签（选中）
        if(mEventBackgroundSelectPaint==null) {
            initPaint(mEventBackgroundSelectPaint= new Paint());
        }
        mEventBackgroundSelectPaint.setColor(Color.argb(200, 49, 0, 74));
        mEventBackgroundSelectPaint.setStrokeWidth(1);
        mEventBackgroundSelectPaint.setStyle(Paint.Style.FILL);
        //Event标签（决策条件测试失败）
        if(mEventBackgroundDecisionConditionFailPaint==null) {
            initPaint(mEventBackgroundDecisionConditionFailPaint= new Paint());
        }
        mEventBackgroundDecisionConditionFailPaint.setColor(Color.argb(200, 160, 25, 25));
        mEventBackgroundDecisionConditionFailPaint.setStrokeWidth(1);
        mEventBackgroundDecisionConditionFailPaint.setStyle(Paint.Style.FILL);

        //Event标签文字
        if(mEventPaint==null) {
            initPaint(mEventPaint= new Paint());
        }
        mEventPaint.setColor(Color.argb(255, 255, 255, 255));
        mEventPaint.setTextSize(26);
        mEventPaint.setStrokeWidth(1);
        mEventPaint.setStyle(Paint.Style.FILL);
        mEventPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * Shared setup of antialiasing and stroke style; the event-tag paints switch back to fill
     * right after.
     */
    private void initPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Set by clearData and cleared after one range refresh. Groups added after that refresh do not
     * widen the axes until clearData runs again.
     */
    private boolean isUpdateLabelRange;
    /**
     * Builds the data ranges from all groups with floors. The x maximum is at least 100 (1000 with
     * no data), the y maximum at least 10000 and raised to defaultMaxY when that is positive, and
     * both minimums are at most 0. Example: one group up to x 2500 and y 300 gives x 0..2500 and y
     * 0..10000.
     */
    private void updateLabelValueRange()
    {
        float maxX = 100;
        float maxY = 10000;

        if(isUpdateLabelRange == false)
            return;

        if(data == null || data.size() == 0)
            maxX = 1000;

        float minX = 0,minY = 0;
        for (int i = 0; i < data.size(); i++) {
            NGroupData gd = data.get(i);

            minX = Math.min(minX,gd.getMinX());
            maxX = Math.max(maxX,gd.getMaxX());

            minY = Math.min(minY,gd.getMinY());
            maxY = Math.max(maxY,gd.getMaxY());
        }

        if(defaultMaxY>0){
            maxY = Math.max(maxY,defaultMaxY);
        }

        xLabel.getDataNRangeValue().setMin(minX);
        xLabel.getDataNRangeValue().setMax(maxX);

        yLabel.getDataNRangeValue().setMin(minY);
        yLabel.getDataNRangeValue().setMax(maxY);

        xLabel.update();
        yLabel.update();

        // A marker y is filled from the data only while it is still 0, so a value set by dragging
        // is kept.
        if(aLabel.getY() == 0)
            aLabel.setY(getYValue(aLabel.getX()));
        if(bLabel.getY() == 0)
            bLabel.setY(getYValue(bLabel.getX()));

        // The fine step is (zoom_step - smallest zoom limit) / 24, falling back to zoom_step / 24
        // when that is negative. With the defaults, 0.05 - 1 is negative, so it becomes about
        // 0.0021.
        float tempZoomMin = Math.min(xZoomNRangeValue.getMin(), yZoomNRangeValue.getMin());
        zoomMin_step = (zoom_step-tempZoomMin)/def_zoom_min_coefficient;
        if(zoomMin_step<0)
            zoomMin_step = zoom_step/def_zoom_min_coefficient;


        isUpdateLabelRange = false;
    }

    /**
     * Rebuilds each group's pixel polylines every frame. Each point is mapped and cut to a whole
     * pixel. Points outside the plot width are dropped and y is clamped into the plot height. When
     * a point lands on the same pixel column as the last one kept, it is appended only while
     * selectXCount(newX) is below 2; otherwise the last point takes the larger y and updateY(0, y)
     * is called.
     */
    private void update(){

        // Declared outside the loops, so the first point of each collection is compared with the
        // last point of the previous collection, even across groups.
        NPoint lastPoint = null;
        NPointCollect collect = null;
        for (int gi = 0; gi < data.size(); gi++) {
            data.get(gi).clearDraw();
        }

        updateLabelValueRange();

        //选中的数据
        NGroupData groupData = null;
        if(selectGroupIndex != -1 && data.size() > selectGroupIndex)
            groupData = data.get(selectGroupIndex);

        for (int gi = 0; gi < data.size(); gi++) {
            NGroupData gd = data.get(gi);
            for (int ci = 0; ci < gd.getData().size(); ci++) {
                NPointCollect c = gd.getData().get(ci);
                {
                    collect = new NPointCollect();
                    for (int pi = 0; pi < c.getData().size(); pi++) {
                        NPoint p = c.getData().get(pi);
                        float newX = (int) calculateX(p.x);
                        float newY = (int) calculateY(p.y);
                        if(newX<0 || newX>lineRect.getWidth() )
                            continue;
                        if(newY <0)
                            newY = 0;
                        else if(newY > lineRect.getHeight())
                            newY = lineRect.getHeight();
                        newX = newX + lineRect.left;
                        newY = newY + lineRect.top;
                        if(newY>lineRect.bottom){
                            log.debug(String.format("update->error y"));
                        }

                        if(lastPoint == null){
                            lastPoint = new NPoint(newX,newY);
                            collect.add(lastPoint);
                        }
                        else if(newX - lastPoint.getX() == 0)
                        {
                            if(collect.selectXCount(newX)<2){
                                lastPoint = new NPoint(newX,newY);
                                collect.add(lastPoint);
                            }
                            else {
                                lastPoint.setY(Math.max(newY,lastPoint.getY()));
                                collect.updateY(0,lastPoint.getY());
                            }
                        }
                        else {
                            lastPoint = new NPoint(newX,newY);
                            collect.add(lastPoint);
                        }
                    }
                }
                // Collections with no visible points are not added to the group's draw list.
                if(collect.getData().size() > 0)
                    gd.getDrawData().add(collect);
            }
        }

        // Only the selected group's events get positions. An event outside the plot on either axis
        // is skipped and gets no new position this frame.
        if(groupData != null)
        {
            for (int eventIndex = 0; eventIndex < groupData.getEventData().size(); eventIndex++) {
                NEventData eventData = groupData.getEventData().get(eventIndex);
                eventData.clearDraw();
                float newX = calculateX(eventData.getX());
                float newY = calculateY(eventData.getY());
                if(newX<0 || newX>lineRect.getWidth() || newY <0|| newY >lineRect.getHeight())
                    continue;
                newX = newX + lineRect.left;
                newY = newY + lineRect.top;
                eventData.setDrawX(newX);
                eventData.setDrawY(newY);

            }
        }

        // Marker positions stay relative to lineRect.left. drawABLine checks them against the plot
        // width and adds the left edge itself.
        aLabel.setDrawX(calculateX(aLabel.getX()));
        bLabel.setDrawX(calculateX(bLabel.getX()));
    }

    /**
     * 绘制事件标签
     * */

    private Paint mEventBackgroundPaint,mEventBackgroundSelectPaint,mEventBackgroundDecisionConditionFailPaint,mEventPaint;
    /**
     * Non-selected tags are drawn first and the selected one last, so it sits on top of any tag it
     * overlaps.
     */
    public void drawEventData(Canvas canvas) {
        if(selectGroupIndex == -1 || data.size() <=  selectGroupIndex)
            return;

        NEventData selectEvent = null;
        NGroupData groupData = data.get(selectGroupIndex);
        for (int i = 0; i <groupData.getEventData().size(); i++) {
            NEventData eventData = groupData.getEventData().get(i);
            if(!eventData.isDraw())
                continue;
            if(eventData.isSelected()) {
                selectEvent = eventData;
                continue;
            }
            drawEventItem(canvas,eventData);
        }
        if(selectEvent != null) {
            drawEventItem(canvas,selectEvent);
        }

    }

    /**
     * Draws a small triangle under the event's anchor and a label box below it, using the fail
     * color for any flag other than None or Pass and the selected color over both. If the box
     * would pass the plot bottom, y is raised so the box ends exactly on lineRect.bottom. The
     * stored bounds are what isEvent hit-tests on the next touch.
     */
    private void drawEventItem(Canvas canvas,NEventData eventData)
    {
        int def_pad = dip2px(3);
        float y = (def_pad + eventData.getDrawY());
        if(y+def_pad+20+mEventPaint.getTextSize() > lineRect.bottom)
        {
            y = lineRect.bottom - (def_pad+20+mEventPaint.getTextSize());
        }
        Path path = new Path(); // 路径
        path.moveTo(eventData.getDrawX(), y-def_pad); // 构造起始点
        path.lineTo(eventData.getDrawX()-def_pad,y+def_pad);
        path.lineTo(eventData.getDrawX()+def_pad, y+def_pad);
        path.close(); // 使这些点构成封闭的空间

        Paint backgroundPaint = mEventBackgroundPaint;
        if(eventData.getResultFlag() == DecisionFlag.None || eventData.getResultFlag() == DecisionFlag.Pass)
        {
            backgroundPaint = mEventBackgroundPaint;
        }
        else
            backgroundPaint = mEventBackgroundDecisionConditionFailPaint;
        backgroundPaint = eventData.isSelected()?mEventBackgroundSelectPaint:backgroundPaint;

        canvas.drawPath(path, backgroundPaint);// 绘制路径
        float textWidth = mEventPaint.measureText(eventData.getLabel());
        float textHeight = mEventPaint.getTextSize();
        float drawLeft = eventData.getDrawX() - (textWidth/2+20);
        float drawTop = y + def_pad;
        float drawRight = eventData.getDrawX() + (textWidth/2+20);
        float drawBottom = drawTop+textHeight+20;
        canvas.drawRect(drawLeft, drawTop, drawRight, drawBottom, backgroundPaint);

        eventData.setDrawLeft(drawLeft);
        eventData.setDrawTop(drawTop);
        eventData.setDrawRight(drawRight);
        eventData.setDrawBottom(drawBottom);


        float drawTextX = eventData.getDrawX();
        float drawTextY = y + textHeight + 10;
        canvas.drawText(eventData.getLabel(), drawTextX, drawTextY, mEventPaint);
    }

    /**
     * Other groups are drawn first and the selected group last, so its line is on top.
     */
    public void drawLine(Canvas canvas) {
        for (int gi = 0;gi< data.size();gi++) {
            if(gi == selectGroupIndex)
                continue;
            NGroupData gd = data.get(gi);
            drawLine(canvas,gd);
        }
        if(selectGroupIndex == -1 || data.size() <=  selectGroupIndex)
            return;
        drawLine(canvas,data.get(selectGroupIndex));
    }

    /**
     * Joins each pair of consecutive prepared points, so a collection with one point draws
     * nothing. The group's own paint is used when it has one.
     */
    private void drawLine(Canvas canvas, NGroupData gd)
    {
        for (int ci = 0; ci < gd.getDrawData().size(); ci++) {
            NPointCollect c = gd.getDrawData().get(ci);
            for (int pi = 1; pi < c.getData().size(); pi++) {
                canvas.drawLine(c.getData().get(pi - 1).x,
                        c.getData().get(pi - 1).y,
                        c.getData().get(pi).x,
                        c.getData().get(pi).y,
                        gd.getLinePaint() == null ? mDrawLinePaint:gd.getLinePaint());
            }
        }
    }

    private NVerticalMarkingLabel aLabel,bLabel;
    private boolean isShowAbLabel;

    /**
     * Codes sent to the listener. The "changing" codes come on down and on each move of a marker
     * drag, the "changed" codes on release, and code 14 when a tag is selected. The target is the
     * marker or the NEventData.
     */
    public static final int user_event_alabel_changing = 10;
    public static final int user_event_alabel_changed = 11;
    public static final int user_event_blabel_changing = 12;
    public static final int user_event_blabel_changed = 13;
    public static final int user_event_event_data_changed = 14;

    /**
     * Each marker is drawn only while its position lies within the plot width, as a button circle,
     * a full-height line and a text of its label, x value and unit, then y value and unit. The
     * line and button use the selected paints while that marker is being dragged.
     */
    public void drawABLine(Canvas canvas) {
        if(!isShowAbLabel)
            return ;
        if (aLabel.getDrawX() >= 0 && aLabel.getDrawX() <= lineRect.getWidth()) {
            String xDisplayValue;
            if(xLabelEvent!=null){
                xDisplayValue = xLabelEvent.getLabel(this, aLabel.getX());
            }
            else {
                xDisplayValue = xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(aLabel.getX()),
                        xLabel.getFixed());
            }

            String yDisplayValue;
            String text;
            if(yLabelEvent!=null){
                yDisplayValue = yLabelEvent.getLabel(this,aLabel.getY());
                text = String.format("%s %s%s,%s%s ", aLabel.getLabel(), xDisplayValue,xLabel.getUnit(),yDisplayValue,yLabel.getUnit());
            }
            else {
                yDisplayValue = yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(aLabel.getY()),
                        yLabel.getFixed());
                text = String.format("%s %s%s,%s%s ", aLabel.getLabel(), xDisplayValue,xLabel.getUnit(),yDisplayValue,yLabel.getUnit());
            }


            float textX = aLabel.getDrawX() + lineRect.left;
            float textWidth = mATextPaint.measureText(text);

            // Places the right-aligned text to the right of the line when it fits, else ending
            // just left of it. Example: line at 500, text 120 px wide, stroke 2 gives 632, so the
            // text spans 512 to 632 while the plot's right edge is beyond 632.
            float endIndex = mALinePaint.getStrokeWidth() + textX + textWidth + 10;
            if(endIndex>lineRect.right) {//坐标文字会超出右边框时改到标签线左侧绘制
                textX = textX - mALinePaint.getStrokeWidth();
            }
            else {
                textX = endIndex;
            }


            //a标签按钮绘制
            canvas.drawCircle(aLabel.getDrawX() + lineRect.left, lineRect.top + 50, 50,
                    this.mode==1? mASelectButtonPaint:mAButtonPaint);
            //a标签线绘制
            canvas.drawLine(aLabel.getDrawX() + lineRect.left, lineRect.top,
                    aLabel.getDrawX() + lineRect.left, lineRect.bottom,
                    this.mode==1? mASelectLinePaint:mALinePaint);
            //a标签文字绘制
            canvas.drawText(text,
                    textX, lineRect.top, mATextPaint);


        }

        if (bLabel.getDrawX() >= 0 && bLabel.getDrawX() <= lineRect.getWidth()) {
            String xDisplayValue;
            if(xLabelEvent!=null){
                xDisplayValue = xLabelEvent.getLabel(this, bLabel.getX());
            }
            else {
                xDisplayValue = xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(bLabel.getX()),
                        xLabel.getFixed());
            }

            String yDisplayValue;
            String text;
            if(yLabelEvent!=null){
                yDisplayValue = yLabelEvent.getLabel(this,bLabel.getY());
                text = String.format("%s %s%s,%s%s ", bLabel.getLabel(), xDisplayValue,xLabel.getUnit(),yDisplayValue,yLabel.getUnit());
            }
            else {
                yDisplayValue = yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(bLabel.getY()),
                        yLabel.getFixed());
                text = String.format("%s %s%s,%s%s ", bLabel.getLabel(), xDisplayValue,xLabel.getUnit(),yDisplayValue,yLabel.getUnit());
            }

            //b标签按钮绘制
            canvas.drawCircle(bLabel.getDrawX() + lineRect.left, lineRect.top + 150, 50,
                    this.mode==2? mBSelectButtonPaint:mBButtonPaint);
            //b标签线绘制
            canvas.drawLine(bLabel.getDrawX() + lineRect.left, lineRect.top,
                    bLabel.getDrawX() + lineRect.left, lineRect.bottom,
                    this.mode==2? mBSelectLinePaint:mBLinePaint);
            //b标签文字绘制
            float textX = bLabel.getDrawX() + lineRect.left;
            float textWidth = mBTextPaint.measureText(text);
            // The same placement as for A, but using the B text paint's stroke width as the gap.
            float endIndex = mBTextPaint.getStrokeWidth() + textX + textWidth + 10;
            if(endIndex>lineRect.right) {//坐标文字会超出右边框时改到标签线左侧绘制
                textX = textX - mBTextPaint.getStrokeWidth();
            }
            else {
                textX = endIndex;
            }
            canvas.drawText(text,
                    textX, lineRect.top + mBTextPaint.getTextSize(), mBTextPaint);

        }
    }

    /**
     * Hit testing on down sets 1 or 2. A touch that hits neither marker keeps 0, which pans, and
     * up or cancel always returns to 0.
     */
    private byte mode;/*{0:normal,10:PinchGesture,1:A Label,2:B Label}*/
    /**
     * Last-seen finger positions in screen pixels, the baseline for pan and pinch deltas.
     */
    private PointF[] pointerArray;
    /**
     * Pinch anchor written by updatePointerValue: data x of the two fingers, the left one's
     * fraction of the visible span, and the visible left data value.
     */
    private float[] pointerValueArray;


    /**
     * Draws the axes, then splits the plot into xLabel.getCount() columns and yLabel.getCount()
     * rows with dashed lines, then labels and units. Label values start from the visible edge and
     * step by the label distance divided by the count.
     */
    private void drawBackgroundGridLine(Canvas canvas) {
        canvas.drawLine(lineRect.left, lineRect.top, lineRect.left, lineRect.bottom, mBackgroundPaint);//Y轴
        canvas.drawLine(lineRect.left, lineRect.bottom, lineRect.right, lineRect.bottom, mBackgroundPaint);//X轴


        int x_space_count = xLabel.getCount();
        int y_space_count = yLabel.getCount();
        float row_distance_pixel = lineRect.getHeight() / y_space_count;
        float col_distance_pixel = lineRect.getWidth() / x_space_count;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        double fontHeight = Math.ceil(fm.descent - fm.ascent);

        /* 绘制y轴标签*/
        float y_value = yLabel.getDrawNRangeValue().getMin() + offsetValue.y;
        float y_step_distance = yLabel.getDistance() / yLabel.getCount();
        canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.top, mBackgroundFillPaint);
        for (int i = 0; i <= y_space_count; i++) {//横向

            // Row 0 is the bottom edge. No dashed line is drawn there because the x axis already
            // covers it.
            float py = lineRect.getHeight() - (i * row_distance_pixel);
            if(i != 0)
                canvas.drawLine(lineRect.left, py + lineRect.top, lineRect.right, py + lineRect.top, mBackgroundGridLinePaint);

            String value ;
            if(yLabelEvent != null){
                value = yLabelEvent.getLabel(this,y_value);
            }
            else {
                value = yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(y_value),
                        yLabel.getAutoFixed(y_step_distance));
            }
            // Right-aligned 2 dp left of the y axis, so each label ends just before the axis.
            canvas.drawText(value,
                    lineRect.left - dip2px(2), py + lineRect.top + dip2px(2), mTextPaint);
            y_value += y_step_distance;

        }

        /* 绘制x轴标签*/
        {
            // Minus offsetValue.x gives the data value calculateX puts on the left edge.
            float x_value = xLabel.getDrawNRangeValue().getMin() - offsetValue.x;
            float x_step_distance = xLabel.getDistance() / xLabel.getCount();
            for (int i = 0; i <= x_space_count; i++) {
                float px = col_distance_pixel * i;
                if (i != 0)
                    canvas.drawLine(lineRect.left + px, lineRect.top,
                            lineRect.left + px, lineRect.bottom, mBackgroundGridLinePaint);

                String value;
                if (xLabelEvent != null) {
                    value = xLabelEvent.getLabel(this, x_value);
                } else {
                    value = xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(x_value),
                            xLabel.getAutoFixed(x_step_distance));
                }
                //获取文字宽度，除以2平分
                double textWidth = mTextPaint.measureText(value);
                // The right-aligned x is moved half the text width past the grid line, which
                // centers the label on it, one text height below the plot.
                canvas.drawText(value,
                        lineRect.left + px + (float) (textWidth/2), lineRect.bottom + (float) fontHeight, mTextPaint);
                x_value += x_step_distance;

            }
        }




        // The y unit is drawn above the top of the y axis and the x unit at the bottom right, both
        // right-aligned 2 dp in from the padding edge.
        String unit = yLabel.getUnit();
        if (unit != null) {
            float strWidth = mTextPaint.measureText(unit);
            canvas.drawText(unit, paddingRect.left - dip2px(2), paddingRect.top - dip2px(2), mTextPaint);
        }
        unit = xLabel.getUnit();
        if(unit != null){
            float strWidth = mTextPaint.measureText(unit);
            canvas.drawText(unit, clientSize.width - paddingRect.right - dip2px(2), clientSize.height - paddingRect.bottom - dip2px(2), mTextPaint);
        }
    }

    /**
     * Maps an array to evenly spaced integer screen points without using any chart state. Example:
     * values 0, 5, 10 with width 100, height 50, range 0..10, left padding 10 and bottom padding 0
     * give (10,50), (60,25), (110,0). Larger values get smaller y.
     */
    public Point[] getPoints(float[] arr, float height, float width, float maxDate, float minDate, float paddingLeft, float paddingBottom) {
        //长度
        float len = width / (arr.length - 1);
        //坐标点
        Point[] points = new Point[arr.length];
        //高度：height  现在数据：date(arr[i] - minDate)  最大数据：maxDate - minDate
        int y;
        //遍历数组，得出坐标点
        for (int i = 0; i < arr.length; i++) {
            //y = height - 要画的数据/（这坐标部分的总值/高度）
            y = (int) (height + paddingBottom - (float) ((arr[i] - minDate) / ((double) (maxDate - minDate) / height)));
            points[i] = new Point((int) (i * len + paddingLeft), y);
        }
        return points;
    }


    /**
     * Values are in dp. The plot rectangle changes only at the next measure, because lineRect is
     * built in onMeasure.
     */
    public void setBrokenLineLTRB(float left, float top, float right, float bottom) {
        paddingRect = new RectF(dip2px(left),//折线图距左边的距离
                dip2px(top),//折线图距顶部的距离
                dip2px(right),//折线图距右边的距离
                dip2px(bottom));//折线图距底部的距离
    }

    public RectF getPaddingRect() {
        return paddingRect;
    }

    /**
     * Prepares the group's paint and its own derived values before storing it, and selects the
     * first group when none is selected. It neither redraws nor resets the range flag.
     */
    public void addData(NGroupData data) {
        data.createPaint(getContext());
        data.update();
        this.data.add(data);
        if(selectGroupIndex == -1 || selectGroupIndex >= this.data.size())
            selectGroupIndex = 0;
    }

    /**
     * The same as addData for each group, with the selection check done once after all are added.
     */
    public void addAllData(Collection<NGroupData> data) {
        for (NGroupData g:data) {
            g.createPaint(this.getContext());
            g.update();
            this.data.add(g);
        }
        if(selectGroupIndex == -1 || selectGroupIndex >= this.data.size())
            selectGroupIndex = 0;
    }

    public void setmBackgroundLineTextColor(int mBackgroundLineTextColor) {
        mBackgroundGridLinePaint.setColor(mBackgroundLineTextColor);
    }

    /**
     * The new text height changes the plot insets only at the next measure.
     */
    public void setLabelTextSize(float labelTextSize) {
        mBackgroundPaint.setTextSize(dip2px(labelTextSize));
        mTextPaint.setTextSize(dip2px(labelTextSize));
    }

    //背景网格线颜色
    public void setBackgroundGridLineColor(int backgroundGridLineColor) {
        mBackgroundGridLinePaint.setColor(backgroundGridLineColor);
    }

    //数据采集线颜色
    public void setDrawLineColor(int drawLineColor) {
        mDrawLinePaint.setColor(drawLineColor);
    }

    //背景边线宽度
    public void setmBackgroundLineWidth(float mBackgroundLineWidth) {
        mBackgroundPaint.setStrokeWidth(dip2px(mBackgroundLineWidth));
    }

    //背景网格线宽度
    public void setmBackgroundGridLineWidth(float backgroundGridLineWidth) {
        mBackgroundGridLinePaint.setStrokeWidth(dip2px(backgroundGridLineWidth));
    }

    //数据采集线宽度
    public void setDrawLineWidth(float groupLineWidth) {
        mDrawLinePaint.setStrokeWidth(dip2px(groupLineWidth));
    }

    //背景颜色
    public void setChartBackgroundColor(int backgroundColor) {
        this.setBackgroundColor(backgroundColor);
    }


    public void setXLabelEvent(NLabelEvent xLabelEvent) {
        this.xLabelEvent = xLabelEvent;
    }

    public void setYLabelEvent(NLabelEvent yLabelEvent) {
        this.yLabelEvent = yLabelEvent;
    }


    public NLabel getyLabel() {
        return yLabel;
    }

    public NLabel getxLabel() {
        return xLabel;
    }


    /**
     * Returns the live markers, so changes made by the caller show on the next draw.
     */
    public NVerticalMarkingLabel getALabel(){
        return aLabel;
    }
    public NVerticalMarkingLabel getBLabel(){
        return bLabel;
    }


    /**
     * 计算坐标点
     */
    public float calculateX(float x){
        return (lineRect.getWidth() / (xLabel.getDrawNRangeValue().getDistance())) * (x + (offsetValue.x) - xLabel.getDrawNRangeValue().getMin());
    }

    /**
     * Returns pixels from lineRect.top, larger values higher up. Example: height 500, draw range
     * 0..1000, no pan: y = 250 gives 500 - 125 = 375.
     */
    public float calculateY(float y){
        float a = (lineRect.getHeight() / (yLabel.getDrawNRangeValue().getDistance()));
        float b = (y - offsetValue.y ) - yLabel.getDrawNRangeValue().getMin();
        return lineRect.getHeight() - (a*b);
    }

    /**
     * Uses xLabel.getDistance() for the scale and the draw minimum for the origin, and leaves out
     * the pan.
     */
    public float calculateOffsetX(float x)
    {
        return (x / (lineRect.getWidth() / (xLabel.getDistance())) + xLabel.getDrawNRangeValue().getMin());
    }
    /**
     * Callers use only the difference of two results, so the getMaxValue() term cancels out.
     */
    public float calculateOffsetY(float y){
        return yLabel.getMaxValue() - (y / (lineRect.getHeight() / yLabel.getDistance()));
    }

    /**
     * Limits for the zoom value on each axis. The getters return the live objects, so changed
     * limits apply to the next zoom step, while the fine step is recomputed only at the next range
     * refresh.
     */
    private NRangeValue xZoomNRangeValue;
    private NRangeValue yZoomNRangeValue;
    public NRangeValue getXZoomRange(){return xZoomNRangeValue;}
    public NRangeValue getYZoomRange(){return yZoomNRangeValue;}

    /**
     * Also makes the next draw recompute the axis ranges, but does not redraw.
     */
    public void clearData()
    {
        data.clear();
        selectGroupIndex = -1;
        isUpdateLabelRange = true;
    }

    /**
     * Only requests a redraw; the return value is always 0.
     */
    public int drawChart() {
        invalidate();
        return  0;
    }

    /**
     * Lowers the zoom of axis 0 (Y) or 1 (X), floored at the axis's minimum limit; other values do
     * nothing. Example: with the default limits of 1 to 32, a zoom of 1.0 would step to 0.95 but
     * is held at 1.0.
     */
    public void zoomIn(int axes)
    {
        switch (axes)
        {
            case 0: // Y轴
            {
                float step = yLabel.getZoom() < zoom_step?zoomMin_step:zoom_step;
                yLabel.setZoom(Math.max(this.yZoomNRangeValue.getMin(),yLabel.getZoom() - step));
                yLabel.update();
                break;
            }
            case 1: // X轴
            {
                float step = xLabel.getZoom() < zoom_step?zoomMin_step:zoom_step;
                xLabel.setZoom(Math.max(this.xZoomNRangeValue.getMin(),xLabel.getZoom() - step));
                xLabel.update();
                break;
            }
        }

    }
    /**
     * Raises the zoom by the same step rule, capped at the maximum limit. Example: 1.0 becomes
     * 1.05, and repeated steps stop at 32.
     */
    public void zoomOut(int axes)
    {
        switch (axes)
        {
            case 0: // Y轴
            {
                float step = yLabel.getZoom() < zoom_step?zoomMin_step:zoom_step;
                yLabel.setZoom(Math.min(this.yZoomNRangeValue.getMax(),yLabel.getZoom() + step));
                yLabel.update();
                break;
            }
            case 1: // X轴
            {
                float step = xLabel.getZoom() < zoom_step?zoomMin_step:zoom_step;
                xLabel.setZoom(Math.min(this.xZoomNRangeValue.getMax(),xLabel.getZoom() + step));
                xLabel.update();
                break;
            }
        }
    }
    /**
     * zoomMin_step is not derived again until the next range refresh.
     */
    public void setZoomStep(float step){
        zoom_step = step;
    }

    /**
     * Dead band in pixels. Pinch movement between -2 and 2 changes no zoom.
     */
    final int def_faultTolerance = 2;//(+-)2
    final int def_faultToleranceMin = -2;//(+-)2

    /**
     * Clears the pan and sets both zooms back to 1; the A and B markers keep their data positions.
     */
    public void reset() {
        offsetValue.x = 0;
        offsetValue.y = 0;

        xLabel.setZoom(1.0f);
        yLabel.setZoom(1.0f);

        xLabel.update();
        yLabel.update();

        invalidate();
    }

    /**
     * 将要显示到第几项图表组数据
     * */
    private int selectGroupIndex;
    public int getSelectGroupIndex(){
        return this.selectGroupIndex;
    }

    private NLineChartEvent userEvent;
    public void setUserEvent(NLineChartEvent event) {
        this.userEvent = event;
    }

    /**
     * Sends the event only when a listener is set.
     */
    private void onUserEvent(int eventType,Object target,float x,float y) {
        if(userEvent!=null){
            userEvent.OnLineChartEvent(eventType,target,x,y);
        }
    }

    /**
     * Hiding the markers also turns off their hit testing. It does not redraw.
     */
    public void showAbLabel(boolean isShow) {
        isShowAbLabel = isShow;
    }

    /**
     * Selects a tag in code and reports it with coordinates -1, -1, which set it apart from a
     * touch. Unlike the previous and next methods it does not redraw.
     */
    public int setSelectEvent(int eventIndex) {
        if(selectGroupIndex == -1 || data .size() <=selectGroupIndex)
            return -1;
        NGroupData groupData = data.get(selectGroupIndex);
        if(groupData.getEventData() == null || groupData.getEventData().size() <= eventIndex)
            return -1;

        NEventData eventData = groupData.getEventData().get(eventIndex);
        selectEvent(groupData,eventIndex);

        onUserEvent(user_event_event_data_changed,eventData,-1,-1);
        return eventIndex;

    }
    /**
     * Steps back with wraparound. Example: with three tags, index 0 goes to 2 and 2 goes to 1;
     * when none is selected (-1) it goes to the last tag.
     */
    public int setCurrentGroupEventPrevious() {
        if(selectGroupIndex == -1 || data .size() <=selectGroupIndex)
            return -1;
        int eventIndex = -1;
        NGroupData groupData = data.get(selectGroupIndex);
        if(groupData.getEventData() == null || groupData.getEventData().size() == 0)
            return eventIndex;
        eventIndex = groupData.getSelectEventIndex();
        if(eventIndex <=0)
            eventIndex = groupData.getEventData().size()-1;
        else
            eventIndex--;

        // The listener hears user_event_event_data_changed once for each step.
        selectEvent(groupData,eventIndex);
        NEventData eventData = groupData.getEventData().get(eventIndex);
        onUserEvent(user_event_event_data_changed,eventData,-1,-1);
        drawChart();
        return  eventIndex;
    }
    /**
     * Steps forward with wraparound. Example: with three tags, index 2 goes back to 0; when none
     * is selected (-1) it goes to 0.
     */
    public int setCurrentGroupEventNext()
    {
        if(selectGroupIndex == -1 || data .size() <=selectGroupIndex)
            return -1;
        int eventIndex = -1;
        NGroupData groupData = data.get(selectGroupIndex);
        if(groupData.getEventData() == null || groupData.getEventData().size() == 0)
            return eventIndex;

        eventIndex = groupData.getSelectEventIndex();
        if(eventIndex >= groupData.getEventData().size()-1)
            eventIndex = 0;
        else
            eventIndex++;

        selectEvent(groupData,eventIndex);
        NEventData eventData = groupData.getEventData().get(eventIndex);
        onUserEvent(user_event_event_data_changed,eventData,-1,-1);
        drawChart();
        return  eventIndex;
    }

    public boolean isEnableTouch() {
        return enableTouch;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    private boolean enableTouch;

    /**
     * Applied at the next range refresh, and only when positive. It can raise the y maximum but
     * never lower it below the data or the 10000 floor.
     */
    public void setDefaultMaxY(float defaultMaxY) {
        this.defaultMaxY = defaultMaxY;
    }

    private float defaultMaxY;//设置Y轴的最大值
}
