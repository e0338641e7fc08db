/*
 * Wraps a spinner view so callers can show it, hide it and ask whether it is shown; it is raised
 * above its siblings once, when constructed.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.view.View;

import com.github.ybq.android.spinkit.SpinKitView;

public class NLoading {
    private SpinKitView spinKitView;
    public NLoading(SpinKitView spinKitView){
        this.spinKitView = spinKitView;
        this.spinKitView.bringToFront();
    }
    public void show(){
        this.spinKitView.setVisibility(View.VISIBLE);
    }
    public void close(){
        this.spinKitView.setVisibility(View.INVISIBLE);
    }
    public boolean isShow(){
        return this.spinKitView.getVisibility()==View.VISIBLE;
    }
}
