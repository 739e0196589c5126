package com.calvolix.videodownloader.entity;

import com.calvolix.videodownloader.media.Util;
import com.calvolix.videodownloader.volley.IParsable;

/**
 * The pk string is the value after keyToSearch in the page, without the characters that remove
 * lists, given out behind pkKey. The load-balancer URL is the first URL in the page that holds
 * ipUrlKey1, else ipUrlKey2.
 */
public class PKLinkFromWebPage implements IParsable {

    public boolean mIsGovBlocked;
    private final String mRemove;
    private final String mPkKey;
    private final String mKeyToSearch;
    private final String mIpUrlKey1;
    private final String mIpUrlKey2;
    private String mPkString;
    private String mIpUrl;

    public PKLinkFromWebPage(String inRemove, String inPkKey, String inKeyToSearch,
                             String inIpUrlKey1, String inIpUrlKey2) {
        mRemove = inRemove;
        mPkKey = inPkKey;
        mKeyToSearch = inKeyToSearch;
        mIpUrlKey1 = inIpUrlKey1;
        mIpUrlKey2 = inIpUrlKey2;
    }

    @Override
    public void parse(String inResponse) {
        mIsGovBlocked = Util.isGovBloackedUrl(inResponse);
        String pk = Util.getValueAfter(inResponse, mKeyToSearch);
        if (pk != null) {
            if (mRemove != null) {
                for (char c : mRemove.toCharArray()) {
                    pk = pk.replace(String.valueOf(c), "");
                }
            }
            mPkString = mPkKey + pk;
        }
        mIpUrl = Util.getFirstUrlContaining(inResponse, mIpUrlKey1);
        if (mIpUrl == null) {
            mIpUrl = Util.getFirstUrlContaining(inResponse, mIpUrlKey2);
        }
    }

    public String getPkString() {
        return mPkString;
    }

    public String getmIpUrl() {
        return mIpUrl;
    }
}
