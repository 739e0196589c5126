/*
 * Fetches the page named by the decoded link and plays one of the stream URLs that
 * LinkfromPagehandler finds in it. An optional "stretching=" suffix on the incoming URL is cut off
 * before decoding and replaces the default search text. An empty result is retried after a delay
 * while attempts remain, and the "playingindex" value picks which of several found URLs plays.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.LinkfromPagehandler;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class LinkFromWebPage extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    private DecodedUrlInfo mUrlInfo;
    private int mNoOfRetries;
    /**
     * Search text given to LinkfromPagehandler; trimStreaching replaces it when the link carries a
     * non-empty value.
     */
    String searchValue = "m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (mStartedVideoPlayback == false) {
            String url = getIntent().getStringExtra("data_url");
            // The suffix is cut off first so it never reaches getUrlInfoForMMSCA.
            mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(trimStreaching(url));
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("time"), 1);
            playUrl();
        }
    }

    /**
     * Example: "x/stretching=mp4/" sets searchValue to "mp4" and returns "x/"; with an empty value
     * after the marker, searchValue stays as it was but the suffix is still cut.
     */
    private String trimStreaching(String inUrl){
        int streachingIndex = inUrl.indexOf("stretching=");
        if(streachingIndex > -1){
            String strechingValue = inUrl.substring(streachingIndex, inUrl.length()).replaceAll("stretching=", "").replaceAll("/", "");
            if(strechingValue != null && !TextUtils.isEmpty(strechingValue)){
                searchValue = strechingValue;
            }
            inUrl = inUrl.substring(0, streachingIndex);
        }
        return inUrl;
    }

    private void playUrl() {
        String url = mUrlInfo.getValue("raw");
        VollyUtility.sendGetRequest(url, new LinkfromPagehandler(searchValue), this, this, mUrlInfo.getHeader());
    }

    @Override
    public void onResponse(IParsable response) {
        LinkfromPagehandler pageLink = (LinkfromPagehandler) response;
        ArrayList<String> urlsInPage = pageLink.getUrlsInPage();
        if (urlsInPage != null && urlsInPage.size() > 0) {
            // With three URLs: a single result or a negative index plays the first, index 1 plays
            // the second, and index 5 is past the end, so the last one plays.
            int userplayerIndex = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("playingindex"), 0);
            if ((urlsInPage.size() == 1) || (userplayerIndex < 0)) {
                playVideo(urlsInPage.get(0));
            } else if(userplayerIndex < urlsInPage.size()){
                playVideo(urlsInPage.get(userplayerIndex));
            } else{
                playVideo(urlsInPage.get(urlsInPage.size() - 1));
            }
        } else if (mNoOfRetries > 1) {
            mNoOfRetries--;
            retry();
        } else {
            handleError(pageLink.mIsGovBlocked);
        }
    }

    /**
     * Reruns playUrl after the "delay" value in milliseconds (3000L passed as the second
     * argument), unless the activity was destroyed while it waited.
     */
    private void retry() {
        long retryInfo = PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue("delay"), 3000L);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsDestroyed) {
                    playUrl();
                }
            }
        }, retryInfo);
    }

    /**
     * Network errors are never retried; only an empty page result is.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }

    protected void playVideo(String url) {
        if(!mIsDestroyed){
            playInAppPlayer(this, url, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(), mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
        }
    }

}
