/*
 * Base of each network's interstitial. The constructor stores the ids and listener and builds an
 * analytics reporter tagged with the subclass's platform name. AmberInterstitialControl reads that
 * reporter through the analyticsAdapter field to report request, fill, click and impression.
 * mAdListener is the only non-final field, so it can be swapped after construction. EMPTY_LISTENER
 * is one shared instance whose six callbacks all ignore their arguments.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

import java.lang.ref.WeakReference;

/**
 * Holds what every network's interstitial needs: its ids, the listener it reports to and its
 * analytics.
 */
public abstract class AmberInterstitialAdImpl extends AmberInterstitialAd {

    /** Listener that drops every event, set by destroy so that late events go nowhere. */
    protected static final AmberInterstitialAdListener EMPTY_LISTENER = new AmberInterstitialAdListener() {
        @Override
        public void onAdRequest(AmberInterstitialAd ad) {
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
        }

        @Override
        public void onAdClicked(AmberInterstitialAd ad) {
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd ad) {
        }

        @Override
        public void onAdClose(AmberInterstitialAd ad) {
        }
    };

    /**
     * Stored as given; the control passes in its application context.
     */
    protected final Context context;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    @NonNull
    protected AmberInterstitialAdListener mAdListener;
    protected final AdEventAnalyticsAdapter analyticsAdapter;

    protected AmberInterstitialAdImpl(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull String amberAdUnitId, @NonNull String sdkAppId, @NonNull String sdkPlacementId,
            @NonNull AmberInterstitialAdListener adListener, int loadMethod,
            WeakReference<Context> activityContext) {
        this.context = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.mAdListener = adListener;
        // getPlatformName runs on the subclass before that subclass's constructor body. It must
        // therefore return a value that does not depend on subclass fields.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                sdkPlacementId, getPlatformName());
    }
}
