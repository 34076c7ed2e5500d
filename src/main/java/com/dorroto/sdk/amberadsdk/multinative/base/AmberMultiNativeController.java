/*
 * Runs one step of a chain of ad loaders. Through AdFactory it builds either a banner controller
 * (ad style 2) or a native controller, and routes every callback from it into one
 * AdapterEventListener, which keeps the ad in a shared AmberMultiNativeAd holder. Steps link into
 * a singly linked list through nextAdController. With loadMethod 1 the chain runs in order: a
 * failure makes the next step load, and each loaded ad is delivered at once. With any other
 * loadMethod every step loads by itself and may deliver only when allowed: step 0 from the start,
 * a later step once the step before it failed while allowed (setCanResultNow passes down), or
 * after setTimeOut; setResulted stops further delivery.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManagerImpl;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;
import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

public class AmberMultiNativeController {
    private static final String TAG = "AmberMultiNativeController：";
    /**
     * Position of this step in the chain; only step 0 starts with permission to deliver (see the
     * constructor).
     */
    protected final int step;
    private AdData adData;
    @NonNull
    protected final Context context;
    @Nullable
    private AmberMultiNativeAdListener mOutAdListener;
    private AmberMultiNativeController mNextAdController;
    protected final int loadMethod;
    @NonNull
    protected final AmberMultiNativeController.AdapterEventListener mAdListenerAdapter;
    private AmberMultiNativeAd amberMultiNativeAd;
    private AmberController amberController;
    private AmberBannerController amberBannerController;
    /**
     * Set by setTimeOut; lets this step deliver without waiting for earlier steps to fail.
     */
    private boolean isTimeOut = false;
    /**
     * Once true, the non-sequential path never calls filled again for this step.
     */
    private boolean isResulted = false;
    /**
     * Permission to deliver in non-sequential mode; true from the start for step 0, otherwise
     * granted by setCanResultNow.
     */
    private boolean canResultNow = false;
    /**
     * The failure and its message are kept so that a permission arriving after the failure can
     * still pass the failure on down the chain.
     */
    private boolean hasError = false;
    private String errorMsg = "";
    /**
     * Told onResulted each time this step delivers in non-sequential mode, including from
     * setTimeOut and setCanResultNow.
     */
    private AmberMultiNativeManagerImpl.ParallelLoadListener parallelLoadListener;
    private ViewGroup mContainerView;

    public AmberMultiNativeController(int step, @NonNull final Context context, @NonNull String amberAppId,
                                      @Nullable AmberViewBinder amberNativeAdBinder, @NonNull AdData adData,
                                      @Nullable AmberMultiNativeAdListener amberMultiNativeAdListener, int loadMethod, ViewGroup containerView,
                                      int bannerSize) {
        this.step = step;
        if (step == 0) {
            canResultNow = true;
        }
        this.adData = adData;
        // Only the application context is kept here; the inner controllers built below get the
        // context argument exactly as it was passed in.
        this.context = context.getApplicationContext();
        this.mOutAdListener = amberMultiNativeAdListener;
        this.loadMethod = loadMethod;
        this.mAdListenerAdapter = new AmberMultiNativeController.AdapterEventListener();
        // One holder shared by every callback; each callback overwrites its banner or native field
        // before forwarding, so the holder shows the last ad reported.
        this.amberMultiNativeAd = new AmberMultiNativeAd();
        this.mContainerView = containerView;
        // Ad style 2 selects the banner path; any other value falls through to the native path.
        switch (adData.getAdStyle()) {
            case 2:
                amberBannerController = AdFactory.createBannerAd(step, adData, context, amberAppId,
                        new AmberBannerAdListener() {
                            @Override
                            public void onError(String errorMsg) {
                                mAdListenerAdapter.onAdFailed(errorMsg);
                            }

                            @Override
                            public void onAdLoaded(AmberBannerAd amberBannerAd) {
                                amberMultiNativeAd.setAmberBannerAd(amberBannerAd);
                                mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
                            }

                            @Override
                            public void onAdClicked(AmberBannerAd amberBannerAd) {
                                amberMultiNativeAd.setAmberBannerAd(amberBannerAd);
                                mAdListenerAdapter.onAdClick(amberMultiNativeAd);
                            }

                            @Override
                            public void onLoggingImpression(AmberBannerAd amberBannerAd) {
                                amberMultiNativeAd.setAmberBannerAd(amberBannerAd);
                                mAdListenerAdapter.onAdImpression(amberMultiNativeAd);
                            }

                            @Override
                            public void onAdRequest(AmberBannerAd amberBannerAd) {
                                // The request callback forwards the holder without setting it, so
                                // the holder can still be empty at this point.
                                mAdListenerAdapter.onAdRequest(amberMultiNativeAd);
                            }

                            @Override
                            public void onAdClose(AmberBannerAd amberBannerAd) {
                                amberMultiNativeAd.setAmberBannerAd(amberBannerAd);
                                mAdListenerAdapter.onAdClose(amberMultiNativeAd);
                            }

                            @Override
                            public void onBannerAdChainBeginRun(IAmberBannerManager impl) {

                            }
                        }, loadMethod, containerView, bannerSize);
                // The factory result is null-checked; if it is null, isInvalidController reports
                // this step as unusable and loadAd does nothing.
                if (null != amberBannerController) {
                    amberBannerController.setIsMultiType();
                }
                break;
            default:
                amberController = AdFactory.createNativeAd(step, adData, context, amberAppId, amberNativeAdBinder, new AmberNativeEventListener() {
                    @Override
                    public void onNativeAdLoaded(AmberNativeAd nativeAd) {
                        amberMultiNativeAd.setAmberNativeAd(nativeAd);
                        mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
                    }

                    @Override
                    public void onNativeAdFailed(String errorMsg) {
                        mAdListenerAdapter.onAdFailed(errorMsg);
                    }

                    @Override
                    public void onNativeAdClick(AmberNativeAd nativeAd) {
                        amberMultiNativeAd.setAmberNativeAd(nativeAd);
                        mAdListenerAdapter.onAdClick(amberMultiNativeAd);
                    }

                    @Override
                    public void onNativeAdImpression(AmberNativeAd nativeAd) {
                        amberMultiNativeAd.setAmberNativeAd(nativeAd);
                        mAdListenerAdapter.onAdImpression(amberMultiNativeAd);
                    }

                    @Override
                    public void onNativeAdRequest(AmberNativeAd nativeAd) {
                        // As for banners, the request is forwarded without storing the native ad.
                        mAdListenerAdapter.onAdRequest(amberMultiNativeAd);
                    }

                    @Override
                    public void onNativeAdChainBeginRun(IAmberNativeManager impl) {

                    }
                }, loadMethod);
                if (null != amberController) {
                    amberController.setIsMultiType();
                }
        }
    }

    /**
     * True when the factory produced neither controller. The constructor assigns at most one of
     * the two, so this is the only case with no loader.
     */
    public boolean isInvalidController() {
        return null == amberBannerController && null == amberController;
    }

    /**
     * At most one controller is non-null, so only one load call is made.
     */
    public void loadAd() {
        if (null != amberBannerController) {
            amberBannerController.loadBannerAd();
        } else if (null != amberController) {
            amberController.loadNativeAd();
        }
    }

    @Nullable
    public AmberMultiNativeController getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    @NonNull
    public AmberMultiNativeController nextAdController(@NonNull AmberMultiNativeController nextAdController) {
        mNextAdController = nextAdController;
        return nextAdController;
    }

    /**
     * Platform 50010 is left out of timeout handling; setTimeOut still fills for such a step when
     * it has a successor.
     */
    protected boolean isNeedHandleTimeOut() {
        return adData.getPlatform() != 50010;
    }

    public void setTimeOut() {
        isTimeOut = true;
        //超时后，若尚未出结果且已有广告，立即填充
        if ((isNextAdController() || isNeedHandleTimeOut())
                && !isResulted && !amberMultiNativeAd.isEmpty()) {
            filled(amberMultiNativeAd);
            if (null != parallelLoadListener) {
                parallelLoadListener.onResulted();
            }
        }
    }

    /**
     * Grants permission in two parts: first deliver any stored ad, then, if this step already
     * failed, pass permission on, or report the failure at the end of the chain. Example with
     * steps 0, 1 and 2: step 1 fails first and nothing happens; then step 0 fails, which calls
     * step 1 here; step 1's hasError sends the call on to step 2, which fills if it has already
     * loaded.
     */
    private void setCanResultNow() {
        canResultNow = true;
        //准许填充
        if (!isResulted && !amberMultiNativeAd.isEmpty()) {
            filled(amberMultiNativeAd);
            if (null != parallelLoadListener) {
                parallelLoadListener.onResulted();
            }
        }

        //已失败，交由下一步继续尝试
        if (hasError) {
            if (isNextAdController()) {
                getNextAdController().setCanResultNow();
            } else {
                if (null != mOutAdListener) {
                    mOutAdListener.onAdFailed(errorMsg);
                }
            }
        }
    }

    /**
     * Marks this step as done and passes the mark to whichever inner controller exists.
     */
    public void setResulted() {
        isResulted = true;
        if (null != amberBannerController) {
            amberBannerController.setResulted();
        } else if (null != amberController){
            amberController.setResulted();
        }
    }

    public void setParallelLoadListener(AmberMultiNativeManagerImpl.ParallelLoadListener parallelLoadListener) {
        this.parallelLoadListener = parallelLoadListener;
    }

    /**
     * Does nothing without an outer listener, so fill analytics are also skipped then. The casts
     * require the held ads to be AmberBannerAdImpl or AmberNativeAdImpl.
     */
    private void filled(AmberMultiNativeAd amberMultiNativeAd) {
        //若有外层代理则触发展示
        if (null != mOutAdListener) {
            mOutAdListener.onAdLoaded(amberMultiNativeAd);
            if (amberMultiNativeAd.isBanner()) {
                ((AmberBannerAdImpl) amberMultiNativeAd.getAmberBannerAd()).getAnalyticsAdapter().sendAdFill(true);
                if (null != mContainerView) {
                    // Clears the container before adding the banner view, so only this banner is
                    // shown in it.
                    mContainerView.removeAllViewsInLayout();
                    mContainerView.addView(amberMultiNativeAd.getAmberBannerAd().getAdView());
                }
            } else if (amberMultiNativeAd.isNative()) {
                ((AmberNativeAdImpl) amberMultiNativeAd.getAmberNativeAd()).getAnalyticsAdapter().sendAdFill(true);
            }

        }
    }

    /**
     * Single entry point for all inner callbacks; load and fail events follow the loadMethod
     * rules, and the rest are passed straight to the outer listener.
     */
    protected class AdapterEventListener implements AmberMultiNativeAdListener {

        @Override
        public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager impl) {

        }

        @Override
        public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {
            // Sequential mode delivers every load without checking isResulted and does not notify
            // parallelLoadListener.
            if (loadMethod == 1) {
                filled(amberMultiNativeAd);
            } else {
                if (!isResulted) {
                    // A load with neither a timeout nor permission is only stored in the holder;
                    // setTimeOut or setCanResultNow delivers it later.
                    if (isTimeOut || canResultNow) {
                        filled(amberMultiNativeAd);
                        if (null != parallelLoadListener) {
                            parallelLoadListener.onResulted();
                        }
                    }
                }
            }
        }

        @Override
        public void onAdFailed(String errorMsg) {
            // Recorded before branching so that a later setCanResultNow can forward this failure.
            hasError = true;
            AmberMultiNativeController.this.errorMsg = errorMsg;

            // In sequential mode a failure starts the next step's load; only the last step reports
            // failure outward.
            if (loadMethod == 1) {
                if (isNextAdController()) {
                    mNextAdController.loadAd();
                } else {
                    if (null != mOutAdListener) {
                        mOutAdListener.onAdFailed(errorMsg);
                    }
                }
            } else {
                //失败时，若本步已可出结果，则交给下一步；没有下一步则通知失败
                if (canResultNow) {
                    if (isNextAdController()) {
                        getNextAdController().setCanResultNow();
                    } else {
                        //终点
                        if (null != mOutAdListener) {
                            mOutAdListener.onAdFailed(errorMsg);
                        }
                    }
                }
            }
        }

        /**
         * Clicks, impressions, requests and closes are forwarded in either mode, whatever the
         * value of isResulted.
         */
        @Override
        public void onAdClick(AmberMultiNativeAd amberMultiNativeAd) {
            if (null != mOutAdListener) {
                mOutAdListener.onAdClick(amberMultiNativeAd);
            }
        }

        @Override
        public void onAdImpression(AmberMultiNativeAd amberMultiNativeAd) {
            if (null != mOutAdListener) {
                mOutAdListener.onAdImpression(amberMultiNativeAd);
            }
        }

        @Override
        public void onAdRequest(AmberMultiNativeAd amberMultiNativeAd) {
            if (null != mOutAdListener) {
                mOutAdListener.onAdRequest(amberMultiNativeAd);
            }
        }

        @Override
        public void onAdClose(AmberMultiNativeAd amberMultiNativeAd) {
            if (null != mOutAdListener) {
                mOutAdListener.onAdClose(amberMultiNativeAd);
            }
        }

    }
}
