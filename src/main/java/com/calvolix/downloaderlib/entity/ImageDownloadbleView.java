package com.calvolix.downloaderlib.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that carries the URL of the image it shows.
 */
public class ImageDownloadbleView extends ImageView {

    private String mUrl;

    public ImageDownloadbleView(Context context) {
        super(context);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String inUrl) {
        mUrl = inUrl;
    }
}
