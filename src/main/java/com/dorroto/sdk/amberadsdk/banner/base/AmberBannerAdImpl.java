/*
 * Base of each network's banner. The constructor stores the ids, size and listener and builds the
 * ad's analytics reporter. A subclass records its loaded view through setAdView, and controllers
 * read it back through getAdView. Controllers also reach the reporter through getAnalyticsAdapter
 * or the protected field.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

import java.lang.ref.WeakReference;

/**
 * Shared state of the networks' banner ads: ids, size, listener, the loaded view and the ad's
 * analytics.
 */
public abstract class AmberBannerAdImpl extends AmberBannerAd {
    @NonNull
    protected final Context mContext;
    @NonNull
    protected final String mSdkAppId;
    @NonNull
    protected final String mSdkPlacementId;
    /**
     * Stored exactly as passed; its values are interpreted only by the subclasses.
     */
    protected final int bannerSize;
    /** Set by the first load or failure callback; later ones are ignored. */
    protected boolean hasCallback = false;
    @NonNull
    protected final AmberBannerAdListener mAdListener;
    protected final AdEventAnalyticsAdapter analyticsAdapter;
    private View bannerView;

    protected AmberBannerAdImpl(int step, @NonNull Context context, @NonNull String amberAppId,
                                @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                                @NonNull String sdkPlacementId, @NonNull AmberBannerAdListener adListener,
                                int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        this.mContext = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.bannerSize = bannerSize;
        this.mAdListener = adListener;
        // getPlatformName runs on the subclass before that subclass's constructor body. It must
        // therefore return a value that does not depend on subclass fields.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                sdkPlacementId, getPlatformName());
    }

    /**
     * getAdView returns null until this is called. A later call replaces the stored view.
     */
    protected void setAdView(View adView) {
        bannerView = adView;
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }
}
