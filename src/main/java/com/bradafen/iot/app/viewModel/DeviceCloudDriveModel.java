/*
 * Declares the cloud drive view model's requests: storage details for a device, a folder's file
 * list sorted by a given field and direction, and a file download, plus a boolean deviceFileExists
 * query.
 */
package com.bradafen.iot.app.viewModel;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.FileInformation;

/**
 * 云盘界面
 */

public interface DeviceCloudDriveModel {
    int getDeviceStorageInformation(String deviceLocale, String deviceUuid);

    int getDeviceFileList(String folderId, String sortField, String sortDirection);

    /**
     * thumbnail is a boxed Boolean, so callers can pass null.
     */
    int downloadDeviceFile(DeviceInformation deviceInformation, DeviceModel deviceModel, FileInformation fileInformation,Boolean thumbnail);

    boolean deviceFileExists(DeviceInformation deviceInformation,DeviceModel deviceModel,FileInformation fileInformation);
}
