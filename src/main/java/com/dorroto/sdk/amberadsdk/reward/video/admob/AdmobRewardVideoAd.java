/*
 * Wraps the Google Mobile Ads rewarded-video object as an AmberRewardVideoAdImpl. The constructor
 * calls initAd, which gets the RewardedVideoAd for the context and installs a listener that
 * forwards SDK events to mAdListener. loadAd then builds a request and loads the placement.
 * showAd, isAdLoad and destroy delegate to that same object. Because initAd runs in the
 * constructor, mRewardedVideoAd is set once construction finishes.
 */
package com.dorroto.sdk.amberadsdk.reward.video.admob;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class AdmobRewardVideoAd extends AmberRewardVideoAdImpl {

    /**
     * Assigned in initAd; loadAd, showAd, isAdLoad and destroy use it without a null check, so
     * they rely on initAd having run.
     */
    private RewardedVideoAd mRewardedVideoAd;

    private final String TAG = AdmobRewardVideoAd.class.getSimpleName() + ":";

    public AdmobRewardVideoAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId,
            String sdkPlacementId, AmberRewardVideoAdListener adListener,
            WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, activityContext);

        initAd();
    }

    @Override
    public int getPlatform() {
        return 50002;
    }

    @Override
    public String getPlatformName() {
        return "admob_rewardvideo";
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");

        // Stamped just before the request is issued, so the inherited timing field marks when this
        // load began.
        startRequestTime = System.currentTimeMillis();

        AdRequest request = null;

        // When the user has refused data collection, the request carries an extras bundle with npa
        // set to "1" through AdMobAdapter, which asks the Google Mobile Ads SDK for
        // non-personalized ads. Otherwise a plain request is built.
        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            request = new AdRequest.Builder().build();
        }

        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        mRewardedVideoAd.loadAd(mSdkPlacementId, request);
        // onAdRequest is reported as soon as the load is issued, whatever its outcome, which
        // arrives later through the listener set in initAd.
        mAdListener.onAdRequest(this);
    }

    @Override
    public void showAd() {

        // If the video is not loaded, showAd does nothing and no listener callback reports it;
        // callers can check isAdLoad first.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void destroy() {
        mRewardedVideoAd.destroy();
    }

    @Override
    public boolean isAdLoad() {
        return mRewardedVideoAd.isLoaded();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Maps SDK events onto the Amber listener. Loaded, started, closed, rewarded and completed
        // pass straight through. Leaving the application is reported as a click, and opening is
        // only logged.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AmberAdLog.v(TAG + " onRewardedVideoAdLoaded");
                mAdListener.onAdLoaded(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AmberAdLog.v(TAG + "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AmberAdLog.v(TAG + "onRewardedVideoStarted");
                mAdListener.onVideoStarted(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AmberAdLog.v(TAG + "onRewardedVideoAdClosed");
                mAdListener.onAdClose(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AmberAdLog.v(TAG + "onRewarded");
                mAdListener.onRewarded(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AmberAdLog.v(TAG + "onRewardedVideoAdLeftApplication");
                mAdListener.onAdClicked(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AmberAdLog.v(TAG + "onRewardedVideoAdFailedToLoad");
                // Failures carry only the numeric SDK error code, turned into a string for both
                // the listener and analyticsAdapter.
                mAdListener.onError(String.valueOf(errorCode));
                analyticsAdapter.sendAdError(String.valueOf(errorCode));
            }

			@Override
			public void onRewardedVideoCompleted() {
                AmberAdLog.v(TAG + "onRewardedVideoCompleted");
                mAdListener.onVideoCompleted(AdmobRewardVideoAd.this);
			}
        });
    }
}
