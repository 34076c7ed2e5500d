/*
 * Wraps a MoPubView as a banner in the SDK's common model and leaves hooks for subclasses. The
 * constructor builds the view through initAd, which sets the ad unit id and takes auto-refresh
 * from isAutoRefreshEnabled. loadAd stamps the start time, delegates the actual request to
 * innerLoadAd and then reports the request. The listener turns the first load or failure into one
 * callback through hasCallback and, after a load, calls the onBannerLoaded hook.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;

/**
 * Mopub 平台 Banner 广告
 */
public class MopubBannerAd extends AmberBannerAdImpl {
    private final String TAG = MopubBannerAd.class.getSimpleName();
    /**
     * Protected so that subclasses can use the view directly, for example in innerLoadAd or
     * onBannerLoaded.
     */
    protected MoPubView adView;

    protected MopubBannerAd(int step,@NonNull Context mContext, @NonNull String amberAppId,
                                @NonNull String amberAdUnitId,
                                @NonNull String sdkAppId,
                                @NonNull String sdkPlacementId,
                                @NonNull AmberBannerAdListener adListener,
                                int loadMethod,
                                int bannerSize,
                                WeakReference<Context> activityContext) {
        super(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener,loadMethod, bannerSize, activityContext);
        // initAd runs from the constructor, so an override of isAutoRefreshEnabled is called
        // before the subclass's own field initialisers have run, and it should not depend on them.
        initAd();
    }

    @Override
    public int getPlatform() {
        return 50003;
    }

    @Override
    public String getPlatformName() {
        return "mopub_banner";
    }

    @Override
    protected void loadAd() {
        startRequestTime = System.currentTimeMillis();

        // Subclasses can replace innerLoadAd to change how the request is made, while the
        // timestamp and the onAdRequest report around it stay in place.
        innerLoadAd();

        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");

        // Destroys a view left by an earlier initAd call; on the first call from the constructor
        // the field is still null.
        if (null != adView) {
            adView.destroy();
            adView = null;
        }

        adView = new MoPubView(mContext);
        adView.setAdUnitId(mSdkPlacementId);
        // Auto-refresh is on unless a subclass overrides isAutoRefreshEnabled, and it is read only
        // here, when the view is built.
        adView.setAutorefreshEnabled(isAutoRefreshEnabled());

        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(final MoPubView moPubView) {
                // Load and failure share one hasCallback guard, so only the first result reaches
                // the listener and the onBannerLoaded hook.
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onAdLoaded");
                    setAdView(adView);
                    mAdListener.onAdLoaded(MopubBannerAd.this);
                    // The hook runs after setAdView and after the listener has been told, so
                    // subclass work sees the ad already published.
                    MopubBannerAd.this.onBannerLoaded(moPubView);
                }
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onError " + moPubErrorCode.toString());
                    mAdListener.onError(moPubErrorCode.toString());
                    analyticsAdapter.sendAdError(moPubErrorCode.toString());
                }
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                AmberAdLog.v(TAG + " onAdClicked");
                // Clicks are not guarded by hasCallback, so each click is reported.
                mAdListener.onAdClicked(MopubBannerAd.this);
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });
    }

    /**
     * Default for every MoPub banner built here; subclasses override it to turn refreshing off.
     */
    protected boolean isAutoRefreshEnabled(){
        return true;
    }

    /**
     * Empty by default; it is called only from the first successful load, after the listener has
     * been notified.
     */
    protected void onBannerLoaded(final MoPubView moPubView){

    }

    /**
     * Default request path; it relies on the view created in initAd.
     */
    protected void innerLoadAd() {
        AmberAdLog.v(TAG + " loadAd");
        adView.loadAd();
    }
}
