package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' (AdMob) AdListener: banner callbacks, all no-ops here so
 * subclasses may call {@code super}.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
