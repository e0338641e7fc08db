package com.bradafen.iot.app.view.adapter;

/**
 * One device category in the category list of DeviceAddActivity; selected marks the highlighted row.
 */
public class DeviceClassifyListItem {
    private String deviceClassifyId;
    private String enterpriseId;
    private String title;
    private boolean selected;

    public String getDeviceClassifyId() {
        return deviceClassifyId;
    }

    public void setDeviceClassifyId(String deviceClassifyId) {
        this.deviceClassifyId = deviceClassifyId;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
