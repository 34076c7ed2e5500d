package com.dorroto.sdk.amberadsdk.manager;

/**
 * Start of a banner ad chain for one ad unit.
 */
public interface IAmberBannerManager {

    /**
     * Starts loading a banner ad for this chain's ad unit.
     */
    void requestAd();
}
