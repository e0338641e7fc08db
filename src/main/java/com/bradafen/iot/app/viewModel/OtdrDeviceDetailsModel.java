/*
 * Actions for a device details screen: fetching model configuration, starting remote control,
 * removing a WebSocket listener and requesting unbinding, each returning an int code.
 */
package com.bradafen.iot.app.viewModel;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;

public interface OtdrDeviceDetailsModel
{
    int getDeviceModelConfig(String deviceModelId);
    int createRemoteControlSession(DeviceModel deviceModel, DeviceInformation deviceInformation);
    int uninstallWebSocketListener();
    int requestDeviceUnBind(String sessionId,String deviceId);

}
