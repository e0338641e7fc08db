package com.bradafen.iot.app.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlevan.android.utils.NLogback;

/**
 * Receiver that NBackgroundService registers for screen on/off and finished downloads. The install
 * of a downloaded update is done by MainActivity's own receiver; this one records the events.
 */
public class NBackgroundServiceReceiver extends BroadcastReceiver {

    private NLogback log = new NLogback(NBackgroundServiceReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            log.debug("onReceive->screen on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            log.debug("onReceive->screen off");
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            log.debug("onReceive->download complete,id=%d", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    }
}
