package com.bradafen.iot.app.view.adapter;

/**
 * One page of the model picture banner of DeviceBindActivity: the photo id and its local file.
 * DeviceModelPhotoAdapter reads fileName directly.
 */
public class DeviceModelPhotoDataBean {
    String id;
    String fileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
