package com.bradafen.iot.app.viewModel;

import nl.dorravio.protocol.android.v10.DeviceModel;

/**
 * 绑定设备界面
 */

public interface DeviceBindModel {
    /**
     * 下载设备模型对应的缩略图
     * @return
     */
    int downDeviceModelPhoto(DeviceModel deviceModel);

    /**
     * 设备绑定
     * @param serialNumber
     * @param bindCode
     * @return
     */
    int requestBindDevice(String serialNumber,String bindCode);
}
