/*
 * Base for each network's native ad. It keeps the context, network ids, view binder and the
 * listener the controller passes in. It also builds one analytics adapter per ad, tagged with app
 * id, ad unit, placement and platform name.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.lang.ref.WeakReference;

/**
 * Shared state of the networks' native ads: ids, view binder, listener and the ad's analytics.
 */
public abstract class AmberNativeAdImpl extends AmberNativeAd {
    @NonNull
    protected final Context mContext;
    @NonNull
    protected final String mSdkAppId;
    @NonNull
    protected final String mSdkPlacementId;
    @NonNull
    protected final AmberViewBinder viewBinder;
    @NonNull
    protected final AmberNativeEventListener mAdListener;
    /**
     * AmberController, in the same package, reads this field directly to record the events it
     * forwards.
     */
    protected final AdEventAnalyticsAdapter analyticsAdapter;

    protected AmberNativeAdImpl(int step, @NonNull Context context, @NonNull String amberAppId,
                                @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                                @NonNull String sdkPlacementId, @NonNull AmberViewBinder viewBinder,
                                @NonNull AmberNativeEventListener adListener, int loadMethod,
                                WeakReference<Context> activityContext) {
        this.mContext = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.viewBinder = viewBinder;
        this.mAdListener = adListener;
        // getPlatformName is called here, before the subclass's fields are set, so a subclass must
        // return it without using its own state; AvazuNativeAd returns a literal.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                sdkPlacementId, getPlatformName());
    }

    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }
}
