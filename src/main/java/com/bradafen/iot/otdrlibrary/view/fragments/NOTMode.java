package com.bradafen.iot.otdrlibrary.view.fragments;

/**
 * Working mode of the OTDR screens, passed between activities as the int extra "mode".
 */
public enum NOTMode {
    AutoOT(0),
    EventMap(1),
    MultiCoreOT(2),
    MultiCoreResult(3),
    Browser(4),
    RemoteControl(5);

    private int value;

    NOTMode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * An unknown value maps to AutoOT.
     */
    public static NOTMode valueOf(int value) {
        for (NOTMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return AutoOT;
    }
}
