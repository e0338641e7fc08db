/*
 * Integer identifiers for the app's views. valueOf(int) maps an identifier back to its constant,
 * and any unlisted value maps to None.
 */
package com.bradafen.iot.otdrlibrary.view;

public enum NViewDefine {
    None(-1),
    AutoOt(0),
    MultiCore(2),
    SorAttribute(3),
    MultiCoreCreate(10),
    MultiCorePhoto(11),
    MultiCoreNumberProperty(12),
    PDFExport(101),
    PDFSignature(102),
    PDFViewer(103),
    SystemSettings(1000);

    private int value;

    //c:Constructor
    NViewDefine(int value){
        this.value = value;
    }

    //r:Value
    public int value(){
        return this.value;
    }

    //Convert
    public static NViewDefine valueOf(int value){
        // -1 has no case of its own, but the default still returns None. For example, valueOf(-1)
        // and valueOf(1) both give None. PDFExport, PDFSignature and PDFViewer share the numbers
        // 101 to 103 with NOTViewDefine.
        switch(value){
            case 0:
                return AutoOt;
            case 2:
                return MultiCore;
            case 3:
                return SorAttribute;
            case 10:
                return MultiCoreCreate;
            case 11:
                return MultiCorePhoto;
            case 12:
                return MultiCoreNumberProperty;
            case 101:
                return PDFExport;
            case 102:
                return PDFSignature;
            case 103:
                return PDFViewer;
            case 1000:
                return SystemSettings;
            default:
                return None;
        }
    }
}
