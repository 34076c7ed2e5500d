/*
 * Guards MoPub's one-time init: the first call made while the SDK is not yet initialised starts it
 * with that ad unit, and later calls return.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

/**
 * Initialises the MoPub SDK once, with the first ad unit asked for.
 */
public class MoPubUtils {
    private static final MoPubUtils INSTANCE = new MoPubUtils();

    private boolean mInitStarted;

    public static MoPubUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String adUnitId) {
        if (mInitStarted || MoPub.isSdkInitialized()) {
            return;
        }
        // The flag is set before the asynchronous init finishes, so calls made in between don't
        // start a second one; no completion listener is given.
        mInitStarted = true;
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), null);
    }
}
