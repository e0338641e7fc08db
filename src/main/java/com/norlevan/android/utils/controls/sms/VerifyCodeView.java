package com.norlevan.android.utils.controls.sms;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input for a verification code sent by SMS: digits only, at most def_max_length of them.
 */
public class VerifyCodeView extends AppCompatEditText {
    static final int def_max_length = 6;

    public VerifyCodeView(Context context) {
        super(context);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(def_max_length)});
    }

    public String getVcText() {
        return getText() == null ? "" : getText().toString();
    }

    public void setVcText(String text) {
        setText(text);
    }

    public void clearVcText() {
        setText("");
    }
}
