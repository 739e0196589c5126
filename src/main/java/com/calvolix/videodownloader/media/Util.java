package com.calvolix.videodownloader.media;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text rules the link parsers share.
 */
public class Util {

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>\\\\]+");
    private static final Pattern VALUE = Pattern.compile("[^\\s\"'&<,;]+");

    /**
     * True when the page is a government block notice: it speaks of "government" and "blocked".
     */
    public static boolean isGovBloackedUrl(String inPage) {
        if (inPage == null) {
            return false;
        }
        String page = inPage.toLowerCase();
        return page.contains("government") && page.contains("blocked");
    }

    /**
     * The http(s) URLs in the text that contain the search value, in the text's order.
     */
    public static ArrayList<String> getUrlsContaining(String inText, String inSearchValue) {
        ArrayList<String> urls = new ArrayList<String>();
        Matcher matcher = URL.matcher(inText);
        while (matcher.find()) {
            if (matcher.group().contains(inSearchValue)) {
                urls.add(matcher.group());
            }
        }
        return urls;
    }

    /**
     * The first of them; null when there is none or no search value.
     */
    public static String getFirstUrlContaining(String inText, String inSearchValue) {
        ArrayList<String> urls = inSearchValue == null ? null : getUrlsContaining(inText, inSearchValue);
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * The text that follows the first inKey, up to a quote, "&", "<", a comma, a semicolon or a
     * white space; null when inKey is absent or nothing follows it.
     */
    public static String getValueAfter(String inText, String inKey) {
        int start = inText.indexOf(inKey);
        if (start < 0) {
            return null;
        }
        Matcher matcher = VALUE.matcher(inText);
        start += inKey.length();
        return matcher.find(start) && matcher.start() == start ? matcher.group() : null;
    }
}
