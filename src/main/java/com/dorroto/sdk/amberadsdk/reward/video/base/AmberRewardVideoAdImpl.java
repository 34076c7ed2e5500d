/*
 * Base for a network's rewarded video. It keeps the context, placement id and listener, and builds
 * one analytics adapter per ad. Subclasses load, report through the listener, answer isAdLoad and
 * show the video, and the controller records the events in analyticsAdapter.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import java.lang.ref.WeakReference;

/**
 * A rewarded video of one network; the caller shows it once it has loaded.
 */
public abstract class AmberRewardVideoAdImpl {
    protected long startRequestTime;
    protected final Context context;
    protected final String mSdkPlacementId;
    protected final AmberRewardVideoAdListener mAdListener;
    protected final AdEventAnalyticsAdapter analyticsAdapter;

    protected AmberRewardVideoAdImpl(int step, Context context, String amberAppId, String amberAdUnitId,
                                     String sdkAppId, String sdkPlacementId,
                                     AmberRewardVideoAdListener adListener,
                                     WeakReference<Context> activityContext) {
        this.context = context;
        this.mSdkPlacementId = sdkPlacementId;
        this.mAdListener = adListener;
        // As in the native base, getPlatformName runs during construction, so it must not depend
        // on subclass fields.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                sdkPlacementId, getPlatformName());
    }

    public abstract int getPlatform();

    public abstract String getPlatformName();

    protected abstract void loadAd();

    public abstract void showAd();

    public abstract void destroy();

    public abstract boolean isAdLoad();

    protected abstract void initAd();
}
