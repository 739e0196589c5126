/*
 * Holds fixed config and search URLs, plus two helpers that read values from PlayerConfig and fall
 * back to built-in behaviour: choosing the search engine base URL and testing a search query
 * against keywords.
 */
package com.calvolix.downloaderlib.utils;

import java.util.ArrayList;

public class Constants {


	public static final String EMAIL = "";

	public static final String DEFAULT_SEARCH_ENGINE_URL = "https://www.google.com/search?tbm=vid&q=";

	public static final String PLAYER_CONFIG_URL = "http://appconfig.example/videodownloader/config.txt";
	public static final String WEB_VIDEO_DATA = "http://appconfig.example/videodownloader/plugin.txt";
	public static final String WEB_VIDEO_META = "http://appconfig.example/videodownloader/plugin.meta.txt";

	public static String getDefaultSearchEngine() {
		String searchEngine = PlayerConfig.getDefaultSearchEngine();
		if (searchEngine == null || !searchEngine.startsWith("http"))
			searchEngine = DEFAULT_SEARCH_ENGINE_URL;
		return searchEngine;
	}

	/**
	 * Returns true when any configured keyword is a substring of the query. Matching is
	 * case-sensitive, and a null keyword list gives false.
	 */
	public static boolean shouldAttachPorn(String query) {

		boolean attachPorn = false;

		ArrayList<String> specialKeys = PlayerConfig.getAttachPornKeyword();
		if (specialKeys != null) {
			for (int i = 0; i < specialKeys.size(); i++) {
				String specialKey = specialKeys.get(i);
				// The "default" key stands for the built-in keyword set
				if (specialKey.equalsIgnoreCase("default")) {
					if (query.contains("hot") || query.contains("sex")
							|| query.contains("girl") || query.contains("wife")
							|| query.contains("naked") || query.contains("kiss")
							|| query.contains("aunty"))
						attachPorn = true;
				} else {
					if (query.contains(specialKey)) {
						attachPorn = true;
					}

				}
				// Stops at the first match, so later keywords are never checked.
				if (attachPorn) {
					break;
				}
			}
		}
		return attachPorn;
	}

}
