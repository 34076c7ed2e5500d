// Stand-in for the Smaato SOMA SDK's com.smaato.soma.interstitial.InterstitialAdListener (ad
// service, not rebuilt).
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
