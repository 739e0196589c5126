package com.calvolix.downloaderlib;

import android.app.Application;
import android.content.Context;

import com.calvolix.downloaderlib.utils.PlayerConfig;

/**
 * The application: keeps its context for the library code and fetches the player config at start.
 */
public class DownloadApplication extends Application {

    private static Context smContext;

    public static Context getContext() {
        return smContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        smContext = getApplicationContext();
        PlayerConfig.fetch();
    }
}
