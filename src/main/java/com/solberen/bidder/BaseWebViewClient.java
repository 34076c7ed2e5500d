package com.solberen.bidder;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each WebViewClient hook in a package-private method so that subclasses override those
 * methods, while the public overrides here catch any exception and fall back to default handling.
 */
class BaseWebViewClient extends WebViewClient {

    private boolean interceptEnabled = false;
    private boolean fallbackOnError = false;
    private Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Shared by every blocked request: an empty text/plain body returned instead of loading the
     * resource.
     */
    private WebResourceResponse emptyResponse = createResponse("", "text/plain");

    /** Strips query params and hashes from incoming URLs
     *
     * @param urlString String containing the full URL
     * @return String containing a cleaned URL
     */
    static String stripQueryAndFragment(String urlString) {
        // Cuts at the first '?', then at the first '#' in what remains, so "a/b?x#y" and "a/b#y?x"
        // both give "a/b".
        int queryParamPosition = urlString.indexOf('?');

        // no query: keep the whole URL
        if (queryParamPosition < 0) {
            queryParamPosition = urlString.length();
        }

        //get substring without query and hash
        String withoutQuery = urlString.substring(0, queryParamPosition);
        // The '#' is searched only in the part before '?', so a '#' inside the query is dropped
        // along with the query.
        int urlHashPos = withoutQuery.indexOf('#');
        if (urlHashPos < 0) {
            urlHashPos = withoutQuery.length();
        }

        // get desired substring
        return urlString.substring(0, urlHashPos);
    }

    protected WebResourceResponse getEmptyResponse() {
        return emptyResponse;
    }

    /** Primary request intercept method for below API 21
     *
     * @param view The associated WebView
     * @param url The url string to inspect
     * @return WebResourceResponse if new resource replaces old, else null
     */
    WebResourceResponse interceptUrl(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    /** Primary request intercept method for Android API 21 and up
     *
     * @param view The associated WebView
     * @param request The request properties
     * @return WebResourceResponse if new resource replaces old, else null
     */
    WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        // Interception only runs on API 21 and up and only when interceptEnabled is set; otherwise
        // the default WebViewClient result is returned.
        WebResourceResponse response = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (interceptEnabled) {
                try {
                    // Any exception from building or running the request is swallowed here, so the
                    // fallback decision below still applies.
                    final HttpUtil.AjaxRequest ajaxRequest = HttpUtil.AjaxRequest.fromRequest(request, requestHeaders, fallbackOnError);
                    if (ajaxRequest != null) {
                        response = ajaxRequest.getResponse();
                        if (response != null) {
                            return response;
                        }
                    }
                }
                catch (Exception e) {
                    // continue
                }

                // fallback to not loading, just return empty response
                if (fallbackOnError) {
                    return getEmptyResponse();
                }
            }

            // we use our custom logic and return if we have a new response here
            // if we get a null back, continue on with default handling
            response = super.shouldInterceptRequest(view, request);
        } else {
            // Below API 21, the request's URL is passed to the string-based default hook.
            response = super.shouldInterceptRequest(view, request.getUrl().toString());
        }
        return response;
    }

    /**
     * The body is always encoded as UTF-8 to match the encoding declared on the response.
     */
    WebResourceResponse createResponse(String body, String type) {
        ByteArrayInputStream is = new ByteArrayInputStream(body.getBytes(Charset.forName("UTF-8")));
        return new WebResourceResponse(type, "UTF-8", is);
    }

    /** Called when a page starts loading
     *
     * @param view The WebView that has started loading a new URL
     * @param url The url to be loaded
     * @param favicon The favicon for this page if it already exists in the database
     */
    void notifyPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    /**
     * Set the headers to be sent with in the request from raw key values (not JSON)
     * @param headers the headers to set
     */
    void setHeaders(Map<String, String> headers) {
       // A null map keeps the current headers. A non-null map is stored as given and is not
       // copied.
       if (headers != null) {
           this.requestHeaders = headers;
       }
    }

    /**
     * Set whether or not subsequent page requests will be intercepted
     *
     * @param interceptEnabled the new state of interception
     */
    void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    WebResourceResponse createHtmlResponse(String body) {
        return createResponse(body, "text/html");
    }

    /**
     * Set whether or not request interception should fallback to returning an empty response
     * @param fallbackOnError the new value
     */
    void setFallbackOnError(boolean fallbackOnError) {
        this.fallbackOnError = fallbackOnError;
    }

    /** Gives the host application a chance to take control when a URL is about to be loaded in the current WebView
     *
     * @param view The WebView that is initiating the callback
     * @param url The url to be loaded
     * @return True if the host application wants to leave the current WebView and handle the url itself, otherwise return false
     */
    boolean overrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    boolean overrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return super.shouldOverrideUrlLoading(view, request);
        } else {
            // Below API 24, routes through the string overload, so subclasses that override only
            // overrideUrlLoading(view, url) still see these loads.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    boolean urlsMatch(String u1, String u2) {
        // sanity check
        if (u1 == null || u2 == null) {
            return false;
        }

        // strip query and hash from 1
        String stripped = stripQueryAndFragment(u1);

        // check one starts with the other
        if (!stripped.startsWith(u2) && !u2.startsWith(stripped)) {
            return false; // not same
        }

        int diff = Math.abs(stripped.length() - u2.length());

        // allow small difference
        return diff < 4;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            notifyPageStarted(view, url, favicon);
        } catch (Exception e) {
            HttpUtil.reportException(e, "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }
    }

    // primary interception hooks
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response;
        try {
            response = interceptRequest(view, request);
        } catch (Exception e) {
            HttpUtil.reportException(e, "shouldInterceptRequest");
            // Returns an empty response only when both interception and fallback are on. Otherwise
            // it defers to the default handling, mirroring interceptRequest.
            if (!interceptEnabled || !fallbackOnError) {
                response = super.shouldInterceptRequest(view, request);
            } else {
                response = getEmptyResponse();
            }
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;
        try {
            response = interceptUrl(view, url);
        } catch (Exception e) {
            HttpUtil.reportException(e, "shouldInterceptRequest");
            if (!interceptEnabled || !fallbackOnError) {
                response = super.shouldInterceptRequest(view, url);
            } else {
                response = getEmptyResponse();
            }
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean result;
        try {
            result = overrideUrlLoading(view, request);
        } catch (Exception e) {
            HttpUtil.reportException(e, "shouldOverrideUrlLoading");
            result = super.shouldOverrideUrlLoading(view, request);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        try {
            result = overrideUrlLoading(view, url);
        } catch (Exception e) {
            HttpUtil.reportException(e, "shouldOverrideUrlLoading");
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
