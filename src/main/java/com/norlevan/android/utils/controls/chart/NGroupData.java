/*
 * Holds one chart series: a list of point collects, a separate draw list, a list of events, and
 * the stroke style for its line. update() rebuilds the series bounds from the cached ranges that
 * each collect keeps. getEventResultArray gathers each event's result flag in list order.
 * createPaint turns the current color and width into an Android Paint, so the style setters only
 * affect drawing when they are called before it.
 */
package com.norlevan.android.utils.controls.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class NGroupData {
	private int lineColor;
	private float lineWidth;

	private float minX;
	private float maxX;
	private float minY;
	private float maxY;

	private double xMaxValue;

	private Paint linePaint;

	/**
	 * Filled by addData; update() reads each collect's cached ranges here, not its individual
	 * points.
	 */
	private List<NPointCollect> data;
	/**
	 * Kept apart from data, so clearDraw empties it without touching the stored collects.
	 */
	private List<NPointCollect> drawData;
	private List<NEventData> eventData;

	private String name;

	private int selectEventIndex;

	public NGroupData() {
		this.setLineColor(Color.argb(255, 200, 0, 0));
		this.setLineWidth(1);
		data = new ArrayList<NPointCollect>();
		drawData = new ArrayList<NPointCollect>();
		eventData = new ArrayList<NEventData>();

		// Starts at -1 and changes only through setSelectEventIndex.
		this.setSelectEventIndex(-1);
	}

	/**
	 * linePaint is null until this runs, and later calls to setLineColor or setLineWidth leave an
	 * existing Paint unchanged until this is called again.
	 */
	public void createPaint(Context context) {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		// The width is taken in dp and converted to whole pixels, e.g. 1 dp at density 2.75
		// becomes 3 px.
		linePaint.setStrokeWidth(dip2px(context, this.getLineWidth()));
		linePaint.setColor(this.getLineColor());
	}

	public void update() {
		// Bounds start at opposite extremes so the first Math.min and Math.max take the collect's
		// values; with no data they stay that way, so an empty series reports minX above maxX.
		minX = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;

		if (data.size() == 0) {
			return;
		}

		// Only the first and last collects are read for the x bounds; every collect is read for
		// the y bounds.
		NPointCollect p = data.get(0);

		NRangeValue xRange = p.getXRangeValue();
		minX = Math.min(xRange.getMin(), minX);
		maxX = Math.max(xRange.getMax(), maxX);

		NRangeValue yRange = p.getYRangeValue();
		minY = Math.min(yRange.getMin(), minY);
		maxY = Math.max(yRange.getMax(), maxY);

		p = data.get(data.size() - 1);

		xRange = p.getXRangeValue();
		minX = Math.min(xRange.getMin(), minX);
		maxX = Math.max(xRange.getMax(), maxX);

		yRange = p.getYRangeValue();
		minY = Math.min(yRange.getMin(), minY);
		maxY = Math.max(yRange.getMax(), maxY);

		// Starts at 1 and stops before the last index because those two were already read; with a
		// single collect the first and last are the same object and the loop does not run.
		for (int i = 1; i < data.size() - 1; i++) {
			yRange = data.get(i).getYRangeValue();
			minY = Math.min(yRange.getMin(), minY);
			maxY = Math.max(yRange.getMax(), maxY);
		}
	}

	public void addData(NPointCollect p) {
		data.add(p);
	}

	public void addEvent(NEventData e) {
		this.eventData.add(e);
	}

	public void clearDraw() {
		drawData.clear();
	}

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest pixel.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private float dpTopx(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return px / scale;
	}

	public List<NPointCollect> getData() {
		return data;
	}

	public void setData(List<NPointCollect> data) {
		this.data = data;
	}

	public List<NPointCollect> getDrawData() {
		return drawData;
	}

	public void setDrawData(List<NPointCollect> drawData) {
		this.drawData = drawData;
	}

	public List<NEventData> getEventData() {
		return eventData;
	}

	public void setEventData(List<NEventData> eventData) {
		this.eventData = eventData;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getxMaxValue() {
		return xMaxValue;
	}

	public void setxMaxValue(double xMaxValue) {
		this.xMaxValue = xMaxValue;
	}

	public int getSelectEventIndex() {
		return selectEventIndex;
	}

	public void setSelectEventIndex(int selectEventIndex) {
		this.selectEventIndex = selectEventIndex;
	}

	/**
	 * Returns null, not an empty array, when the event list is null or empty; otherwise it holds
	 * one flag per event at the same index.
	 */
	public DecisionFlag[] getEventResultArray() {
		if (eventData == null || eventData.size() == 0) {
			return null;
		}
		DecisionFlag[] r = new DecisionFlag[eventData.size()];
		for (int i = 0; i < eventData.size(); i++) {
			r[i] = eventData.get(i).getResultFlag();
		}
		return r;
	}
}
