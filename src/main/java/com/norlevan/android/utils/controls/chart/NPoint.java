package com.norlevan.android.utils.controls.chart;

/**
 * One chart point. Its fields are public because the charts read and move them directly.
 */
public class NPoint {
    public float x;
    public float y;

    public NPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
