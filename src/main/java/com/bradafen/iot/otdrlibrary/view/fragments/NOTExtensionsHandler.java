/*
 * Callbacks the host provides to the result tabs: the current loader and trace index, a decision
 * condition per wavelength, and the test flag.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.norlevan.android.utils.ot.NDecisionCondition;

public interface NOTExtensionsHandler {
    NSorLoader onGetSorLoader();
    int onGetCurrentLoaderSorIndex();
    void onSetALabelX(double x);
    void onSetBLabelX(double x);

    NDecisionCondition onGetCondition(int wave);

    void onFullScreen(boolean fullScreen);

    boolean onGetTestFlag();
}
