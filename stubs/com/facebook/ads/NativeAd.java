// Stand-in for Facebook Audience Network's NativeAd. Facebook's ad service can't be had: a load
// answers once on the main looper (or fails as set through AdSettings.failNextLoad(int)); the plain
// ad itself is what a MediaView shows, and its texts name its placement.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private NativeAdListener mAdListener;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        final AdError failure = AdSettings.takeLoadFailure();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (failure == null) {
                    mAdListener.onAdLoaded(NativeAd.this);
                } else {
                    mAdListener.onError(NativeAd.this, failure);
                }
            }
        });
    }

    /**
     * A fixed text, where the SDK returns the loaded ad's headline.
     */
    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Plain ad for placement " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** Views are never registered for interaction with the stand-in, so there is nothing to undo. */
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
    }
}
