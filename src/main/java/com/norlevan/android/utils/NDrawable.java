/*
 * Small drawing helpers: one builds a rounded-rectangle drawable with a one-pixel border and a
 * fill colour, the other reads the screen density from a Display's metrics.
 */
package com.norlevan.android.utils;

import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;

public class NDrawable {
    public NDrawable() {}

    public GradientDrawable createRoundRect(int framecolor, int backcolor, float cornerradius) {
        GradientDrawable roundShape = new GradientDrawable();//创建GradientDrawable控件
        // The stroke width is in pixels, so the border stays one pixel wide at any density.
        int strokeWidth = 1;//边框大小
        roundShape.setCornerRadius(cornerradius);//设置圆角
        roundShape.setStroke(strokeWidth, framecolor);//宽度和颜色
        roundShape.setColor(backcolor);
        return roundShape;
    }

    public float getDensity(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.density;
    }
}
