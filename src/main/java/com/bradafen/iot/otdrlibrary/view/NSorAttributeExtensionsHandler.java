/*
 * Callbacks to save a fiber description text, and to get or replace the current DataSor.
 */
package com.bradafen.iot.otdrlibrary.view;

import com.norlevan.android.utils.ot.DataSor;

public interface NSorAttributeExtensionsHandler {
    int onSaveSorFiberInformation(String desc);
    DataSor onGetDataSor();
    int onSetDataSor(DataSor dataSor);
}
