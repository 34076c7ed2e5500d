package com.solberen.bidder;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Holds the auction web view (the wrapper page served through MonetWebViewClient) and its bridge,
 * which hands the auction's bids to the bid manager.
 */
class WebViewManager {
    private static final Logger logger = new Logger("WebViewManager");
    final MonetWebView auctionWebView;

    WebViewManager(Context context, AdViewManager adViewManager, String html, String url) {
        // Settings, client and bridge come before loadUrl, so the first load has JavaScript
        // enabled, goes through the client, and the page can see __monet__.
        auctionWebView = new MonetWebView(context, adViewManager);
        auctionWebView.setUpWebView();
        auctionWebView.setWebViewClient(new MonetWebViewClient(html, url));
        auctionWebView.addJavascriptInterface(new AuctionJsInterface(), "__monet__");
        auctionWebView.loadUrl(url);
    }

    /** Whether a render web view (an AdView) with that uuid exists. */
    boolean hasWebView(String uuid) {
        // Valid only after SdkManager.initialize, since it reads the instance without a null
        // check.
        return SdkManager.get().adViewManager.adViews.containsKey(uuid);
    }

    class AuctionJsInterface {
        @JavascriptInterface
        public String setBids(String json) {
            try {
                SdkManager.get().bidManager.addBids(json);
                return "true";
            } catch (Exception e) {
                logger.logWarn("bad bids: ", e.getMessage());
                return "false";
            }
        }

        @JavascriptInterface
        public String setBidderExpirations(String json) {
            return Boolean.toString(BidResponse.setBidderExpirations(json));
        }
    }
}
