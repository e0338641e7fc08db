/*
 * Callback that receives a button code, its sender, and x and y coordinates.
 */
package com.norlevan.android.utils.controls.chart;

public interface NLineChartEvent {
	public void OnLineChartEvent(int button, Object sender, float x, float y) ;
}
