// Stand-in for Facebook Audience Network's InterstitialAd. Facebook's ad service can't be had: a
// load answers once on the main looper (or fails as set through AdSettings.failNextLoad(int)); show
// opens the plain ad full screen and reports it displayed, closing it reports it dismissed, a tap
// reports a click.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import stubads.PlainAdView;

public class InterstitialAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;
    private Dialog mDialog;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        final AdError failure = AdSettings.takeLoadFailure();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = failure == null;
                if (mAdListener == null) {
                    return;
                }
                if (mLoaded) {
                    mAdListener.onAdLoaded(InterstitialAd.this);
                } else {
                    mAdListener.onError(InterstitialAd.this, failure);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /**
     * Returns nothing, whereas Audience Network's show() returns whether the ad was shown; with no
     * ad loaded this stub does nothing.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mDialog = PlainAdView.showFullScreen(mContext, AdView.AD_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(InterstitialAd.this);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                if (mAdListener != null) {
                    mAdListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        // Only displayed is reported: this stub never calls onLoggingImpression, which Audience
        // Network reports once the interstitial's impression is logged.
        if (mAdListener != null) {
            mAdListener.onInterstitialDisplayed(this);
        }
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        mLoaded = false;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
