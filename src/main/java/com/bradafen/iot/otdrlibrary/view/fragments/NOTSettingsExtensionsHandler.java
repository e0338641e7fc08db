/*
 * Callbacks a settings screen uses to save parameters and decision conditions and to get the mode
 * or condition.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import com.norlevan.android.utils.ot.NDecisionCondition;

public interface NOTSettingsExtensionsHandler {
    void onSaveParameter();

    NDecisionCondition onGetCondition(int wave);
    NOTMode onGetMode();
    void onChangedCurrentPage();
    int onSaveDecisionConditionConfig();
    void onSaveDecisionCondition(NDecisionCondition decisionCondition);
}
