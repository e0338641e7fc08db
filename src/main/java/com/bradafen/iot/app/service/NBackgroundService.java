/*
 * Unbound service that, while alive, keeps an NBackgroundServiceReceiver registered for screen on,
 * screen off and download-complete broadcasts. onCreate registers the receiver and onDestroy
 * unregisters it.
 */
package com.bradafen.iot.app.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norlevan.android.utils.NLogback;

public class NBackgroundService extends Service {

    private NLogback log = new NLogback(NBackgroundService.class);

    private NBackgroundServiceReceiver receiver;

    public NBackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new NBackgroundServiceReceiver();
        //创建要监听的广播过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //下载完成的广播
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        /* 注册广播 */
        registerReceiver(receiver, filter);

        log.debug("onCreate->end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        log.debug("onDestroy->end");
    }
}
