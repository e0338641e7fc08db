/*
 * Hides the soft keyboard either from the focused view's window or by toggling the input method.
 * Whenever the focused view is looked up, the context must be an Activity, because it is cast
 * without a check.
 */
package com.norlevan.android.utils.controls;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class NEditTextUtil {
    /**
     * 隐藏或切换键盘
     */
    public static void clearKeyboard(Context context, boolean bFromFocus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            if (bFromFocus) {
                if (((Activity) context).getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(
                            ((Activity) context).getCurrentFocus().getWindowToken(), 0);
                }
            } else {
                // toggleSoftInput with HIDE_NOT_ALWAYS hides a keyboard that was not shown
                // forcibly, and shows the keyboard if it is currently hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //强制关闭键盘
    private void closeSoftInput(Context context) {
        // A null context returns at once; otherwise the keyboard is hidden only when some view in
        // the activity has focus.
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (((Activity) context).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(
                        ((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
