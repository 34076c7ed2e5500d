/*
 * Static network helpers built on MonetHttpRequest. Error reports go to MonetHttpUtil, and pixels
 * are fired on AsyncTask's thread pool. Ajax calls made by a page run synchronously on the
 * caller's thread and return JSON text. AjaxRequest replays a web view's GET request with extra
 * headers to build a WebResourceResponse. Every request follows the same order: construct, prepare
 * to open the connection, set headers, then send.
 */
package com.solberen.bidder;

import android.os.AsyncTask;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * The SDK's network calls: error reports, pixels, and requests made for the web views.
 */
class HttpUtil {
    private static final Logger logger = new Logger("HttpUtil");

    private HttpUtil() {
    }

    static void reportException(Throwable throwable, String context) {
        MonetHttpUtil.reportError(throwable, context);
    }

    /** Fires a tracking pixel (GET) off the main thread. */
    static void firePixel(final String url) {
        // The blocking request runs off the caller's thread, and the pixel's response is never
        // read.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new InternalRunnable() {
            @Override
            void runInternal() {
                MonetHttpRequest request = new MonetHttpRequest(url, "GET");
                try {
                    request.prepare();
                    request.send(null);
                } catch (Exception e) {
                    // This is routed to catchException by hand, so a failed pixel is only logged
                    // with its url and message; exceptions thrown outside this try reach the same
                    // method through InternalRunnable.run.
                    catchException(e);
                }
            }

            @Override
            void catchException(Exception e) {
                logger.logWarn("pixel failed: ", url, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Runs a request a page asks for ({"url", "method", "body", "headers"}) and answers
     * {"status", "body"}, or {"error": true}.
     */
    static String makeAjaxRequest(AdView adView, String requestData) {
        try {
            JSONObject data = new JSONObject(requestData);
            // The url is required: getString throws if it is absent, and that lands in the catch
            // below. The method defaults to GET.
            MonetHttpRequest request = new MonetHttpRequest(data.getString("url"), data.optString("method", "GET"));
            // prepare must come before setHeader, because the headers are set on the connection
            // that prepare opens.
            request.prepare();
            JSONObject headers = data.optJSONObject("headers");
            if (headers != null) {
                // Every header value is read with getString, so JSON numbers or booleans are sent
                // as their text.
                for (java.util.Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String key = it.next();
                    request.setHeader(key, headers.getString(key));
                }
            }
            // With the null fallback, a missing body key sends no body; send also skips an empty
            // body.
            request.send(data.optString("body", null));
            JSONObject response = new JSONObject();
            response.put("status", request.getResponseCode());
            response.put("body", request.getResponseBody());
            return response.toString();
        } catch (Exception e) {
            logger.logWarn("ajax failed: ", String.valueOf(e.getMessage()));
            // Any failure, from malformed requestData to a network error or an unreadable
            // response, gives this same fixed JSON instead of an exception, so the page learns
            // only that the request failed.
            return "{\"error\": true}";
        }
    }

    /**
     * A web view's GET request made by the SDK with its own headers.
     */
    static class AjaxRequest {
        private final String url;
        private final Map<String, String> headers;

        private AjaxRequest(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }

        /** Only GET requests are taken over; others give null and load as usual. */
        static AjaxRequest fromRequest(WebResourceRequest request, Map<String, String> headers, boolean fallbackOnError) {
            // The headers map is stored as passed and applied later in getResponse.
            return "GET".equalsIgnoreCase(request.getMethod()) ? new AjaxRequest(request.getUrl().toString(), headers) : null;
        }

        WebResourceResponse getResponse() throws Exception {
            MonetHttpRequest request = new MonetHttpRequest(url, "GET");
            request.prepare();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
            request.send(null);
            // Only the media type is kept and parameters are dropped, so "text/html; charset=..."
            // becomes text/html. A missing Content-Type defaults to text/html.
            String type = request.getContentType() == null ? "text/html" : request.getContentType().split(";")[0];
            // getResponseBody has already decoded the body as UTF-8, and it is encoded back to
            // UTF-8 here so the declared encoding matches the bytes. The reason phrase is always
            // OK, whatever the status code.
            return new WebResourceResponse(type, "UTF-8", request.getResponseCode(), "OK", null,
                    new ByteArrayInputStream(request.getResponseBody().getBytes(Charset.forName("UTF-8"))));
        }
    }
}
