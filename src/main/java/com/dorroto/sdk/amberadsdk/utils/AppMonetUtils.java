package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;

import com.solberen.bidder.SdkManager;

/**
 * Starts the header-bidding SDK, which bids into MoPub's ad units.
 */
public class AppMonetUtils {
    /**
     * Created eagerly; it holds no state.
     */
    private static final AppMonetUtils INSTANCE = new AppMonetUtils();

    public static AppMonetUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Hands on to the bidder's own init, which may be called again and takes a null id.
     */
    public void initAppMonet(Context context, String applicationId) {
        // Only forwards, with no check of the context or id here.
        SdkManager.initialize(context, applicationId);
    }
}
