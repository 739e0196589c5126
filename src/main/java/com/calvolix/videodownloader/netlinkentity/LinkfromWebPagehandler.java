package com.calvolix.videodownloader.netlinkentity;

import com.calvolix.videodownloader.volley.IParsable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds each piece of a page from functionStart to functionEnd: the JavaScript functions that
 * compute the link. The web data is then an HTML page whose script holds them and hands the
 * result of the function at the index (the last one past the end) to HTMLOUT.processHTML; a
 * downloaded script, when given, does that call, with replaceKey in it replaced by the function's
 * name. When no function is found, the web data is the page itself.
 */
public class LinkfromWebPagehandler implements IParsable {

    private static final Pattern FUNCTION_NAME = Pattern.compile("function\\s+([\\w$]+)\\s*\\(");

    private final String mFunctionStart;
    private final String mFunctionEnd;
    private final String mReplaceKey;
    private final String mScriptText;
    private final int mIndex;
    private final ArrayList<String> mFunctionNameList = new ArrayList<String>();
    private String mWebData;

    public LinkfromWebPagehandler(String inFunctionStart, String inFunctionEnd, String inReplaceKey,
                                  String inScriptText, int inIndex) {
        mFunctionStart = inFunctionStart;
        mFunctionEnd = inFunctionEnd;
        mReplaceKey = inReplaceKey;
        mScriptText = inScriptText;
        mIndex = inIndex;
    }

    @Override
    public void parse(String inResponse) {
        StringBuilder script = new StringBuilder();
        int start = inResponse.indexOf(mFunctionStart);
        while (start > -1) {
            int end = inResponse.indexOf(mFunctionEnd, start + mFunctionStart.length());
            if (end < 0) {
                break;
            }
            end += mFunctionEnd.length();
            String function = inResponse.substring(start, end);
            Matcher name = FUNCTION_NAME.matcher(function);
            if (name.find()) {
                mFunctionNameList.add(name.group(1));
                script.append(function).append('\n');
            }
            start = inResponse.indexOf(mFunctionStart, end);
        }
        if (mFunctionNameList.isEmpty()) {
            mWebData = inResponse;
        } else {
            String name = mFunctionNameList.get(Math.max(0, Math.min(mIndex, mFunctionNameList.size() - 1)));
            script.append(mScriptText == null ? "HTMLOUT.processHTML(" + name + "());"
                    : mScriptText.replace(mReplaceKey, name));
            mWebData = "<html><body><script>\n" + script + "\n</script></body></html>";
        }
    }

    public ArrayList<String> getFunctionNameList() {
        return mFunctionNameList;
    }

    public String getmWebData() {
        return mWebData;
    }
}
