/*
 * Serves thumbnails for downloaded items from a static map of weak bitmap references keyed by URL.
 * On a miss, the view is handed to a single background ThumbImageCreatorThread. Weak references
 * let the garbage collector reclaim bitmaps, so an earlier hit can later become a miss. setBitmap
 * is how bitmaps enter the map, and the stop methods end or drop the worker. None of the static
 * state is synchronized.
 */
package com.calvolix.downloaderlib.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.calvolix.downloaderlib.entity.ImageDownloadbleView;
import com.calvolix.downloaderlib.threads.ThumbImageCreatorThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DownloadedThumbImageCache {

    private static HashMap<String, WeakReference<Bitmap>> smCachedImages;
    private static ThumbImageCreatorThread smDownloadThread;

    public static void getImage(ImageDownloadbleView inDownloadable) {

        if (smCachedImages == null)
            smCachedImages = new HashMap<String, WeakReference<Bitmap>>();

        String imgUrl = inDownloadable.getUrl();

        // An empty or null URL hides the view instead of loading anything.
        if (TextUtils.isEmpty(imgUrl)) {
            inDownloadable.setVisibility(View.GONE);
        } else {
            WeakReference<Bitmap> bitmapRef = smCachedImages.get(imgUrl);

            // The referent is checked as well, because a collected bitmap leaves a non-null
            // reference whose get() returns null.
            if (bitmapRef != null && bitmapRef.get() != null) {
                inDownloadable.setImageBitmap(bitmapRef.get());
                inDownloadable.setVisibility(View.VISIBLE);
            } else {
                setImgInThread(inDownloadable);
            }
        }

    }

    private static void setImgInThread(ImageDownloadbleView inDownloadable) {
        try {
            // A new worker starts only when none exists or the previous one has finished.
            // Otherwise the view goes to the running worker's addItem. Exceptions from either path
            // are swallowed.
            if (smDownloadThread == null || !smDownloadThread.isAlive()) {
                smDownloadThread = new ThumbImageCreatorThread(inDownloadable);
                smDownloadThread.start();
            } else {
                if (smDownloadThread != null) {
                    smDownloadThread.addItem(inDownloadable);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the reference without stopping the thread, so the next miss starts a new worker.
     */
    public static void stopThead() {
        smDownloadThread = null;
    }

    /**
     * A null URL is ignored. A null bitmap is still stored, and it reads back as a miss.
     */
    public static void setBitmap(String inUrl, Bitmap inBitmap) {
        if (smCachedImages == null)
            smCachedImages = new HashMap<String, WeakReference<Bitmap>>();

        if (inUrl != null) {
            smCachedImages.put(inUrl, new WeakReference<Bitmap>(inBitmap));
        }
    }

    /**
     * Only signals a live worker to stop. The reference is kept, and isAlive later decides whether
     * it is reused.
     */
    public static void stopThumbCreation() {
        if (smDownloadThread != null && smDownloadThread.isAlive()) {
            smDownloadThread.stopThread();
        }
    }

}
