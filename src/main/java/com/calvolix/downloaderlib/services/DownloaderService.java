package com.calvolix.downloaderlib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvolix.downloaderlib.utils.NotificationUtils;

/**
 * Takes the actions of the download notifications: Pause (ACTION_NOTIFICATION_BTN 1112) ends the
 * notification of the download with "download_item_id".
 */
public class DownloaderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("ACTION_NOTIFICATION_BTN", 0) == 1112) {
            NotificationUtils.cancel((int) intent.getLongExtra("download_item_id", -1));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
