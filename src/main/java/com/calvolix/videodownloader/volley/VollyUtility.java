/*
 * Sends GET requests through one lazily built Volley request queue; the short overload sends an
 * empty header map. Each request decodes the body with the charset from the response headers,
 * falling back to UTF-8, and hands the text to the given parser on Volley's worker thread. The
 * same parser object is then delivered to the listener. Any exception during decoding or parsing
 * is turned into a ParseError for the error listener.
 */
package com.calvolix.videodownloader.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.calvolix.downloaderlib.DownloadApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * GET requests on the app's one Volley queue: the body goes to the parser, and the parser is
 * delivered to the listener on the main thread; errors go to the error listener.
 */
public class VollyUtility {

    /**
     * Built on the first send and reused afterwards; the sending method is synchronized, so the
     * null check and the creation run under the class lock.
     */
    private static RequestQueue smQueue;

    public static void sendGetRequest(String inUrl, IParsable inParser,
                                      Response.Listener<IParsable> inListener,
                                      Response.ErrorListener inErrorListener) {
        sendGetRequest(inUrl, inParser, inListener, inErrorListener, new HashMap<String, String>());
    }

    public static synchronized void sendGetRequest(String inUrl, final IParsable inParser,
                                                   final Response.Listener<IParsable> inListener,
                                                   Response.ErrorListener inErrorListener,
                                                   final HashMap<String, String> inHeaders) {
        if (smQueue == null) {
            smQueue = Volley.newRequestQueue(DownloadApplication.getContext());
        }
        smQueue.add(new Request<IParsable>(Request.Method.GET, inUrl, inErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return inHeaders;
            }

            @Override
            protected Response<IParsable> parseNetworkResponse(NetworkResponse response) {
                try {
                    inParser.parse(new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                    // The result is the parser instance itself, so what the listener reads is
                    // whatever state parse left in it. The cache entry comes from the response's
                    // own cache headers.
                    return Response.success(inParser, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Covers a failed parse and also an unsupported charset named in the headers.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(IParsable response) {
                inListener.onResponse(response);
            }
        });
    }
}
