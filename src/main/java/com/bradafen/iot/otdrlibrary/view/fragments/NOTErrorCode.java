/*
 * Maps each error code to its numeric value and back again. valueOf(int) overloads the enum's name
 * lookup and turns any number it does not list, including -1, into None.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

public enum NOTErrorCode {
    None(-1),
    WithLightTest(1),                   // 有光测试
    HardwareError(2),                   // 硬件错误
    HardwareCommunication(3),           // 硬件通信异常
    DataException(4),                   // 数据异常
    Retain1(5),                         // 预留1
    Retain2(6),                         // 预留2
    SoftwareError(100);                 // 软件错误

    /**
     * Fixed by the constructor for each constant; 0 is never kept.
     */
    private int value = 0;

    private NOTErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * For example, valueOf(3) gives HardwareCommunication, while valueOf(7) or valueOf(-1) gives
     * None.
     */
    public static NOTErrorCode valueOf(int value) {
        switch (value) {
            case 100:
                return NOTErrorCode.SoftwareError;
            case 1:
                return NOTErrorCode.WithLightTest;
            case 2:
                return NOTErrorCode.HardwareError;
            case 3:
                return NOTErrorCode.HardwareCommunication;
            case 4:
                return NOTErrorCode.DataException;
            case 5:
                return NOTErrorCode.Retain1;
            case 6:
                return NOTErrorCode.Retain2;
            default:
                return NOTErrorCode.None;
        }
    }
}
