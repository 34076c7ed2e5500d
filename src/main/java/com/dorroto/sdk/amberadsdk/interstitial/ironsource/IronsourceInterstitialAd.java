/*
 * Adapts the IronSource interstitial to the AmberInterstitialAdImpl contract. The constructor
 * takes the Activity from the weak context and calls initAd, which initializes IronSource through
 * IronSourceUtils. initAd also registers a listener there that forwards each event to mAdListener,
 * with this wrapper as the ad. loadAd, showAd and isAdLoad query the static IronSource readiness
 * flag, which belongs to the SDK as a whole rather than to this instance's placement id. destroy
 * silences and unregisters the listener.
 */
package com.dorroto.sdk.amberadsdk.interstitial.ironsource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.IronSourceUtils;
import com.ironsource.mediationsdk.IronSource;

import java.lang.ref.WeakReference;

public class IronsourceInterstitialAd extends AmberInterstitialAdImpl {
    private static final String TAG = "IronsourceInterstitialAd：";
    private Activity activity;

    private AmberInterstitialAdListener amberInterstitialAdListener;
    private IronsourceInterstitialAd interstitialAd;

    public IronsourceInterstitialAd(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull String amberAdUnitId, @NonNull String sdkAppId, @NonNull String sdkPlacementId,
            @NonNull AmberInterstitialAdListener adListener, int loadMethod,
            WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod,
                activityContext);
        // A context that is missing or not an Activity leaves activity null, so initAd reports an
        // error and the ad never initializes.
        if (activityContext.get() instanceof Activity) {
            activity = (Activity)activityContext.get();
        }
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        if (activity == null) {
            mAdListener.onError("activity is null");
            analyticsAdapter.sendAdError("activity is null");
        } else {
            IronSourceUtils.getInstance().initIronSource(activity, mSdkPlacementId);
            // interstitialAd doubles as the marker that initialization succeeded; loadAd sends no
            // request while it is null.
            interstitialAd = IronsourceInterstitialAd.this;
            AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);

            // The callbacks read the mAdListener field on each event, so once destroy swaps in
            // EMPTY_LISTENER any later event is dropped.
            amberInterstitialAdListener = new AmberInterstitialAdListener() {
                @Override
                public void onError(String adError) {
                    AmberAdLog.v(TAG + "onError " + adError);
                    mAdListener.onError(adError);
                    analyticsAdapter.sendAdError(adError);
                    // An error ends this load, so the listener unregisters itself and later
                    // IronSource events are not forwarded to this instance.
                    IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
                }

                @Override
                public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                    AmberAdLog.v(TAG + "onAdLoaded");
                    mAdListener.onAdLoaded(interstitialAd);
                }

                @Override
                public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
                    AmberAdLog.v(TAG + "onAdClicked");
                    mAdListener.onAdClicked(interstitialAd);
                }

                @Override
                public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
                    AmberAdLog.v(TAG + "onLoggingImpression");
                    mAdListener.onLoggingImpression(interstitialAd);
                }

                @Override
                public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
                    AmberAdLog.v(TAG + "onAdRequest");
                    mAdListener.onAdRequest(interstitialAd);
                }

                @Override
                public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                    AmberAdLog.v(TAG + "onAdClose");
                    mAdListener.onAdClose(interstitialAd);
                    // Closing likewise unregisters the listener, so events after the close are not
                    // forwarded to this instance.
                    IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
                }
            };
            IronSourceUtils.getInstance().addInterstitialListener(amberInterstitialAdListener);
        }
    }

    @Override
    public int getPlatform() {
        return 50013;
    }

    @Override
    public String getPlatformName() {
        return "ironsource_interstitial";
    }

    @Override
    public void loadAd() {
        // If IronSource already holds a ready interstitial, it is reported as loaded at once, with
        // no new request. Otherwise a request goes out only if initAd succeeded; if it did not,
        // nothing is reported here because initAd already sent the error.
        if (IronSource.isInterstitialReady()) {
            AmberAdLog.v(TAG + "onAdLoaded");
            mAdListener.onAdLoaded(this);
        } else if (interstitialAd != null) {
            AmberAdLog.v(TAG + "loadAd");
            IronSource.loadInterstitial();
            mAdListener.onAdRequest(this);
        }
    }

    @Override
    public void showAd() {
        // When nothing is ready, the call does nothing and reports nothing.
        if (IronSource.isInterstitialReady()) {
            AmberAdLog.v(TAG + "showAd");
            IronSource.showInterstitial();
        }
    }

    @Override
    public void destroy() {
        mAdListener = EMPTY_LISTENER;
        IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
    }

    @Override
    public boolean isAdLoad() {
        return IronSource.isInterstitialReady();
    }
}
