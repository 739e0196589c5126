/*
 * Checks that the player config fetched when the app starts sets the search engine URL and the
 * shouldAttachPorn answers. A later fetch of a config holding only a bare search_engine host must
 * restore the built-in URL and make those answers false. ConfigServer serves a temp copy of the
 * config file and is set as the JVM's HTTP proxy, so the app's HTTP fetch reaches it.
 */
package com.calvolix.downloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolix.downloaderlib.utils.Constants;
import com.calvolix.downloaderlib.utils.PlayerConfig;
import com.calvolix.videodownloader.Net;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import configserver.ConfigServer;

/** Alone in its class, so that the app's start makes the only fetch in flight. */
@RunWith(RobolectricTestRunner.class)
public class PlayerConfigTest {

    static HttpServer configServer;
    static Path config;

    /** The app fetches its config at start: through the stand-in, reached as the HTTP proxy. */
    @BeforeClass
    public static void serveConfig() throws Exception {
        // The test rewrites this temp copy later, leaving the checked-in file unchanged.
        config = Files.createTempFile("config", ".txt");
        Files.copy(Paths.get("stubs/configserver/config.txt"), config, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // proxy property.
        configServer = ConfigServer.start(0, config);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + configServer.getAddress().getPort());
    }

    @AfterClass
    public static void stopConfig() {
        // Clearing the proxy properties keeps later classes in the same JVM from using the stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        configServer.stop(0);
    }

    @Test
    public void playerConfigComesFromTheConfigServerWithBuiltInFallbacks() throws Exception {
        // The start-up fetch is asynchronous, so the test polls until the served search engine is
        // in place.
        Net.waitFor(() -> "https://videos.example/search?q=".equals(Constants.getDefaultSearchEngine()));
        assertEquals("https://videos.example/search?q=", Constants.getDefaultSearchEngine());
        // 'hot songs' and 'festival 2026' get true from the served config, while 'news' gets
        // false.
        assertTrue(Constants.shouldAttachPorn("hot songs"));
        assertTrue(Constants.shouldAttachPorn("festival 2026"));
        assertFalse(Constants.shouldAttachPorn("news"));

        // After this rewrite only a bare host is left. The refetch is also asynchronous, so the
        // test waits for the answer for 'festival' to turn false.
        Files.write(config, "search_engine=videos.example\n".getBytes());
        PlayerConfig.fetch();
        Net.waitFor(() -> !Constants.shouldAttachPorn("festival"));
        // A bare host does not replace the built-in search engine URL.
        assertEquals(Constants.DEFAULT_SEARCH_ENGINE_URL, Constants.getDefaultSearchEngine());
        assertFalse(Constants.shouldAttachPorn("hot songs"));
    }
}
