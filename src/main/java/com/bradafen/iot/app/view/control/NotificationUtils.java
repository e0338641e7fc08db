/*
 * Sets up notifications through NBaseNotificationUtils with a fixed default name and the platform
 * stat_notify_more drawable for both icon arguments; the caller supplies the action.
 */
package com.bradafen.iot.app.view.control;

import android.content.Context;

import com.bradafen.iot.otdrlibrary.view.controls.NBaseNotificationUtils;

public class NotificationUtils extends NBaseNotificationUtils {
    final static String def_name = "nk notification";
    public final static String action_notification = "com.norlevan.otdr.utils.NotificationUtils";
    public final static String notification_result = "notification_result";

    public NotificationUtils(Context context, String action) {
        super(context, action, def_name, android.R.drawable.stat_notify_more, android.R.drawable.stat_notify_more);
    }
}
