/*
 * Adapts a PubNative interstitial to the shared interstitial base. The constructor takes the
 * Activity out of the weak context, and initAd builds the SDK ad from it. The SDK's callbacks are
 * passed to the listener as load, error, impression, close and click events. Every later call
 * (loadAd, isAdLoad, showAd, destroy) works only on the SDK ad built in initAd. So when no
 * Activity is available, the error is reported once and the other calls do nothing.
 */
package com.dorroto.sdk.amberadsdk.interstitial.pubnative;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd;

public class PubNativeInterstitialAd extends AmberInterstitialAdImpl {
    /**
     * Set only when the weak context still holds an Activity. The PubNative SDK ad is built from
     * it, so null here means no ad will ever exist.
     */
    private Activity activity;
    private final static String TAG = "PubNativeInterstitialAd";
    @Nullable
    private PNInterstitialAd mInterstitial;

    public PubNativeInterstitialAd(int step, @NonNull Context context, @NonNull String mAmberAppId,
                                   @NonNull String mAmberAdUnitId, @NonNull String mSdkAppId,
                                   @NonNull String mSdkPlacementId, @NonNull AmberInterstitialAdListener mAdListener,
                                   int loadMethod, WeakReference<Context> activityContext) {
        super(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListener, loadMethod, activityContext);
        // This must run before initAd, which reads this field. A non-Activity context or a cleared
        // reference leaves the field null.
        if (activityContext.get() instanceof Activity) {
            activity = (Activity) activityContext.get();
        }
        initAd();
    }


    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);
        if (activity == null) {
            // The error goes to both the listener and analytics. mInterstitial stays null, so
            // loadAd, showAd and destroy do nothing and isAdLoad returns false.
            mAdListener.onError("activity is null");
            analyticsAdapter.sendAdError("activity is null");
        } else {
            mInterstitial = new PNInterstitialAd(activity, mSdkPlacementId, new PNInterstitialAd.Listener() {
                @Override
                public void onInterstitialLoaded() {
                    AmberAdLog.v(TAG + "onInterstitialLoaded");
                    mAdListener.onAdLoaded(PubNativeInterstitialAd.this);
                }

                @Override
                public void onInterstitialLoadFailed(Throwable throwable) {
                    AmberAdLog.v(TAG + "onAdFailedToLoad " + throwable.getMessage());
                    // The throwable's message goes to both the listener and analytics. A throwable
                    // without a message passes null to both.
                    mAdListener.onError(throwable.getMessage());
                    analyticsAdapter.sendAdError(throwable.getMessage());
                }

                @Override
                public void onInterstitialImpression() {
                    AmberAdLog.v(TAG + "onInterstitialImpression");
                    mAdListener.onLoggingImpression(PubNativeInterstitialAd.this);

                }

                @Override
                public void onInterstitialDismissed() {
                    AmberAdLog.v(TAG + "onInterstitialDismissed");
                    mAdListener.onAdClose(PubNativeInterstitialAd.this);
                }

                @Override
                public void onInterstitialClick() {
                    AmberAdLog.v(TAG + "onInterstitialClick");
                    mAdListener.onAdClicked(PubNativeInterstitialAd.this);
                }
            });
        }
    }

    @Override
    protected void loadAd() {
        if (mInterstitial != null) {
            AmberAdLog.v(TAG + "loadAd");
            // onAdRequest comes after the load call, so it is reported only when an SDK ad exists.
            mInterstitial.load();
            mAdListener.onAdRequest(this);
        }
    }


    @Override
    public boolean isAdLoad() {
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void showAd() {
        if (mInterstitial != null) {
            AmberAdLog.v(TAG + "showAd");

            // Shows whenever an SDK ad exists, whether or not isAdLoad is true.
            mInterstitial.show();

        }
    }

    @Override
    public int getPlatform() {
        // Fixed code and name for this adapter. The Smaato adapter returns 50012 and
        // smaato_interstitial instead.
        return 50011;
    }

    @Override
    public String getPlatformName() {
        return "pubnative_interstitial";
    }

    @Override
    public void destroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }


}
