/*
 * Declares the OTDR test operations a view model offers: attaching and detaching a websocket
 * listener, and starting or cancelling a test, each returning an int error code.
 */
package com.bradafen.iot.app.viewModel.otdr;

import com.bradafen.iot.app.otdr.NParameter;

import nl.dorravio.protocol.android.v10.DeviceInformation;

public interface AutoOtModel {
    int installWebSocketListener();

    int uninstallWebSocketListener(boolean isClose);

    int startOTDRTest(DeviceInformation deviceInformation, NParameter otParameter);

    int cancelOTDRTest();
}
