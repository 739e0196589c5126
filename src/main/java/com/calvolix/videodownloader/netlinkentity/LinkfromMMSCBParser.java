package com.calvolix.videodownloader.netlinkentity;

import com.calvolix.videodownloader.media.Util;
import com.calvolix.videodownloader.volley.IParsable;

/**
 * The stream URL's first part is the first URL in the page that holds "urlkey" (default "m3u8");
 * the token URL is the first one that holds "tokenkey", when given; the token request's Referer
 * is the page's own URL ("raw").
 */
public class LinkfromMMSCBParser implements IParsable {

    public String mUrlPart1;
    public String mTokenUrlpart;
    public String mRefrerUrl;
    private final DecodedUrlInfo mUrlInfo;

    public LinkfromMMSCBParser(DecodedUrlInfo inUrlInfo) {
        mUrlInfo = inUrlInfo;
    }

    @Override
    public void parse(String inResponse) {
        mUrlPart1 = Util.getFirstUrlContaining(inResponse,
                PlayerLinkUtility.parseString(mUrlInfo.getValue("urlkey"), "m3u8"));
        mTokenUrlpart = Util.getFirstUrlContaining(inResponse, mUrlInfo.getValue("tokenkey"));
        mRefrerUrl = mUrlInfo.getValue("raw");
    }
}
