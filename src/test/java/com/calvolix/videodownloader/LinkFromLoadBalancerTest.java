/*
 * Tests the activities that build a stream URL from parts found on a page. MMSCB appends a token,
 * MMSHE builds an RTMP URL from a pk value and a load balancer's address, and MMSHG uses the IP in
 * a load balancer's JSON. It also tests the player that receives the URL and its headers. Each
 * case runs through LinkFromWebPageTest.resolve, which returns the player intent, or null when a
 * dialog ended the wait.
 */
package com.calvolix.videodownloader;

import static com.calvolix.videodownloader.LinkFromWebPageTest.dialogMessage;
import static com.calvolix.videodownloader.LinkFromWebPageTest.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Links built from a token, a pk string or a load balancer's IP; and the player they reach. */
@RunWith(RobolectricTestRunner.class)
public class LinkFromLoadBalancerTest {

    final Net net;

    public LinkFromLoadBalancerTest() throws Exception {
        net = new Net();
    }

    @After
    public void stop() {
        net.stop();
    }

    @Test
    public void mmscbAppendsTheTokenFetchedWithThePageAsReferer() throws Exception {
        String token = net.page("/token.php", "{\"token\":\"T123\"}");
        String page = net.page("/ch", "var s = 'http://cdn.example/live.m3u8?token='; var t = '" + token + "';");
        // $tokenkey finds the token URL in the page by the text token.php. The text after the
        // $tokenvaluekey marker in that response, T123, is appended to the page's URL ending in
        // token=.
        Intent player = resolve(LinkFromMMSCB.class, "raw=" + page + "$tokenkey=token.php$tokenvaluekey=\"token\":\"");

        assertEquals("http://cdn.example/live.m3u8?token=T123", player.getStringExtra("url"));
        // The token request carries the channel page as its Referer.
        assertEquals(page, net.headers.get("/token.php").getFirst("Referer"));
    }

    @Test
    public void mmscbUsesTheTokenOfTheDataUrl() throws Exception {
        String page = net.page("/ch", "http://cdn.example/live.m3u8?token=");
        // A $token given in the data_url is used as it is, so the $tokenurl is never requested.
        Intent player = resolve(LinkFromMMSCB.class, "raw=" + page + "$token=given$tokenurl=" + net.url("/token"));
        assertEquals("http://cdn.example/live.m3u8?token=given", player.getStringExtra("url"));
        assertNull(net.hits.get("/token"));
    }

    @Test
    public void mmsheBuildsTheRtmpUrlFromThePkAndTheLoadBalancer() throws Exception {
        net.page("/balancer", "server 127.0.0.1:1935 ready");
        String page = net.page("/ch", "var lb = '" + net.url("/balancer") + "'; play(\"pk=ab1c2d\");");
        // $jkip=balancer finds the balancer URL in the page. With $remove=12, the pk ab1c2d comes
        // out as abcd.
        Intent player = resolve(LinkFromMMSHE.class, "raw=" + page
                + "$remove=12$jkip=balancer$id=?id=7$appstr=/app$rtmp-raw=/live/ch$1?");

        assertEquals("rtmp://127.0.0.1:1935/app/live/ch$1?pk=abcd", player.getStringExtra("url"));
    }

    @Test
    public void mmsheFallsBackToTheIpListWhenTheLoadBalancerGivesNoIp() throws Exception {
        net.page("/balancer", "busy");
        String page = net.page("/ch", "pk=xyz");
        Intent player = resolve(LinkFromMMSHE.class, "raw=" + page + "$loadbl=" + net.url("/balancer")
                + "$ip=rtmp://127.0.0.1/a$rtmp-raw=/s?");
        assertEquals("rtmp://127.0.0.1/a/s?pk=xyz", player.getStringExtra("url"));
    }

    @Test
    public void mmsheRetriesAPageWithoutPkThenShowsTheError() throws Exception {
        String page = net.page("/ch", "nothing");
        // No pk on the page: with $time=2 it is fetched twice, then the error dialog shows and no
        // player starts.
        assertNull(resolve(LinkFromMMSHE.class, "raw=" + page + "$time=2$delay=100$rtmp-raw=/s"));
        assertEquals(2, (int) net.hits.get("/ch"));
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }

    @Test
    public void mmshgBuildsTheRtmpUrlFromTheLoadBalancer() throws Exception {
        String balancer = net.page("/lb", "{\"ip\":\"127.0.0.1\"}");
        Intent player = resolve(LinkFromMMSHG.class, "loadbl=" + balancer + "$prefixip=rtmpe://$rtmp-raw=/live/x");
        assertEquals("rtmpe://127.0.0.1/live/x", player.getStringExtra("url"));
    }

    @Test
    public void mmshgWithoutLoadBalancerShowsTheError() throws Exception {
        // With no $loadbl there is no host, so the error dialog shows.
        assertNull(resolve(LinkFromMMSHG.class, "rtmp-raw=/live/x"));
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }

    @Test
    public void playerPlaysTheUrlItIsGiven() {
        Bundle headers = new Bundle();
        headers.putString("Referer", "http://cdn.example/");
        // The player gives the url extra to the VideoView as its Uri and the player_headers bundle
        // as its header map, read back from the fields mUri and mHeaders.
        Intent start = new Intent(Intent.ACTION_VIEW).putExtra("url", "http://cdn.example/a.m3u8")
                .putExtra("player_headers", headers);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, start).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(Uri.parse("http://cdn.example/a.m3u8"), ReflectionHelpers.getField(video, "mUri"));
        assertEquals(Map.of("Referer", "http://cdn.example/"), ReflectionHelpers.getField(video, "mHeaders"));
    }
}
