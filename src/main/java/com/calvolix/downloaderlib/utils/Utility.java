package com.calvolix.downloaderlib.utils;

import com.calvolix.downloaderlib.DownloadApplication;

import java.io.File;
import java.util.HashSet;

public class Utility {

    /**
     * Returns inDefault when the text is not a whole number.
     */
    public static int getInt(String inText, int inDefault) {
        try {
            return Integer.parseInt(inText.trim());
        } catch (Exception e) {
            return inDefault;
        }
    }

    /**
     * The storage roots other than the primary one (the first of the app's external files
     * folders); null when there are none.
     */
    public static HashSet<String> getExternalSdCardPath() {
        HashSet<String> paths = new HashSet<String>();
        File[] dirs = DownloadApplication.getContext().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int appFolder = path.indexOf("/Android/data/");
                paths.add(appFolder > 0 ? path.substring(0, appFolder) : path);
            }
        }
        return paths.isEmpty() ? null : paths;
    }

    /**
     * The text after the last dot of the file name (query and folders left out), without the dot;
     * empty when there is none.
     */
    public static String getFileExt(String inFileName, boolean inLowerCase) {
        String name = inFileName.replaceFirst("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        return inLowerCase ? ext.toLowerCase() : ext;
    }
}
