/*
 * Starts activities for three jobs: choosing a download directory, opening files or links in other
 * apps, and looking up MIME types from file extensions. When extra storage volumes are reported,
 * handleFileChooser first shows a dialog to pick a storage root. It then opens FilePickerActivity
 * in directory mode there. The chosen directory returns to the calling activity's onActivityResult
 * under the supplied request code.
 */
package com.calvolix.downloaderlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class LauncherUtils {

    public static final int FILE_CODE = 101;

    private static void launchFileSelector(Activity context, String inPath, int inRequestCode) {
        Intent i = new Intent(context, FilePickerActivity.class);

        // Single selection, directory creation allowed, directory mode
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);


        i.putExtra(FilePickerActivity.EXTRA_START_PATH, inPath);

        context.startActivityForResult(i, inRequestCode);
    }

    public static void handleFileChooser(Activity context,
                                         final int inRequestCode) {

        // A null set skips the dialog and opens the picker directly at the saved download
        // location.
        HashSet<String> externalSdCardPath = Utility.getExternalSdCardPath();
        if (externalSdCardPath != null) {
            // list holds the paths and itemsList their labels at matching indexes, so the dialog's
            // click index selects the right path.
            final ArrayList<String> list = new ArrayList<String>();
            ArrayList<CharSequence> itemsList = new ArrayList<CharSequence>();
            String defaultExternalStorageDirectory = Environment
                    .getExternalStorageDirectory().getAbsolutePath();
            if (defaultExternalStorageDirectory != null) {
                list.add(defaultExternalStorageDirectory);
                itemsList.add("Internal Memory");
            }

            int i = 0;
            for (String item : externalSdCardPath) {
                // The primary storage path is skipped, compared case-insensitively, so it is not
                // listed twice. If the primary path were null, no external entry would be added at
                // all.
                if (defaultExternalStorageDirectory != null
                        && !item.equalsIgnoreCase(defaultExternalStorageDirectory)) {
                    list.add(item);
                    // The first extra volume gets no number and later ones get 1, 2 and so on. For
                    // example, three extra paths are labelled "External SDCard", "External SDCard
                    // 1" and "External SDCard 2".
                    itemsList.add("External SDCard" + (i == 0 ? "" : " " + i));
                    i++;
                }
            }

            itemsList.trimToSize();
            CharSequence[] items = new CharSequence[itemsList.size()];
            for (int j = 0; j < itemsList.size(); j++) {
                items[j] = itemsList.get(j);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchFileSelector(context, list.get(which), inRequestCode);
                }
            });

            builder.setCancelable(true);
            builder.setTitle("Select Memory Drive");
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            String path = DownloadPrefrence.getDownloadLocation();
            launchFileSelector(context, path, inRequestCode);
        }

    }

    /**
     * Returns null when MimeTypeMap does not know the extension, or when extracting it throws.
     */
    public static String getMimeType(String inFileName) {

        String s = null;
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String fileExtension = Utility.getFileExt(inFileName, true);
            s = myMime.getMimeTypeFromExtension(fileExtension);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * The type is derived from the URI string's extension. FLAG_ACTIVITY_NEW_TASK is set on the
     * intent. If no app can handle it, the exception is caught and nothing happens.
     */
    public static void launchExternalApp(Activity videoPlayerActivity,
                                         Uri uri) {
        try {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String inContenType = getMimeType(uri.toString());
            newIntent.setDataAndType(uri, inContenType);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            videoPlayerActivity.startActivity(newIntent);
        } catch (Exception e) {

        }
    }

    public static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Unlike launchExternalApp, this catches nothing, so a missing handler's exception reaches the
     * caller. A null context does nothing.
     */
    public static void launchBrowser(Context inContext, String inUrl) {
        if (inContext != null) {
            Uri uriUrl = Uri.parse(inUrl);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            inContext.startActivity(launchBrowser);
        }
    }

    /**
     * Sets only the data URI on the intent, with no action or MIME type. As in launchBrowser,
     * startActivity exceptions are not caught.
     */
    public static void openFileInExternalApp(Context inContext, String inUrl) {

        if (inContext != null) {
            Uri uriUrl = Uri.parse(inUrl);
            Intent openFile = new Intent();
            openFile.setData(uriUrl);
            inContext.startActivity(openFile);
        }

    }
}
