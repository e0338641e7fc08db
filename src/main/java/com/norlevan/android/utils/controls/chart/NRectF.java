package com.norlevan.android.utils.controls.chart;

/**
 * A rectangle given by its edges, with y growing downwards as on a canvas.
 */
public class NRectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public NRectF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
