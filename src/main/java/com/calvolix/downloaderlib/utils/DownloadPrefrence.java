/*
 * Reads and writes download and browser settings in the app's default SharedPreferences. Each
 * getter supplies a built-in default when its key has never been set. List preferences are stored
 * as strings, so the numeric ones are parsed with Utility.getInt.
 */
package com.calvolix.downloaderlib.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calvolix.downloaderlib.DownloadApplication;

public class DownloadPrefrence {

	private static final String DOWNLOAD_LOCATION = "download_location";
	private static final String VIDEO_DOWNLOADER = "/Download/VideoDownloader";

	/**
	 * Until setDownloadLocation stores a path, this returns Download/VideoDownloader under the
	 * primary external storage directory.
	 */
	public static String getDownloadLocation() {
		return getDefaultPref().getString(
				DOWNLOAD_LOCATION,
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ VIDEO_DOWNLOADER);
	}

	/**
	 * A null location is ignored, which keeps the previous or default value. apply() writes to
	 * disk asynchronously.
	 */
	public static void setDownloadLocation(String inLocation) {
		if (inLocation != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(DownloadApplication
							.getContext());
			pref.edit().putString(DOWNLOAD_LOCATION, inLocation).apply();
		}
	}

	/**
	 * The list preference holds a string such as "4". It is parsed by Utility.getInt, with 4
	 * passed as the fallback value.
	 */
	public static int getMaxSimultaneousDownloads() {
		return Utility.getInt(
				getDefaultPref().getString("list_pref_max_simultaneous_downloads", "4")
				, 4);
	}

	public static boolean isAutoResumeDownload() {
		return getDefaultPref().getBoolean("switch_pref_auto_resume", true);
	}

	public static boolean isNotificationEnabled() {
		return getDefaultPref().getBoolean("switch_pref_show_notification", true);
	}

	public static boolean isJavascriptEnabled() {
		return getDefaultPref().getBoolean("switch_pref_javascript_enabled", true);
	}


	/**
	 * Returns the stored option string, or "Default" when unset. Callers decide how to interpret
	 * it.
	 */
	public static String getBrowserUserAgent() {
		return getDefaultPref().getString("list_pref_browser_useragent", "Default");
	}


	private static SharedPreferences getDefaultPref() {
		return PreferenceManager.getDefaultSharedPreferences(DownloadApplication
				.getContext());
	}

	/**
	 * Uses the same string-then-parse pattern as the simultaneous-download limit, with 4 as both
	 * the stored default and the fallback.
	 */
	public static int getThreadCount() {
		return Utility.getInt(
				getDefaultPref().getString("list_downloading_thread_count", "4")
				, 4);
	}
}
