/*
 * Wraps a PubNative banner view as an AmberBannerAdImpl: the constructor records the activity, if
 * the weak context holds one, and builds the view through initAd. loadAd then requests an ad for
 * the placement id and turns the PubNative listener's events into calls on mAdListener. Only the
 * first load outcome, success or failure, is passed on, guarded by the shared hasCallback flag;
 * impressions and clicks are passed on every time. When an activity is known, its destruction
 * releases the view through destroy.
 */
package com.dorroto.sdk.amberadsdk.banner.pubnative;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AdActivityUtils;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;

import net.pubnative.lite.sdk.views.PNAdView;
import net.pubnative.lite.sdk.views.PNBannerAdView;
import net.pubnative.lite.sdk.views.PNMRectAdView;

public class PubNativeBannerAd extends AmberBannerAdImpl {

    private static final String TAG = "PubNativeBannerAd";
    private PNAdView mAdView;
    /**
     * Set only when the weak context held an Activity at construction; while null, no lifecycle
     * hook is registered and the view is released only by an explicit destroy call.
     */
    private Activity activity;

    protected PubNativeBannerAd(int step, @NonNull Context mContext, @NonNull String amberAppId,
                                @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                                @NonNull String sdkPlacementId, @NonNull AmberBannerAdListener adListener,
                                int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        super(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, bannerSize, activityContext);
        if (activityContext.get() instanceof Activity) {
            this.activity = (Activity) activityContext.get();
        }
        // initAd must run after activity is assigned, because it reads that field to decide
        // whether to register the lifecycle hook.
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        //为了让每次调用都取到最新的view，
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        // Value 1003 selects the medium-rectangle view; every other bannerSize falls back to the
        // standard banner view.
        switch (bannerSize) {
            case 1003:
                mAdView = new PNMRectAdView(mContext);
                break;
            default:
                mAdView = new PNBannerAdView(mContext);
        }

        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        if (activity != null) {
            //注册生命周期回调，目的是可以在主界面销毁的时候，执行广告销毁
            AdActivityUtils.getInstance().addListener(activity, new AdActivityUtils.AdActivityListener() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    destroy();
                    AdActivityUtils.getInstance().removeListener(this);
                }
            });
        }
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        startRequestTime = System.currentTimeMillis();
        mAdView.load(mSdkPlacementId, new PNAdView.Listener() {
            @Override
            public void onAdLoaded() {
                // hasCallback makes load success and failure one-shot and mutually exclusive:
                // whichever arrives first is reported and later load events are dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onAdLoaded");
                    // banner广告不需要调用AdImpression
                    setAdView(mAdView);
                    mAdListener.onAdLoaded(PubNativeBannerAd.this);
                }
            }

            @Override
            public void onAdLoadFailed(Throwable error) {
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onAdLoadFailed" + error.getMessage());
                    mAdListener.onError(error.getMessage());
                    analyticsAdapter.sendAdError(error.getMessage());
                }
            }

            // Impressions and clicks are not gated by hasCallback, so each one the SDK reports is
            // forwarded.
            @Override
            public void onAdImpression() {
                AmberAdLog.v(TAG + " onAdImpression");
                mAdListener.onLoggingImpression(PubNativeBannerAd.this);
            }

            @Override
            public void onAdClick() {
                AmberAdLog.v(TAG + " onAdClicked");
                mAdListener.onAdClicked(PubNativeBannerAd.this);
            }
        });
        // onAdRequest is reported only after load has been called.
        mAdListener.onAdRequest(this);
    }

    @Override
    public int getPlatform() {
        // Constant platform code for this network, distinct from the Smaato banner's 50012.
        return 50011;
    }

    @Override
    public String getPlatformName() {
        return "pubnative_banner";
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
