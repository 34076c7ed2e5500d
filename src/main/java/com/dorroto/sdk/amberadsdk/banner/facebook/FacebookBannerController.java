/*
 * Checks the Facebook placement id, replaces it with a test-ad form in debug builds, then creates
 * a FacebookBannerAd and starts its load. Errors raised before the ad exists go through
 * mAdListenerAdapter, the same listener that the ad itself reports to.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

/**
 * Facebook 平台 Banner 广告 Controller
 */
public class FacebookBannerController extends AmberBannerController {
    public FacebookBannerController(int step,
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
        // An empty or null placement id ends the request with an error, and no ad object is
        // created.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("facebook placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }

        String transformedSdkPlacementId = mSdkPlacementId;
        // debug: request Facebook test ads
        if (AmberAdSdkImpl.DEBUG){
            // A fixed prefix and a '#' are prepended while mSdkPlacementId itself is left
            // unchanged; for example "123" becomes "IMG_16_9_APP_INSTALL#123".
            transformedSdkPlacementId = "IMG_16_9_APP_INSTALL#"+transformedSdkPlacementId;
        }
        // A new ad object is built on every call, and its constructor has already created the
        // view, so loadAd can run right away.
        FacebookBannerAd bannerAd = new FacebookBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, transformedSdkPlacementId, mAdListenerAdapter, loadMethod,bannerSize,activityContext);
        bannerAd.loadAd();
    }
}
