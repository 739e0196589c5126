/*
 * Callbacks from a download dialog: start a download from its type, name, source and icon, or play
 * a stored file.
 */
package com.calvolix.downloaderlib.utils;

import android.app.Activity;

public interface IDownloadDialogEventListner {

    void startDownloadInitializer(String inType, String inFileName,
                                         String inSource, int inIconResource);

    void playVideo(final Activity context, final String inFileFullPath);
}
