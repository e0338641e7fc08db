/*
 * A password field with a toggle button that switches between hidden and shown text. Each text
 * change is forwarded whole to an optional listener. Focus changes on either the field or the
 * toggle set the select flag. That flag adds a custom drawable state, so the background can show a
 * focused look.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bradafen.iot.otdrlibrary.R;
import com.norlevan.android.utils.NLogback;

import nl.beldelix.StringUtil;

public class NPasswordEditText  extends RelativeLayout implements View.OnClickListener,TextWatcher ,View.OnFocusChangeListener{
    private EditText editTextPassword;
    private ToggleButton toggleButtonPassword;
    private Listener listener;
    private boolean select;
    private NLogback log;
    /**
     * The extra drawable state merged in while select is true.
     */
    private static final int[] MY_STATE = { R.attr.select_statue };
    public NPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_password,this,true);
        this.editTextPassword = (EditText) this.findViewById(R.id.editTextPassword);
        // The watcher is registered before any text is set, so later setText and clearPassword
        // calls also reach the listener once one is set.
        this.editTextPassword.addTextChangedListener(this);
        this.editTextPassword.setOnFocusChangeListener(this);
        this.toggleButtonPassword = (ToggleButton) this.findViewById(R.id.toggleButtonPassword);
        this.toggleButtonPassword.setChecked(false);
        this.toggleButtonPassword.setOnClickListener(this);
        this.toggleButtonPassword.setOnFocusChangeListener(this);
        this.log=new NLogback(NPasswordEditText.class);

        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.NPasswordEditText);
        String hint =  a.getString(R.styleable.NPasswordEditText_android_hint);
        a.recycle();
        // The hint from the attributes is applied only when it is non-empty; otherwise the
        // layout's own hint stays.
        if(!StringUtil.isNullOrEmpty(hint)){
            this.editTextPassword.setHint(hint);
        }
    }
    @Override
    public void onClick(View view) {
        // Only the toggle button is registered for this callback.
        updateEditText();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without a listener, text changes are ignored.
        if(this.listener==null){
            return;
        }
        String text = s.toString();
        this.listener.onPasswordChanged(text);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for the custom state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if (this.select) {
            mergeDrawableStates(drawableState, MY_STATE);
        }
        return drawableState;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Both children report here, so select follows whichever focus callback came last.
        this.setSelect(b);
    }


    private void updateEditText(){
        // The toggle's checked state decides visibility: checked shows the characters, unchecked
        // masks them.
        if(this.toggleButtonPassword.isChecked()){
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Focus returns to the field so typing continues after toggling; this also sets select
        // through onFocusChange.
        editTextPassword.requestFocus();
    }
    public void setOnPasswordChangedListener(Listener listener){
        this.listener=listener;

    }
    public Editable getText(){
        return this.editTextPassword.getText();
    }
    public void setText(String text){
        this.editTextPassword.setText(text);
    }
    public void clearPassword(){
        this.editTextPassword.setText("");
    }
    public void setSelect(boolean select){
        // The drawable state is refreshed only when the flag actually changes.
        if(this.select!=select){
            this.select=select;
            refreshDrawableState();
        }

    }
    public void setFocus(){
        this.editTextPassword.requestFocus();
    }
    public boolean isSelect(){
        return this.select;
    }
    public interface Listener{
        public void onPasswordChanged(String text);
    }

}
