package com.calvolix.downloaderlib.threads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.calvolix.downloaderlib.entity.ImageDownloadbleView;
import com.calvolix.downloaderlib.utils.ImageCache;

import java.util.LinkedList;

/**
 * Downloads the queued views' images one after the other, keeps each in ImageCache and shows it
 * on its view on the main thread. Ends when its queue is empty.
 */
public class ImageDownloader extends Thread {

    private final LinkedList<ImageDownloadbleView> mViews = new LinkedList<ImageDownloadbleView>();
    private final LinkedList<Boolean> mInCache = new LinkedList<Boolean>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ImageDownloader(ImageDownloadbleView inView, boolean inCache) {
        download(inView, inCache);
    }

    public void download(ImageDownloadbleView inView, boolean inCache) {
        synchronized (ImageCache.class) {
            mViews.add(inView);
            mInCache.add(inCache);
        }
    }

    @Override
    public void run() {
        while (true) {
            final ImageDownloadbleView view;
            final String url;
            boolean inCache;
            // ImageCache queues under this lock, so no item is added once the queue is found empty.
            synchronized (ImageCache.class) {
                if (mViews.isEmpty()) {
                    ImageCache.clearThreadVariable(this);
                    return;
                }
                view = mViews.removeFirst();
                inCache = mInCache.removeFirst();
                url = view.getUrl();
            }
            final Bitmap bitmap = ImageCache.getImageFromUrl(url, inCache);
            if (bitmap != null) {
                ImageCache.addImage(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another URL meanwhile
                        if (url.equals(view.getUrl())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }
}
