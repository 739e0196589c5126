/*
 * Builds and posts download notifications. There are two kinds: a progress notification with a
 * pause action aimed at DownloaderService, refreshed through one builder the caller keeps, and a
 * separate completion notice. Every post and cancel uses the same tag, so a notification is
 * identified by that tag plus its integer id. Both kinds open DownloaderMainActivity in the
 * com.calvolix.videodownloader package with INT_EXTRA_CUR_TAB set to 2. Exceptions are swallowed
 * throughout, so a failure leaves no notification rather than crashing.
 */
package com.calvolix.downloaderlib.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calvolix.downloaderlib.DownloadApplication;
import com.calvolix.downloaderlib.R;
import com.calvolix.downloaderlib.entity.DownloadItem;
import com.calvolix.downloaderlib.services.DownloaderService;

public class NotificationUtils {

    private static final String NOTIFICATION_TAG = "NewDownload";

    /**
     * Returns a builder for the caller to keep and pass to notify on each progress update, or null
     * if any step throws.
     */
    public static NotificationCompat.Builder getNotificationBuilder(int iconResource, long inItemId) {

        NotificationCompat.Builder builder = null;
        try {
            Context context = DownloadApplication.getContext();
            Resources res = context.getResources();
            // Intent to be initiated when the user touches the notification.
            Intent launcherIntent = new Intent(Intent.ACTION_VIEW);
            // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity
            // forward instead of stacking a new one.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The target is named by package and class strings, so it resolves only when that app
            // is installed.
            launcherIntent.setClassName("com.calvolix.videodownloader",
                    "com.calvolix.videodownloader.DownloaderMainActivity");

            launcherIntent.putExtra("INT_EXTRA_CUR_TAB", 2);

            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            Bitmap picture = BitmapFactory.decodeResource(res,
                    iconResource);
            builder.setLargeIcon(picture);
            builder.setNumber(0);
            builder.setContentIntent(PendingIntent.getActivity(context, 0,
                    launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // The service receives the item id and action code 1112 as extras when the pause
            // button is pressed.
            Intent cancelIntent = new Intent();
            cancelIntent.setClass(context, DownloaderService.class);
            cancelIntent.putExtra("download_item_id", inItemId);
            cancelIntent.putExtra("ACTION_NOTIFICATION_BTN", 1112);
            builder.addAction(android.R.drawable.ic_media_pause, res
                            .getString(R.string.action_pause),
                    PendingIntent.getService(context,
                            1112, cancelIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            // Ongoing keeps the notification from being swiped away. Auto-cancel removes it when
            // the user taps it.
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } catch (Exception e) {
            builder = null;
        }

        return builder;
    }

    /**
     * Progress uses a 0 to 100 scale, so inProgress 45 shows the bar 45 percent full. A null
     * builder throws inside the try, and nothing is posted.
     */
    public static void notify(String title, String text, String ticker,
                              int inProgress, int inNotificationId, NotificationCompat.Builder inNotificationBuilder) {
        try {
            Context context = DownloadApplication.getContext();

            inNotificationBuilder.setContentTitle(title).setTicker(ticker)
                    .setContentText(text)
                    .setProgress(100, inProgress, false);

            notify(context, inNotificationBuilder.build(), inNotificationId);
        } catch (Exception e) {
        }
    }

    /**
     * The tagged form of notify is used from API 5 (ECLAIR) on. Older versions post by id alone.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context,
                               final Notification notification, int inNotificationId) {
        try {
            final NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
                nm.notify(NOTIFICATION_TAG, inNotificationId, notification);
            } else {
                nm.notify(inNotificationId, notification);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels with the same tag and id used when posting, so it removes notifications posted by
     * this class.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(int inNotificationId) {
        try {

            final NotificationManager nm = (NotificationManager) DownloadApplication
                    .getContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
                nm.cancel(NOTIFICATION_TAG, inNotificationId);
            } else {
                nm.cancel(inNotificationId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts a completion notice that opens the main activity when tapped. A null item does
     * nothing.
     */
    public static void notifyFinished(DownloadItem downloadItem) {
        if (downloadItem != null) {
            try {
                Context context = DownloadApplication.getContext();

                Intent launcherIntent = new Intent(Intent.ACTION_VIEW);
                launcherIntent.setClassName("com.calvolix.videodownloader",
                        "com.calvolix.videodownloader.DownloaderMainActivity");

                launcherIntent.putExtra("INT_EXTRA_CUR_TAB", 2);

                Resources res = context.getResources();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context);


                builder.setContentTitle(downloadItem.getmFileName());
                builder.setContentText("Finished Download.");

                builder.setContentIntent(PendingIntent.getActivity(context, 0,
                        launcherIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

                // The large icon is decoded from the item's own icon resource id.
                Bitmap picture = BitmapFactory.decodeResource(res,
                        downloadItem.getmIconFileResource());
                builder.setLargeIcon(picture);
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

                builder.setAutoCancel(true);

                // The item's long id is cast to int. The notice replaces a progress notification
                // only if the caller posted that one under the same int id.
                notify(context, builder.build(), (int) downloadItem
                        .getmId());
            } catch (Exception e) {
            }
        }
    }
}
