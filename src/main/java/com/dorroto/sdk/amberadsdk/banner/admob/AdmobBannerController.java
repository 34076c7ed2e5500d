/*
 * Starts an AdMob banner for one link of the controller chain. It initializes MobileAds, checks
 * the placement id, then creates an AdmobBannerAd wired to mAdListenerAdapter and loads it at
 * once.
 */
package com.dorroto.sdk.amberadsdk.banner.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobBannerController extends AmberBannerController {

    public AdmobBannerController(int amberAdFrom, @NonNull Context context, @NonNull String amberAppId, @NonNull Map<String, String> adExtras, @Nullable AmberBannerAdListener listener, int loadMethod, int bannerSize, ViewGroup containerView) {
        super(amberAdFrom, context, amberAppId, adExtras, listener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {

        String sdkAppId = mSdkAppId;
        String sdkPlacementId = mSdkPlacementId;
        // for debug admob usage.
        if (AmberAdSdkImpl.DEBUG) {
            sdkAppId = "ca-app-pub-3940256099942544~3347511713";
            sdkPlacementId = "ca-app-pub-3940256099942544/6300978111";
        }
        // Without an app id, the single-argument MobileAds.initialize overload is used; with one,
        // the id is passed explicitly.
        if (TextUtils.isEmpty(sdkAppId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, sdkAppId);
        }
        // An empty placement id means no ad is made. The error goes through the adapter, so in
        // serial mode the chain moves to the next controller, and in parallel mode the error is
        // reported or passed on once this controller may result.
        if (TextUtils.isEmpty(sdkPlacementId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        // The controller's step is passed as the ad's amberAdFrom value, and the ad is loaded
        // right after it is built.
        AdmobBannerAd amberBannerAdImpl = new AdmobBannerAd(step, context, mAmberAppId, mAmberAdUnitId, sdkAppId,sdkPlacementId, mAdListenerAdapter, loadMethod,bannerSize,activityContext);
        amberBannerAdImpl.loadAd();
    }
}
