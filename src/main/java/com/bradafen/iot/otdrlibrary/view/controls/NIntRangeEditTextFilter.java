package com.bradafen.iot.otdrlibrary.view.controls;

import android.text.InputFilter;
import android.text.Spanned;

public class NIntRangeEditTextFilter implements InputFilter {
    private int min;
    private int max;
    public NIntRangeEditTextFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the existing text with the new input placed at the edit position,
            // replacing any selection. For example, "1" then "2" gives 12. Unparseable input is
            // rejected by returning "".
            String candidate = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(candidate);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }
    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
