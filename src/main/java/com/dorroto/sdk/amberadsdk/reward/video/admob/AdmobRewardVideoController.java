/*
 * Initializes the Google Mobile Ads SDK and starts one rewarded-video load for the configured
 * placement. loadAd first picks the sdk app and placement ids, using fixed test ids in debug
 * builds. It initializes MobileAds with the app id when there is one and without it otherwise. It
 * then either reports a missing placement id through mAdListenerAdapter or creates an
 * AdmobRewardVideoAd and calls its loadAd.
 */
package com.dorroto.sdk.amberadsdk.reward.video.admob;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobRewardVideoController extends AmberRewardVideoControl {

    public AdmobRewardVideoController(int step, Context context, String amberAppId, Map<String, String> mAdExtras,
                                      AmberRewardVideoAdListener outerAdListener) {
        super(step, context, amberAppId, mAdExtras, outerAdListener);
    }

    @Override
    public void loadAd() {

        String transformSdkAppID = mSdkAppId;
        String transformSdkPlacementId = mSdkPlacementId;
        if (AmberAdSdkImpl.DEBUG) {

            transformSdkAppID = "ca-app-pub-3940256099942544~3347511713"; //测试app id
            transformSdkPlacementId = "ca-app-pub-3940256099942544/5224354917"; //测试广告位id
        }

        // MobileAds is initialized on every loadAd call, before the placement id is checked, so it
        // runs even when the load then fails for an empty placement id.
        if (TextUtils.isEmpty(transformSdkAppID)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, transformSdkAppID);
        }

        if (TextUtils.isEmpty(transformSdkPlacementId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            AdmobRewardVideoAd rewardVideoAd = new AdmobRewardVideoAd(step, context, mAmberAppId, mAmberAdUnitId,
                    transformSdkAppID, transformSdkPlacementId, mAdListenerAdapter, activityContext);
            rewardVideoAd.loadAd();
        }
    }
}
