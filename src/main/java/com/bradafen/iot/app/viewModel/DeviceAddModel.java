package com.bradafen.iot.app.viewModel;

/**
 * 添加设备界面
 */

public interface DeviceAddModel {
    /**
     * 获取设备厂商列表
     * @return
     */
    int getDeviceManufacturerList();

    /**
     * 获取指定厂商下的所有设备分类列表
     * @param manufacturerId
     * @return
     */
    int getDeviceClassifyList(String manufacturerId);

    /**
     * 获取指定设备分类下的设备型号列表
     * @param classifyId
     * @return
     */
    int getDeviceModelList(String classifyId);
}
