/*
 * Numeric codes for result views; valueOf(int) maps 0 to MultiCore and any other number to None.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

public enum NOTResultView {
    // 结果视图
    None(-1),
    MultiCore(0),                   // 多芯
    ;

    private int value = 0;

    NOTResultView(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static NOTResultView valueOf(int value) {
        switch (value) {
            case 0:
                return MultiCore;
            default:
                return None;
        }
    }
}
