/*
 * Wraps a MoPubInterstitial behind the AmberInterstitialAdImpl contract. The constructor takes the
 * Activity from the weak context and calls initAd, which creates the MoPub object and maps its
 * callbacks onto mAdListener. Loaded maps to onAdLoaded, failed to onError plus an analytics
 * error, shown to onLoggingImpression, clicked to onAdClicked and dismissed to onAdClose. Load,
 * show, readiness and destroy then delegate to that object while it exists.
 */
package com.dorroto.sdk.amberadsdk.interstitial.mopub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

public class MopubInterstitialAd extends AmberInterstitialAdImpl {
    private static final String TAG = "MopubInterstitialAd：";
    private MoPubInterstitial interstitialAd;
    private Activity activity;

    public MopubInterstitialAd(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull String amberAdUnitId, @NonNull String sdkAppId, @NonNull String sdkPlacementId,
            @NonNull AmberInterstitialAdListener adListener, int loadMethod,
            WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod,
                activityContext);
        // Without an Activity, initAd reports an error and interstitialAd stays null, which turns
        // loadAd, showAd and destroy's MoPub call into no-ops and makes isAdLoad false.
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
            interstitialAd = new MoPubInterstitial(activity, mSdkPlacementId);
            AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);

            // Each callback passes this wrapper, not the MoPub object, and reads mAdListener at
            // call time, so events after destroy reach EMPTY_LISTENER.
            interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    AmberAdLog.v(TAG + "onAdLoaded");
                    mAdListener.onAdLoaded(MopubInterstitialAd.this);
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial,
                        MoPubErrorCode errorCode) {
                    // The error code's toString() is the text sent both to the listener and to
                    // analytics.
                    AmberAdLog.v(TAG + "onError " + errorCode.toString());
                    mAdListener.onError(errorCode.toString());
                    analyticsAdapter.sendAdError(errorCode.toString());
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    AmberAdLog.v(TAG + "onLoggingImpression");
                    mAdListener.onLoggingImpression(MopubInterstitialAd.this);
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    AmberAdLog.v(TAG + "onAdClicked");
                    mAdListener.onAdClicked(MopubInterstitialAd.this);
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    AmberAdLog.v(TAG + "onInterstitialDismissed");
                    mAdListener.onAdClose(MopubInterstitialAd.this);
                }
            });
        }
    }

    @Override
    public int getPlatform() {
        return 50003;
    }

    @Override
    public String getPlatformName() {
        return "mopub_interstitial";
    }

    @Override
    public void loadAd() {
        if (interstitialAd != null) {
            AmberAdLog.v(TAG + "loadAd");
            interstitialAd.load();
            // onAdRequest fires as soon as load() is invoked, before MoPub reports any result
            // through the callbacks above.
            mAdListener.onAdRequest(this);
        }
    }

    @Override
    public void showAd() {
        if (interstitialAd != null) {
            AmberAdLog.v(TAG + "showAd");
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // The MoPub object is released first, then the listener is replaced so nothing further is
        // forwarded.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        mAdListener = EMPTY_LISTENER;
    }

    @Override
    public boolean isAdLoad() {
        // Ready only when initialization produced a MoPub object and MoPub reports it ready.
        return interstitialAd != null && interstitialAd.isReady();
    }
}
