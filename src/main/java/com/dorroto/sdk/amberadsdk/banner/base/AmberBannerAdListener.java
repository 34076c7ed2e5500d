package com.dorroto.sdk.amberadsdk.banner.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;

/**
 * What a banner ad reports to its controller, and a banner chain to its caller.
 */
public interface AmberBannerAdListener {

    /**
     * Carries only the error text or code, not the ad that failed.
     */
    void onError(String amberAdError);

    void onAdLoaded(AmberBannerAd ad);

    void onAdClicked(AmberBannerAd ad);

    void onLoggingImpression(AmberBannerAd ad);

    void onAdRequest(AmberBannerAd ad);

    void onBannerAdChainBeginRun(IAmberBannerManager amberBannerManager);

    void onAdClose(AmberBannerAd ad);
}
