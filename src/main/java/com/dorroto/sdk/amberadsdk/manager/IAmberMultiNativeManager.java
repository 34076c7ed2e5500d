package com.dorroto.sdk.amberadsdk.manager;

/**
 * Start of a multi-native ad chain for one ad unit.
 */
public interface IAmberMultiNativeManager {

    /**
     * Starts loading a multi-native ad for this chain's ad unit.
     */
    void requestAd();
}
