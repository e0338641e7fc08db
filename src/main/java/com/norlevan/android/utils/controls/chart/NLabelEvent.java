/*
 * Callback that maps a value and its sender to a label string.
 */
package com.norlevan.android.utils.controls.chart;

public interface NLabelEvent {
	public String getLabel(Object sender,float value);
}
