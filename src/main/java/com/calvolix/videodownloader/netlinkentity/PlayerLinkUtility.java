package com.calvolix.videodownloader.netlinkentity;

import com.calvolix.downloaderlib.utils.Utility;

/**
 * Reads the data_url that starts a link activity, and the numbers and texts in it.
 */
public class PlayerLinkUtility {

    private static final String RTMP_RAW = "$rtmp-raw=";

    public static DecodedUrlInfo getUrlInfoForMMSCA(String inDataUrl) {
        return new DecodedUrlInfo(inDataUrl);
    }

    /**
     * As getUrlInfoForMMSCA, but all after the first "$rtmp-raw=" is kept whole under the key
     * "$rtmp-raw=".
     */
    public static DecodedUrlInfo getUrlMMSHE(String inDataUrl) {
        int rtmpRaw = inDataUrl.indexOf(RTMP_RAW);
        if (rtmpRaw < 0) {
            return new DecodedUrlInfo(inDataUrl);
        }
        DecodedUrlInfo info = new DecodedUrlInfo(inDataUrl.substring(0, rtmpRaw));
        info.putValue(RTMP_RAW, inDataUrl.substring(rtmpRaw + RTMP_RAW.length()));
        return info;
    }

    public static int getNoOfTimesInteger(String inValue, int inDefault) {
        return Utility.getInt(inValue, inDefault);
    }

    public static long getNoOfTimesLong(String inValue, long inDefault) {
        try {
            return Long.parseLong(inValue.trim());
        } catch (Exception e) {
            return inDefault;
        }
    }

    /**
     * The value, or inDefault when it is null or empty.
     */
    public static String parseString(String inValue, String inDefault) {
        return inValue == null || inValue.isEmpty() ? inDefault : inValue;
    }
}
