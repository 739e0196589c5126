/*
 * Hosts a WebView with JavaScript turned on and a bridge object named HTMLOUT, through which
 * script in the loaded page hands back a resolved link. Subclasses load the page, and they set
 * mPlayerHeaderBundle and the ad fields (through setAdmobAdsData) beforehand. The bridge then
 * forwards the reported value to playInAppPlayer and blanks the WebView.
 */
package com.calvolix.videodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;

/**
 * Super class for those which will be running JavaScript on WebResource and will have common
 * function processHTML.
 */
public class JSRunnableActivity extends LinkFromExternalWeb
{
	protected WebView webView;
	protected Bundle  mPlayerHeaderBundle;
	protected int mAdmobAdType;
	protected int mAdmobAdPosition;
	protected int mAdmobRewaredAdDelay;
	protected int mAdmobBannerAdDelay;

	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_js_web_link);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());

		// this will enable the javascript settings, it can also allow
		// xss vulnerabilities
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Page script reaches processHTML as window.HTMLOUT.processHTML(...), and processHTML
		// reads the fields below, so they must be set before a page is loaded.
		webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");

	}

	public class MyJavascriptInterface
	{

		@JavascriptInterface
		public void processHTML(String html)
		{
			// WebView calls JavaScript interface methods on a background thread, not the UI
			// thread. playInAppPlayer does nothing once the activity is destroyed, so a late call
			// launches nothing.
			playInAppPlayer(
					JSRunnableActivity.this,
					html,
					mPlayerHeaderBundle,
					mAdmobAdType,
					mAdmobAdPosition,
					mAdmobRewaredAdDelay,
					mAdmobBannerAdDelay
			);
			// WebView methods may only be called on the UI thread, so the blanking load is posted
			// there.
			JSRunnableActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Clear the page once its result has been handed to the player
					webView.loadUrl("about:blank");
				}
			});

		}
	}

	/**
	 * Copies the four ad values into fields so processHTML can pass them on without keeping a
	 * DecodedUrlInfo.
	 */
	protected void setAdmobAdsData(DecodedUrlInfo  inUrlInfo)
	{
		mAdmobAdType = inUrlInfo.getAdmobAdType();
		mAdmobAdPosition = inUrlInfo.getAdmobAdPosition();
		mAdmobRewaredAdDelay = inUrlInfo.getAdmobRewaredAdDelay();
		mAdmobBannerAdDelay = inUrlInfo.getAdmobBannerAdDelay();
	}

}
