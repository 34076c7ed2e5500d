/*
 * Starts a Smaato interstitial load. When a placement id is present, it builds a
 * SmaatoInterstitialAd, whose constructor sets the ad up, and calls loadAd. Events go back through
 * the base class's listener adapter.
 */
package com.dorroto.sdk.amberadsdk.interstitial.smaato;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class SmaatoControl extends AmberInterstitialControl {
    public SmaatoControl(int step, @NonNull Context context,
                         @NonNull String amberAppId,
                         @NonNull Map<String, String> mAdExtras,
                         @Nullable AmberInterstitialAdListener mOuterAdListener,
                         int loadMethod) {
        super(step, context, amberAppId, mAdExtras, mOuterAdListener, loadMethod);
    }

    @Override
    public void loadInterstitialAd() {
        // Only the placement id is checked here. An empty or non-numeric app id is caught when
        // SmaatoInterstitialAd parses it, which reports a parse error and leaves nothing to load.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("smaato placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            SmaatoInterstitialAd interstitialAd = new SmaatoInterstitialAd(step, context,
                    mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListenerAdapter
                    , loadMethod, activityContext);
            interstitialAd.loadAd();
        }
    }
}
