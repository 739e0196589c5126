/*
 * Follows a chain of pages before running script in the WebView. The "searchtermforurl" value is
 * split on '&' into one term per hop. Each page is fetched with a parser for the current term, and
 * the first URL it finds becomes the next page, sent with the stored headers plus a Referer taken
 * from the parser. After the last term, the found URL is fetched with the web-page parser and its
 * result is loaded into the WebView, whose script reports back through processHTML. A page where
 * the term is not found is fetched again after a delay, up to "time" attempts.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.LinkfromPagehandler;
import com.calvolix.videodownloader.netlinkentity.LinkfromWebPagehandler;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkFromMMSCA extends JSRunnableActivity
		implements Response.Listener<IParsable>,
		           Response.ErrorListener
{

	/**
	 * One entry per hop. A value with no '&' gives a single hop.
	 */
	private String[] mSearchTermArray;
	private int      mCurIndex;
	/**
	 * These three fields hold the request in progress, so a delayed retry repeats exactly the same
	 * hop.
	 */
	private String   mCurVideoPlayUrl;
	private HashMap<String, String> mCurHeaders;
	private String   mCurUrlSearchTerm;
	private Handler  mHandler;
	private int      mNoOfRetries;
	private DecodedUrlInfo  mUrlInfo;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(!mStartedVideoPlayback)
		{
			View hider = findViewById(R.id.rl_webview_hider);
			if(hider != null)
			{
				hider.setVisibility(View.VISIBLE);
			}

			String  url = getIntent().getStringExtra("data_url");
			mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(
					url);
			setAdmobAdsData(mUrlInfo);
			// A default of 1 means a single attempt with no retry.
			mNoOfRetries  = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("time"), 1);
			mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
			String videoPlayUrl = mUrlInfo.getValue("raw");
			mSearchTermArray = mUrlInfo.getValue("searchtermforurl").split("&");
			// Index of the hop whose response is awaited. It also picks which term the parser
			// searches for.
			mCurIndex = 0;

			playUrl(videoPlayUrl, mUrlInfo.getHeader(), mSearchTermArray[mCurIndex]);
		}
	}

	private void playUrl(String videoPlayUrl,
	                     HashMap<String, String> header,
	                     String searchTerm)
	{
		mCurVideoPlayUrl = videoPlayUrl;
		mCurHeaders = header;
		mCurUrlSearchTerm = searchTerm;
		LinkfromPagehandler linkPageHandler
				= new LinkfromPagehandler(searchTerm);
		linkPageHandler.setNextReferer(videoPlayUrl);
		VollyUtility.sendGetRequest(videoPlayUrl, linkPageHandler, this, this, header);
	}

	@Override
	public void onResponse(IParsable response)
	{
		if(!mIsDestroyed)
		{
			if(response instanceof LinkfromPagehandler)
			{
				LinkfromPagehandler linkfromPagehandler
						= (LinkfromPagehandler) response;
				// A missing term retries the same hop, not the chain from its start. The attempt
				// count is never reset, so all hops share it.
				if(linkfromPagehandler.mIsNotPresentAtStart)
				{
					long   retryInfo = PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue("delay"), 3000L);

					if(mNoOfRetries > 1)
					{
						-- mNoOfRetries;
						retry(retryInfo);
					}
					else
					{
						handleError(linkfromPagehandler.mIsGovBlocked);
					}
				}
				else
				{
					// Example with the terms "a&b": the first response moves mCurIndex to 1 and
					// fetches the found URL, searching it for "b". The second response moves
					// mCurIndex to 2, which equals the array length, so the found URL goes to the
					// web-page parser instead.
					if(++ mCurIndex < mSearchTermArray.length)
					{
						playUrl(linkfromPagehandler
								        .getUrlsInPage()
								        .get(0),
						        getNewHeader(linkfromPagehandler.getNextRefererUrl()),
						        mSearchTermArray[mCurIndex]);
					}
					else
					{
                        ArrayList<String> urlList = linkfromPagehandler.getUrlsInPage();
						String url = urlList.get(0);
						HashMap<String, String> header = getNewHeader(linkfromPagehandler.getNextRefererUrl());

						String   inReplaceKey = mUrlInfo.getValue("jsrlwebkey");
						int inIndex = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("playingindex"), 0);
						// null is passed as the script text because this path downloads no script.
						VollyUtility.sendGetRequest(url,
						                            new LinkfromWebPagehandler(mUrlInfo.getValue("jsfuctionstart"),
						                                                       mUrlInfo.getValue("jsfuctionend"),
						                                                       inReplaceKey, null, inIndex), this,
						                            this, header);
					}
				}
			}
			else
			{
				// The web-page parse is the only other request this class sends. Unlike
				// LinkFromJSWeb, its result is loaded without checking for function names.
				LinkfromWebPagehandler webData = (LinkfromWebPagehandler) response;
				webView.loadData(webData.getmWebData(), "text/html", "UTF-8");
			}
		}

	}

	private void retry(long retryInfo)
	{
		if(!mIsDestroyed)
		{
			if(mHandler == null)
			{
				mHandler = new Handler();
			}
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if(!mIsDestroyed)
					{
						playUrl(mCurVideoPlayUrl, mCurHeaders, mCurUrlSearchTerm);
					}
				}
			}, retryInfo);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		handleError(false);
	}

	/**
	 * Builds a new map each time and copies the decoded headers into it, so the Referer set for
	 * one hop is never put into the map that mUrlInfo returns.
	 */
	public HashMap<String, String> getNewHeader(String inRefererUrl)
	{
		HashMap<String, String> header = new HashMap<>();
		header.putAll(mUrlInfo.getHeader());
		header.put("Referer", inRefererUrl);
		return header;
	}
}
