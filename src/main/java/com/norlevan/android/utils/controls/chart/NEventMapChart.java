/*
 * Draws a vertical event map on a custom View. Each NEventData in the list becomes a tile with a
 * rounded border and an icon, plus an info box to the right with its distance and loss values.
 * Between consecutive tiles sits a bar labelled with the span distance and average loss. Callers
 * fill the list with add, addAll or clear and then call draw(), which sets the layout height from
 * the event count and invalidates. onDraw then runs drawData, which walks the list from top to
 * bottom while moving a y cursor down. All numbers are formatted through the shared NLabel, and
 * any value whose DecisionFlag marks it as failed is painted red.
 */
package com.norlevan.android.utils.controls.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NEventMapChart extends View {

    /**
     * Gap in pixels used both between a tile and its link bar and between the text rows of the
     * info box.
     */
    final float def_padding=10;

    /**
     * Each paint is created once in initPaint; text paints use raw pixel sizes, while stroke
     * widths are converted from dp.
     */
    private Paint paintEventBorder;
    private Paint paintSelectEventBorder;
    private Paint paintEventBackground;
    private Paint paintEventLabel;
    private Paint paintEventContent;
    private Paint paintEventNoPassContent;
    private Paint paintEventInfo;
    private Paint paintEventFill;
    private Paint paintStartEnd;
    private Paint paintLabel;
    private Paint paintLinkLine;
    /**
     * Formats every distance and loss shown, using its unit and fixed pattern; getLabel hands out
     * this same instance, so caller changes apply on the next draw.
     */
    private NLabel label;
    private String[] eventLabelTextArray;
    private String[] eventTypeTextArray;

    /**
     * Tile size in pixels (120 by 160); every tile, link bar and info box position is derived from
     * it.
     */
    private NSizeF elementSize;
    /**
     * Length in pixels of the bar drawn between two tiles; it also enters the height computed by
     * draw().
     */
    private int linkLineLength;

    private boolean isLandscape;
    private List<NEventData> eventData;

    private NLogback log;

    private float borderWidth;
    private float linkLineWidth;

    /**
     * drawData starts at its left and top, and draw() adds its top and bottom to the layout
     * height.
     */
    private RectF paddingRect;
    /**
     * Width in pixels of the info box; the text block is centred inside it.
     */
    private int infoRectWidth;

    /**
     * Corner radii shared by tile borders, link bars and info boxes.
     */
    private float rx;
    private float ry;

    /**
     * initMember must run before initPaint, because the border paints take their stroke width from
     * borderWidth, which initMember sets.
     */
    public NEventMapChart(Context context) {
        super(context);
        initMember();
        initPaint();
    }

    public NEventMapChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMember();
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    /**
     * Drawing happens only from the current list, so an empty list leaves the view blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawData(canvas);
        log.debug("onDraw->finish");
    }

    /**
     * Tile i is placed at top = 10 + i * (160 + 10 + 320 + 10). With the defaults this gives tiles
     * at y 10, 510, 1010, and no link bar follows the last one.
     */
    private void drawData(Canvas canvas){
        if(eventData.size()==0){
            return;
        }

        float stringH=paintStartEnd.getTextSize();
        float lableH=paintLabel.getTextSize();

        float top=paddingRect.top;
        float left=paddingRect.left;

        for(int i=0;i<eventData.size();i++){
            NEventData event=eventData.get(i);
            NEventData eventNext=null;
            // isEnd is checked before START, so a single-event list takes the END branch and shows
            // END rather than START.
            boolean isEnd=i+1==eventData.size();
            if(!isEnd){
                eventNext=eventData.get(i+1);
            }
            float width=elementSize.width;
            float right=left+elementSize.width;
            float bottom=top+elementSize.height;
            float height=elementSize.height;
            if(event.isSelected()){
                canvas.drawRoundRect(left,top,right,bottom,rx,ry, paintSelectEventBorder);
            }else{
                canvas.drawRoundRect(left,top,right,bottom,rx,ry, paintEventBorder);
            }

            String idStr="";
            // Only middle tiles use their event type: 0 is a connector, 1 fusion splices, 2
            // splices, and any other value falls back to the connector icon. Middle tiles are
            // labelled with their 1-based index, so the second event shows "2".
            if(i==0&&!isEnd){
                drawStart(canvas,left,top,width,height);
                idStr="START";
            }else if(isEnd){
                drawEnd(canvas, left,top,width,height);
                idStr="END";
            }else{
                idStr=String.format("%d",i+1);
                if(event.getEventType()==0){
                    drawConnector(canvas,left,top,width,height);
                }else if(event.getEventType()==1){
                    drawFusionSplices(canvas,left,top,width,height);
                }else if(event.getEventType()==2){
                    drawSplices(canvas,left,top,width,height);
                }else{
                    drawConnector(canvas,left,top,width,height);
                }
            }
            // Drawn after the tile icon so that the decision badge overlaps it.
            drawDecisionConditionIcon(canvas,event,left,top);

            // With left 10, xOffset = 10 + 120 + 5 = 135 and yOffset is the tile's vertical
            // middle, top + 80.
            float xOffset=left+elementSize.width+borderWidth;
            float yOffset=top+elementSize.height/2;

            drawInfo(canvas,event,xOffset,yOffset,idStr);

            // The cursor moves past the tile before the link bar is drawn, so the bar starts 10 px
            // below the tile.
            top+=elementSize.height+def_padding;
            if(null!=eventNext){
                drawLinkLine(canvas,event,left,top,eventNext);
                top+=linkLineLength+def_padding;
            }

        }
    }

    /**
     * None draws nothing, Pass draws the pass badge, and every other flag (including each specific
     * failure) draws the no-pass badge. The 48 by 48 badge sits at the tile's top-right corner and
     * is decoded and scaled again on every call.
     */
    private void drawDecisionConditionIcon(Canvas canvas,NEventData event,float xOffset,float yOffset){
        if(event.getResultFlag()==DecisionFlag.None){
            return;
        }
        int sx=48;
        int sy=48;
        if(event.getResultFlag()==DecisionFlag.Pass){
            Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_pass);
            bitmap=scaleBitmap(bitmap,sx,sy);
            canvas.drawBitmap(bitmap,xOffset+elementSize.width-sx,yOffset,paintEventFill);
        }else{
            Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_nopass);
            bitmap=scaleBitmap(bitmap,sx,sy);
            canvas.drawBitmap(bitmap,xOffset+elementSize.width-sx,yOffset,paintEventFill);
        }
    }

    /**
     * The bar is 20 px wide and centred on the tile: with left 10 it spans x 70 to 90, from top to
     * top + 320.
     */
    private void drawLinkLine(Canvas canvas,NEventData event,float left,float top,NEventData eventNext){
        float stringH=paintStartEnd.getTextSize();
        float lableH=paintLabel.getTextSize();
        float linkLineH=linkLineLength;
        float linkLineW=20;

        float lineXOffset=(elementSize.width/2-linkLineW/2)+left;
        float lineYOffset=top;
        float lineXOffset1=lineXOffset+linkLineW;
        float lineYOffset1=lineYOffset+linkLineH;
        canvas.drawRoundRect(lineXOffset,lineYOffset,lineXOffset1,lineYOffset1,rx,ry, paintLinkLine);

        // The distance label is the next event's distance minus this one's, converted by the
        // label; the loss label is the next event's average loss followed by "dB/" and the unit.
        String distance=label.floatKeepTwoDecimalPlaces(label.getDisplayValue(eventNext.distance-event.distance),label.getFixed())+label.getUnit();
        String loss=label.floatKeepTwoDecimalPlaces(eventNext.getAverageLoss(),label.getFixed())+String.format("%s/%s","dB",label.getUnit());
        Path path = new Path();
        // Text is laid along the perimeter of this clockwise rectangle, which runs 20 px across
        // the top edge and then down the right edge. The hOffset is therefore a distance along
        // that perimeter, not an x coordinate.
        path.addRect(lineXOffset, lineYOffset, lineXOffset1, lineYOffset1, Path.Direction.CW);

        float len=Math.max(paintLabel.measureText(distance),paintLabel.measureText(loss));
        // With left 10 and a 100 px widest string, x = 10 + 160 - 50 + 20 = 140 along the
        // perimeter. The vOffsets of -5 and lableH + 20 put the two strings on opposite sides of
        // that edge.
        float x=left+linkLineLength/2-len/2+20f;
        canvas.drawTextOnPath(distance,path,x,-5,paintLabel);
        // The red loss text is chosen by the current event's flag, even though the loss value
        // comes from the next event.
        if(event.getResultFlag()==DecisionFlag.AverageLossFail||event.getResultFlag()==DecisionFlag.All){
            canvas.drawTextOnPath(loss,path,x,lableH+20,paintEventNoPassContent);
        }else{
            canvas.drawTextOnPath(loss,path,x,lableH+20,paintLabel);
        }

    }

    /**
     * The box starts 120 px right of x and 90 px below y. Its height is five rows of text plus six
     * gaps: 24 * 5 + 10 * 6 = 180 px.
     */
    private void drawInfo(Canvas canvas,NEventData event,float x,float y,String title){
        float rectH=elementSize.height;
        float lableH=paintEventLabel.getTextSize();
        float rectW=infoRectWidth;
        float rectH1=paintEventLabel.getTextSize()*5+def_padding*6;

        // Filling this three-point path with a FILL paint closes it into a triangle that links the
        // tile's side to the top of the box.
        Path path= new Path();
        path.moveTo(x,y);
        float lineCenterXOffset=x+elementSize.width;
        float lineCenterYOffset=y+def_padding+elementSize.height/2+rx;
        path.lineTo(lineCenterXOffset,lineCenterYOffset);
        float lineCenterEndXOffset=lineCenterXOffset+60;
        float lineCenterEndYOffset=lineCenterYOffset;
        path.lineTo(lineCenterEndXOffset,lineCenterEndYOffset);
        canvas.drawPath(path,paintEventInfo);

        float rectInfoXOffset=x+elementSize.width;
        float rectInfoYOffset=y+def_padding+elementSize.height/2;
        canvas.drawRoundRect(rectInfoXOffset,rectInfoYOffset,rectInfoXOffset+rectW,rectInfoYOffset+rectH1,rx,ry,paintEventInfo);

        // len is the widest label-plus-value pair. For example, with rectW 360 and len 200,
        // titleXOffset is the box's left + 80, so the block is centred.
        float len=0;
        // The array is read at indices 0, 1, 3, 5 and 6, so any replacement array needs at least
        // seven entries.
        String eventID=eventLabelTextArray[0];
        len=Math.max(len,paintEventLabel.measureText(eventID)+paintEventContent.measureText(title));
        String distanceID=eventLabelTextArray[1];
        String distance=label.floatKeepTwoDecimalPlaces(label.getDisplayValue(event.getDistance()),label.getFixed())+label.getUnit();
        len=Math.max(len,paintEventLabel.measureText(distanceID)+paintEventContent.measureText(distance));
        String spliceLossID=eventLabelTextArray[3];
        String spliceLossContent=label.floatKeepTwoDecimalPlaces(event.getSpliceLoss(), label.getFixed())+"dB";
        len=Math.max(len,paintEventLabel.measureText(spliceLossID)+paintEventContent.measureText(spliceLossContent));
        String ReturnLossID=eventLabelTextArray[5];
        String ReturnLossContent=label.floatKeepTwoDecimalPlaces(event.getReturnLoss(), label.getFixed())+"dB";
        len=Math.max(len,paintEventLabel.measureText(ReturnLossID)+paintEventContent.measureText(ReturnLossContent));

        String LinkLossID=eventLabelTextArray[6];
        String LinkLossContent=label.floatKeepTwoDecimalPlaces(event.getLinkLoss(), label.getFixed())+"dB";
        len=Math.max(len,paintEventLabel.measureText(LinkLossID)+paintEventContent.measureText(LinkLossContent));

        float titleXOffset=rectInfoXOffset+(rectW/2-len/2);

        // Each row's baseline is lableH + def_padding (34 px) below the previous one, starting 34
        // px below the box top.
        float eventOffset=rectInfoYOffset+lableH+def_padding;
        canvas.drawText(eventID,titleXOffset,eventOffset,paintEventLabel);
        canvas.drawText(title,titleXOffset+paintEventLabel.measureText(eventID)+def_padding,eventOffset,paintEventLabel);

        float distanceOffset=eventOffset+lableH+def_padding;
        distanceID=eventLabelTextArray[1];
        distance=label.floatKeepTwoDecimalPlaces(label.getDisplayValue(event.getDistance()),label.getFixed())+label.getUnit();
        canvas.drawText(distanceID,titleXOffset,distanceOffset,paintEventLabel);
        canvas.drawText(distance,titleXOffset+paintEventLabel.measureText(distanceID)+def_padding,distanceOffset,paintEventLabel);

        float spliceLossOffset=distanceOffset+lableH+def_padding;
        spliceLossID=eventLabelTextArray[3];
        spliceLossContent=label.floatKeepTwoDecimalPlaces(event.getSpliceLoss(), label.getFixed())+"dB";
        canvas.drawText(spliceLossID,titleXOffset,spliceLossOffset,paintEventLabel);
        // Splice loss turns red for EventLossFail, ConnectorLossFail or All; the label text beside
        // it stays white.
        if(event.getResultFlag()==DecisionFlag.EventLossFail||event.getResultFlag()==DecisionFlag.ConnectorLossFail||event.getResultFlag()==DecisionFlag.All){
            canvas.drawText(spliceLossContent,titleXOffset+paintEventLabel.measureText(spliceLossID)+def_padding,spliceLossOffset,paintEventNoPassContent);
        }else{
            canvas.drawText(spliceLossContent,titleXOffset+paintEventLabel.measureText(spliceLossID)+def_padding,spliceLossOffset,paintEventLabel);
        }

        float returnLossOffset=spliceLossOffset+lableH+def_padding;
        ReturnLossID=eventLabelTextArray[5];
        ReturnLossContent=label.floatKeepTwoDecimalPlaces(event.getReturnLoss(), label.getFixed())+"dB";
        canvas.drawText(ReturnLossID,titleXOffset,returnLossOffset,paintEventLabel);
        // Return loss turns red only for ReturnLossFail or All.
        if(event.getResultFlag()==DecisionFlag.ReturnLossFail||event.getResultFlag()==DecisionFlag.All){
            canvas.drawText(ReturnLossContent,titleXOffset+paintEventLabel.measureText(ReturnLossID)+def_padding,returnLossOffset,paintEventNoPassContent);
        }else{
            canvas.drawText(ReturnLossContent,titleXOffset+paintEventLabel.measureText(ReturnLossID)+def_padding,returnLossOffset,paintEventLabel);
        }

        float linkLossOffset=returnLossOffset+lableH+def_padding;
        LinkLossID =eventLabelTextArray[6];
        LinkLossContent=label.floatKeepTwoDecimalPlaces(event.getLinkLoss(), label.getFixed())+"dB";
        canvas.drawText(LinkLossID,titleXOffset,linkLossOffset,paintEventLabel);
        // Link loss turns red only for LinkLossFail or All.
        if(event.getResultFlag()==DecisionFlag.LinkLossFail||event.getResultFlag()==DecisionFlag.All){
            canvas.drawText(LinkLossContent,titleXOffset+paintEventLabel.measureText(LinkLossID)+def_padding,linkLossOffset,paintEventNoPassContent);
        }else{
            canvas.drawText(LinkLossContent,titleXOffset+paintEventLabel.measureText(LinkLossID)+def_padding,linkLossOffset,paintEventLabel);
        }
    }

    /**
     * Scales the start icon to fill the whole tile; the four icon helpers below differ only in the
     * drawable they load.
     */
    private void drawStart(Canvas canvas,float x,float y,float xSize,float ySize){
        Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_event_map_start_vertical);
        bitmap=scaleBitmap(bitmap,(int) xSize,(int)ySize);
        canvas.drawBitmap(bitmap,x,y,paintEventFill);
    }

    private void drawEnd(Canvas canvas,float x,float y,float xSize,float ySize){
        Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_event_map_end_vertical);
        bitmap=scaleBitmap(bitmap,(int) xSize,(int)ySize);
        canvas.drawBitmap(bitmap,x,y,paintEventFill);
    }

    private void drawConnector(Canvas canvas,float x,float y,float xSize,float ySize){
        Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_event_map_connector_vertical);
        bitmap=scaleBitmap(bitmap,(int) xSize,(int)ySize);
        canvas.drawBitmap(bitmap,x,y,paintEventFill);
    }

    private void drawFusionSplices(Canvas canvas,float x,float y,float xSize,float ySize){
        Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_event_map_fusion_splices_vertical);
        bitmap=scaleBitmap(bitmap,(int) xSize,(int)ySize);
        canvas.drawBitmap(bitmap,x,y,paintEventFill);
    }

    private void drawSplices(Canvas canvas,float x,float y,float xSize,float ySize){
        Bitmap bitmap=getBitmap(getContext(),R.drawable.ic_event_map_splices_vertical);
        bitmap=scaleBitmap(bitmap,(int) xSize,(int)ySize);
        canvas.drawBitmap(bitmap,x,y,paintEventFill);
    }

    /**
     * Recycles the passed bitmap once a separate scaled copy exists, so callers must only use the
     * returned one. A null input gives null without scaling.
     */
    public static Bitmap scaleBitmap(Bitmap origin,int newWidth, int newHeight){
        if(origin==null)return null;
        int height=origin.getHeight();
        int width=origin.getWidth();
        // A 96 px wide source scaled to 120 gives scaleWidth 1.25. Width and height are scaled
        // independently, so the aspect ratio is not kept.
        float scaleWidth=((float)newWidth)/width;
        float scaleHeight=((float)newHeight)/height;
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);
        Bitmap newBitmap=Bitmap.createBitmap(origin,0,0,width,height,matrix,false);
        if(newBitmap!=origin&&!origin.isRecycled()){
            origin.recycle();
        }
        return newBitmap;
    }

    /**
     * Rasterises at the drawable's intrinsic pixel size in ARGB_8888; a zero or negative intrinsic
     * size makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        int w = vectorDrawable.getIntrinsicWidth();
        int h = vectorDrawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bitmap resources are decoded again with BitmapFactory, and vector resources are rasterised.
     * Any other drawable, or a null one, fails the instanceof checks and throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        Drawable drawable=ContextCompat.getDrawable(context,vectorDrawableId);
        if(drawable instanceof BitmapDrawable){
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }else if(drawable instanceof  VectorDrawable){
            bitmap = getBitmap((VectorDrawable) drawable);
        }else{
            throw new IllegalArgumentException("unsupported drawable type");
        }
        return bitmap;
    }

    /**
     * All sizes here are raw pixels. The label is set to show kilometres with the "0.0000" fixed
     * pattern.
     */
    private void initMember(){
        log=new NLogback(NEventMapChart.class);
        paddingRect=new RectF(10,10,10,10);
        borderWidth=5;
        linkLineWidth=35;
        eventData=new ArrayList<>();
        elementSize=new NSizeF(120,160);
        linkLineLength=320;
        infoRectWidth=360;

        rx=5;
        ry=5;
        label=new NLabel(2);
        label.setUnit("km");
        label.setFixed("0.0000");
        label.setFormat(1.0f);

        eventLabelTextArray=new String[]{"事件:","距离:","类型:","熔接损耗:","平均损耗:","反射:","链路损耗:"};
        eventTypeTextArray=new String[]{""};
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives (7.5 + 0.5) = 8.
     */
    private int dip2px( float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Divides a pixel value by density, so 30 at density 1.5 returns 20.
     */
    private float dpTopx(float pxValue){
        float density=getContext().getResources().getDisplayMetrics().density;
        return  (pxValue)/density;
    }

    /**
     * The null guards mean repeated calls keep existing paints. Only paintLabel and paintStartEnd
     * have their text settings applied on every call; setFlags there replaces all of their flags
     * with anti-aliasing alone.
     */
    private void initPaint(){
        if(null==paintEventBorder){
            paintEventBorder=new Paint();
            initPaint(paintEventBorder);
            paintEventBorder.setColor(Color.argb(255,69,63,51));
            paintEventBorder.setStrokeWidth(dip2px(borderWidth));
        }

        if(null==paintSelectEventBorder){
            paintSelectEventBorder=new Paint();
            initPaint(paintSelectEventBorder);
            paintSelectEventBorder.setColor(Color.argb(255,244,225,185));
            paintSelectEventBorder.setStrokeWidth(dip2px(borderWidth));
        }

        if(null==paintLabel){
            paintLabel=new TextPaint();
            initPaint(paintLabel);
        }
        paintLabel.setTextSize(24);
        paintLabel.setTextAlign(Paint.Align.LEFT);
        paintLabel.setColor(Color.WHITE);
        paintLabel.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLabel.setStyle(Paint.Style.FILL);

        if(null==paintStartEnd){
            paintStartEnd=new TextPaint();
            initPaint(paintStartEnd);
        }
        paintStartEnd.setTextSize(24);
        paintStartEnd.setTextAlign(Paint.Align.LEFT);
        paintStartEnd.setColor(Color.WHITE);
        paintStartEnd.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintStartEnd.setStyle(Paint.Style.FILL);

        if(null==paintLinkLine){
            paintLinkLine=new Paint();
            initPaint(paintLinkLine);
            paintLinkLine.setColor(Color.argb(255,227,193,120));
            paintLinkLine.setStrokeWidth(dip2px(1));
            paintLinkLine.setStyle(Paint.Style.FILL);
        }

        if(null==paintEventFill){
            paintEventFill=new Paint();
            initPaint(paintEventFill);
            paintEventFill.setColor(Color.argb(255,135,94,5));
            paintEventFill.setStrokeWidth(dip2px(1));
            paintEventFill.setStyle(Paint.Style.FILL);
        }

        if(null==paintEventBackground){
            paintEventBackground=new Paint();
            initPaint(paintEventBackground);
            paintEventBackground.setColor(Color.argb(255,0,0,0));
            paintEventBackground.setStrokeWidth(dip2px(2));
        }

        if(null==paintEventInfo){
            paintEventInfo=new Paint();
            initPaint(paintEventInfo);
            paintEventInfo.setColor(Color.argb(255,68,0,98));
            paintEventInfo.setStrokeWidth(dip2px(1));
            paintEventInfo.setStyle(Paint.Style.FILL);
        }

        if(null==paintEventContent){
            paintEventContent=new TextPaint();
            initPaint(paintEventContent);
            paintEventContent.setTextSize(24);
            paintEventContent.setTextAlign(Paint.Align.LEFT);
            paintEventContent.setColor(Color.argb(255,255,255,255));
            paintEventContent.setStrokeWidth(dip2px(1));
            paintEventContent.setStyle(Paint.Style.FILL);
        }

        if(null==paintEventNoPassContent){
            paintEventNoPassContent=new TextPaint();
            initPaint(paintEventNoPassContent);
            paintEventNoPassContent.setTextSize(24);
            paintEventNoPassContent.setTextAlign(Paint.Align.LEFT);
            paintEventNoPassContent.setColor(Color.argb(255,255,0,0));
            paintEventNoPassContent.setStrokeWidth(dip2px(1));
            paintEventNoPassContent.setStyle(Paint.Style.FILL);
        }

        if(null==paintEventLabel){
            paintEventLabel=new TextPaint();
            initPaint(paintEventLabel);
            paintEventLabel.setTextSize(24);
            paintEventLabel.setTextAlign(Paint.Align.LEFT);
            paintEventLabel.setColor(Color.argb(255,255,255,255));
            paintEventLabel.setStrokeWidth(dip2px(1));
            paintEventLabel.setStyle(Paint.Style.FILL);
        }

    }

    /**
     * Base setup for every paint: anti-aliasing on and STROKE style. Paints that need filled
     * shapes or text switch to FILL afterwards, while the two border paints stay STROKE.
     */
    private void initPaint(Paint m_paint){
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * These mutators change the list without redrawing, so call draw() afterwards to resize and
     * repaint.
     */
    public void addAll(Collection<NEventData> value){
        eventData.addAll(value);
    }

    public void add(NEventData value){
       eventData.add(value);
    }

    public void clear(){
        eventData.clear();
    }

    /**
     * With three events the height is 160 * 3 + 10 + 10 + 4 * 10 + 320 * 3 = 1500 px. The view is
     * given LinearLayout.LayoutParams with MATCH_PARENT width, then invalidated so onDraw runs.
     */
    public void draw(){

        int orientation=getResources().getConfiguration().orientation;
        if(orientation==Configuration.ORIENTATION_LANDSCAPE){
            isLandscape=true;
        }else{
            isLandscape=false;
        }

        int height=(int)(elementSize.height*eventData.size()+paddingRect.top+paddingRect.bottom+(eventData.size()+1)*def_padding+linkLineLength*eventData.size());
        LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        setLayoutParams(layoutParams1);

        invalidate();

        log.debug("draw->finish");
    }

    /**
     * The array is kept by reference, and drawInfo expects at least seven entries.
     */
    public void setEventLabelTextArray(String[] value){
        eventLabelTextArray=value;
    }

    /**
     * Returns the shared formatter, so unit and format changes made through it appear on the next
     * redraw.
     */
    public NLabel getLabel(){
        return label;
    }
}
