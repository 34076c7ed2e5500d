/*
 * Creates and loads a new IronsourceInterstitialAd for each load request once a placement id is
 * present; the ad reports back through mAdListenerAdapter.
 */
package com.dorroto.sdk.amberadsdk.interstitial.ironsource;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class IronsourceInterstitialControl extends AmberInterstitialControl {

    public IronsourceInterstitialControl(int step, Context context, String amberAppId, Map<String, String> mAdExtras,
            AmberInterstitialAdListener outerAdListener, int loadMethod) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod);
    }

    @Override
    public void loadInterstitialAd() {
        // Only the placement id is checked here. An empty one is reported as an error and no ad is
        // built, while other failures, such as a missing Activity, surface from the ad itself.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("ironsource placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            IronsourceInterstitialAd interstitialAd =
                    new IronsourceInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                            mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext);
            interstitialAd.loadAd();
        }
    }
}
