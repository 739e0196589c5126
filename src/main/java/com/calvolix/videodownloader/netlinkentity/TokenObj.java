package com.calvolix.videodownloader.netlinkentity;

import com.calvolix.videodownloader.media.Util;
import com.calvolix.videodownloader.volley.IParsable;

/**
 * The token reply: the value after "tokenvaluekey" in it when that is given, else the whole reply
 * trimmed.
 */
public class TokenObj implements IParsable {

    public String mToken;
    private final DecodedUrlInfo mUrlInfo;

    public TokenObj(DecodedUrlInfo inUrlInfo) {
        mUrlInfo = inUrlInfo;
    }

    @Override
    public void parse(String inResponse) {
        String key = mUrlInfo.getValue("tokenvaluekey");
        mToken = key == null ? inResponse.trim() : Util.getValueAfter(inResponse, key);
    }
}
