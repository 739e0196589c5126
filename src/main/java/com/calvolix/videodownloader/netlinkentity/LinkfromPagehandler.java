package com.calvolix.videodownloader.netlinkentity;

import com.calvolix.videodownloader.media.Util;
import com.calvolix.videodownloader.volley.IParsable;

import java.util.ArrayList;

/**
 * Finds the http(s) URLs in a page that contain the search value, in page order.
 */
public class LinkfromPagehandler implements IParsable {

    public boolean mIsNotPresentAtStart;
    public boolean mIsGovBlocked;
    private final String mSearchValue;
    private ArrayList<String> mUrlsInPage = new ArrayList<String>();
    private String mNextRefererUrl;

    public LinkfromPagehandler(String inSearchValue) {
        mSearchValue = inSearchValue;
    }

    @Override
    public void parse(String inResponse) {
        mUrlsInPage = Util.getUrlsContaining(inResponse, mSearchValue);
        mIsNotPresentAtStart = mUrlsInPage.isEmpty();
        mIsGovBlocked = Util.isGovBloackedUrl(inResponse);
    }

    public ArrayList<String> getUrlsInPage() {
        return mUrlsInPage;
    }

    /**
     * The URL of the page fetched, the Referer of the next request.
     */
    public void setNextReferer(String inUrl) {
        mNextRefererUrl = inUrl;
    }

    public String getNextRefererUrl() {
        return mNextRefererUrl;
    }
}
