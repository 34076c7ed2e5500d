// Stand-in for Google Mobile Ads' (AdMob) banner AdView. AdMob's ad service can't be had: a load
// answers once on the main looper, with a plain ad of the set size, or with the failure a test set
// through MobileAds.failNextLoad(int). A tap on the ad reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import stubads.PlainAdView;

public class AdView extends FrameLayout {

    static final int AD_COLOR = Color.rgb(46, 125, 50);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The ad unit id is never read; without setAdSize the posted load throws, whereas the SDK
     * throws at loadAd itself.
     */
    public void loadAd(AdRequest adRequest) {
        final int failure = MobileAds.takeLoadFailure();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure >= 0) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(failure);
                    }
                    return;
                }
                PlainAdView ad = new PlainAdView(getContext(), AD_COLOR);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                            mAdListener.onAdOpened();
                            mAdListener.onAdLeftApplication();
                        }
                    }
                });
                removeAllViews();
                addView(ad, new LayoutParams(mAdSize.getWidthInPixels(getContext()),
                        mAdSize.getHeightInPixels(getContext())));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        removeAllViews();
    }
}
