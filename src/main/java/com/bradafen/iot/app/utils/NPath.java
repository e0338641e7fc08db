/*
 * Sets the default file-provider authority, root directory and picture directory that the
 * inherited base path class uses. A static block does this once, when the class loads, and
 * construction is left to the base class.
 */
package com.bradafen.iot.app.utils;

import android.app.Activity;

import com.norlevan.android.utils.NBasePath;

public class NPath extends NBasePath {
    static {
        def_fileprovider="com.bradafen.iot.app.fileprovider";
        def_root_dir="fiberIot";
        def_norlevan_picture="fiberIot";
    }
    public NPath(Activity activity) {
        super(activity);
    }
}
