/*
 * Checks configuration and connectivity, then builds and starts an AvazuNativeAd for one native
 * placement. loadNativeAd checks three things in order: the placement id and view binder, then the
 * ad unit id, then the network. The first one that fails is reported through mAdListenerAdapter
 * and ends the call. On success it passes the inherited controller fields to a new AvazuNativeAd
 * and calls loadAd on it.
 */
package com.dorroto.sdk.amberadsdk.natived.avazu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrafen.lib.net.NetUtil;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class AvazuController extends AmberController {

    public AvazuController(int step, @NonNull Context context,
            @NonNull String amberAppId,
            @NonNull AmberViewBinder viewBinder,
            @NonNull Map<String, String> adExtras,
            @Nullable AmberNativeEventListener adListener,
            int loadMethod) {
        super(step, context, amberAppId, viewBinder, adExtras, adListener, loadMethod);
    }

    @Override
    public void loadNativeAd() {
        // An empty placement id and a null view binder both fail here with the same message.
        if (TextUtils.isEmpty(mSdkPlacementId) || viewBinder == null) {
            AmberAdLog.w("avazu native placementId is null");
            mAdListenerAdapter.onNativeAdFailed("placementId is null");
            return;
        }

        if (TextUtils.isEmpty(mAmberAdUnitId)) {
            AmberAdLog.w("avazu adUnitId is null");
            mAdListenerAdapter.onNativeAdFailed("adUnitId is null");
            return;
        }

        if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onNativeAdFailed("the network is unavailable");
            return;
        }

        String transformedSdkAppId = mSdkAppId;
        String transformedSdkPlacementId = mSdkPlacementId;
        // Only the sdk app and placement ids are replaced in debug builds; the Amber app and ad
        // unit ids pass through unchanged.
        if (AmberAdSdkImpl.DEBUG) {
            transformedSdkAppId = "amber_avazu_api_test";
            transformedSdkPlacementId = "amber_avazu_api_test";
        }

        AvazuNativeAd nativeAd = new AvazuNativeAd(step, context,
                mAmberAppId, mAmberAdUnitId,
                transformedSdkAppId, transformedSdkPlacementId,
                viewBinder, mAdListenerAdapter, loadMethod, activityContext);

        // The ad object is kept only in a local variable, so results reach callers solely through
        // mAdListenerAdapter, which was handed to it.
        nativeAd.loadAd();
    }
}
