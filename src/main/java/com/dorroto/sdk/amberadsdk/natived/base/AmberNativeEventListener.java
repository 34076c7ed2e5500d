package com.dorroto.sdk.amberadsdk.natived.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;

/**
 * What a native ad reports to its controller, and a native chain to its caller.
 */
public interface AmberNativeEventListener {

    void onNativeAdLoaded(AmberNativeAd nativeAd);

    /**
     * A failure carries only a message.
     */
    void onNativeAdFailed(String errorMsg);

    void onNativeAdClick(AmberNativeAd nativeAd);

    void onNativeAdImpression(AmberNativeAd nativeAd);

    void onNativeAdRequest(AmberNativeAd nativeAd);

    /**
     * Only a chain calls this; the controller's adapter ignores it.
     */
    void onNativeAdChainBeginRun(IAmberNativeManager impl);
}
