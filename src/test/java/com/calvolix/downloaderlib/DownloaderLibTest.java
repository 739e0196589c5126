/*
 * Robolectric tests of the downloader library's helpers: the image cache's memory, file and
 * network layers, thumbnails made from local video files, download notifications and their pause
 * action, and the drive chooser and launch intents. Loads run in the background, so the tests poll
 * with Net.waitFor until a drawable or a visibility change appears before asserting.
 */
package com.calvolix.downloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.calvolix.downloaderlib.entity.DownloadItem;
import com.calvolix.downloaderlib.entity.ImageDownloadbleView;
import com.calvolix.downloaderlib.services.DownloaderService;
import com.calvolix.downloaderlib.utils.DownloadedThumbImageCache;
import com.calvolix.downloaderlib.utils.ImageCache;
import com.calvolix.downloaderlib.utils.LauncherUtils;
import com.calvolix.downloaderlib.utils.NotificationUtils;
import com.calvolix.videodownloader.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloaderLibTest {

    /**
     * Encodes a 4x4 bitmap of one colour as PNG, so any decoded pixel, such as (1,1), can be
     * compared with that colour.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Each view is built on the Robolectric application and carries the URL or file path that the
     * loaders read from it.
     */
    static ImageDownloadbleView view(String url) {
        ImageDownloadbleView view = new ImageDownloadbleView(RuntimeEnvironment.getApplication());
        view.setUrl(url);
        return view;
    }

    @Test
    public void imageCacheDownloadsOnceThenShowsFromMemoryThenFromItsFileOffline() throws Exception {
        // External storage is reported as mounted before any load, for the file step near the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Net net = new Net();
        net.pages.put("/logo.png", png(0xff00ff00));
        String url = net.url("/logo.png");

        ImageDownloadbleView first = view(url);
        // Returns false because nothing is in memory yet, so the view is only filled after the
        // download finishes.
        assertFalse(ImageCache.setBitmap(url, first, true));
        Net.waitFor(() -> first.getDrawable() != null);
        assertEquals(0xff00ff00, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1));

        // A second view for the same URL returns true: the bitmap is now handed over from memory
        // at once.
        assertTrue(ImageCache.setBitmap(url, view(url), true));

        // Clearing the memory map and the active network leaves only the stored copy, so this
        // third load must come from it. The hit count still at 1 shows that no second download
        // happened.
        ImageCache.smWeakHashMap = null;
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        ImageDownloadbleView offline = view(url);
        assertFalse(ImageCache.setBitmap(url, offline, true));
        Net.waitFor(() -> offline.getDrawable() != null);
        assertNotNull(offline.getDrawable());
        assertEquals(1, (int) net.hits.get("/logo.png"));
        net.stop();
    }

    @Test
    public void downloadedVideoThumbnailsAreMadeOnTheirThread() throws Exception {
        // An empty path hides the view straight away, before any background work.
        ImageDownloadbleView noUrl = view("");
        DownloadedThumbImageCache.getImage(noUrl);
        assertEquals(View.GONE, noUrl.getVisibility());

        String path = File.createTempFile("video", ".mp4").getAbsolutePath();
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff0000ff);
        // The shadow retriever gets a 32x24 size, a 2000 ms duration and a blue frame at 1,000,000
        // µs (1 s, half the duration). The blue pixel comes back only if the thumbnail is taken at
        // that time.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        ImageDownloadbleView video = view(path);
        // Starting hidden makes the switch to VISIBLE the sign that the thumbnail has been set.
        video.setVisibility(View.GONE);
        DownloadedThumbImageCache.getImage(video);
        Net.waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(0xff0000ff, ((BitmapDrawable) video.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void downloadNotificationsShowProgressPauseAndFinish() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Posts progress 40 under id 7. The shadow finds the notification by the tag NewDownload
        // and that id, and its first action is Pause.
        NotificationUtils.notify("a.mp4", "40%", "Downloading", 40, 7,
                NotificationUtils.getNotificationBuilder(android.R.drawable.ic_media_play, 7));
        Notification progress = shadowOf(nm).getNotification("NewDownload", 7);
        assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Pause", progress.actions[0].title.toString());

        // The Pause action's pending intent is replayed into DownloaderService, and handling it
        // removes notification 7.
        Intent pause = shadowOf(progress.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(DownloaderService.class, pause).create().startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification("NewDownload", 7));

        // A finished notification uses the item's id, 8, and its file name as the title; cancel(8)
        // takes it down.
        NotificationUtils.notifyFinished(new DownloadItem(8, "b.mp4", android.R.drawable.ic_media_play));
        Notification finished = shadowOf(nm).getNotification("NewDownload", 8);
        assertEquals("b.mp4", finished.extras.getString(Notification.EXTRA_TITLE));
        NotificationUtils.cancel(8);
        assertNull(shadowOf(nm).getNotification("NewDownload", 8));
    }

    @Test
    public void launcherOffersTheDrivesAndOpensFilesElsewhere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.calvolix.videodownloader.R.style.AppTheme);
        Context app = RuntimeEnvironment.getApplication();
        // The static smContext is swapped for a wrapper that reports two external files dirs. The
        // second is under /storage/sd1, so the chooser has two drives to list.
        ReflectionHelpers.setStaticField(DownloadApplication.class, "smContext", new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {app.getExternalFilesDir(type), new File("/storage/sd1/Android/data/x/files")};
            }
        });
        LauncherUtils.handleFileChooser(activity, LauncherUtils.FILE_CODE);
        android.support.v7.app.AlertDialog drives = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, drives.getListView().getCount());
        assertEquals("External SDCard", drives.getListView().getItemAtPosition(1).toString());
        // Picking row 1 starts the file picker at the card's root: the part of
        // /storage/sd1/Android/data/x/files before /Android, which is /storage/sd1.
        drives.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("/storage/sd1", picker.getStringExtra("nononsense.intent.START_PATH"));

        // The MIME type comes from the extension, with the query and the upper case ignored:
        // Movie.MP4?x=1 gives video/mp4.
        assertEquals("video/mp4", LauncherUtils.getMimeType("http://cdn.example/Movie.MP4?x=1"));
        // A file Uri opens with an intent typed by its MIME type, while a web page opens with
        // ACTION_VIEW on the same URL.
        LauncherUtils.launchExternalApp(activity, Uri.parse("file:///sdcard/a.mp4"));
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());
        LauncherUtils.launchBrowser(activity, "http://cdn.example/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://cdn.example/page", browser.getDataString());
    }
}
