package com.calvolix.downloaderlib.entity;

/**
 * A download: its id, the name of its file and the icon resource its notifications show.
 */
public class DownloadItem {

    private final long mId;
    private final String mFileName;
    private final int mIconFileResource;

    public DownloadItem(long inId, String inFileName, int inIconFileResource) {
        mId = inId;
        mFileName = inFileName;
        mIconFileResource = inIconFileResource;
    }

    public long getmId() {
        return mId;
    }

    public String getmFileName() {
        return mFileName;
    }

    public int getmIconFileResource() {
        return mIconFileResource;
    }
}
