/*
 * Prepares MoPub and loads a new MopubInterstitialAd for each request. loadInterstitialAd rejects
 * an empty placement id or a missing network through mAdListenerAdapter.onError. It then
 * initializes the AppMonetUtils and MoPubUtils singletons and builds the ad with the same
 * placement id given to MoPubUtils.
 */
package com.dorroto.sdk.amberadsdk.interstitial.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.net.NetUtil;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.AppMonetUtils;
import com.dorroto.sdk.amberadsdk.utils.MoPubUtils;

import java.util.Map;

public class MopubInterstitialControl extends AmberInterstitialControl {

    public MopubInterstitialControl(int step, Context context, String amberAppId, Map<String, String> mAdExtras,
            AmberInterstitialAdListener outerAdListener, int loadMethod) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod);
    }

    @Override
    public void loadInterstitialAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("mopub placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
        } else {
            String transformedSdkPlacementId = mSdkPlacementId;
            // With AmberAdSdkImpl.DEBUG set, the configured id is replaced for both the MoPubUtils
            // init and the ad, so the two always agree.
            if(AmberAdSdkImpl.DEBUG) {
                // MoPub test interstitial unit used in debug builds
                transformedSdkPlacementId = "24534e1901884e398f1253216226017e";
            }
            // Both helpers are initialized before the ad object exists, so the MoPubInterstitial
            // built in its constructor is created after MoPub setup has been requested.
            AppMonetUtils.getInstance().initAppMonet(context, null);
            MoPubUtils.getInstance().init(context, transformedSdkPlacementId);

            MopubInterstitialAd interstitialAd =
                    new MopubInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                            transformedSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext);
            interstitialAd.loadAd();
        }
    }
}
