package com.norlevan.android.utils.controls.chart;

/**
 * A size in whole pixels.
 */
public class NSize {
    public int width;
    public int height;

    public NSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
