package com.norlevan.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class NApplicationUtils {

    /**
     * The version name of the running app's package (its manifest versionName), or null when the
     * package manager does not know the package.
     */
    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
