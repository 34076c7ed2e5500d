// Stand-in for Google Mobile Ads' (AdMob) CustomEventListener: what every custom event reports back
// to the mediation host.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
