/*
 * Serves canned responses to a WebView's resource loads. A URL matching the stored host gets the
 * stored HTML page, and a favicon request gets an empty response. In interceptUrl, a URL
 * containing "h--k" gets a one-line page whose script tag loads the address found in the "u" query
 * parameter. Every other request goes to the base class. interceptRequest handles only the host
 * and favicon cases before deferring.
 */
package com.solberen.bidder;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

class MonetWebViewClient extends BaseWebViewClient {
    MonetWebViewClient(String html, String host) {
        this.html = html;
        this.host = host;
    }

    private WebResourceResponse buildScriptResponse(String url) {
        WebResourceResponse response = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // A missing "u" becomes the text "null". htmlEncode escapes quotes and angle
                // brackets, so the value stays inside the src attribute.
                String src = TextUtils.htmlEncode(String.valueOf(uri.getQueryParameter("u")));
                response = createHtmlResponse(String.format("<html><body><script src=\"%s\"></script></body></html>", src));
            }
        } catch (Exception ignored) {}
        return response;
    }

    @Override @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return urlsMatch(url, host) ? createHtmlResponse(html) : url.contains("favicon.ico") ? getEmptyResponse() : super.interceptRequest(view, request);
    }

    @Override public WebResourceResponse interceptUrl(WebView view, String url) {
        if (urlsMatch(url, host)) {
            return createHtmlResponse(html);
        } else if (url.contains("favicon.ico")) {
            return getEmptyResponse();
        } else {
            try {
                if (url.contains("h--k")) {
                    WebResourceResponse response = buildScriptResponse(url);
                    // A null response means the script page could not be built, so the request
                    // goes on to the base class.
                    if (response != null)
                        return response;
                }
            } catch (Exception e) {
                HttpUtil.reportException(e, "ajax");
            }
            return super.interceptUrl(view, url);
        }
    }

    private final String html;
    private final String host;
}
