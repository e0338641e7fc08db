/*
 * Builds a compound button from an inflated layout holding an icon, a text label inside an inner
 * layout, and a right border strip, styled from XML attributes. Touches on the inner text layout
 * set the background colour of the whole control. In plain mode it shows the selected colour while
 * pressed and the normal colour on release or cancel; in check-box mode each press toggles the
 * checked flag and its colour. updateBackgroundColor turns the enabled, checked and check-box
 * flags into one of three colours, so every setter that changes a flag calls it afterwards. Click
 * listeners are attached to the inner layout, and getId maps a clicked inner view back to this
 * control's id.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.R;

public class NImageButton extends LinearLayout implements View.OnTouchListener {
    private TextView textView;
    private ImageView imageView;
    private LinearLayout textLayout;
    private FrameLayout foot_border_right;
    /**
     * Mirrors the enabled state so onTouch and updateBackgroundColor can read it; it is set from
     * the enabled attribute and by setEnabled.
     */
    private boolean enabled;
    private boolean useCheckBox;
    private boolean checked;
    private int backgroundColor;
    private int selectBackgroundColor;
    private int disableBackgroundColor;
    private GradientDrawable defImg;
    private GradientDrawable selImg;
    public NImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching with attachToRoot true makes the layout's views children of this control, so
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.norlevan_image_button,this,true);

        imageView=findViewById(R.id.imageView);
        textView=findViewById(R.id.textView);
        foot_border_right=findViewById(R.id.foot_border_right);
        textLayout=findViewById(R.id.textLayout);


        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.NAttr);

        textView.setText(a.getString(R.styleable.NAttr_android_text));
        backgroundColor=a.getColor(R.styleable.NAttr_backgroundColor,Color.parseColor("#FF00FF"));
        selectBackgroundColor=a.getColor(R.styleable.NAttr_SelectBackgroundColor,Color.parseColor("#FF00FF"));
        disableBackgroundColor=a.getColor(R.styleable.NAttr_disableBackgroundColor,Color.parseColor("#626262"));
        imageView.setImageDrawable(a.getDrawable(R.styleable.NAttr_Icon));
        float iconWidth=a.getDimension(R.styleable.NAttr_iconWidth,0);
        float iconHeight=a.getDimension(R.styleable.NAttr_iconHeight,0);
        // Icon size and margins are applied only when a height is given. A height with no width
        // fills the parent's width: iconHeight 24 and iconWidth 0 gives MATCH_PARENT by 24.
        if(iconHeight!=0){
            float ico_marginLeft=a.getDimension(R.styleable.NAttr_iconMarginLeft,0);
            float ico_margin_top=a.getDimension(R.styleable.NAttr_iconMarginTop,0);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(iconWidth!=0?(int) iconWidth:ViewGroup.LayoutParams.MATCH_PARENT, (int) iconHeight);
            layoutParams.setMargins((int) ico_marginLeft, (int) ico_margin_top, 0, 0);
            imageView.setLayoutParams(layoutParams);
        }
        int alig=a.getInt(R.styleable.NAttr_textAlign,0);
        if(alig!=0){
            // The chosen horizontal alignment is combined with bottom gravity, so the label sits
            // at the bottom of its area; a value of 0 leaves the layout's gravity as it is.
            textView.setGravity(alig|Gravity.BOTTOM);
        }
        float text_marginLeft=a.getDimension(R.styleable.NAttr_textMarginLeft,0);
        float text_margin_top=a.getDimension(R.styleable.NAttr_textMarginTop,0);
        // Both text margins are applied only when the top margin is non-zero, so a left margin on
        // its own is ignored.
        if(text_margin_top!=0){
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) text_marginLeft, (int) text_margin_top, 0, 0);
            textLayout.setLayoutParams(layoutParams);
        }
        boolean enableRightBorder=a.getBoolean(R.styleable.NAttr_enableRightBorder,false);
        if(!enableRightBorder){
            // INVISIBLE rather than GONE keeps the border's space, so toggling it does not shift
            // the layout.
            foot_border_right.setVisibility(View.INVISIBLE);
        }else{
            foot_border_right.setVisibility(View.VISIBLE);
        }
        useCheckBox=a.getBoolean(R.styleable.NAttr_useCheckBox,false);
        checked=a.getBoolean(R.styleable.NAttr_checked,false);
        enabled=a.getBoolean(R.styleable.NAttr_enabled,true);
        a.recycle();
        textLayout.setEnabled(enabled);

        // init runs after all flags are read, so the first colour reflects enabled, checked and
        // check-box mode.
        init();
    }
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.enabled=enabled;
        textLayout.setEnabled(enabled);
        updateBackgroundColor();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes on the inner text layout, which also carries the touch listener, so
        // the view passed to onClick is that inner layout and not this control; getId recovers
        // this control's id.
        textLayout.setOnClickListener(l);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A disabled control keeps the disabled colour and lets the event pass on.
        if(!enabled){
            return false;
        }
        // Release and cancel restore the normal colour only in plain mode; in check-box mode the
        // colour set on press must persist.
        if((event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)&&!useCheckBox){
            setBackgroundColor(backgroundColor);
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(useCheckBox){
                checked=!checked;
                if(checked){
                    setBackgroundColor(selectBackgroundColor);
                }else{
                    setBackgroundColor(backgroundColor);
                }
            }else{
                setBackgroundColor(selectBackgroundColor);
            }
        }
        // Returning false lets the inner layout go on handling the touch, so its click listener
        // still fires.
        return false;
    }

    private void init(){
        updateBackgroundColor();
        textLayout.setOnTouchListener(this);

    }
    /**
     * Disabled wins over checked; the selected colour shows only when check-box mode is on and
     * checked is true.
     */
    private void updateBackgroundColor(){
        if(!enabled){
            setBackgroundColor(disableBackgroundColor);
        }else{
            if(checked&&useCheckBox){
                setBackgroundColor(selectBackgroundColor);
            }else {
                setBackgroundColor(backgroundColor);
            }
        }
    }
    /**
     * Walks up two parents: when the view's parent is a LinearLayout whose own parent is an
     * NImageButton, that button's id is returned, otherwise the view's own id.
     */
    public static int getId(View v){
        /*
         *获取新按钮的父父控件id
         */
        if(v.getParent() instanceof LinearLayout){
            LinearLayout pv = (LinearLayout) v.getParent();
            if(pv.getParent() instanceof NImageButton){
                NImageButton pimagebutton = (NImageButton) pv.getParent();
                return pimagebutton.getId();
            }else{
                return v.getId();
            }

        }else{
            return v.getId();
        }
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Changes the colour only; no click or touch listener is notified.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackgroundColor();
    }

    public boolean isUseCheckBox() {
        return useCheckBox;
    }

    public void setUseCheckBox(boolean useCheckBox) {
        this.useCheckBox = useCheckBox;
        updateBackgroundColor();
    }

    public void setText(String text){
        textView.setText(text);
    }
    public void setIcon(Drawable drawable){
        imageView.setImageDrawable(drawable);
    }
    public void enableRightBorder(boolean isVisibility){
        if(!isVisibility){
            foot_border_right.setVisibility(View.INVISIBLE);
        }else{
            foot_border_right.setVisibility(View.VISIBLE);
        }
    }
}
