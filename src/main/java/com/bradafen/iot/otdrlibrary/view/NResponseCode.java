/*
 * Result codes 0, 1 and 2. The signature screen returns 0 on save and 1 on back.
 */
package com.bradafen.iot.otdrlibrary.view;

public class NResponseCode {
    public static final int response_ok = 0;
    public static final int response_fail = 1;
    public static final int response_error = 2;
}
