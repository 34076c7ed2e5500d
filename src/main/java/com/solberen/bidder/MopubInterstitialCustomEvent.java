/*
 * Loads an interstitial by asking the SDK's ad view manager to render the bid whose id MoPub
 * passes in the server extras, with load results reported through a wrapper around MoPub's
 * listener rather than by this class. The rendered view and the listener are kept in fields, so
 * loadInterstitial must run before showInterstitial, whose dismiss callback uses that same
 * listener. onInvalidate closes the dialog and destroys the view, and it checks each one for null
 * because show or load may never have run.
 */
package com.solberen.bidder;

import android.content.Context;
import android.content.DialogInterface;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * MoPub interstitial custom event: renders the bid its server extras name ("bidId"), reports
 * through MonetInterstitialListener, and shows the loaded view full screen in an AdDialog.
 */
public class MopubInterstitialCustomEvent extends CustomEventInterstitial {
    AdView adView;
    private AdDialog dialog;
    private CustomEventInterstitialListener listener;

    public MopubInterstitialCustomEvent() {
    }

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                 Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        // Without an initialized SDK no bid can be rendered, so the failure is reported at once
        // and no view is kept.
        if (SdkManager.get() == null) {
            listener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        adView = SdkManager.get().adViewManager.renderBid(context, serverExtras.get("bidId"),
                new MonetInterstitialListener(listener));
    }

    @Override
    public void showInterstitial() {
        // With no rendered view, nothing is shown and MoPub gets no shown or dismissed callback.
        if (adView == null) {
            return;
        }
        dialog = AdDialog.showDialog(adView, true);
        dialog.setWindowPosition(0, 0, 1f);
        // Dismissing the dialog reports onInterstitialDismissed to the listener that
        // loadInterstitial stored.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onInterstitialDismissed();
            }
        });
        listener.onInterstitialShown();
    }

    @Override
    public void onInvalidate() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (adView != null) {
            adView.destroyAd();
        }
    }
}
