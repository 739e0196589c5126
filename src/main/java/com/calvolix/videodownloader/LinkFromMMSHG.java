/*
 * Single-request variant: decodes "data_url", asks the "loadbl" address for an IP through
 * SCIpInfoparser, and plays prefix + IP + optional "appstr" + the "$rtmp-raw=" value. No key
 * string is fetched, and there is no retry: a missing or non-http balancer, a network error, or a
 * reply without an IP each go straight to handleError.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;

import com.calvolix.videodownloader.entity.SCIpInfoparser;
import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LinkFromMMSHG extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    private DecodedUrlInfo mUrlInfo;
    private int mNoOfRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (mStartedVideoPlayback == false) {
            String url = getIntent().getStringExtra("data_url");
            mUrlInfo = PlayerLinkUtility.getUrlMMSHE(url);
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("time"), 1);
            // Runs only while mStartedVideoPlayback is false.
            handlePkString();
        }
    }

    protected void handlePkString() {
        String inLoadBalancer = mUrlInfo.getValue("loadbl");
        // Only values beginning with "http" are requested; a missing value or any other text
        // counts as an error.
        if (inLoadBalancer != null && inLoadBalancer.startsWith("http")) {
            VollyUtility.sendGetRequest(inLoadBalancer, new SCIpInfoparser(), this, this, mUrlInfo.getHeader());
        } else {
            handleError(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }

    @Override
    public void onResponse(IParsable response) {
        // The cast relies on the SCIpInfoparser request in handlePkString being the only one this
        // activity sends.
        SCIpInfoparser result = (SCIpInfoparser) response;
        String inRtmpRaw = mUrlInfo.getValue("$rtmp-raw=");
        if (result.mIpAddress != null) {
            String ipPrefix = PlayerLinkUtility.parseString(mUrlInfo.getValue("prefixip"), "rtmp://");
            String appStringfinal = mUrlInfo.getValue("appstr");
            String ipAddres = ipPrefix + result.mIpAddress;
            if (appStringfinal != null) {
                ipAddres += appStringfinal;
            }
            String mediaUrl = ipAddres + inRtmpRaw;
            playVideo(mediaUrl);
        } else {
            handleError(false);
        }
    }


    /**
     * Skipped once destroyed, so a late reply can't open the player.
     */
    protected void playVideo(String mediaUrl) {
        if(!mIsDestroyed){
            playInAppPlayer(this, mediaUrl, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(), mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
        }
    }

}
