package com.dorroto.sdk.amberadsdk.interstitial.base;

/**
 * Events of one interstitial ad, from its request to its close.
 */
public interface AmberInterstitialAdListener {
    void onAdRequest(AmberInterstitialAd ad);

    void onAdLoaded(AmberInterstitialAd ad);

    void onAdClicked(AmberInterstitialAd ad);

    /**
     * Carries only the error text, not the ad that failed.
     */
    void onError(String error);

    void onLoggingImpression(AmberInterstitialAd ad);

    void onAdClose(AmberInterstitialAd ad);
}
