package com.calvolix.downloaderlib.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The player config at Constants.PLAYER_CONFIG_URL: plain "name=value" lines. "search_engine" is
 * the search URL and "attach_keywords" a comma-separated keyword list. Until it has been fetched,
 * or when it can't be had, both are null.
 */
public class PlayerConfig {

    private static volatile HashMap<String, String> smValues = new HashMap<String, String>();

    /**
     * Fetches the config on a background thread.
     */
    public static void fetch() {
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] data = VolleyUtils.getByteDataFromServer(Constants.PLAYER_CONFIG_URL);
                    HashMap<String, String> values = new HashMap<String, String>();
                    for (String line : new String(data, "UTF-8").split("\n")) {
                        int split = line.indexOf('=');
                        if (split > 0) {
                            values.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                        }
                    }
                    smValues = values;
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public static String getDefaultSearchEngine() {
        return smValues.get("search_engine");
    }

    public static ArrayList<String> getAttachPornKeyword() {
        String keywords = smValues.get("attach_keywords");
        return keywords == null ? null : new ArrayList<String>(Arrays.asList(keywords.split(",")));
    }
}
