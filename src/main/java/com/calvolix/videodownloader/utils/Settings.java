/*
 * Reads and writes one string preference, the login password, in the default shared preferences of
 * the application context. A write through apply() is seen at once by later reads in the same
 * process, and the disk write happens in the background.
 */
package com.calvolix.videodownloader.utils;

import android.preference.PreferenceManager;

import com.calvolix.downloaderlib.DownloadApplication;

/**
 * The app password, kept in the app's preferences.
 */
public class Settings {

    private static final String LOGIN_PASSWORD = "login_password";

    /**
     * Null until a password has been set.
     */
    public static String getLoginPassword() {
        return PreferenceManager.getDefaultSharedPreferences(DownloadApplication.getContext())
                .getString(LOGIN_PASSWORD, null);
    }

    /**
     * Passing null removes the key, so getLoginPassword returns null again.
     */
    public static void setLoginPassword(String inPassword) {
        PreferenceManager.getDefaultSharedPreferences(DownloadApplication.getContext())
                .edit().putString(LOGIN_PASSWORD, inPassword).apply();
    }
}
