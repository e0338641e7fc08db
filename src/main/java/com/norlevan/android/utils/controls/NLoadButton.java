/*
 * A rounded button that morphs into a spinning loading indicator. Colors and text start from
 * defaults in init, may be overridden by styled attributes in the two-argument constructor, and
 * are applied to two GradientDrawables, one for the enabled state and one for the disabled state.
 * load shrinks the enabled drawable from the measured width to a circle while an endless animator
 * drives startAngle, which onDraw uses to paint a rotating arc; loadFinish stops the arc and hides
 * the button, and cancel restores its idle look. isMorphing gates drawing, repeated load calls and
 * update.
 */
package com.norlevan.android.utils.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.R;

public class NLoadButton extends AppCompatButton {
    /**
     * width and height are cached in onMeasure and stay 0 until the first measure, so load before
     * layout animates between zeros.
     */
    private int width;//控件宽
    private int height;//控件高
    private GradientDrawable defaultDrawable;
    private GradientDrawable defaultDisableDrawable;

    private NLogback log;

    private String defaultText;
    private boolean isMorphing = false;//标记
    private Paint paint;//画笔
    private ValueAnimator arcValueAnimator;//弧度动画
    /**
     * Current arc start in degrees, running from 0 to 1080 while loading.
     */
    private int startAngle;//进度角度
    private int defaultDisableBackgroundColor;
    private int defaultBackgroundColor;
    private int defaultTextColor;
    /**
     * Start and end colors for a left-to-right gradient; null means a solid background color.
     */
    private int[] defaultBackgroundColors;

    //提供不同构造器
    public NLoadButton(Context context) {
        super(context);
        init(context);
    }
    public NLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NLoadButton);
        defaultText = typedArray.getString(R.styleable.NLoadButton_android_text);
        defaultBackgroundColor = typedArray.getColor(R.styleable.NLoadButton_android_background,
                this.getResources().getColor(R.color.colorDefaultLoadButtonBackground));
        defaultDisableBackgroundColor = typedArray.getColor(R.styleable.NLoadButton_disableColor,
                this.getResources().getColor(R.color.colorDefaultLoadButtonDisableBackground));
        defaultTextColor = typedArray.getColor(R.styleable.NLoadButton_android_textColor,
                this.getResources().getColor(R.color.colorWhite));
        // The -1 default marks a missing attribute; the gradient is used only when both colors are
        // set.
        int nstartColor = typedArray.getColor(R.styleable.NLoadButton_backgroundStartColor, -1);
        int nendColor = typedArray.getColor(R.styleable.NLoadButton_backgroundEndColor, -1);
        typedArray.recycle();
        if(nstartColor!=-1
                && nendColor != -1){
            defaultBackgroundColors = new int[2];
            defaultBackgroundColors[0] = nstartColor;
            defaultBackgroundColors[1] = nendColor;
        }
        // init has already built the drawables with default colors, so the attribute values are
        // applied to them here.
        this.updateAttr();
    }

    /**
     * This constructor keeps the init defaults and reads no NLoadButton attributes.
     */
    public NLoadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.log = new NLogback(NLoadButton.class);
        isMorphing = false;
        defaultText = "Login";
        defaultBackgroundColor = this.getResources().getColor(R.color.colorDefaultLoadButtonBackground);
        defaultTextColor = this.getResources().getColor(R.color.colorWhite);
        defaultDisableBackgroundColor = this.getResources().getColor(R.color.colorDefaultLoadButtonDisableBackground);
        defaultBackgroundColors = null;
        this.initMember();
    }

    private void initMember(){
        defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(defaultBackgroundColor);
        // Corner radius 120 px; load animates from this value down to half the height.
        defaultDrawable.setCornerRadius(120);

        defaultDisableDrawable = new GradientDrawable();
        defaultDisableDrawable.setColor(defaultDisableBackgroundColor);
        defaultDisableDrawable.setCornerRadius(120);
        if (this.isEnabled()) {
            this.setBackground(defaultDrawable);
        } else {
            this.setBackground(defaultDisableDrawable);
        }
        this.setText(defaultText);
        paint = new Paint();//画笔
        paint.setColor(defaultTextColor);//画笔颜色
        paint.setStrokeWidth(4);//画笔宽
        paint.setStyle(Paint.Style.STROKE);//画笔风格
        // paint is used only for the arc in onDraw, so the 4 px stroke matters and the text size
        // has no effect on it.
        paint.setTextSize(2);//文字大小
    }

    /**
     * 更新属性
     */
    private void updateAttr() {
        defaultDisableDrawable.setColor(defaultDisableBackgroundColor);
        // The solid color is set first; setColors below replaces it with the gradient when both
        // colors are present.
        defaultDrawable.setColor(defaultBackgroundColor);

        if(this.defaultBackgroundColors != null) {
            defaultDrawable.setColors(this.defaultBackgroundColors);
            defaultDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            defaultDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        }
        if (this.isEnabled()) {
            this.setBackground(defaultDrawable);
        } else {
            this.setBackground(defaultDisableDrawable);
        }
        this.setText(defaultText);
        paint.setColor(defaultTextColor);
    }

    /**
     * 测量控件宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public boolean isLoad(){
        return this.isMorphing;
    }

    /**
     * 加载
     */
    public void load() {
        // Example: width 600 and height 120 animate the bounds from 600 wide to 120 wide; at value
        // 120, left = (600 - 120) / 2 = 240 and right = 360, which is a 120 px square kept
        // centered.
        if (this.isEnabled() && !isMorphing) {
            isMorphing = true;//作标记
            this.setText("");
            ValueAnimator animator = ValueAnimator.ofInt(width, height);//值从控件宽变到控件高（圆）
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Once loadFinish or cancel clears isMorphing, pending frames of the morph no
                    // longer move the bounds.
                    if (!isMorphing) return;
                    int value = (int) animation.getAnimatedValue();//通过监听器获取当前变换值
                    int left = (width - value) / 2;
                    int right = width - left;
                    defaultDrawable.setBounds(left, 0, right, height);
                }
            });
            // The radius falls from 120 to height / 2, for example 60 for a 120 px height, which
            // turns the shrunk square into a circle.
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(defaultDrawable,//动画
                    "cornerRadius",
                    120,
                    height / 2);
            AnimatorSet set = new AnimatorSet();//集合动画
            // The set's 500 ms duration applies to both child animators, so the width and the
            // corners finish together.
            set.setDuration(500);//动画时长
            set.playTogether(animator, animator2);
            set.start();
            showArc();//加载中动画
        }
    }

    public void loadFinish(){
        isMorphing = false;
        // arcValueAnimator is created by load, so it is null until load has run.
        if (arcValueAnimator != null) {
            arcValueAnimator.cancel();
        }
        // loadFinish leaves the button GONE; cancel calls it and then makes the button visible
        // again.
        this.setVisibility(View.GONE);
    }

    public void cancel(){
        this.loadFinish();
        this.setVisibility(View.VISIBLE);
        // Restores the full bounds, with a corner radius of 24 rather than the 120 used at
        // creation.
        defaultDrawable.setBounds(0, 0, width, height);
        defaultDrawable.setCornerRadius(24);

        if (this.isEnabled()) {
            this.setBackground(defaultDrawable);
        } else {
            this.setBackground(defaultDisableDrawable);
        }
        this.setText(defaultText);
    }
    /**
     * 动态修改属性
     */
    public void update() {
        // Skipped while loading so new attributes do not overwrite the empty text or the shrunk
        // drawable.
        if(isMorphing){
            return;
        }
        this.updateAttr();
    }

    /**
     * 显示加载动画
     */
    private void showArc() {
        // 1080 degrees over 3000 ms with a linear interpolator is a steady 360 degrees per second,
        // repeated until loadFinish cancels it; each step redraws through invalidate.
        arcValueAnimator = ValueAnimator.ofInt(0, 360 * 3);
        arcValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        arcValueAnimator.setInterpolator(new LinearInterpolator());//线性动画
        arcValueAnimator.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        arcValueAnimator.setDuration(3000);
        arcValueAnimator.start();
    }

    /**
     * 重写onDraw
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isMorphing) {
            // The arc fits a 100 px square centered in the view; for a 400 by 120 view the square
            // spans 150,10 to 250,110. A 270 degree sweep leaves a 90 degree gap that turns with
            // startAngle.
            int widthLeft = getWidth() / 2 - 50;
            int heightTop = getHeight() / 2 - 50;
            canvas.drawArc(new RectF(widthLeft,//圆弧左
                            heightTop,//圆弧上
                            widthLeft + 100,//圆弧右
                            heightTop + 100),//圆弧下
                    startAngle,
                    270,
                    false,
                    paint);
        }
    }


}
