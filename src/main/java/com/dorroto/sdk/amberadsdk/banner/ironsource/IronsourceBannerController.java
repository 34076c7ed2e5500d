/*
 * Checks the IronSource placement id and, if one is present, creates an IronsourceBannerAd and
 * starts its load. Unlike the Facebook and MoPub controllers, it does not substitute the id in
 * debug builds.
 */
package com.dorroto.sdk.amberadsdk.banner.ironsource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

/**
 * Ironsource 平台 Banner 广告 Controller
 */
public class IronsourceBannerController extends AmberBannerController {
    public IronsourceBannerController(int step,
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
        // An empty or null id reports an error and returns before IronSource is initialised or any
        // ad is built.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("ironsource placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }

        // The same placement id is passed on to IronSourceUtils.initIronSource by the ad. If
        // activityContext holds no Activity, the ad reports an error from its constructor and the
        // following loadAd does nothing.
        IronsourceBannerAd bannerAd = new IronsourceBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod,bannerSize,activityContext);
        bannerAd.loadAd();
    }
}
