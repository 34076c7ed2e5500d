package com.dorroto.sdk.amberadsdk.manager;

/**
 * Start of a native ad chain for one ad unit.
 */
public interface IAmberNativeManager {

    /**
     * Starts loading a native ad for this chain's ad unit.
     */
    void requestAd();
}
