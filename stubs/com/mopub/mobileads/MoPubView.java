// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView (ad service, not rebuilt): loadAd
// answers once on the main looper through the BannerAdListener, showing a plain ad (a solid shape
// with the word "Ad"); a tap on it reports a click.
// Test hook: failNextLoad() makes the next banner load fail with NETWORK_NO_FILL.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import stubads.PlainAdView;

public class MoPubView extends FrameLayout {
    private static boolean sFailNextLoad;
    private String mAdUnitId;
    private String mKeywords;
    private BannerAdListener mListener;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getKeywords() {
        return mKeywords;
    }

    /**
     * This is ignored here, unlike MoPub, where it turns automatic banner refresh on or off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    /**
     * The ad unit id and keywords play no part in this load, unlike MoPub, which sends them with
     * the ad request.
     */
    public void loadAd() {
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (fail) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NETWORK_NO_FILL);
                    return;
                }
                removeAllViews();
                PlainAdView ad = new PlainAdView(getContext(), 0xFF2E7D32);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBannerClicked(MoPubView.this);
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mListener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }

    /** Test hook: the next loadAd fails through onBannerFailed. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
