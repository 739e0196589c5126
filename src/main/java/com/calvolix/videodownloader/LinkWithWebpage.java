/*
 * Opens the decoded "raw" address in the base class's webView, first passing the ad settings and
 * player headers on to the base class. Its client blocks every navigation the page asks for. It
 * shows the progress layout while a page loads and hides it when loading ends.
 */
package com.calvolix.videodownloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolix.videodownloader.netlinkentity.DecodedUrlInfo;
import com.calvolix.videodownloader.netlinkentity.PlayerLinkUtility;

public class LinkWithWebpage extends JSRunnableActivity {

    private DecodedUrlInfo mUrlInfo;
    /**
     * May be missing from the layout, so handleProgressLayout checks it for null.
     */
    private View progressLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.main_progress_layout);
        handleProgressLayout(View.VISIBLE);
        String url = getIntent().getStringExtra("data_url");
        mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(url);
        setAdmobAdsData(mUrlInfo);
        mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
        String videoUrl = mUrlInfo.getValue("raw");
        webView.setWebViewClient(new NetLinkWebViewClient());
        webView.loadUrl(videoUrl);
    }

    /**
     * Sets visibility only when it differs from the current one.
     */
    private void handleProgressLayout(int visiblity){
        if(progressLayout != null && progressLayout.getVisibility() != visiblity ){
            progressLayout.setVisibility(visiblity);
        }
    }

    @Override
    public void onBackPressed() {
        // Swaps in a blank page so the loaded page stops running before the activity closes.
        webView.loadUrl("about:blank");
        super.onBackPressed();
    }

    class NetLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true keeps the WebView from following any link, so the first page stays
            // loaded; only this request-based overload is overridden.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            handleProgressLayout(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handleProgressLayout(View.GONE);
        }
    }
}
