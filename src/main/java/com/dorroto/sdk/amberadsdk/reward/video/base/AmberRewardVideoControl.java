/*
 * Base of a rewarded-video loader for one network: subclasses implement loadAd and give
 * mAdListenerAdapter to their ad. The adapter records request, fill, video start and click in the
 * ad's analytics, then forwards every event to the outer listener if there is one. Unlike the
 * native controller it has no result or multi-type gate, so each load is marked as a fill with
 * true and forwarded.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Loads one network's rewarded video and passes its events to the caller, recording them in the
 * ad's analytics.
 */
public abstract class AmberRewardVideoControl {
    protected final int step;
    protected final Context context;
    protected final String mAmberAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    protected final WeakReference<Context> activityContext;
    protected final AmberRewardVideoAdListener mAdListenerAdapter;
    private final AmberRewardVideoAdListener mOuterAdListener;

    protected AmberRewardVideoControl(int step, Context context, String amberAppId, Map<String, String> adExtras,
                                      AmberRewardVideoAdListener outerAdListener) {
        this.step = step;
        // The application context is held strongly and the given one only weakly, so an Activity
        // passed in can still be collected.
        this.context = context.getApplicationContext();
        this.activityContext = new WeakReference<Context>(context);
        this.mAmberAppId = amberAppId;
        // The ids are read by fixed extras keys; a missing key leaves the id null.
        this.mAmberAdUnitId = adExtras.get("ad_extras_key_unit_id");
        this.mSdkAppId = adExtras.get("ad_extras_key_app_id");
        this.mSdkPlacementId = adExtras.get("ad_extras_key_placement_id");
        this.mOuterAdListener = outerAdListener;
        this.mAdListenerAdapter = new AdapterEventListener();
    }

    public abstract void loadAd();

    private class AdapterEventListener implements AmberRewardVideoAdListener {

        @Override
        public void onAdRequest(AmberRewardVideoAdImpl ad) {
            ad.analyticsAdapter.sendAdRequest();
            if (mOuterAdListener != null) {
                mOuterAdListener.onAdRequest(ad);
            }
        }

        @Override
        public void onAdLoaded(AmberRewardVideoAdImpl ad) {
            ad.analyticsAdapter.sendAdFill(true);
            if (mOuterAdListener != null) {
                mOuterAdListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onError(String error) {
            if (mOuterAdListener != null) {
                mOuterAdListener.onError(error);
            }
        }

        @Override
        public void onVideoStarted(AmberRewardVideoAdImpl ad) {
            // A started video is what counts as the impression.
            ad.analyticsAdapter.sendAdImpression();
            if (mOuterAdListener != null) {
                mOuterAdListener.onVideoStarted(ad);
            }
        }

        @Override
        public void onVideoCompleted(AmberRewardVideoAdImpl ad) {
            if (mOuterAdListener != null) {
                mOuterAdListener.onVideoCompleted(ad);
            }
        }

        @Override
        public void onRewarded(AmberRewardVideoAdImpl ad) {
            if (mOuterAdListener != null) {
                mOuterAdListener.onRewarded(ad);
            }
        }

        @Override
        public void onAdClicked(AmberRewardVideoAdImpl ad) {
            ad.analyticsAdapter.sendAdClick();
            if (mOuterAdListener != null) {
                mOuterAdListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdClose(AmberRewardVideoAdImpl ad) {
            if (mOuterAdListener != null) {
                mOuterAdListener.onAdClose(ad);
            }
        }
    }
}
