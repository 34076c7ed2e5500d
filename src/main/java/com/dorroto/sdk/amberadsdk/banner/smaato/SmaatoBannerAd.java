/*
 * Wraps a Smaato BannerView as an AmberBannerAdImpl: the constructor records the activity, if any,
 * and initAd builds the view, attaches a listener, applies the numeric publisher and adspace ids,
 * and sets size and reload options. loadAd then starts an asynchronous load, and the first banner
 * or error received is passed to mAdListener, guarded by the shared hasCallback flag. An id parse
 * failure sets that flag early, which keeps loadAd from loading. When an activity is known, its
 * destruction releases the view.
 */
package com.dorroto.sdk.amberadsdk.banner.smaato;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AdActivityUtils;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.lang.ref.WeakReference;

public class SmaatoBannerAd extends AmberBannerAdImpl {
    private BannerView mBannerView;
    private Activity activity;

    protected SmaatoBannerAd(int step, @NonNull Context mContext, @NonNull String amberAppId,
                             @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                             @NonNull String sdkPlacementId, @NonNull AmberBannerAdListener adListener,
                             int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        super(step, mContext, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, bannerSize, activityContext);
        if (activityContext.get() instanceof Activity) {
            this.activity = (Activity) activityContext.get();
        }
        // initAd reads activity, so the field must be assigned first.
        initAd();
    }

    @Override
    protected void initAd() {
        mBannerView = new BannerView(mContext);
        //广告加载事件监听
        AdListenerInterface adListener = new AdListenerInterface() {
            @Override
            public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
                // With auto reload on, the view can deliver further banners; once hasCallback is
                // set, those later receives are not reported.
                if (!hasCallback) {
                    hasCallback = true;
                    // Any status other than ERROR counts as a successful load; on ERROR the SDK
                    // error code is passed on as a string.
                    if (receivedBannerInterface.getStatus() != BannerStatus.ERROR) {
                        setAdView(mBannerView);
                        mAdListener.onAdLoaded(SmaatoBannerAd.this);
                    } else {
                        mAdListener.onError(String.valueOf(receivedBannerInterface.getErrorCode()));
                    }
                }
            }
        };
        mBannerView.addAdListener(adListener);

        try {
            // Both ids must parse as longs; a non-numeric or empty id reports an error here, which
            // is the link's one callback, and loadAd then loads nothing.
            mBannerView.getAdSettings().setPublisherId(Long.parseLong(mSdkAppId));
            mBannerView.getAdSettings().setAdspaceId(Long.parseLong(mSdkPlacementId));
        } catch (Exception e) {
            mAdListener.onError("smatto" + " Long parse error");
            // Setting the flag after onError also makes the listener ignore any later receive from
            // the view.
            hasCallback = true;
        }
        mBannerView.setAutoReloadEnabled(true);
        mBannerView.setLocationUpdateEnabled(true);//检测用户地址更新

        // 1001 selects the default size and 1003 the medium rectangle; any other value leaves the
        // dimension at whatever the view's settings already hold.
        if (bannerSize == 1001) {
            mBannerView.getAdSettings().setAdDimension(AdDimension.DEFAULT);
        } else if (bannerSize == 1003) {
            mBannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
        }

        if (activity != null) {
            //注册生命周期回调，目的是可以在主界面销毁的时候，执行广告销毁
            AdActivityUtils.getInstance().addListener(activity, new AdActivityUtils.AdActivityListener() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    destroy();
                    AdActivityUtils.getInstance().removeListener(this);
                }
            });
        }
    }

    @Override
    public int getPlatform() {
        // Constant platform code, distinct from the PubNative banner's 50011.
        return 50012;
    }

    @Override
    public String getPlatformName() {
        return "smaato_banner";
    }

    @Override
    protected void loadAd() {
        // A failed id parse has already set hasCallback, so no load is started, yet onAdRequest
        // below is still reported.
        if (mBannerView != null && !hasCallback) {
            mBannerView.asyncLoadNewBanner();
        }
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }
}
