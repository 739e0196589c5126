/*
 * Tests the link activities that end in JavaScript. The page holding the functions is fetched, the
 * functions are cut out between the start and end markers, and HTML that calls one and passes its
 * result to the HTMLOUT interface is loaded into the WebView. When processHTML is called with a
 * URL, the player starts with it and the activity finishes. A page that fails is fetched $time
 * times, $delay ms apart, before a dialog shows. Each test gets its own Net, stopped after it.
 */
package com.calvolix.videodownloader;

import static com.calvolix.videodownloader.LinkFromWebPageTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Links resolved by JavaScript that the WebView runs. */
@RunWith(RobolectricTestRunner.class)
public class JsLinkTest {

    /**
     * Two functions, each closed by the //end marker, so the markers below cut out first() and
     * second() separately.
     */
    static final String FUNCTIONS = "<script>function first(){ return 'http://cdn.example/1.m3u8'; } //end\n"
            + "function second(){ return 'http://cdn.example/2.m3u8'; } //end</script>";
    /**
     * Start and end markers for the functions, given to the activities inside the data_url.
     */
    static final String FUNCTION_KEYS = "$jsfuctionstart=function $jsfuctionend=//end";

    final Net net;

    public JsLinkTest() throws Exception {
        net = new Net();
    }

    @After
    public void stop() {
        net.stop();
    }

    /** Starts the activity and waits until its WebView is given HTML or a dialog shows. */
    static JSRunnableActivity start(Class<? extends JSRunnableActivity> activityClass, String dataUrl)
            throws Exception {
        // The activity reads its whole setup from the data_url extra.
        Intent intent = new Intent().putExtra("data_url", dataUrl);
        JSRunnableActivity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Resolving runs in the background, so the wait ends on either outcome: HTML given to the
        // WebView on success, or a dialog on failure.
        Net.waitFor(() -> shadowOf(activity.webView).getLastLoadData() != null
                || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    static String loadedHtml(JSRunnableActivity activity) {
        return shadowOf(activity.webView).getLastLoadData().data;
    }

    @Test
    public void mmscaFollowsTheSearchTermsWithRefererAndRunsTheFunctionInTheWebView() throws Exception {
        // The three pages are built from the end backwards so each can link the next: start has an
        // iframe to step2, and step2 has an anchor to final.html.
        String last = net.page("/final.html", FUNCTIONS);
        String second = net.page("/step2", "<a href='" + last + "'>next</a>");
        String first = net.page("/start", "<iframe src=\"" + second + "\"></iframe>");
        // $searchtermforurl lists, split by &, the text each followed link must contain: step2
        // first, then final.
        JSRunnableActivity activity = start(LinkFromMMSCA.class,
                "raw=" + first + "$searchtermforurl=step2&final" + FUNCTION_KEYS + "$playingindex=0");

        // Each step is fetched with the previous page's URL as Referer.
        assertEquals(first, net.headers.get("/step2").getFirst("Referer"));
        assertEquals(second, net.headers.get("/final.html").getFirst("Referer"));
        assertTrue(loadedHtml(activity).contains("function first()"));
        // $playingindex=0 picks first(), and the loaded HTML hands its result to
        // HTMLOUT.processHTML.
        assertTrue(loadedHtml(activity).contains("HTMLOUT.processHTML(first());"));

        // The test calls the registered HTMLOUT interface itself, with the value first() would
        // return.
        ShadowWebView webView = shadowOf(activity.webView);
        ((JSRunnableActivity.MyJavascriptInterface) webView.getJavascriptInterface("HTMLOUT"))
                .processHTML("http://cdn.example/1.m3u8");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://cdn.example/1.m3u8", player.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mmscaRetriesWhenASearchTermIsNotInThePage() throws Exception {
        String first = net.page("/start", "nothing to follow");
        // The start page lacks step2, so with $time=2 it is fetched twice, 100 ms apart, before
        // the error dialog.
        start(LinkFromMMSCA.class, "raw=" + first + "$searchtermforurl=step2$time=2$delay=100" + FUNCTION_KEYS);
        assertEquals(2, (int) net.hits.get("/start"));
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }

    @Test
    public void jsWebCallsTheFunctionAtThePlayingIndex() throws Exception {
        String page = net.page("/js", FUNCTIONS);
        // Index 9 is past the end of the two functions, yet the last one, second(), is still
        // called.
        JSRunnableActivity activity = start(LinkFromJSWeb.class, "raw=" + page + FUNCTION_KEYS + "$playingindex=9");
        assertTrue(loadedHtml(activity).contains("HTMLOUT.processHTML(second());"));
        // R.id.rl_webview_hider is VISIBLE after the HTML is loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_webview_hider).getVisibility());
    }

    @Test
    public void jsWebLetsTheDownloadedScriptMakeTheCall() throws Exception {
        String script = net.page("/call.js", "HTMLOUT.processHTML(FUNC() + '&hd');");
        String page = net.page("/js", FUNCTIONS);
        // When $jsdowndurl names a script, the script's text becomes the call, with the
        // $jsrlwebkey name FUNC replaced by the chosen function. With the default index, FUNC() +
        // '&hd' becomes first() + '&hd'. The full page of functions is still loaded.
        JSRunnableActivity activity = start(LinkFromJSWeb.class,
                "raw=" + page + FUNCTION_KEYS + "$jsdowndurl=" + script + "$jsrlwebkey=FUNC");
        assertTrue(loadedHtml(activity).contains("function second()"));
        assertTrue(loadedHtml(activity).contains("HTMLOUT.processHTML(first() + '&hd');"));
    }

    @Test
    public void jsWebRetriesAPageWithoutFunctionThenShowsTheBlockedText() throws Exception {
        String page = net.page("/js", "Blocked as directed by the Government");
        // The page holds no function, only block wording: two fetches, then the government block
        // message.
        start(LinkFromJSWeb.class, "raw=" + page + FUNCTION_KEYS + "$time=2$delay=100");
        assertEquals(2, (int) net.hits.get("/js"));
        assertTrue(dialogMessage().contains("Your government has blocked this live stream"));
    }

    @Test
    public void webpageShowsProgressUntilThePageFinishesAndBlanksItOnBack() throws Exception {
        String page = net.url("/live.html");
        Intent intent = new Intent().putExtra("data_url", "raw=" + page);
        LinkWithWebpage activity = Robolectric.buildActivity(LinkWithWebpage.class, intent).setup().get();
        WebView webView = activity.webView;
        View progress = activity.findViewById(R.id.main_progress_layout);

        // The page URL is loaded directly, and the progress layout stays visible until the
        // WebViewClient reports the page finished. The test calls onPageFinished itself.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals(View.GONE, progress.getVisibility());
        // Back loads about:blank into the WebView.
        activity.onBackPressed();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }
}
