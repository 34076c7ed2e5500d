/*
 * Wraps a Facebook Audience Network AdView as a banner in the SDK's common banner model. The
 * constructor builds the view at once through initAd, which picks the size from bannerSize and
 * attaches a listener, and loadAd then starts the request and reports it upstream. The listener
 * turns the first load or error event into a single callback through the shared hasCallback flag,
 * while clicks are forwarded every time.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Facebook 平台 Banner 广告
 */
public class FacebookBannerAd extends AmberBannerAdImpl {
    private final String TAG = FacebookBannerAd.class.getSimpleName();
    private AdView adView;

    protected FacebookBannerAd(int step, @NonNull Context mContext, @NonNull String amberAppId,
                               @NonNull String amberAdUnitId,
                               @NonNull String sdkAppId,
                               @NonNull String sdkPlacementId,
                               @NonNull AmberBannerAdListener adListener,
                               int loadMethod,
                               int bannerSize,
                               WeakReference<Context> activityContext) {
        super(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, bannerSize, activityContext);
        initAd();
    }

    @Override
    public int getPlatform() {
        // Fixed numeric platform code handed to the shared banner layer; it differs from the
        // IronSource and MoPub codes in this package.
        return 50001;
    }

    @Override
    public String getPlatformName() {
        return "facebook_banner";
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // The start time is stamped before the request is issued, so it precedes any listener
        // callback the request can trigger.
        startRequestTime = System.currentTimeMillis();
        // No null check is needed: the constructor's initAd call always assigns a new AdView.
        adView.loadAd();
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

        AdSize adSize;
        // Only 1003 maps to the 250-high rectangle; 1001 and any other value, such as 1002, fall
        // through to the 50-high banner.
        switch (bannerSize) {
            case 1003:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            case 1001:
            default:
                adSize = AdSize.BANNER_HEIGHT_50;

        }

        // Releases a view left by an earlier initAd call before replacing it; on the first call
        // from the constructor the field is still null.
        if (null != adView) {
            adView.destroy();
            adView = null;
        }

        // The placement id may carry the controller's debug prefix, so the logged value can differ
        // from the configured one.
        adView = new AdView(mContext, mSdkPlacementId, adSize);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Load and error share one hasCallback guard, so whichever arrives first is
                // reported and any later result is dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onError " + adError.getErrorMessage());
                    mAdListener.onError(adError.getErrorMessage());
                    analyticsAdapter.sendAdError(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onAdLoaded");
                    // The view is handed to the base class before the listener is told, so it is
                    // already set when onAdLoaded runs.
                    setAdView(adView);
                    mAdListener.onAdLoaded(FacebookBannerAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                AmberAdLog.v(TAG + " onAdClicked");
                // Clicks are not guarded by hasCallback, so each click is reported.
                mAdListener.onAdClicked(FacebookBannerAd.this);
            }

            // Impressions are not forwarded to the SDK listener.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }
}
