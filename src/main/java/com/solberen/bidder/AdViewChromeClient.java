package com.solberen.bidder;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands windows an ad page opens on to its AdView.
 */
class AdViewChromeClient extends WebChromeClient {
    private final AdView adView;

    AdViewChromeClient(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        adView.handleNewWindow(view, resultMsg);
        // Returning true tells the WebView that the new window is handled, so handleNewWindow must
        // deal with resultMsg.
        return true;
    }
}
