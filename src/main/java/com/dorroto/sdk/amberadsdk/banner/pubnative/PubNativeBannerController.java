/*
 * Checks the PubNative ids taken from the ad extras and, when both are present, initializes the
 * PubNative SDK and starts one banner load; a missing id is reported through mAdListenerAdapter
 * and no ad is created.
 */
package com.dorroto.sdk.amberadsdk.banner.pubnative;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

import net.pubnative.lite.sdk.PNLite;

public class PubNativeBannerController extends AmberBannerController {

    public PubNativeBannerController(int step, @NonNull Context context, @NonNull String amberAppId,
                                     @NonNull Map<String, String> mAdExtras, @Nullable AmberBannerAdListener
                                             outerAdListener, int loadMethod, ViewGroup containerView, int bannerSize) {
        super(step, context, amberAppId, mAdExtras, outerAdListener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // The app id is checked first, so when both ids are empty only the app id error is
        // reported.
        if (TextUtils.isEmpty(mSdkAppId)) {
            AmberAdLog.w("pubnative appId is null");
            mAdListenerAdapter.onError("appId is null");
        } else if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("pubnative placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            // The SDK gets the app id before the ad object is built, and so before its constructor
            // creates the PubNative view; the cast supplies the Application the call takes.
            PNLite.initialize(mSdkAppId, (Application) context.getApplicationContext());
            PubNativeBannerAd bannerAd = new PubNativeBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                    mSdkPlacementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext);
            // The constructor already ran initAd, so loadAd is the only further call; results
            // reach callers only through the listener adapter.
            bannerAd.loadAd();
        }
    }
}
