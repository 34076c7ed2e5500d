// Stand-in for Facebook Audience Network's banner AdView. Facebook's ad service can't be had: a
// load answers once on the main looper, with a plain ad of the given size (full width when the size
// has none), or with the failure a test set through AdSettings.failNextLoad(int). A tap on the ad
// reports a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import stubads.PlainAdView;

public class AdView extends FrameLayout implements Ad {

    static final int AD_COLOR = Color.rgb(21, 101, 192);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // Kept but never used here; the SDK loads the ad for this placement.
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        final AdError failure = AdSettings.takeLoadFailure();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (mAdListener != null) {
                        mAdListener.onError(AdView.this, failure);
                    }
                    return;
                }
                PlainAdView ad = new PlainAdView(getContext(), AD_COLOR);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdClicked(AdView.this);
                        }
                    }
                });
                float density = getResources().getDisplayMetrics().density;
                int width = mAdSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                        : Math.round(mAdSize.getWidth() * density);
                removeAllViews();
                addView(ad, new LayoutParams(width, Math.round(mAdSize.getHeight() * density)));
                // No onLoggingImpression follows, unlike the SDK.
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        removeAllViews();
    }
}
