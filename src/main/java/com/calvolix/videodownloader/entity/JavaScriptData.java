package com.calvolix.videodownloader.entity;

import com.calvolix.videodownloader.volley.IParsable;

/**
 * A downloaded script's text.
 */
public class JavaScriptData implements IParsable {

    private String mJavaScriptdata;

    @Override
    public void parse(String inResponse) {
        mJavaScriptdata = inResponse;
    }

    public String getmJavaScriptdata() {
        return mJavaScriptdata;
    }
}
