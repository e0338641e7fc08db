/*
 * Renders the point collections and events held by an NPDFOpticalFiberData as a line chart inside
 * an iText PDF page. The constructor fixes the layout, colours, the shared font, both axis labels
 * and the A and B markers, then calls update once. update sets the axis ranges from the data and
 * converts every point and event to top-down plot coordinates, which it stores back into the chart
 * data. When iText lays the mark out, draw reuses those stored coordinates to paint the grid,
 * trace, markers and events. Each y is flipped against pageTop because PDF y grows upward.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.controls.chart.NLabel;
import com.norlevan.android.utils.controls.chart.NPoint;
import com.norlevan.android.utils.controls.chart.NPointCollect;
import com.norlevan.android.utils.controls.chart.NRectF;
import com.norlevan.android.utils.controls.chart.NVerticalMarkingLabel;

import java.io.IOException;

public class NPDFLineChart extends VerticalPositionMark {
	/**
	 * Static, so a single font is created by the first instance and then shared by every later
	 * instance and every chart drawn afterwards.
	 */
	static private BaseFont font=null;
	private NLogback log;
	private NPDFOpticalFiberData sorData;
	private Document document;
	private boolean enableEventLabel;
	private boolean enableABLabel;
	private int height;
	/**
	 * RectF takes left, top, right, bottom, so the margins are 60 on the left, top and right and
	 * 20 on the bottom.
	 */
	private RectF paddingRect;
	/**
	 * Plot area in top-down coordinates. For a page 595 wide and a height of 480 it spans x
	 * 60..535 (width 475) and y 60..460 (height 400).
	 */
	private NRectF lineRect;
	private BaseColor backgroundLineColor;
	private BaseColor labelColor;
	private BaseColor aLabelColor;
	private BaseColor bLabelColor;
	private BaseColor gridLineColor;
	private BaseColor lineColor;
	private BaseColor eventTextColor;
	private BaseColor eventRectColor;
	private BaseColor eventSelectRectColor;
	private BaseColor eventFailRectColor;
	private int labelFontSize;
	private int eventFontSize;
	private int abLabelFontSize;
	private NLabel xLabel;
	private NLabel yLabel;
	private NVerticalMarkingLabel aLabel;
	private NVerticalMarkingLabel bLabel;
	/**
	 * Stays (0,0) in this class. calculateX adds it and calculateY subtracts it, so a non-zero
	 * value would shift the trace.
	 */
	private PointF offsetValue;
	/**
	 * Lets updateLabelValueRange compute the ranges and marker heights only once.
	 */
	private boolean isUpdateLabelRange;
	
	public NPDFLineChart(Document document,NPDFOpticalFiberData sorData)throws IOException, DocumentException {
		this.document=document;
		this.sorData=sorData;
		this.log=new NLogback(NPDFLineChart.class);
		setEnableABLabel(true);
		setEnableEventLabel(true);
		this.height=480;
		this.paddingRect=new RectF(60,60,60,20);
		// lineRect depends on height and padding, so it must be built after they are set and
		// before update maps any point.
		updateLineRect();
		labelFontSize=10;
		eventFontSize=10;
		abLabelFontSize=10;
		
		backgroundLineColor=new BaseColor(0,0,0,255);
		labelColor=new BaseColor(0,0,0,255);
		aLabelColor=new BaseColor(0x81,0x57,0x11,255);
		bLabelColor=new BaseColor(0,0x2e,0x73,255);
		
		gridLineColor=new BaseColor(128,128,128,100);
		lineColor=new BaseColor(255,0,0,255);
		eventTextColor=new BaseColor(255,255,255,200);
		eventRectColor=new BaseColor(27,25,25,150);
		eventSelectRectColor=new BaseColor(49,00,0x4A,200);
		eventFailRectColor=new BaseColor(160,25,25,200);
		if(font==null){
			font=BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",   false);
		}
		
		yLabel=new NLabel(1);
		xLabel=new NLabel(0);
		xLabel.getDataNRangeValue().setMin(0);
		xLabel.getDataNRangeValue().setMax(100);
		yLabel.getDataNRangeValue().setMin(0);
		yLabel.getDataNRangeValue().setMax(100);
		xLabel.setUnit("km");
		xLabel.setFixed("0.00");
		xLabel.setFormat(1.0f/1000);
		yLabel.setUnit("dB");
		yLabel.setFixed("0.00");
		yLabel.setFormat(1.0f/1000);
		
		// Marker y stays 0 until updateLabelValueRange reads it off the trace at the marker's x.
		aLabel=new NVerticalMarkingLabel("A",0,0);
		bLabel=new NVerticalMarkingLabel("B",1,0);
		aLabel.setX(this.sorData.getaLabelX());
		bLabel.setX(this.sorData.getbLabelX());
		offsetValue=new PointF();
		isUpdateLabelRange=true;
		// Runs last because it needs lineRect, both labels and both markers to be ready.
		update();
	}
	private void updateLineRect(){
		lineRect=new NRectF(
			paddingRect.left,
			paddingRect.top,
			document.getPageSize().getWidth()-paddingRect.right,
			height-paddingRect.bottom
		);
	}
	/**
	 * Widens the data range so it always covers x 0..10 and y 0..10000. For data x 2..8 and y
	 * 500..30000, the ranges become x 0..10 and y 0..30000.
	 */
	private void updateLabelValueRange(){
		if(!isUpdateLabelRange){
			return;
		}
		NGroupData data=sorData.getChartData();
		data.update();
		float xMin=Math.min(0,data.getMinX());
		float xMax=Math.max(10, data.getMaxX());
		float yMin=Math.min(0,data.getMinY());
		float yMax=Math.max(10000,data.getMaxY());
		
		xLabel.getDataNRangeValue().setMin(xMin);
		xLabel.getDataNRangeValue().setMax(xMax);
		yLabel.getDataNRangeValue().setMin(yMin);
		yLabel.getDataNRangeValue().setMax(yMax);
		// calculateX and calculateY read the draw range, not the data range set above, so both
		// labels are updated before anything is mapped.
		xLabel.update();
		yLabel.update();
		// A y of 0 counts as unset, so a marker whose real trace value is 0 is looked up again.
		// The lookup returns 0 again in that case.
		if(aLabel.getY()==0){
			aLabel.setY(getYValue(aLabel.getX()));
		}
		if(bLabel.getY()==0){
			bLabel.setY(getYValue(bLabel.getX()));
		}
		
		isUpdateLabelRange=false;
	}
	/**
	 * Clears the old draw data, then rebuilds one draw collection of plot points for each data
	 * collection.
	 */
	private void update(){
		NGroupData groupData=sorData.getChartData();
		groupData.clearDraw();
		updateLabelValueRange();
		NPointCollect prevPointCollect=null;
		NPointCollect drawPointCollect=null;
		NPoint prevPoint=null;
		for (int i = 0; i < groupData.getData().size(); i++) {
			prevPointCollect=(NPointCollect) groupData.getData().get(i);
			drawPointCollect=new NPointCollect();
			prevPoint=null;
			for (int j = 0; j < prevPointCollect.getData().size(); j++) {
				NPoint np=(NPoint) prevPointCollect.getData().get(j);
				// The int cast drops the fraction toward zero, so points land on whole columns and
				// rows.
				float mx=(int) calculateX(np.getX());
				float my=(int) calculateY(np.getY());
				// Points outside the horizontal plot width are dropped. Points above or below the
				// plot are clamped to its edge instead, so the trace stays continuous.
				if(mx<0 || mx>lineRect.getWidth()){
					continue;
				}
				if(my<0){
					my=0;
				}else if(my>lineRect.getHeight()){
					my=lineRect.getHeight();
				}
				mx=mx+lineRect.getLeft();
				my=my+lineRect.getTop();
				if(my>lineRect.getBottom()){
					log.debug(String.format("update->error y"));
				}
				if(prevPoint==null){
					prevPoint=new NPoint(mx,my);
					drawPointCollect.add(prevPoint);
				}else{
					// This keeps the path short when many samples fall into one column. Up to
					// three points are appended for a column, as counted by selectXCount. Any
					// later points in that column go to updateY and are not added.
					if(mx-prevPoint.getX()==0){
						if(drawPointCollect.selectXCount(mx)<3){
							prevPoint=new NPoint(mx,my);
							drawPointCollect.add(prevPoint);
						}else{
							drawPointCollect.updateY(1,my);
							drawPointCollect.updateY(0,my);
						}
					}else{
						prevPoint=new NPoint(mx,my);
						drawPointCollect.getData().add(prevPoint);
					}
				}
				
			}
			
			if(drawPointCollect!=null && drawPointCollect.getData().size()>0){
				groupData.getDrawData().add(drawPointCollect);	
			}
		}
		
		NEventData nd=null;
		for (int i = 0; i < groupData.getEventData().size(); i++) {
			nd=(NEventData) groupData.getEventData().get(i);
			// Unlike trace points, events outside the plot on either axis are skipped entirely.
			// They keep whatever state clearDraw gave them, and drawEvent filters on isDraw.
			nd.clearDraw();
			float mx=calculateX(nd.getX());
			float my=calculateY(nd.getY());
			if(mx<0 || mx>lineRect.getWidth()){
				continue;
			}
			if(my<0 || my>lineRect.getHeight()){
				continue;
			}
		
			mx=mx+lineRect.getLeft();
			my=my+lineRect.getTop();
			nd.setDrawX(mx);
			nd.setDrawY(my);			
		}
		
		// Marker positions are stored relative to the plot's left edge, whereas points and events
		// include lineRect.getLeft(). drawABLabel adds the edge back.
		aLabel.setDrawX(calculateX(aLabel.getX()));
		bLabel.setDrawX(calculateX(bLabel.getX()));
	}
	/**
	 * Finds the first collection whose x range contains x and returns the y of that collection's
	 * first point with x at or past the given x. For points (0,100) and (10,200), x=5 gives 200.
	 * It returns 0 when no collection matches.
	 */
	private float getYValue(float x){
		NGroupData groupData=sorData.getChartData();
		NPointCollect prevPointCollect=null;
		for (int i = 0; i < groupData.getData().size(); i++) {
			prevPointCollect=(NPointCollect) groupData.getData().get(i);
			if(prevPointCollect.getXRangeValue().getMin()>x || prevPointCollect.getXRangeValue().getMax()<x){
				continue;
			}
			
			for (int j = 0; j < prevPointCollect.getData().size(); j++) {
				NPoint np=(NPoint) prevPointCollect.getData().get(j);
				if(np.getX()-x>=0){
					return np.getY();
				}
			}
		}
		return 0;
	}
	/**
	 * Scales the offset from the draw-range minimum by width/distance. With width 475, distance
	 * 25000, min 0 and no offset, x=12500 maps to 237.5. A zero distance gives Infinity or NaN
	 * rather than an exception.
	 */
	public float calculateX(float x){
		return lineRect.getWidth()/xLabel.getDrawNRangeValue().getDistance()*(x+offsetValue.x-xLabel.getDrawNRangeValue().getMin());	
	}
	/**
	 * Inverted so that larger values sit higher. With height 400, distance 30000 and min 0,
	 * y=30000 maps to 0 (the top edge) and y=0 maps to 400 (the bottom edge).
	 */
	public float calculateY(float y){
		float f=lineRect.getHeight()/yLabel.getDrawNRangeValue().getDistance();
		return lineRect.getHeight()-f*(y-offsetValue.y-yLabel.getDrawNRangeValue().getMin());
	}
	/**
	 * Draws the content of the object onto the document.
	 * 
	 * @param pcb
	 *            The PdfContentByte to which the object will be drawn.
	 * @param llx
	 *            The lower left x-coordinate of the object.
	 * @param lly
	 *            The lower left y-coordinate of the object.
	 * @param urx
	 *            The upper right x-coordinate of the object.
	 * @param ury
	 *            The upper right y-coordinate of the object.
	 * @param pageTop
	 *            When this object needs to be remove, the place the page top
	 *            would have been.
	 */
	@Override
	public void draw(PdfContentByte pcb, float llx, float lly, float urx,
			float ury, float pageTop) {
		// Order sets the layering: each step paints over the one before, so events end up on top.
		drawBackgroundLine(pcb, llx, lly, urx, ury, pageTop);
		drawLine(pcb, llx, lly, urx, ury, pageTop);
		drawABLabel(pcb, llx, lly, urx, ury, pageTop);
		drawEvent(pcb, llx, lly, urx, ury, pageTop);
		// Sets stroke and fill opacity back to 1 so content drawn afterwards on the same
		// PdfContentByte is not affected by the chart's translucent colours.
		PdfGState gstate=new PdfGState(); 
		gstate.setStrokeOpacity(1.0f);
		gstate.setFillOpacity(1.0f);
		pcb.setGState(gstate);
	}
	private void drawBackgroundLine(PdfContentByte pcb, float llx, float lly, float urx,float ury, float pageTop){
		
		float lineLeft=paddingRect.left;
		float lineTop=paddingRect.top;
		float lineRight=lineLeft+lineRect.getWidth();
		float lineBottom=lineTop+lineRect.getHeight();
		pcb.setLineWidth(1);
		pcb.setColorStroke(BaseColor.BLACK);
		// Draws only the left and bottom axes.
		pcb.moveTo(lineLeft, pageTop-lineTop);
		pcb.lineTo(lineLeft, pageTop-lineBottom);
		pcb.lineTo(lineRight, pageTop-lineBottom);		
		pcb.stroke();
		
		float yAxisHeight=lineRect.getHeight()/yLabel.getCount();
		float xAxisHeight=lineRect.getWidth()/xLabel.getCount();		
		float yLabelTop=labelFontSize;
		float yValue = this.yLabel.getDrawNRangeValue().getMin()- offsetValue.y;		
		// Tick values step by the label's own distance divided by count. The tick positions step
		// by the plot size divided by count.
		float yLabelStep=yLabel.getDistance()/yLabel.getCount();
		
		float xValue = xLabel.getDrawNRangeValue().getMin()- offsetValue.x;		
		float xLabelStep=xLabel.getDistance()/xLabel.getCount();
		
		float y=0;
		float yValues = 0;
		float x=0;
		float xValues = 0;
		String sValue;
		String strUnit;
		float wUnit;
		// The loop is inclusive, so count divisions give count+1 labels. The grid line at i=0 is
		// skipped because it lies on the axis.
		for (int i = 0; i <= yLabel.getCount(); i++) {
			y=lineRect.getHeight()-(i*yAxisHeight);
			
			if(i!=0){
				yValues =pageTop- (lineTop+y);
				pcb.moveTo(lineLeft, yValues);
				pcb.lineTo(lineRight, yValues);
				pcb.setColorStroke(this.gridLineColor);
				pcb.setLineDash(10, 10);
				pcb.stroke();
			}
			sValue=yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(yValue),yLabel.getFixed());
			wUnit=font.getWidthPoint(sValue, labelFontSize);
			pcb.beginText();
			pcb.setFontAndSize(font, labelFontSize);
			pcb.setColorFill(labelColor);			
			// Centring the text at lineLeft-wUnit leaves a gap of half its width before the axis.
			// A 20-wide value centred at lineLeft-20 spans lineLeft-30 to lineLeft-10.
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, sValue, lineLeft-wUnit, pageTop-(y+lineTop),0);
			pcb.endText();
			yValue=yValue+yLabelStep;
		}
		for (int i = 0; i <= xLabel.getCount(); i++) {
			x=i*xAxisHeight;
			if(i!=0){
				xValues=lineLeft+x;
				pcb.moveTo(xValues, pageTop-lineTop);
				pcb.lineTo(xValues, pageTop-lineBottom);
				pcb.setColorStroke(this.gridLineColor);
				pcb.setLineDash(10, 10);
				pcb.stroke();
			}				
			sValue=xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(xValue),xLabel.getFixed());
			wUnit=font.getWidthPoint(sValue, labelFontSize);
			pcb.beginText();
			pcb.setFontAndSize(font, labelFontSize);
			pcb.setColorFill(labelColor);			
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, sValue,lineLeft+x, pageTop-(lineBottom+yLabelTop),0);
			pcb.endText();			
			xValue=xValue+xLabelStep;
		}
		
		strUnit=yLabel.getUnit();
		if(strUnit!=null){
			wUnit=font.getWidthPoint(strUnit, labelFontSize);
			pcb.beginText();
			pcb.setFontAndSize(font, labelFontSize);
			pcb.setColorFill(labelColor);
			// The y unit sits one font size above the plot top. The x unit below sits two font
			// sizes below the bottom axis, under the tick values.
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, strUnit,lineLeft-2, pageTop-(lineTop-yLabelTop),0);
			pcb.endText();
		}
		strUnit=xLabel.getUnit();
		if(strUnit!=null){
			wUnit=font.getWidthPoint(strUnit, labelFontSize);
			pcb.beginText();
			pcb.setFontAndSize(font, labelFontSize);
			pcb.setColorFill(labelColor);
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, strUnit,lineRight-2, pageTop-(lineBottom+yLabelTop+yLabelTop),0);
			pcb.endText();
		}
		
	}
	/**
	 * Each draw collection becomes its own subpath, stroked in lineColor.
	 */
	private void drawLine(PdfContentByte pcb, float llx, float lly, float urx,float ury, float pageTop){
		
		NGroupData groupData=sorData.getChartData();
		if(groupData.getDrawData().size()==0){
			return ;
		}
		// The grid left a 10/10 dash pattern active, so it is cleared here or the trace would come
		// out dashed.
		pcb.setLineDash(0);
		NPointCollect drawPointCollect=null;
		NPoint pt=null;
		for (int i = 0; i < groupData.getDrawData().size(); i++) {
			drawPointCollect=(NPointCollect) groupData.getDrawData().get(i);
			for (int j = 0; j < drawPointCollect.getData().size(); j++) {
				pt=(NPoint) drawPointCollect.getData().get(j);
				if(j==0){
					pcb.moveTo(pt.getX(), pageTop-pt.getY());
				}else{
					pcb.lineTo(pt.getX(), pageTop-pt.getY());
				}
			}
			pcb.setColorStroke(lineColor);
			pcb.stroke();// 线画
		}
	}
	@SuppressWarnings("unused")
	private void drawABLabel(PdfContentByte pcb, float llx, float lly, float urx,float ury, float pageTop){
		if(!isEnableABLabel()){
			return;
		}
		String sLabel;
		
		NLabel xLabel=this.xLabel;
		NLabel yLabel=this.yLabel;
		float mx,my;
		
		// Only drawn when the marker lies within the plot width.
		if(aLabel.getDrawX()>=0 && aLabel.getDrawX()<=lineRect.getWidth()){
			String sX=xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(aLabel.getX()),xLabel.getFixed());
			String sY=yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(aLabel.getY()),yLabel.getFixed());
			sLabel=String.format("%s %s%s,%s%s",aLabel.getLabel(),
					sX,xLabel.getUnit(),sY,yLabel.getUnit());
			mx=aLabel.getDrawX()+lineRect.getLeft();
			my=0;
			float adjust = 2.5f;// A-B 标签文字水平位移
			float w = font.getWidthPoint(sLabel, abLabelFontSize);
			float tx=mx;
			// 判断图像上是否显示得下
			if (mx + adjust + w / 2 <= lineRect.getRight()) {
				tx = mx + adjust + w / 2;
			}
			pcb.moveTo(mx, pageTop-lineRect.getTop());
			pcb.lineTo(mx, pageTop-lineRect.getBottom());		
			pcb.setColorStroke(aLabelColor);
			pcb.setLineDash(0);
			pcb.stroke();
			
			pcb.beginText();
			pcb.setFontAndSize(font, abLabelFontSize);
			pcb.setColorFill(aLabelColor);
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, sLabel,tx, pageTop-(lineRect.getTop()+my),0);
			pcb.endText();
							
		}
		if(bLabel.getDrawX()>=0 && bLabel.getDrawX()<=lineRect.getWidth()){
			String sX=xLabel.floatKeepTwoDecimalPlaces(xLabel.getDisplayValue(bLabel.getX()),xLabel.getFixed());
			String sY=yLabel.floatKeepTwoDecimalPlaces(yLabel.getDisplayValue(bLabel.getY()),yLabel.getFixed());
			sLabel=String.format("%s %s%s,%s%s ",bLabel.getLabel(),
					sX,xLabel.getUnit(),sY,yLabel.getUnit());
			mx=bLabel.getDrawX()+lineRect.getLeft();
			my=abLabelFontSize;
			
			float adjust = 2.5f;// A-B 标签文字水平位移
			float w = font.getWidthPoint(sLabel, abLabelFontSize);
			float tx=mx;
			// 判断图像上是否显示得下
			if (mx + adjust + w / 2 <= lineRect.getRight()) {
				tx = mx + adjust + w / 2;
			}
			
			pcb.moveTo(mx, pageTop-lineRect.getTop());
			pcb.lineTo(mx, pageTop-lineRect.getBottom());		
			pcb.setColorStroke(bLabelColor);
			pcb.setLineDash(10, 10);
			pcb.stroke();
			
			pcb.beginText();
			pcb.setFontAndSize(font, abLabelFontSize);
			pcb.setColorFill(bLabelColor);
			pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, sLabel,tx, pageTop-(lineRect.getTop()+my),0);
			pcb.endText();
	
		}
	}
	/**
	 * Returns early when there are no events or event labels are disabled.
	 */
	private void drawEvent(PdfContentByte pcb, float llx, float lly, float urx,float ury, float pageTop){
		NGroupData groupData=sorData.getChartData();
		if(groupData.getEventData().size()==0){
			return;
		}
		if(!isEnableEventLabel()){
			return;
		}
		
		NEventData selectedNEventData=null;

		for (int i = 0; i < groupData.getEventData().size(); i++) {
			NEventData nd=(NEventData) groupData.getEventData().get(i);
			if(!nd.isDraw()){
				continue;
			}
			if(nd.isSelected()){
				// The selected event is held back and drawn after the others so its box lies on
				// top of them.
				selectedNEventData=nd;
				continue;
			}
			drawEventItem(pcb,llx,lly,urx,ury,pageTop,nd);
		}
		if(selectedNEventData!=null){
			drawEventItem(pcb,llx,lly,urx,ury,pageTop,selectedNEventData);
		}		
	}
	
	private void drawEventItem(PdfContentByte pcb,float llx, float lly, float urx,float ury, float pageTop,
			NEventData nd){
		float sw;
		BaseColor bgColor;
		bgColor=this.eventRectColor;
		// Colour priority is selected first, then failed (any flag other than None or Pass), then
		// the normal colour.
		if(nd.getResultFlag()!=DecisionFlag.None && nd.getResultFlag()!=DecisionFlag.Pass){			
			bgColor=this.eventFailRectColor;
		}
		if(nd.isSelected()){
			bgColor=this.eventSelectRectColor;
		}
		float my=nd.getDrawY()+1;
		float mh=0;
		// The box's bottom is my+1+eventFontSize+5, so this lifts a box that would cross the plot
		// bottom until it rests on it. With font 10, bottom 460 and drawY 455, my 456 becomes 444
		// and the box spans 445..460.
		if(my+1+5+eventFontSize>lineRect.getBottom())
		{
			my=lineRect.getBottom()-(eventFontSize+5+1);
		}
		//箭头
		pcb.moveTo(nd.getDrawX(), pageTop-(my-1));
		// A small filled triangle, 2 wide, with its tip at my-1 just above the box. It points at
		// the event position.
		pcb.lineTo(nd.getDrawX()-1, pageTop-(my+1));
		pcb.lineTo(nd.getDrawX()+1, pageTop-(my+1));
		
		pcb.setColorStroke(bgColor);
		pcb.setColorFill(bgColor);
		pcb.closePathFillStroke();
		//矩形
		sw=font.getWidthPoint(nd.getLabel(), eventFontSize);
		mh=my+1;
		// The box is the label width plus 5 on each side, centred on the event's x, and
		// eventFontSize+5 tall.
		float half=(sw/2)+5;
		float mx=nd.getDrawX()-half;
		float right=nd.getDrawX()+half;
		float w=right-mx;
		float h=(mh+eventFontSize+5)-mh;
		pcb.rectangle(mx, pageTop-(mh+eventFontSize+5), w, h);
		pcb.setColorFill(bgColor);
		pcb.fill();
		// Stores the box bounds on the event in top-down coordinates, the same frame as drawX and
		// drawY.
		nd.setDrawLeft(mx);
		nd.setDrawTop(mh);
		nd.setDrawRight(right);
		nd.setDrawBottom(mh+eventFontSize+5);
		//文字
		float tx=nd.getDrawX();
		pcb.beginText();
		pcb.setFontAndSize(font, eventFontSize);
		pcb.setColorFill(this.eventTextColor);
		// The baseline is 2.5 above the box's bottom edge.
		pcb.showTextAligned(PdfContentByte.ALIGN_CENTER, nd.getLabel(),tx, pageTop-(my+eventFontSize+2.5f),0);
		pcb.endText();
		
	}
	public boolean isEnableEventLabel() {
		return enableEventLabel;
	}
	public void setEnableEventLabel(boolean enableEventLabel) {
		this.enableEventLabel = enableEventLabel;
	}
	public boolean isEnableABLabel() {
		return enableABLabel;
	}
	public void setEnableABLabel(boolean enableABLabel) {
		this.enableABLabel = enableABLabel;
	}
	/**
	 * Only stores the value. lineRect is derived from height in the constructor.
	 */
	public void setHeight(int height){
		this.height=height;
	}
	public int getHeight() {
		return height;
	}
	public NLabel getXLabel() {
		return xLabel;
	}
	public NLabel getYLabel() {
		return yLabel;
	}
	public NVerticalMarkingLabel getALabel() {
		return aLabel;
	}
	public NVerticalMarkingLabel getBLabel() {
		return bLabel;
	}
	
}
