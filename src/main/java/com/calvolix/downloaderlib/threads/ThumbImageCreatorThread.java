package com.calvolix.downloaderlib.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.calvolix.downloaderlib.entity.ImageDownloadbleView;
import com.calvolix.downloaderlib.utils.DownloadedThumbImageCache;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Makes the thumbnail of each queued view's downloaded video (its URL is the file's path), keeps
 * it in DownloadedThumbImageCache and shows it on the view on the main thread. Ends when its queue
 * is empty or it is stopped.
 */
public class ThumbImageCreatorThread extends Thread {

    private final ConcurrentLinkedQueue<ImageDownloadbleView> mViews =
            new ConcurrentLinkedQueue<ImageDownloadbleView>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;

    public ThumbImageCreatorThread(ImageDownloadbleView inView) {
        addItem(inView);
    }

    public void addItem(ImageDownloadbleView inView) {
        mViews.add(inView);
    }

    public void stopThread() {
        mStopped = true;
    }

    @Override
    public void run() {
        ImageDownloadbleView view;
        while (!mStopped && (view = mViews.poll()) != null) {
            final ImageDownloadbleView thumbView = view;
            final String path = view.getUrl();
            final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            DownloadedThumbImageCache.setBitmap(path, bitmap);
            if (bitmap != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(thumbView.getUrl())) {
                            thumbView.setImageBitmap(bitmap);
                            thumbView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
