/*
 * Loads bitmaps by URL through three layers. The first is a static map of weak references. The
 * second is a file cache on external storage, named after the URL's hash code. The third is a
 * network fetch through VolleyUtils. setBitmap serves map hits directly and passes views that miss
 * to a shared ImageDownloader thread. clearThreadVariable lets a finishing worker release that
 * shared reference, so the next miss starts a fresh thread. Decoded images are downsampled by
 * powers of two toward 480 pixels.
 */
package com.calvolix.downloaderlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calvolix.downloaderlib.DownloadApplication;
import com.calvolix.downloaderlib.entity.ImageDownloadbleView;
import com.calvolix.downloaderlib.threads.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {

    public static HashMap<String, WeakReference<Bitmap>> smWeakHashMap;
    private static ImageDownloader smImgDownloader;

    /**
     * Returns true only on a map hit, where the bitmap is set synchronously. A miss starts or
     * feeds the download thread and returns false, as do a null URL and any exception.
     * synchronized serialises the lazy map creation and the thread hand-off across callers of this
     * method.
     */
    public static synchronized boolean setBitmap(String url,
                                                 ImageDownloadbleView inDownloadable, boolean incache) {

        try {
            if (url != null) {
                if (smWeakHashMap == null) {
                    smWeakHashMap = new HashMap<String, WeakReference<Bitmap>>();
                }
                WeakReference<Bitmap> imageRef = smWeakHashMap.get(url);

                if (imageRef != null && imageRef.get() != null) {

                    inDownloadable.setImageBitmap(imageRef.get());
                    return true;
                } else {
                    if (inDownloadable != null) {

                        downloadImage(inDownloadable, incache);

                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reuses the running downloader while it is alive. Otherwise it starts a new thread with this
     * view. A thread that has exited is replaced rather than restarted, because a Java Thread can
     * be started only once.
     */
    private static void downloadImage(ImageDownloadbleView id, boolean incahe) {

        if (smImgDownloader != null && smImgDownloader.isAlive()) {
            smImgDownloader.download(id, incahe);
        } else {
            smImgDownloader = new ImageDownloader(id, incahe);
            smImgDownloader.start();
        }
    }

    /**
     * Returns null when no bytes come from the file cache or the network, and when decoding
     * throws.
     */
    public static Bitmap getImageFromUrl(final String inUrl, final boolean inCache) {
        try {
            byte[] imgData = getFile(DownloadApplication.getContext(), inUrl, inCache);
            if (imgData != null) {
                return decodeFile(imgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first pass reads only the dimensions. The second decodes with a power-of-two
     * inSampleSize, chosen so that at least one side is at most 480.
     */
    private static Bitmap decodeFile(byte[] inArr) {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(inArr, 0, inArr.length, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 480;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halving continues only while both sides exceed 480. For example, 2000x1500 becomes
            // 1000x750, then 500x375, and stops with scale 4. A 2000x400 image keeps scale 1
            // because its height is already small.
            if (width_tmp > REQUIRED_SIZE && height_tmp > REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o.inScaled = false;
        return BitmapFactory.decodeByteArray(inArr, 0, inArr.length, o2);

    }

    private static byte[] getFile(Context inContext, String inUrl,
                                  boolean inIsCache) {

        try {

            String Filepath = null;
            // The same URL always maps to the same file name, the decimal hash code. A null URL
            // throws here, and the catch turns that into a null return.
            String inFileName = "" + inUrl.hashCode();
            // Without mounted external storage, Filepath stays null and the method returns null
            // without trying the network.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Filepath = VolleyUtils
                        .getAbsouteSdCardPath(inFileName,
                                DownloadApplication.getContext(),
                                "imagecache");
            }

            if (Filepath != null) {
                File file = new File(Filepath);
                if (file.exists()) {
                    byte[] fileInfo;
                    fileInfo = VolleyUtils.readDataFrom(file);

                    if (fileInfo != null) {
                        return fileInfo;
                    }

                }

                // After a file-cache miss, data is fetched only when online. It is written to the
                // imagecache folder only if inIsCache is set, and it is returned either way.
                if (VolleyUtils.isOnline(inContext)) {
                    byte[] fileInfo;
                    fileInfo = VolleyUtils.getByteDataFromServer(inUrl);
                    if (inIsCache) {
                        VolleyUtils.cacheFile(inUrl, fileInfo, "imagecache");
                    }

                    return fileInfo;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Entries are keyed by whatever string the caller passes. A null key or null bitmap is
     * ignored.
     */
    public static void addImage(String videoId, Bitmap bitmap) {
        if (videoId != null && bitmap != null) {
            if (smWeakHashMap == null) {
                smWeakHashMap = new HashMap<String, WeakReference<Bitmap>>();
            }

            smWeakHashMap.put(videoId, new WeakReference<Bitmap>(bitmap));
        }
    }

    /**
     * Clears the shared reference only if it still points to the given downloader, so a worker
     * that finishes late cannot drop a newer one.
     */
    public static void clearThreadVariable(ImageDownloader imageDownloader) {

        if (smImgDownloader != null && smImgDownloader == imageDownloader) {
            smImgDownloader = null;
        }

    }

    /**
     * Reads from the given cache folder and decodes with the same downsampling. It never touches
     * the network and returns null on any miss or error.
     */
    public static Bitmap getStoredBitmap(String inFileName, String cacheFolder) {
        String Filepath = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Filepath = VolleyUtils.getAbsouteSdCardPath(inFileName,
                        DownloadApplication.getContext(), cacheFolder);
            }
            if (Filepath != null) {
                File file = new File(Filepath);
                if (file.exists()) {
                    byte[] bytes = VolleyUtils.readDataFrom(file);
                    if (bytes != null) {
                        return decodeFile(bytes);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
