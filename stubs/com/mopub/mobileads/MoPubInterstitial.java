// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (ad service, not rebuilt): load
// answers once on the main looper through the InterstitialAdListener; show opens a full-screen plain
// ad (the word "Ad") and reports shown, its close reports dismissed, a tap reports a click.
// Test hook: failNextLoad() makes the next interstitial load fail with NETWORK_NO_FILL.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import stubads.PlainAdView;

public class MoPubInterstitial {
    private static boolean sFailNextLoad;
    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * The ad unit id is never used here, unlike MoPub, which requests an ad for that unit.
     */
    public void load() {
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                mReady = !fail;
                if (fail) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                } else {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (!mReady || mDestroyed) {
            return false;
        }
        mReady = false;
        PlainAdView.showFullScreen(mActivity, 0xFF2E7D32, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInterstitialClicked(MoPubInterstitial.this);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        mListener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }

    /** Test hook: the next load fails through onInterstitialFailed. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
