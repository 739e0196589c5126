/*
 * Starts a local HTTP server on a port picked by the system, and its handler records headers and a
 * hit count for every request, including those that get a 404. Tests register bodies with page,
 * which returns the full address that the code under test fetches. Afterwards they read headers
 * and hits to check what was sent, and call stop at the end. waitFor pumps Robolectric's main
 * looper so that callbacks posted by background work run while the test polls.
 */
package com.calvolix.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A web server on 127.0.0.1 serving the pages a test puts in it (404 for the others), keeping each
 * path's last request headers and request count.
 */
public class Net {

    public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public Net() throws IOException {
        // Port 0 asks the system for a free port, so url reads the port actually bound from
        // getAddress.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            headers.put(path, exchange.getRequestHeaders());
            // merge stores 1 for a path's first request and adds 1 after that.
            hits.merge(path, 1, Integer::sum);
            byte[] body = pages.get(path);
            // A length of -1 tells the server no body follows, which fits the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
    }

    public String page(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the looper clock 50 ms, so 500 rounds
        // give up after about 10 s real and 25 s simulated. It returns without error if the
        // condition never holds, so the caller must check it again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
