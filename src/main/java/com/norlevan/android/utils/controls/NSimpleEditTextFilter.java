package com.norlevan.android.utils.controls;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Keeps an EditText to a plain file name: characters that a file name cannot hold (path
 * separators, \ : * ? " < > |, control characters) are dropped while typing or pasting.
 */
public class NSimpleEditTextFilter implements InputFilter {
    static final String def_forbidden = "\\/:*?\"<>|";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (def_forbidden.indexOf(c) == -1 && !Character.isISOControl(c)) {
                kept.append(c);
            }
        }
        // null keeps the source unchanged
        return kept.length() == end - start ? null : kept;
    }

    /**
     * Adds the filter to the ones the EditText already has.
     */
    public static void setEtFilter(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new NSimpleEditTextFilter();
        editText.setFilters(filters);
    }
}
