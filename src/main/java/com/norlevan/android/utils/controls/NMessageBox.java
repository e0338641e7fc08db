/*
 * Shows a modal message box built on an AlertDialog. The constructor sets up the whole dialog in
 * one pass. The icon choice picks the drawable and title, and the button choice picks which
 * positive and negative buttons get localized labels. Every button reports back to this object,
 * which passes the click and the stored group string to the caller's action. Call show() after
 * construction to display it.
 */
package com.norlevan.android.utils.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norlevan.android.utils.R;

public class NMessageBox implements DialogInterface.OnClickListener {

	/**
	 * The private numeric value is what the constructor switches on, so 0 to 3 pick the prompt,
	 * warn, error and query icon with its matching title.
	 */
	public enum NMessageBoxIcon {
		Prompt(0), Warn(1), Error(2), Query(3);

		private int value;

		private NMessageBoxIcon(int value) {
			this.value = value;
		}

		private int value() {
			return value;
		}
	}

	/**
	 * The combined values are the sums of their parts, OkCancel 3 = Ok 1 + Cancel 2 and YesNo 12 =
	 * Yes 5 + No 7. The constructor still matches each value as its own case rather than testing
	 * bits.
	 */
	public enum NMessageBoxButton {
		Ok(1), Cancel(2), OkCancel(3), Yes(5), No(7), YesNo(12);

		private int value;

		private NMessageBoxButton(int value) {
			this.value = value;
		}

		private int value() {
			return value;
		}
	}

	/**
	 * which is the dialog button constant (positive or negative) that was pressed. group is the
	 * string given to the constructor, so one action can tell several boxes apart.
	 */
	public interface NMessageBoxAction {
		void OnClick(DialogInterface dialog, int which, String group);
	}

	private AlertDialog msg;
	private String group;
	/**
	 * May be null, in which case a button press calls no code here.
	 */
	private NMessageBoxAction action;

	public NMessageBox(Context context, NMessageBoxIcon icon, NMessageBoxButton but, String message, String group,
			NMessageBoxAction action) {
		super();

		this.group = group;
		this.action = action;
		msg = new AlertDialog.Builder(context).create();

		// These defaults stand if the icon switch matches no case, giving the prompt icon and the
		// info title.
		int ic = R.drawable.messagebox_icon_prompt;
		String t = context.getResources().getString(R.string.messagebox_title_info);

		switch (icon.value()) {
		case 0:
			ic = R.drawable.messagebox_icon_prompt;
			t = context.getResources().getString(R.string.messagebox_title_info);
			break;

		case 1:
			ic = R.drawable.messagebox_icon_warn;
			t = context.getResources().getString(R.string.messagebox_title_warn);
			break;

		case 2:
			ic = R.drawable.messagebox_icon_error;
			t = context.getResources().getString(R.string.messagebox_title_error);
			break;

		case 3:
			ic = R.drawable.messagebox_icon_query;
			t = context.getResources().getString(R.string.messagebox_title_query);
			break;
		}

		msg.setIcon(ic);
		msg.setTitle(t);
		msg.setMessage(message);

		// Ok and Yes always take the positive slot and Cancel and No the negative slot. Both are
		// wired to this listener, so onClick sees the slot constant, not the label.
		switch (but.value()) {
		case 1:
			msg.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getResources().getString(R.string.messagebox_button_ok), this);
			break;

		case 2:
			msg.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getResources().getString(R.string.messagebox_button_cancel), this);
			break;

		case 3:
			msg.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getResources().getString(R.string.messagebox_button_ok), this);
			msg.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getResources().getString(R.string.messagebox_button_cancel), this);
			break;

		case 5:
			msg.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getResources().getString(R.string.messagebox_button_yes), this);
			break;

		case 7:
			msg.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getResources().getString(R.string.messagebox_button_no), this);
			break;

		case 12:
			msg.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getResources().getString(R.string.messagebox_button_yes), this);
			msg.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getResources().getString(R.string.messagebox_button_no), this);
			break;
		}
	}

	public void show() {
		msg.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no action supplied the click is ignored here.
		if (action != null)
			action.OnClick(dialog, which, group);
	}
}
