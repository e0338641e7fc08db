package com.bradafen.iot.app.view.adapter;

import java.util.Date;

/**
 * Display copy of one file of a device's cloud drive. fileType: 1 folder, 2 sor, 3 image, 4 project,
 * 127 the entry that goes back up.
 */
public class DeviceFileListItem {
    private String id;
    private byte fileType;
    private Date lastModifyTime;
    private String name;
    private long size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
