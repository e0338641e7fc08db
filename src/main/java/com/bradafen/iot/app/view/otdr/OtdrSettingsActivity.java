package com.bradafen.iot.app.view.otdr;

import android.os.Bundle;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTSettingsExtensionsHandler;
import com.norlevan.android.utils.ot.NDecisionCondition;

import java.util.List;

/**
 * The app's OTDR settings screen: the library screen with the test parameters and the decision
 * conditions of NViewData handed in. Parameters are saved on every change, the conditions when the
 * screen closes after a change.
 */
public class OtdrSettingsActivity extends com.bradafen.iot.otdrlibrary.view.OtdrSettingsActivity
        implements NOTSettingsExtensionsHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The library's onCreate hands the handler to the tabs, so it is set first.
        setNotSettingsExtensionsHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveParameter() {
        int ret = NApplication.getInstance().getViewData().saveParameter();
        if (ret != 0) {
            log.errorMessage("onSaveParameter->call saveParameter fail,%d", ret);
        }
    }

    @Override
    public NDecisionCondition onGetCondition(int wave) {
        return NApplication.getInstance().getViewData().getCondition(wave);
    }

    @Override
    public NOTMode onGetMode() {
        return getMode();
    }

    @Override
    public void onChangedCurrentPage() {
        changed();
    }

    @Override
    public int onSaveDecisionConditionConfig() {
        return NApplication.getInstance().getViewData().saveDecisionConditionConfig();
    }

    @Override
    public void onSaveDecisionCondition(NDecisionCondition decisionCondition) {
        // The condition replaces the one of its wavelength; it is written with the config.
        NViewData viewData = NApplication.getInstance().getViewData();
        List<NDecisionCondition> list = viewData.getConditionList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getWaveLength() == decisionCondition.getWaveLength()) {
                list.set(i, decisionCondition);
                return;
            }
        }
        list.add(decisionCondition);
    }
}
