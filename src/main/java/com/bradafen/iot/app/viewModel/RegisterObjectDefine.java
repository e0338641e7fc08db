/*
 * Names the kinds of object passed to registerObject, each paired with a fixed integer code.
 */
package com.bradafen.iot.app.viewModel;

public enum RegisterObjectDefine {
    None(0), NPath(10), NUpdate(11), httpDownFileUtils(12);

    private int value;

    RegisterObjectDefine(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
