/*
 * Resolves a link in up to two network steps and then runs the result in the WebView. If the
 * decoded info names a script URL in "jsdowndurl", that script is fetched first and its text is
 * passed into the page parse; otherwise the page at "raw" is fetched at once with no script. Both
 * responses come back through onResponse and are told apart by their parser type. A parse that
 * finds function names is loaded into the WebView, whose script reports back through processHTML;
 * an empty parse is retried after a delay until the attempts run out.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calvolix.videodownloader.entity.JavaScriptData;
import com.calvolix.videodownloader.media.Util;
import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.LinkfromWebPagehandler;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class LinkFromJSWeb extends JSRunnableActivity
		implements Response.Listener<IParsable>,
		           Response.ErrorListener
{

	/**
	 * Read from "time" with a default of -1. Any value of 1 or less means no retry, so the first
	 * empty parse goes straight to the error dialog.
	 */
	private int         mNoOfRetries;
	/**
	 * Kept so that delayed retries reuse the downloaded script without fetching it again. It is
	 * null when no script URL was given.
	 */
	private String      mDownloadedJsData;
	private Handler     mHandler;
	private Runnable    mRetryRunnable;
	private DecodedUrlInfo mUrlInfo;

	@Override protected void onCreate(Bundle savedInstanceState)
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
			mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(url);
			String jsDownloadUrl = mUrlInfo.getValue("jsdowndurl");
			mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
			mNoOfRetries  = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("time"), -1);
			setAdmobAdsData(mUrlInfo);

			if(jsDownloadUrl == null)
			{
				playUrl(null);
			}
			else
			{
				downloadJs(jsDownloadUrl);
			}
		}
	}

	private void downloadJs(String inJsonDownload)
	{
		VollyUtility.sendGetRequest(inJsonDownload, new JavaScriptData(), this,
		                            this);
	}

	private void playUrl(String inScriptText)
	{
		String url = mUrlInfo.getValue("raw");
		String   inReplaceKey = mUrlInfo.getValue("jsrlwebkey");
		// 0 is the default passed in case "playingindex" gives no number.
		int inIndex = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue("playingindex"), 0);
		VollyUtility.sendGetRequest(url,
		                            new LinkfromWebPagehandler(mUrlInfo.getValue("jsfuctionstart"),
		                                                       mUrlInfo.getValue("jsfuctionend"),
		                                                       inReplaceKey, inScriptText, inIndex), this,
		                            this, mUrlInfo.getHeader());
	}

	@Override
	public void onResponse(IParsable response)
	{
		if(!mIsDestroyed)
		{
			if(response instanceof LinkfromWebPagehandler)
			{
				LinkfromWebPagehandler webData = (LinkfromWebPagehandler) response;
				ArrayList<String> functionNameList = webData
						.getFunctionNameList();
				if(functionNameList != null && !functionNameList.isEmpty())
				{
					webView.loadData(webData.getmWebData(), "text/html", "UTF-8");
				}
				else
				{
					// Example: with "time" set to 3, the first empty result lowers the count to 2
					// and the second lowers it to 1, each followed by a retry. The third empty
					// result fails the check and reaches handleError, so the page is fetched three
					// times in all.
					if(mNoOfRetries > 1)
					{
						-- mNoOfRetries;
						retry();
					}
					else
					{
						// The page body is checked so the dialog can say whether the stream is
						// blocked or simply unplayable.
						handleError(Util.isGovBloackedUrl(webData.getmWebData()));
					}


				}
			}
			else if(response instanceof JavaScriptData)
			{
				JavaScriptData jsData = (JavaScriptData) response;
				mDownloadedJsData = jsData.getmJavaScriptdata();
				playUrl(mDownloadedJsData);
			}
		}
	}

	private void retry()
	{
		// The delay is read from "delay" in milliseconds, as postDelayed expects, with 3000 as the
		// default.
		long   retryInfo = PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue("delay"), 3000L);

		if(mHandler == null)
		{
			mHandler = new Handler();
		}
		// One Runnable is created and reused. Posting it again only queues another run of it.
		if(mRetryRunnable == null)
		{

			mRetryRunnable = new Runnable()
			{

				@Override
				public void run()
				{
					if(!mIsDestroyed)
					{
						playUrl(mDownloadedJsData);
					}
				}
			};
		}

		mHandler.postDelayed(mRetryRunnable, retryInfo);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// Any request failure, whether for the script or the page, ends in the generic error with
		// no retry.
		handleError(false);
	}


}
