/*
 * Grows a target from half to full size by starting two float animations on its scale properties,
 * both running for the given duration in parallel.
 */
package com.norlevan.android.utils.controls;

import android.animation.ObjectAnimator;

public class NButtonAnimator {
    public static void changeSize(Object object, long duration){
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(object, "scaleY", 0.5f, 1.0f);
        scaleX.setDuration(duration);
        scaleX.start();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(object, "scaleX", 0.5f, 1.0f);
        scaleY.setDuration(duration);
        scaleY.start();
    }
}
