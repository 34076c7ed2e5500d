/*
 * Gives page script access to an AdView's open dialogs. The count and positions are read directly
 * on the calling bridge thread, while removal is posted to the UI thread. Indexes arrive from
 * JavaScript as strings and are parsed here.
 */
package com.solberen.bidder;

import android.webkit.JavascriptInterface;

/**
 * The page's view of an AdView's dialogs ("__monet__$dialogs").
 */
class AdDialogJsInterface {
    private final AdView adView;

    AdDialogJsInterface(AdView adView) {
        this.adView = adView;
    }

    @JavascriptInterface
    public String getCount() {
        return Integer.toString(adView.getDialogCount());
    }

    @JavascriptInterface
    public String getPosition(String index) {
        // An index that is not a number makes parseInt throw NumberFormatException, which is not
        // caught in this method.
        return adView.getDialog(Integer.parseInt(index)).getPositionJson();
    }

    @JavascriptInterface
    public void remove(final String index) {
        adView.runOnUiThread(new InternalRunnable() {
            @Override
            void runInternal() {
                // Parsing and removal both run inside runInternal, so a bad index or a failed
                // dismiss is logged by catchException instead of escaping on the UI thread.
                adView.removeDialogAt(Integer.parseInt(index)).dismiss();
            }

            @Override
            void catchException(Exception e) {
                AdView.log.logWarn("dialog remove: ", e.getMessage());
            }
        });
    }
}
