/*
 * Subclasses the base unit helper without adding or overriding anything.
 */
package com.bradafen.iot.app.utils;

import com.norlevan.android.utils.NBaseUnitUtils;

public class NUnitUtils extends NBaseUnitUtils {
}
