/*
 * Checks that a Smaato placement id is present and, if so, builds a SmaatoBannerAd, which sets
 * itself up in its constructor, and starts its load; a missing id is reported through
 * mAdListenerAdapter.
 */
package com.dorroto.sdk.amberadsdk.banner.smaato;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class SmaatoBannerController extends AmberBannerController {

    /**
     * bannerSize comes before containerView here, while the super constructor takes them in the
     * reverse order.
     */
    public SmaatoBannerController(int step, @NonNull Context context, @NonNull String amberAppId,
                                  @NonNull Map<String, String> mAdExtras, @Nullable AmberBannerAdListener
                                          outerAdListener, int loadMethod, int bannerSize, ViewGroup containerView) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // Only the placement id is checked; a missing or non-numeric app id surfaces later as the
        // parse error inside SmaatoBannerAd.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("smatto" + " placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            SmaatoBannerAd bannerAd = new SmaatoBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                    mSdkPlacementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext);
            bannerAd.loadAd();
        }
    }
}
