package com.dorroto.sdk.amberadsdk;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

/**
 * Entry point of the ad SDK for the app. The networks themselves are started by their controls
 * when an ad is first asked for, so init only sets what the controls read.
 */
public class AmberAdSdk {
    /**
     * Created eagerly with the class, so there is one shared instance.
     */
    private static final AmberAdSdk INSTANCE = new AmberAdSdk();

    public static AmberAdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * @param debug true makes the controls load the networks' test ids (AmberAdSdkImpl.DEBUG)
     */
    public void initSDK(Context context, String amberAppId, long firstOpenTime, boolean debug) {
        // The flag is static, so it applies to every control created after this call.
        AmberAdSdkImpl.DEBUG = debug;
        AmberAdLog.i("initSDK appId = " + amberAppId + ", firstOpenTime = " + firstOpenTime + ", debug = " + debug);
    }

    /**
     * This SDK has no ad blocker check, so there is nothing to switch; the call is logged.
     */
    public void setAmberAdBlockerCanUse(boolean canUse) {
        AmberAdLog.i("setAmberAdBlockerCanUse " + canUse);
    }
}
