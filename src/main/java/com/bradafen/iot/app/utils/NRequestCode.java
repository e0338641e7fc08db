/*
 * Adds four request codes, numbered 1 to 4, to those inherited from the view library's class of
 * the same name.
 */
package com.bradafen.iot.app.utils;

public class NRequestCode extends com.bradafen.iot.otdrlibrary.view.NRequestCode {
    public static final int request_system_camera=1;
    public static final int request_system_album=2;
    public static final int request_user_logo_set=3;
    public static final int request_user_information_set=4;
}
