/*
 * A text label with value coordinates and a screen x; setDrawX also centers a range of width
 * def_size on that x, and the range stays unset until setDrawX is called.
 */
package com.norlevan.android.utils.controls.chart;

public class NVerticalMarkingLabel {

	public static final int def_offset = 50;
	static final int def_size = def_offset * 2;

	protected NRangeValue NRangeValue;
	protected String label;
	protected float x;
	protected float y;
	protected float drawX;

	public NVerticalMarkingLabel(String label, float x, float y) {
		this.label = label;
		this.x = x;
		this.y = y;
		NRangeValue = new NRangeValue();
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getDrawX() {
		return drawX;
	}

	public void setDrawX(float drawX) {
		this.drawX = drawX;
		// The range extends def_offset to each side, e.g. a draw x of 200 gives 150 to 250.
		this.NRangeValue.setMin(this.drawX - def_offset);
		this.NRangeValue.setMax(this.drawX + def_offset);
	}
	
	/**
	 * Sets x and y only; drawX and its range keep their current values.
	 */
	public void setValue(float x,float y){
		this.setX(x);
		this.setY(y);
	}
	
	public NRangeValue getNRangeValue(){
		return this.NRangeValue;
	}
}
