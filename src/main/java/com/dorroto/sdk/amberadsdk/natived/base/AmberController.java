/*
 * Base of a chain step's loader. Subclasses implement loadNativeAd and give mAdListenerAdapter to
 * their ad, which sends its events through it. The adapter records request, fill, click and
 * impression in the ad's own analytics, then forwards the event to the optional outer listener.
 * setResulted keeps later loads from reaching the outer listener once the chain has its ad, and
 * setIsMultiType withholds the used-fill mark. Both switches only go from false to true.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * One link in a chain of native ad sources: loads its network's ad and passes the ad's events to
 * the listener, recording them in the ad's analytics.
 */
public abstract class AmberController {
    private boolean isResulted = false;
    private boolean isMultiType = false;

    protected final int step;
    protected final int loadMethod;
    protected final Context context;
    @NonNull
    protected final String mAmberAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    @Nullable
    protected final AmberViewBinder viewBinder;
    @NonNull
    protected final AmberNativeEventListener mAdListenerAdapter;
    @Nullable
    private final AmberNativeEventListener mAdListener;
    protected final WeakReference<Context> activityContext;

    protected AmberController(int step, @NonNull Context context, @NonNull String amberAppId,
                              @Nullable AmberViewBinder viewBinder, @NonNull Map<String, String> adExtras,
                              @Nullable AmberNativeEventListener listener, int loadMethod) {
        this.step = step;
        // The application context is kept for long-lived use, while the given context, which may
        // be an Activity, is held only weakly so this object does not keep it alive.
        this.context = context.getApplicationContext();
        this.activityContext = new WeakReference<Context>(context);
        this.mAmberAppId = amberAppId;
        // The ids are read from the extras map by fixed keys; a missing key leaves the field null.
        this.mAmberAdUnitId = adExtras.get("ad_extras_key_unit_id");
        this.mSdkAppId = adExtras.get("ad_extras_key_app_id");
        this.mSdkPlacementId = adExtras.get("ad_extras_key_placement_id");
        this.viewBinder = viewBinder;
        this.mAdListener = listener;
        this.loadMethod = loadMethod;
        mAdListenerAdapter = new AdapterEventListener();
    }

    public abstract void loadNativeAd();

    /** In multi-type mode the used-fill event is left to the caller. */
    public void setIsMultiType() {
        isMultiType = true;
    }

    /** After the chain has a result, later loads are kept from the listener. */
    public void setResulted() {
        isResulted = true;
    }

    private class AdapterEventListener implements AmberNativeEventListener {

        @Override
        public void onNativeAdLoaded(AmberNativeAd nativeAd) {
            // Every ad passed to this adapter must extend AmberNativeAdImpl, because its analytics
            // adapter is reached through this cast.
            AmberNativeAdImpl adImpl = (AmberNativeAdImpl) nativeAd;
            // A fill is recorded for every load, even one that arrives after the chain has a
            // result. The true mark and the forward happen only for a load that still counts.
            adImpl.analyticsAdapter.sendAdFill(false);
            if (isResulted) {
                return;
            }
            if (!isMultiType) {
                adImpl.analyticsAdapter.sendAdFill(true);
            }
            if (mAdListener != null) {
                mAdListener.onNativeAdLoaded(nativeAd);
            }
        }

        @Override
        public void onNativeAdFailed(String errorMsg) {
            // Failures carry no ad, so nothing is recorded here and they are only forwarded;
            // AvazuNativeAd records its own error in onFailed.
            if (mAdListener != null) {
                mAdListener.onNativeAdFailed(errorMsg);
            }
        }

        @Override
        public void onNativeAdClick(AmberNativeAd nativeAd) {
            ((AmberNativeAdImpl) nativeAd).analyticsAdapter.sendAdClick();
            if (mAdListener != null) {
                mAdListener.onNativeAdClick(nativeAd);
            }
        }

        @Override
        public void onNativeAdImpression(AmberNativeAd nativeAd) {
            ((AmberNativeAdImpl) nativeAd).analyticsAdapter.sendAdImpression();
            if (mAdListener != null) {
                mAdListener.onNativeAdImpression(nativeAd);
            }
        }

        @Override
        public void onNativeAdRequest(AmberNativeAd nativeAd) {
            // Resets the ad's request start time, so timing starts at the reported request.
            nativeAd.startRequestTime = System.currentTimeMillis();
            ((AmberNativeAdImpl) nativeAd).analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onNativeAdRequest(nativeAd);
            }
        }

        @Override
        public void onNativeAdChainBeginRun(IAmberNativeManager impl) {
        }
    }
}
