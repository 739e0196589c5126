/*
 * Tests LinkFromWebPage. It fetches the page named by the raw value of data_url, collects stream
 * links from it and starts VideoPlayerActivity with one of them; otherwise it shows an error
 * dialog after its retries. The resolve and dialogMessage helpers are shared by the other link
 * tests.
 */
package com.calvolix.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LinkFromWebPageTest {

    final Net net;

    public LinkFromWebPageTest() throws Exception {
        net = new Net();
    }

    @After
    public void stop() {
        net.stop();
    }

    /** Starts the link activity on the data_url and waits until it starts the player or shows a dialog. */
    static Intent resolve(Class<? extends Activity> activityClass, String dataUrl) throws Exception {
        Intent start = new Intent().putExtra("data_url", dataUrl);
        Activity activity = Robolectric.buildActivity(activityClass, start).setup().get();
        Net.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null);
        // Returns null when the wait ended on a dialog, which is what the failure tests assert.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the text of the latest dialog's message view.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void playsTheLinkAtPlayingIndexWithThePlayerHeaders() throws Exception {
        // Three links appear in an anchor, a video src and plain text. $playingindex=1 picks the
        // second, b.m3u8?s=1, with its query kept.
        String page = net.page("/live", "<a href=\"http://cdn.example/a.m3u8\">a</a>"
                + " <video src='http://cdn.example/b.m3u8?s=1'></video> http://cdn.example/c.mp4");
        // header- entries go on the page request, and playerheader- entries go into the
        // player_headers bundle. Cookie=c=1 yields the value c=1, so only the first = separates
        // the name from the value.
        Intent player = resolve(LinkFromWebPage.class, "raw=" + page
                + "$playingindex=1$header-User-Agent=tester$playerheader-Cookie=c=1");

        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://cdn.example/b.m3u8?s=1", player.getStringExtra("url"));
        assertEquals("c=1", player.getBundleExtra("player_headers").getString("Cookie"));
        assertEquals("tester", net.headers.get("/live").getFirst("User-Agent"));
    }

    @Test
    public void searchesTheStretchingValue() throws Exception {
        String page = net.page("/p", "http://cdn.example/a.m3u8 http://cdn.example/stream.flv");
        // $stretching=flv selects the flv link, even though $playingindex=7 is past both links.
        Intent player = resolve(LinkFromWebPage.class, "raw=" + page + "$playingindex=7$stretching=flv");
        assertEquals("http://cdn.example/stream.flv", player.getStringExtra("url"));
    }

    @Test
    public void retriesAfterTheDelayThenShowsTheError() throws Exception {
        String page = net.page("/none", "no stream yet");
        // $time=3 gives three fetches, 200 ms apart, before the error.
        assertNull(resolve(LinkFromWebPage.class, "raw=" + page + "$time=3$delay=200"));
        assertEquals(3, (int) net.hits.get("/none"));
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }

    @Test
    public void showsTheBlockedTextForAGovernmentBlockPage() throws Exception {
        // Block wording on the page gives the government message rather than the generic error.
        String page = net.page("/blocked", "This URL has been blocked under instructions of the Government.");
        assertNull(resolve(LinkFromWebPage.class, "raw=" + page));
        assertTrue(dialogMessage().contains("Your government has blocked this live stream"));
    }

    @Test
    public void showsTheErrorOnAnHttpError() throws Exception {
        // A path the server has no page for ends in the generic error.
        assertNull(resolve(LinkFromWebPage.class, "raw=" + net.url("/missing")));
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }
}
