package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for Google Mobile Ads' (AdMob) CustomEventInterstitialListener.
 */
public interface CustomEventInterstitialListener extends CustomEventListener {

    void onAdLoaded();
}
