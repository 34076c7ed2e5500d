/*
 * Supplies the concrete banner ad for its base controller. The constructor passes every argument
 * through unchanged. The override is the factory the base uses to create the ad it loads.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Mopub 平台 Banner 广告 Controller: the plain MopubBannerAd.
 */
public class MopubBannerController extends BaseMopubBannerController {

    public MopubBannerController(int step, @NonNull Context context, @NonNull String amberAppId,
                                 @NonNull Map<String, String> mAdExtras,
                                 @Nullable AmberBannerAdListener outerAdListener, int loadMethod,
                                 int bannerSize, ViewGroup containerView) {
        // Keeps no state of its own: all eight arguments go to the base constructor in the same
        // order.
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod, bannerSize, containerView);
    }

    /**
     * Returns a new ad on every call, with the ten arguments passed on unchanged and in the same
     * order.
     */
    @Override
    MopubBannerAd getMopubBannerAd(int step, @NonNull Context mContext, @NonNull String amberAppId,
                                   @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                                   @NonNull String sdkPlacementId, @NonNull AmberBannerAdListener adListener,
                                   int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        return new MopubBannerAd(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId,
                adListener, loadMethod, bannerSize, activityContext);
    }
}
