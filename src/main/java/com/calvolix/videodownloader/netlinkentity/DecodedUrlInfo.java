package com.calvolix.videodownloader.netlinkentity;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a data_url: "key=value" fields joined by "$". "header-NAME" fields are the
 * request headers, "playerheader-NAME" fields the player's headers.
 */
public class DecodedUrlInfo {

    private final HashMap<String, String> mValues = new HashMap<String, String>();

    DecodedUrlInfo(String inDataUrl) {
        for (String field : inDataUrl.split("\\$")) {
            int split = field.indexOf('=');
            if (split > 0) {
                mValues.put(field.substring(0, split), field.substring(split + 1));
            }
        }
    }

    void putValue(String inKey, String inValue) {
        mValues.put(inKey, inValue);
    }

    /**
     * The value of the key, or null when the data_url has none.
     */
    public String getValue(String inKey) {
        return mValues.get(inKey);
    }

    /**
     * The request headers, in a new map at each call.
     */
    public HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (entry.getKey().startsWith("header-")) {
                headers.put(entry.getKey().substring("header-".length()), entry.getValue());
            }
        }
        return headers;
    }

    public Bundle getPlayerHeader() {
        Bundle headers = new Bundle();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (entry.getKey().startsWith("playerheader-")) {
                headers.putString(entry.getKey().substring("playerheader-".length()), entry.getValue());
            }
        }
        return headers;
    }

    public int getAdmobAdType() {
        return PlayerLinkUtility.getNoOfTimesInteger(getValue("admobadtype"), 0);
    }

    public int getAdmobAdPosition() {
        return PlayerLinkUtility.getNoOfTimesInteger(getValue("admobadposition"), 0);
    }

    public int getAdmobRewaredAdDelay() {
        return PlayerLinkUtility.getNoOfTimesInteger(getValue("admobrewardeddelay"), 0);
    }

    public int getAdmobBannerAdDelay() {
        return PlayerLinkUtility.getNoOfTimesInteger(getValue("admobbannerdelay"), 0);
    }
}
