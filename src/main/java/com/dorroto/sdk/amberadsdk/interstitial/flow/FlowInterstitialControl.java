/*
 * Loads an interstitial driven by a FlowAdData given at construction. loadInterstitialAd checks
 * the placement id, the data and the network in that order and reports the first failure through
 * mAdListenerAdapter.onError. Otherwise it builds a FlowInterstitialAd that reports back through
 * the same adapter and starts its load.
 */
package com.dorroto.sdk.amberadsdk.interstitial.flow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;

import java.util.Map;

public class FlowInterstitialControl extends AmberInterstitialControl {
    private FlowAdData mFlowAdData;

    public FlowInterstitialControl(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull Map<String, String> mAdExtras,
            @Nullable AmberInterstitialAdListener outerAdListener, int loadMethod, FlowAdData flowAdData) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod);
        mFlowAdData = flowAdData;
    }

    /**
     * Answers false to the base class's timeout hook, so this control opts out of the timeout
     * handling that hook selects.
     */
    @Override
    protected boolean isNeedHandleTimeOut() {
        return false;
    }

    @Override
    public void loadInterstitialAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("flow interstitial placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else if(mFlowAdData == null) {
            AmberAdLog.w("FlowAdData is null");
            mAdListenerAdapter.onError("FlowAdData is null");
        } else if(!FlowAdUtils.checkNetworkCanUse(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
        } else {
            // A new ad object is built on each call and not kept by this control; it receives
            // activityContext and mFlowAdData as they are at call time.
            FlowInterstitialAd flowInterstitialAd =
                    new FlowInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                            mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext, mFlowAdData);
            flowInterstitialAd.loadAd();
        }
    }
}
