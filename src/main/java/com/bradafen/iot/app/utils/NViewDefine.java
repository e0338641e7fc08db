/*
 * Gives each app view element a fixed integer code, used as the key for getView, and maps codes
 * back to constants, with unknown codes becoming None.
 */
package com.bradafen.iot.app.utils;

public enum NViewDefine {
    //当前应用界面显示元素
    None(-1),
    AutoOt(0)
    ,MultiCore(2)
    ,SorAttribute(3)
    ,MultiCoreCreate(10)
    ,MultiCorePhoto(11)
    ,MultiCoreNumberProperty(12)
    ,PDFExport(101)
    ,PDFSignature(102)
    ,PDFViewer(103)
    ,DeviceDetails(500)//device details
    ,DeviceAdd(501)
    ,MyDevice(502)
    ,DeviceCloudDrive(503)//device cloud drive

    ,SystemSettings(1000)
    ;
    /**
     * This integer, not the ordinal, is the code passed to getView.
     */
    private int value;
    NViewDefine(int value) {
        this.value=value;
    }
    public int value() {
        return value;
    }

    /**
     * Overloads the generated valueOf(String). For example, 503 gives DeviceCloudDrive, while 4
     * falls to default and gives None. A new constant also needs a case here; without one, its
     * code maps to None.
     */
    public static  NViewDefine valueOf(int value){
        switch (value){
            case -1:
                return None;
            case 0:
                return AutoOt;
            case 2:
                return MultiCore;
            case 3:
                return SorAttribute;
            case  10:
                return MultiCoreCreate;
            case  11:
                return MultiCorePhoto;
            case  12:
                return MultiCoreNumberProperty;
            case  101:
                return PDFExport;
            case  102:
                return PDFSignature;
            case  103:
                return PDFViewer;
            case  500:
                return DeviceDetails;
            case  501:
                return DeviceAdd;
            case  502:
                return MyDevice;
            case 503:
                return DeviceCloudDrive;
            case 1000:
                return SystemSettings;
            default:
                return None;
        }
    }
}
