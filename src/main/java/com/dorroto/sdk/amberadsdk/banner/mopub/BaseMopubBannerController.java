/*
 * Shared loading path for MoPub banner controllers. It validates the placement id and network
 * state, substitutes test ad unit ids in debug builds, and initialises MoPub. It then gets the
 * concrete MopubBannerAd from the subclass through getMopubBannerAd and starts its load, so
 * subclasses only choose the ad variant while the checks and initialisation stay here.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renrafen.lib.net.NetUtil;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.MoPubUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Mopub 平台 Banner 广告 Controller 基类
 */
public abstract class BaseMopubBannerController extends AmberBannerController {
    public BaseMopubBannerController(int step,
                                     @NonNull Context context,
                                     @NonNull String amberAppId,
                                     @NonNull Map<String, String> mAdExtras,
                                     @Nullable AmberBannerAdListener outerAdListener,
                                     int loadMethod,
                                     int bannerSize,
                                     ViewGroup containerView) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod,containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // Each failed check reports through mAdListenerAdapter and returns before MoPub is
        // initialised or any ad is built.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("mopub placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }

        // Unlike the Facebook and IronSource controllers, this one checks network availability
        // before creating the ad.
        if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
            return;
        }

        String transformedSdkPlacementId = mSdkPlacementId;
        // debug: use MoPub test ad units
        if (AmberAdSdkImpl.DEBUG){
            // In debug builds the configured id is ignored: 1003 gets one fixed test unit, while
            // 1001 and every other size get the other.
            if(bannerSize == 1003){
                transformedSdkPlacementId = "252412d5e9364a05ab77d9396346d73d";
            }else {
                transformedSdkPlacementId = "b195f8dd8ded45fe847ad89ed1d016da";
            }
        }

        // init MoPub
        MoPubUtils.getInstance().init(context, transformedSdkPlacementId);

        // MoPub has just been initialised with the same, possibly substituted, id that this ad
        // will use.
        MopubBannerAd bannerAd = getMopubBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, transformedSdkPlacementId, mAdListenerAdapter, loadMethod,bannerSize, activityContext);
        bannerAd.loadAd();
    }

    /**
     * Called once per loadBannerAd, and loadAd runs on the result immediately afterwards, so the
     * returned ad must already have its view, which the MopubBannerAd constructor sets up.
     */
    abstract MopubBannerAd getMopubBannerAd(int step,@NonNull Context mContext, @NonNull String amberAppId,
                                            @NonNull String amberAdUnitId,
                                            @NonNull String sdkAppId,
                                            @NonNull String sdkPlacementId,
                                            @NonNull AmberBannerAdListener adListener,
                                            int loadMethod,
                                            int bannerSize,
                                            WeakReference<Context> activityContext);
}
