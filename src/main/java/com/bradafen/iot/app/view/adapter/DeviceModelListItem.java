package com.bradafen.iot.app.view.adapter;

/**
 * One device model cell of DeviceAddActivity: model name as title, model code as subtitle and the
 * local path of its picture.
 */
public class DeviceModelListItem {
    private String deviceModelId;
    private String enterpriseId;
    private String title;
    private String subTitle;
    private String fileName;

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
