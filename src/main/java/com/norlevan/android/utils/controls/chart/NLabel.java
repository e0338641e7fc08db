/*
 * Keeps one axis's value ranges and turns them into the range to draw. update() picks the select
 * range if it is valid, else the data range, else 0 to 10000, then widens or narrows that range
 * around its middle by the zoom factor and sets the grid line count. getMinValue and getMaxValue
 * prefer a valid select range and otherwise read the draw range, so they reflect zoom only when no
 * selection is set.
 */
package com.norlevan.android.utils.controls.chart;

import android.util.Log;

import java.text.DecimalFormat;

public class NLabel {
	private String unit;
	private float zoom;
	private int count;
	private float currentStep;
	private float center;
	private int mode;
	private boolean status;
	private boolean enableGridLineCross;
	private float format;
	private String fixed;
	private NRangeValue dataNRangeValue;
	private NRangeValue selectNRangeValue;
	private NRangeValue drawNRangeValue;
	/**
	 * The count last passed to setCount; update() derives count from it on every call.
	 */
	private int userCount;

	public NLabel(int mode) {
		this.setUnit(null);
		this.setZoom(1);
		this.setCount(10);
		this.setFormat(1);
		dataNRangeValue = new NRangeValue();
		selectNRangeValue = new NRangeValue();
		drawNRangeValue = new NRangeValue();
		this.mode = mode;
		status = false;
		enableGridLineCross = false;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		this.userCount = count;
	}
	
	public void setEnableGridLineCross(boolean enableGridLineCross){
		this.enableGridLineCross = enableGridLineCross;
	}

	public NRangeValue getDataNRangeValue() {
		return dataNRangeValue;
	}

	public NRangeValue getSelectNRangeValue() {
		return selectNRangeValue;
	}

	public NRangeValue getDrawNRangeValue() {
		return drawNRangeValue;
	}

	public float getMinValue() {
		if (this.getSelectNRangeValue().valid()) {
			return this.getSelectNRangeValue().getMin();
		} else {
			return this.getDrawNRangeValue().getMin();
		}
	}

	public float getMaxValue() {
		if (this.getSelectNRangeValue().valid()) {
			return this.getSelectNRangeValue().getMax();
		} else {
			return this.getDrawNRangeValue().getMax();
		}
	}

	public float getFormat() {
		return format;
	}

	public void setFormat(float format) {
		this.format = format;
	}

	public String getFixed() {
		return fixed;
	}

	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	public float getDistance() {
		return this.drawNRangeValue.getDistance();
	}

	public void update() {
		float z = this.getZoom();
		float l = 0;
		if (this.selectNRangeValue.valid()) {
			l = this.selectNRangeValue.getDistance();
			this.drawNRangeValue.setMin(this.selectNRangeValue.getMin());
			this.drawNRangeValue.setMax(this.selectNRangeValue.getMax());
		} else if (this.dataNRangeValue.valid()) {
			l = this.dataNRangeValue.getDistance();
			this.drawNRangeValue.setMin(this.dataNRangeValue.getMin());
			this.drawNRangeValue.setMax(this.dataNRangeValue.getMax());
		} else {
			this.drawNRangeValue.setMin(0);
			this.drawNRangeValue.setMax(10000);
			l = this.drawNRangeValue.getDistance();
		}

		// alternate the grid line count on every update when crossing is enabled
		status = !status;
		// status flips on every update even while crossing is disabled, so enabling crossing later
		// starts from whatever phase it has reached.
		if (enableGridLineCross) {
			if (status) {
				count = userCount + 1;
			} else {
				count = userCount;
			}
		}else{
			count = userCount;
		}
		
		// With zoom z the draw width becomes l*z, with the change split evenly between both ends:
		// for 0 to 100 at zoom 2, diff is 200 and currentStep 50, giving -50 to 150; zoom 0.5
		// gives a step of 25 and a range of 25 to 75.
		float diff = l * z;

		currentStep = 0;

		// Zoom 0 keeps the unzoomed draw range and a step of 0, though count has already been
		// updated.
		if (z == 0) {
			Log.d("NLabel", String.format("update->return,zoom=%f", z));
			return;
		}

		currentStep = Math.abs((l - diff) / 2.0f);
		if (diff > l) {
			this.drawNRangeValue.setMin(this.drawNRangeValue.getMin()
					- this.currentStep);
			this.drawNRangeValue.setMax(this.drawNRangeValue.getMax()
					+ this.currentStep);
		} else {
			this.drawNRangeValue.setMin(this.drawNRangeValue.getMin()
					+ this.currentStep);
			this.drawNRangeValue.setMax(this.drawNRangeValue.getMax()
					- this.currentStep);
		}
	}

	/**
	 * Scales a raw value by the format factor, e.g. a factor of 1000 turns 1.5 into 1500.
	 */
	public float getDisplayValue(float value) {
		return value * this.getFormat();
	}

	/**
	 * A null pattern falls back to "0.0", so 3.14159 is formatted as "3.1".
	 */
	public String floatKeepTwoDecimalPlaces(float f, String format) {
		if (format == null) {
			format = "0.0";
		}
		DecimalFormat df = new DecimalFormat(format);
		return df.format(f);
	}

	public float getCurrentStep() {
		return currentStep;
	}

	public void setCenter(float center) {
		this.center = center;
		Log.d("NLabel", String.format("setCenter->center=%f", center));
	}

	/**
	 * Picks more decimals for smaller values: below 10 three, below 100 two, otherwise one; e.g.
	 * 42 gives "0.00". Negative inputs always fall in the first case.
	 */
	public String getAutoFixed(double d) {
		String fmt = "0.0";
		if (d < 10) {
			fmt = "0.000";
		} else if (d < 100) {
			fmt = "0.00";
		}
		return fmt;
	}

}
