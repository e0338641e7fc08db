package com.bradafen.iot.app.view.otdr;

import android.os.Bundle;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.otdrlibrary.view.NSorAttributeExtensionsHandler;
import com.norlevan.android.utils.ot.DataSor;

/**
 * The app's SOR attributes screen: the library screen reading and writing the SOR data that
 * AutoOtActivity puts in NViewData. The operator is also kept in the user settings.
 */
public class SorAttributeActivity extends com.bradafen.iot.otdrlibrary.view.SorAttributeActivity
        implements NSorAttributeExtensionsHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The library's onCreate fills the fields through the handler, so it is set first.
        setSorAttributeExtensionsHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onSaveSorFiberInformation(String desc) {
        NViewData viewData = NApplication.getInstance().getViewData();
        if (viewData.getLocalConfig() == null) {
            return 1;
        }
        viewData.getLocalConfig().setFiberOperator(desc);
        return viewData.saveUserConfig();
    }

    @Override
    public DataSor onGetDataSor() {
        return NApplication.getInstance().getViewData().getSorAttributeData();
    }

    @Override
    public int onSetDataSor(DataSor dataSor) {
        NApplication.getInstance().getViewData().setSorAttributeData(dataSor);
        return 0;
    }
}
