/*
 * Process-wide Application base that registers itself in a static field at construction, so any
 * code can reach it through getInstance(). It forwards resume-view, sound and location requests to
 * an optional ExtensionsHandler and ignores them while no handler is set. It also exposes the
 * shared NBaseViewData that screens use to pass data to each other.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.app.Application;
import android.location.Location;

import com.norlevan.android.utils.NLogback;

public class NBaseApplication extends Application {
    //i:Extensions Interface Handler
    public interface ExtensionsHandler {
        void onResumeView();
        void onPlaySound();
        void onPushLocation(Location location);
    }

    protected NLogback log;

    protected NBaseViewData viewData;
    protected ExtensionsHandler extensionsHandler;

    /**
     * Set by the constructor, so getInstance() returns the most recently constructed instance, or
     * null before any has been created.
     */
    protected static NBaseApplication current;

    //c:Constructor
    public NBaseApplication() {
        //Call
        super();

        //i:Init
        log = new NLogback(NBaseApplication.class);
        current = this;
    }

    //i:getCurrent Instance
    public static NBaseApplication getInstance() {
        return current;
    }

    //m:Resume View
    public void resumeView() {
        // Each forwarding method checks for null, so calling it with no handler installed does
        // nothing.
        if(extensionsHandler != null){
            extensionsHandler.onResumeView();
        }
    }
    public void playSound() {
        if(extensionsHandler != null){
            extensionsHandler.onPlaySound();
        }
    }
    public void pushLocation(Location location) {
        if(extensionsHandler != null){
            extensionsHandler.onPushLocation(location);
        }
    }

    //r:View Data
    public NBaseViewData getViewData() {
        // Neither viewData nor extensionsHandler is assigned in this class, so both stay null
        // until something else sets them.
        return viewData;
    }
}
