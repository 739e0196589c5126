/*
 * Builds a stream URL from two parts and plays it. The page at "raw" is parsed for the first part,
 * and a token is appended to that part. The token comes straight from the decoded info when it has
 * a "token" value; otherwise a second request to a token URL returns it. The joined string goes to
 * the in-app player, which also finishes the activity.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.LinkfromMMSCBParser;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;
import com.calvolix.videodownloader.netlinkentity.TokenObj;
import com.calvolix.videodownloader.volley.IParsable;
import com.calvolix.videodownloader.volley.VollyUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class LinkFromMMSCB extends LinkFromExternalWeb
		implements Response.Listener<IParsable>,
		           Response.ErrorListener
{
	/**
	 * Kept between the page response and the token response, which arrive in separate onResponse
	 * calls.
	 */
	private String mUrlPart1;
	private DecodedUrlInfo  mUrlInfo;


	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_link);
		if(!mStartedVideoPlayback)
		{
			String url = getIntent().getStringExtra("data_url");
			mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(
					url);
			playUrl(mUrlInfo);
		}
	}

	private void playUrl(DecodedUrlInfo inUrlInfo)
	{
		String url = inUrlInfo.getValue("raw");
		VollyUtility.sendGetRequest(url,
		                            new LinkfromMMSCBParser(inUrlInfo), this,
		                            this, inUrlInfo.getHeader());

	}

	@Override
	public void onResponse(IParsable response)
	{
		if(!mIsDestroyed)
		{
			if(response instanceof LinkfromMMSCBParser)
			{
				LinkfromMMSCBParser link = (LinkfromMMSCBParser) response;
				mUrlPart1 = link.mUrlPart1;
				if(mUrlPart1 != null)
				{
					String token = mUrlInfo.getValue("token");
					if(token != null)
					{
						playVideoUrl(mUrlPart1 + token);
					}
					else
					{
						// The token URL and the Referer are each built by parseString from one
						// value found in the page and one from the decoded info. The page value is
						// the first argument for the URL but the second for the Referer.
						String   tokenUrl = PlayerLinkUtility.parseString(link.mTokenUrlpart,
						                                 mUrlInfo.getValue("tokenurl"));
						HashMap<String, String> header = mUrlInfo.getHeader();
						String  referer = PlayerLinkUtility.parseString(mUrlInfo.getValue("tokenrefurl"),
						                                            link.mRefrerUrl);
						// The Referer is put into the map that getHeader returns, with no copy
						// made first.
						header.put("Referer", referer);
						VollyUtility.sendGetRequest(tokenUrl,
						                            new TokenObj(mUrlInfo), this,
						                            this, header);
					}
				}
				else
				{
					// Without a first part there is no usable link, so the generic error is shown
					// at once with no retry.
					handleError(false);
				}

			}
			else if(response instanceof TokenObj)
			{
				TokenObj tokenObj = (TokenObj) response;
				String token = tokenObj.mToken;
				// mUrlPart1 is not null here, because the token request is only sent after the
				// first part was found.
				playVideoUrl(mUrlPart1 + token);
			}
		}
	}

	private void playVideoUrl(String url)
	{
		playInAppPlayer(
				this,
				url,
				mUrlInfo.getPlayerHeader(),
				mUrlInfo.getAdmobAdType(),
				mUrlInfo.getAdmobAdPosition(),
				mUrlInfo.getAdmobRewaredAdDelay(),
				mUrlInfo.getAdmobBannerAdDelay()
		);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// A failure of either the page request or the token request shows the generic error.
		handleError(false);
	}
}
