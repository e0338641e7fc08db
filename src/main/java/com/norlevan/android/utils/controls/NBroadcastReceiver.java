/*
 * Forwards each broadcast to the NBroadcastReceiverEvent given at construction; with a null event,
 * broadcasts are dropped silently.
 */
package com.norlevan.android.utils.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NBroadcastReceiver extends BroadcastReceiver {

    private NBroadcastReceiverEvent event;

    public NBroadcastReceiver(NBroadcastReceiverEvent event) {
        super();
        this.event = event;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.event != null){
            event.onReceive(context, intent);
        }
    }

}
