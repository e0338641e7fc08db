/*
 * A float min and max pair whose unset state is both bounds at Float.MIN_VALUE, as left by the
 * no-argument constructor or by clear().
 */
package com.norlevan.android.utils.controls.chart;

public class NRangeValue {

	protected float min;
	protected float max;

	public NRangeValue() {
		setMin(Float.MIN_VALUE);
		setMax(Float.MIN_VALUE);
	}

	public NRangeValue(float min, float max) {
		setMin(min);
		setMax(max);
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public float getDistance() {
		return getMax() - getMin();
	}

	public void clear(){
		setMin(Float.MIN_VALUE);
		setMax(Float.MIN_VALUE);
	}
	
	// Float.MIN_VALUE marks an unset bound
	public boolean valid(){
		// Both bounds must be set; setting only min leaves the range invalid.
		return getMin()!=Float.MIN_VALUE && getMax()!=Float.MIN_VALUE;
	}
}
