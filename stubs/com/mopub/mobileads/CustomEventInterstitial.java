// Stand-in for the MoPub SDK's com.mopub.mobileads.CustomEventInterstitial (ad service, not
// rebuilt): the base an interstitial custom event extends; the host creates it, calls
// loadInterstitial with its extras, then showInterstitial.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
