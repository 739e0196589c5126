package com.calvolix.videodownloader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvolix.videodownloader.VideoPlayerActivity;

public class Activitylauncher {

    /**
     * Starts the in-app player on the URL with the player headers; the ad values are only passed
     * along.
     */
    public static void launchPlayer(Context inContext, String inUrl, Bundle inPlayerHeaders,
                                    int inAdmobAdType, int inAdmobAdPosition,
                                    int inAdmobRewaredAdDelay, int inAdmobBannerAdDelay) {
        Intent intent = new Intent(inContext, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_URL, inUrl);
        intent.putExtra(VideoPlayerActivity.EXTRA_HEADERS, inPlayerHeaders);
        intent.putExtra("admobadtype", inAdmobAdType);
        intent.putExtra("admobadposition", inAdmobAdPosition);
        intent.putExtra("admobrewardeddelay", inAdmobRewaredAdDelay);
        intent.putExtra("admobbannerdelay", inAdmobBannerAdDelay);
        inContext.startActivity(intent);
    }
}
