package com.bradafen.iot.otdrlibrary.view.adapter;

/**
 * One labelled check box of a PDF section list.
 */
public class CheckBoxItem {
    private String name;
    private boolean enable;

    public CheckBoxItem(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
