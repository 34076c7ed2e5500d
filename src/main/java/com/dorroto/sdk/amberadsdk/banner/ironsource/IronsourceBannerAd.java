/*
 * Adapts an IronSource banner layout to the SDK's common banner model. The constructor keeps the
 * context from the weak reference only when it is an Activity, then calls initAd. initAd
 * initialises IronSource through IronSourceUtils and creates the layout, or, without an activity,
 * reports an error and leaves adView null. loadAd sends a request only when adView exists, and the
 * listener reports just the first load or failure through the shared hasCallback flag while
 * forwarding every click.
 */
package com.dorroto.sdk.amberadsdk.banner.ironsource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.IronSourceUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.lang.ref.WeakReference;

/**
 * Ironsource 平台 Banner 广告
 */
public class IronsourceBannerAd extends AmberBannerAdImpl {
    private final String TAG = IronsourceBannerAd.class.getSimpleName();
    private IronSourceBannerLayout adView;
    /**
     * Strong reference to the activity taken from the weak reference; it is null when that
     * reference is empty or holds a context that is not an Activity.
     */
    private Activity activityContext;

    protected IronsourceBannerAd(int step,@NonNull Context mContext, @NonNull String amberAppId,
                               @NonNull String amberAdUnitId,
                               @NonNull String sdkAppId,
                               @NonNull String sdkPlacementId,
                               @NonNull AmberBannerAdListener adListener,
                               int loadMethod,
                               int bannerSize,
                               WeakReference<Context> activityContext) {
        super(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener,loadMethod, bannerSize, activityContext);
        // instanceof is false for null, so a cleared weak reference leaves activityContext null
        // and initAd takes its error branch.
        if(activityContext.get() instanceof  Activity){
            this.activityContext = (Activity)activityContext.get();
        }
        initAd();
    }

    @Override
    public int getPlatform() {
        // Fixed numeric platform code handed to the shared banner layer; it differs from the
        // Facebook and MoPub codes in this package.
        return 50013;
    }

    @Override
    public String getPlatformName() {
        return "ironsource_banner";
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // When initAd found no activity, adView is null and loadAd returns without a request or an
        // onAdRequest callback; the error was already reported from the constructor.
        if (adView != null) {
            startRequestTime = System.currentTimeMillis();
            IronSource.loadBanner(adView);
            mAdListener.onAdRequest(this);
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroyDrawingCache();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        if(activityContext == null){
            // This error is raised inside the constructor, before the controller gets the chance
            // to call loadAd.
            mAdListener.onError("not binding in activity");
        }else {

            // init IronSource
            IronSourceUtils.getInstance().initIronSource(activityContext, mSdkPlacementId);

            // Drops any layout left by an earlier initAd call; on the first call from the
            // constructor the field is still null.
            if (null != adView) {
                adView.destroyDrawingCache();
                adView = null;
            }

            ISBannerSize size;
            // Only 1001 gives the standard banner; 1003 and any other value, such as 1002, get the
            // rectangle. The Facebook ad defaults the other way, to its 50-high banner.
            if(bannerSize == 1001){
                size = ISBannerSize.BANNER;
            }else {
                // any other size uses the rectangle banner
                size = ISBannerSize.RECTANGLE;
            }

            // The layout is created from the Activity, not from mContext, which is why initAd
            // needs an activity to reach this point.
            adView = IronSource.createBanner(activityContext, size);
            AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
            adView.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // Load and failure share one hasCallback guard, so only the first result
                    // reaches the listener.
                    if (!hasCallback) {
                        hasCallback = true;
                        AmberAdLog.v(TAG + " onAdLoaded");
                        setAdView(adView);
                        mAdListener.onAdLoaded(IronsourceBannerAd.this);
                    }
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    if (!hasCallback) {
                        hasCallback = true;
                        AmberAdLog.v(TAG + " onError " + ironSourceError.toString());
                        // The error text is the error object's toString, and the same text goes to
                        // both the listener and analytics.
                        mAdListener.onError(ironSourceError.toString());
                        analyticsAdapter.sendAdError(ironSourceError.toString());
                    }
                }

                @Override
                public void onBannerAdClicked() {
                    AmberAdLog.v(TAG + " onAdClicked");
                    // Clicks are not guarded by hasCallback, so each click is reported.
                    mAdListener.onAdClicked(IronsourceBannerAd.this);
                }

                @Override
                public void onBannerAdScreenPresented() {
                }

                @Override
                public void onBannerAdScreenDismissed() {
                }

                @Override
                public void onBannerAdLeftApplication() {
                }
            });
        }
    }
}
