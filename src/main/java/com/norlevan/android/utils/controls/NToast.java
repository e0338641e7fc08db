/*
 * Shows Toast messages using a stored Context. Each call creates and shows a new Toast with a
 * short, long or caller-chosen duration.
 */
package com.norlevan.android.utils.controls;

import android.content.Context;
import android.widget.Toast;

public class NToast {
	private Context context;

	public NToast(Context context) {
		super();
		this.context = context;
	}

	public void showShort(String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	public void showLong(String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * len goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void makeText(String s, int len) {
		Toast.makeText(context, s, len).show();
	}
}
