/*
 * Callback that NBroadcastReceiver invokes for each broadcast it receives.
 */
package com.norlevan.android.utils.controls;

import android.content.Context;
import android.content.Intent;

public interface NBroadcastReceiverEvent {
    void onReceive(Context context, Intent intent);
}
