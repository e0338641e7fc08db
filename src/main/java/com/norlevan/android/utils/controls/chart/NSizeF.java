package com.norlevan.android.utils.controls.chart;

public class NSizeF {
    public float width;
    public float height;

    public NSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
