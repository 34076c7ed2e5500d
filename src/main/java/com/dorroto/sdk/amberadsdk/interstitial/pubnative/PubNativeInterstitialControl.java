/*
 * Checks that the PubNative app id and placement id are present and initializes the PubNative SDK
 * with the app id. It then builds a PubNativeInterstitialAd and starts its load. Every event goes
 * back through the base class's listener adapter.
 */
package com.dorroto.sdk.amberadsdk.interstitial.pubnative;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

import net.pubnative.lite.sdk.PNLite;

public class PubNativeInterstitialControl extends AmberInterstitialControl {
    public PubNativeInterstitialControl(int step, @NonNull Context context,
                                        @NonNull String amberAppId,
                                        @NonNull Map<String, String> mAdExtras,
                                        @Nullable AmberInterstitialAdListener mOuterAdListener,
                                        int loadMethod) {
        super(step, context, amberAppId, mAdExtras, mOuterAdListener, loadMethod);
    }


    @Override
    public void loadInterstitialAd() {
        // The app id is checked before the placement id, so when both are empty only "appId is
        // null" is reported. On either error nothing is initialized or built.
        if (TextUtils.isEmpty(mSdkAppId)) {
            AmberAdLog.w("pubnative appId is null");
            mAdListenerAdapter.onError("appId is null");
        } else if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("pubnative placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            // Runs before the ad is built, because the ad's constructor already creates the SDK
            // interstitial. The cast expects the application context to be an Application.
            PNLite.initialize(mSdkAppId, (Application) context.getApplicationContext());
            PubNativeInterstitialAd interstitialAd = new PubNativeInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId,
                    mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext);

            interstitialAd.loadAd();
        }
    }

}
