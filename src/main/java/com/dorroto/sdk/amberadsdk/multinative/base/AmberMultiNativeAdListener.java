/*
 * Callbacks of a multi-native chain: the chain start hands over the manager running it, failure
 * gives only a message, and every other event carries the AmberMultiNativeAd concerned.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;

/**
 * What a multi-native chain reports to its caller.
 */
public interface AmberMultiNativeAdListener {

    void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager impl);

    void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd);

    void onAdFailed(String errorMsg);

    void onAdClick(AmberMultiNativeAd amberMultiNativeAd);

    void onAdImpression(AmberMultiNativeAd amberMultiNativeAd);

    void onAdRequest(AmberMultiNativeAd amberMultiNativeAd);

    void onAdClose(AmberMultiNativeAd amberMultiNativeAd);
}
