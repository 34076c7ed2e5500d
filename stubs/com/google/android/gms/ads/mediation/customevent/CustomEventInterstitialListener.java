// Stand-in for Google Mobile Ads' (AdMob) CustomEventInterstitialListener.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {

    void onAdLoaded();
}
