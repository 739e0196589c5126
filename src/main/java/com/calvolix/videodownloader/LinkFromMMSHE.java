/*
 * Resolves the encoded link in the "data_url" intent extra into a stream address and hands it to
 * the in-app player. It first fetches a page through PKLinkFromWebPage to pull out a key string,
 * retrying after a delay while that key comes back empty. With a key, it either asks a
 * load-balancer address for an IP through SCIpInfoparser or picks a random host from an
 * "&"-separated list. The key is kept in mPKString between the two requests because the second
 * reply needs it to build the final URL, and every failure path ends in handleError.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calvolix.videodownloader.entity.PKLinkFromWebPage;
import com.calvolix.videodownloader.entity.SCIpInfoparser;
import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Random;

public class LinkFromMMSHE extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    /**
     * Decoded settings looked up by key everywhere; set once in onCreate and read by every later
     * callback.
     */
    private DecodedUrlInfo mUrlInfo;
    /**
     * Key string from the page reply, appended to the media URL when the load-balancer reply
     * arrives later.
     */
    private String mPKString;
    /**
     * Remaining attempts, taken from the "time" value with 1 as the second argument; at 1 an empty
     * key reports the error at once.
     */
    private int mNoOfRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        // The lookup runs only while mStartedVideoPlayback is false.
        if (mStartedVideoPlayback == false){
            String url = getIntent().getStringExtra("data_url");
            mUrlInfo = PlayerLinkUtility.getUrlMMSHE(url);
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("time"), 1);
            playUrl();
        }

    }

    /**
     * Sends the page request with the strip, pk and search keys plus the two IP-URL keys; the
     * parsed reply returns to onResponse, or a failure to onErrorResponse. retry calls this again.
     */
    private void playUrl() {
        String url = mUrlInfo.getValue("raw");
        String removeDigitsFromPkFinal = mUrlInfo.getValue("remove");
        String pkKey = PlayerLinkUtility.parseString(mUrlInfo.getValue("pkkey"), "pk=");
        String keyToSearch = PlayerLinkUtility.parseString(mUrlInfo.getValue("key"), "pk=");
        String inIpUrlKey1 = mUrlInfo.getValue("jkip");
        String inIpUrlKey2 = mUrlInfo.getValue("snip");
        VollyUtility.sendGetRequest(url, new PKLinkFromWebPage(removeDigitsFromPkFinal, pkKey, keyToSearch, inIpUrlKey1, inIpUrlKey2), this, this, mUrlInfo.getHeader());

    }

    @Override
    public void onResponse(IParsable response) {
        // Replies that arrive after the activity is destroyed are dropped.
        if(mIsDestroyed == false){
            // One listener serves both requests: a PKLinkFromWebPage reply comes from playUrl, and
            // anything else is cast as the SCIpInfoparser reply to the request in handlePkString.
            if (response instanceof  PKLinkFromWebPage){
                PKLinkFromWebPage pageLink = (PKLinkFromWebPage) response;
                String pkString = pageLink.getPkString();
                if (pkString == null || pkString.isEmpty()) {
                    // Example: with "time" giving 3, the first two empty replies each trigger a
                    // retry and the third reports the error.
                    if(mNoOfRetries > 1){
                        mNoOfRetries--;
                        retry();
                    }else{
                        handleError(pageLink.mIsGovBlocked);
                    }
                } else {
                    // An IP URL found in the page takes priority and only it gets the "id" value
                    // appended; the "loadbl" fallback is used unchanged.
                    String loadBalancer = pageLink.getmIpUrl();
                    String ipIdAppendFinal = mUrlInfo.getValue("id");
                    if (loadBalancer == null) {
                        loadBalancer = mUrlInfo.getValue("loadbl");
                    } else if(ipIdAppendFinal != null){
                        loadBalancer += ipIdAppendFinal;
                    }
                    // Stored before the load-balancer request because its reply arrives in a
                    // separate callback.
                    mPKString = pkString;
                    handlePkString(pkString, loadBalancer);
                }
            }  else {
                SCIpInfoparser result = (SCIpInfoparser) response;
                String inRtmpRaw = mUrlInfo.getValue("$rtmp-raw=");
                if (result.mIpAddress != null) {
                    String ipPrefix = PlayerLinkUtility.parseString(mUrlInfo.getValue("prefixip"), "rtmp://");
                    String appStringfinal = mUrlInfo.getValue("appstr");
                    String ipAddres = ipPrefix + result.mIpAddress;
                    if(appStringfinal != null){
                        ipAddres += appStringfinal;
                    }
                    String mediaUrl = ipAddres + inRtmpRaw + mPKString;
                    playVideo(mediaUrl);
                } else {
                    // With no IP from the balancer, it falls back to the static "ip" list, the
                    // same way handlePkString does.
                    String ipList = mUrlInfo.getValue("ip");
                    if (ipList == null || TextUtils.isEmpty(ipList)) {
                        handleError(false);
                    } else {
                        showVideoList(inRtmpRaw, mPKString, ipList);
                    }
                }
            }
        }
    }

    /**
     * Reruns playUrl after the "delay" value in milliseconds (3000L passed as the second
     * argument), posted on the calling thread, unless the activity was destroyed in the meantime.
     */
    private void retry() {
        long retryInfo =  PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue("delay"), 3000L);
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
     * The mIsDestroyed check stops late callbacks from opening the player; player headers and ad
     * settings come from the decoded link.
     */
    protected void playVideo(String mediaUrl) {
        if(!mIsDestroyed){
            playInAppPlayer(this, mediaUrl, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(), mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
        }
    }

    /**
     * Only an address beginning with "http" is requested; otherwise the "ip" list is tried, and
     * with neither an error is shown.
     */
    protected void handlePkString(String inPKString, String inLoadBalancer) {
        String ipList = mUrlInfo.getValue("ip");
        if (inLoadBalancer != null && inLoadBalancer.startsWith("http")) {
            VollyUtility.sendGetRequest(inLoadBalancer, new SCIpInfoparser(), this, this, mUrlInfo.getHeader());
        } else if (ipList != null) {
            String inRtmpRaw = mUrlInfo.getValue("$rtmp-raw=");
            showVideoList(inRtmpRaw, inPKString, ipList);
        } else {
            handleError(false);
        }
    }

    /**
     * An empty key is an error. With hosts "a&b&c", one is chosen at random, e.g. b gives b + raw
     * + key; with a null or empty list the URL is raw + key alone.
     */
    private void showVideoList(String inRtmpRaw, String inPKString, String ipList) {
        if (inPKString == null || inPKString.isEmpty()) {
            handleError(false);
        } else if (ipList != null && !ipList.isEmpty()) {
            String[] ipListArray = ipList.split("&");
            int index = getIndex(ipListArray.length);
            String mediaUrl = ipListArray[index] + inRtmpRaw + inPKString;
            playVideo(mediaUrl);
        } else {
            playVideo(inRtmpRaw + inPKString);
        }
    }


    /**
     * Returns a random index from 0 up to ipCount minus one; nextInt throws for a count of zero or
     * less, and the fallback then gives ipCount minus two, never below 0.
     */
    public int getIndex(int ipCount) {
        int nextInt = 0;
        try{
            Random r = new Random();
            nextInt = r.nextInt(ipCount);
        }catch (Exception e){
            int returnValue = ipCount - 2;
            nextInt = returnValue >= 0 ? returnValue : 0;
        }
        return nextInt;
    }

    /**
     * Network errors go straight to handleError with no retry.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }

}
