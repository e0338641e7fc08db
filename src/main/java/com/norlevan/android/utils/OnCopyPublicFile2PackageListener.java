/*
 * Callback with one method that receives an untyped context object.
 */
package com.norlevan.android.utils;

public interface OnCopyPublicFile2PackageListener {
    void onCopyPublicFile2Package(Object context);
}
