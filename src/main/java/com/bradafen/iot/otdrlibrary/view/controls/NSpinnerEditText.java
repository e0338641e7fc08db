/*
 * A numeric field with a unit label that keeps a current value between a minimum and a maximum
 * read from XML attributes. Typing updates the value through onTextChanged, which clamps it and
 * notifies the ValueChanged listener only when it differs from the stored one. On each focus
 * change, check clamps the stored value and update writes it back as formatted text. Writing that
 * text runs onTextChanged again on the formatted string. setValue and the range setters store
 * values directly; clamping happens on the next edit or focus change.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.R;
import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.NLogback;

import nl.calbetor.NBaseInfo;

public class NSpinnerEditText extends RelativeLayout implements View.OnClickListener,InputFilter, TextWatcher,View.OnFocusChangeListener {
    private EditText editText1;
    private TextView textViewUnit;
    /**
     * The number of digits the value is formatted with, passed to the unit formatter.
     */
    private int fixed;
    private double minVal,maxVal,stepVal,curVal;
    private NBaseUnitUtils unit;
    private NLogback log;
    private ValueChanged event;
    /**
     * Offset added to this view's id to give the inner EditText its own id.
     */
    final int def_editTextId=1000;
    public NSpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_edittext_spinner,this,true);
        editText1 = (EditText) findViewById(R.id.editText1);
        textViewUnit = (TextView)findViewById(R.id.textViewUnit);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NAttr);
        editText1.setTextSize(a.getFloat(R.styleable.NAttr_textSize,16));
        editText1.setTextColor(a.getColor(R.styleable.NAttr_textColor,Color.WHITE));
        fixed=a.getInt(R.styleable.NAttr_numberFixed,0);
        minVal=a.getFloat(R.styleable.NAttr_minValue,0);
        maxVal=a.getFloat(R.styleable.NAttr_maxValue,100);
        stepVal=a.getFloat(R.styleable.NAttr_stepValue,1);
        textViewUnit.setText(a.getString(R.styleable.NAttr_textUnit));
        a.recycle();
        // The value starts at the minimum; update writes it into the field while no listener is
        // set, so no event fires.
        curVal=minVal;
        unit=new NBaseUnitUtils();
        unit.setFixed(fixed);
        unit.setEnableMinFixed(false);
        editText1.addTextChangedListener(this);
        editText1.setOnFocusChangeListener(this);
        // getId here returns the id the View constructor read from the attributes; with no id it
        // is View.NO_ID, so -1 plus 1000 gives 999.
        editText1.setId(getId()+def_editTextId);
        this.log=new NLogback(NSpinnerEditText.class);
        this.update();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text counts as minVal. If parsing fails, the error is logged and the value is kept.
        double val=this.curVal;
        try {
            String selectVal=editText1.getText().toString();
            if (selectVal.trim().equals("")){
                val=this.minVal;
            }else{
                val=Double.parseDouble(selectVal);
                // Clamping changes only the stored value, not the text: with a range of 0 to 100,
                // typing 150 stores 100 while 150 stays on screen until the next focus change
                // rewrites it.
                val=Math.min(Math.max(val,this.minVal),this.maxVal);
            }
        } catch (Exception e) {
            this.log.error(e);
        }
        // Only a changed value is reported, together with this control's id.
        if(this.curVal!=val){
            this.curVal=val;
            if(this.event!=null){
                this.event.onSpinnerEditTextValueChanged(getId(),this.curVal);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus arriving and leaving both rewrite the text, which also replaces empty or
        // unparsable text with the stored value.
        this.check(false);
        this.update();
    }

    /**
     * Accepts the bounds in either order: with min 10 and max 0, 5 is still in range.
     */
    private boolean isInRange(double value){
        if(this.maxVal>this.minVal){
            return value>=this.minVal&& value<=this.maxVal;
        }
        return value>=this.maxVal&& value<=this.minVal;
    }
    private void up(){
        this.curVal-=this.stepVal;
        this.check(false);
        this.update();
    }
    private void down(){
        this.curVal+=this.stepVal;
        this.check(false);
        this.update();
    }
    /**
     * With updateUI false, as in every call shown, each branch only clamps and logs; the
     * empty-text branch changes nothing but the log.
     */
    private void check(boolean updateUI){
        if(this.curVal<this.minVal){
            this.curVal=this.minVal;
            this.log.debug("check->set minVal,curVal=%f",this.minVal);
            if(updateUI){
                this.update();
            }
        }
        if(this.curVal>this.maxVal){
            this.curVal=this.maxVal;
            this.log.debug("check->set maxVal,curVal=%f",this.maxVal);
            if(updateUI){
                this.update();
            }
        }
        String val = editText1.getText().toString();
        if(NBaseInfo.isNullOrEmpty(val)){
            this.log.debug("check->reset ,curVal=%f",this.curVal);
            if(updateUI){
                this.update();
            }
        }
    }
    private void update(){
        String text=this.unit.formatValue(this.curVal);
        this.editText1.setText(text);
        if(!NBaseInfo.isNullOrEmpty(text)){
            // Moves the cursor to the end of the new text so typing appends.
            this.editText1.setSelection(text.length());
        }
    }
    /**
     * The value is stored as given, without clamping, and the text is rewritten only when the
     * value differs.
     */
    public void setValue(double val){
        if(this.curVal!=val){
            this.curVal=val;
            this.update();
        }
    }
    /**
     * New bounds do not re-clamp the current value until the next edit or focus change.
     */
    public void setMinVal(double val){
        this.minVal=val;
    }
    public void setMaxVal(double val){
        this.maxVal=val;
    }
    public void setStepVal(double val){
        this.stepVal=val;
    }
    public EditText getEditText(){
        return this.editText1;
    }
    public void addEvent(ValueChanged event){
        this.event=event;
    }
    public void setUnit(String text){
        this.textViewUnit.setText(text);
    }
    public void setTextColor(int val){
        this.editText1.setTextColor(val);
    }
    /**
     * Enables or disables only the inner field and switches its colour between the white and light
     * gray resources.
     */
    @Override
    public void setEnabled(boolean b){
        this.editText1.setEnabled(b);
        if(b){
            this.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        }else{
            this.setTextColor(getContext().getResources().getColor(R.color.colorLightGray));
        }
    }
    public interface ValueChanged{
        public void onSpinnerEditTextValueChanged(int id, double val);
    }
}
