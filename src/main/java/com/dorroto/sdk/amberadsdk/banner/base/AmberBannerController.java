/*
 * Coordinates one link of a chain of banner ad sources. Each controller holds its network ids, an
 * optional next controller and the outer listener, and every ad it creates reports to
 * mAdListenerAdapter, which picks a serial or parallel strategy from loadMethod. In serial mode, a
 * failure or a 15-second timeout makes the next controller run loadBannerAd, and only the last
 * controller reports an error. In parallel mode, a controller holds its loaded ad until it may
 * report. That happens when it is step 0, when earlier controllers failed and passed the turn
 * through setCanResultNow, or when setTimeOut is called.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.manager.AmberBannerManagerImpl;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AmberBannerController {
    /**
     * These flags drive parallel arbitration. isTimeOut and canResultNow allow a held ad to be
     * delivered, isResulted blocks further delivery, and hasError with errorMsg record this
     * controller's failure so it can pass the turn on later.
     */
    private boolean isTimeOut = false;
    private boolean isResulted = false;
    private boolean canResultNow = false;
    private boolean hasError = false;
    private boolean isMultiType = false;
    private String errorMsg = "";

    private AmberBannerController mNextAdController;
    protected final int step;
    protected final int loadMethod;
    protected final Context context;
    @NonNull
    protected final String mAmberAppId;
    @NonNull
    protected final String mAmberAdUnitId;
    @NonNull
    protected final String mSdkAppId;
    @NonNull
    protected final String mSdkPlacementId;

    @NonNull
    protected final AdapterEventListener mAdListenerAdapter;
    @Nullable
    private AmberBannerAdListener mAdListener;
    protected final WeakReference<Context> activityContext;
    protected ViewGroup containerView;

    /**
     * Holds the last ad loaded in parallel mode, so setTimeOut or setCanResultNow can deliver it
     * later.
     */
    private AmberBannerAdImpl amberBannerAd;

    protected int bannerSize;

    protected AmberBannerController(int step, @NonNull Context context, @NonNull String amberAppId, @NonNull Map<String, String> adExtras, @Nullable AmberBannerAdListener listener, int loadMethod, ViewGroup containerView,int bannerSize) {
        // Only the application context is kept strongly; the caller's context, which may be an
        // Activity, is held weakly in activityContext.
        this.context = context.getApplicationContext();
        this.mAdListener = listener;
        this.mAmberAppId = amberAppId;
        // The ids come from adExtras by fixed keys; an absent key leaves the id null.
        this.mAmberAdUnitId = adExtras.get("ad_extras_key_unit_id");
        this.mSdkAppId = adExtras.get("ad_extras_key_app_id");
        this.mSdkPlacementId = adExtras.get("ad_extras_key_placement_id");
        this.step = step;
        this.loadMethod = loadMethod;
        this.activityContext = new WeakReference<Context>(context);
        // The first controller in the chain may report at once; later ones wait for earlier
        // failures or a timeout.
        if(step == 0){
            canResultNow = true;
        }
        this.containerView = containerView;
        this.bannerSize = bannerSize;
        // This is created last because the AdapterEventListener constructor reads loadMethod to
        // pick its strategy.
        mAdListenerAdapter = new AdapterEventListener();
    }

    public AmberBannerController getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    /**
     * Returns the argument rather than this, so links can be built in one expression:
     * a.nextAdController(b).nextAdController(c) gives a -> b -> c.
     */
    public AmberBannerController nextAdController(@NonNull AmberBannerController controller) {
        this.mNextAdController = controller;
        return controller;
    }

    public abstract void loadBannerAd();

    /**
     * A subclass can return false so that, on the last controller, setTimeOut marks the timeout
     * without delivering a held ad.
     */
    protected boolean isNeedHandleTimeOut(){
        return true;
    }

    public void setTimeOut(){
        isTimeOut = true;

        // If an ad is already held it is delivered now; if none has loaded yet, isTimeOut lets the
        // next onAdLoaded deliver it at once.
        if ((isNextAdController() || isNeedHandleTimeOut()) && !isResulted) {

            if(amberBannerAd != null) {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(amberBannerAd);
                }
                // In multi-type mode the ad goes only to the listener: no fill-true event is sent
                // and containerView is left unchanged.
                if(!isMultiType) {
                    amberBannerAd.analyticsAdapter.sendAdFill(true);
                    if (containerView != null) {
                        containerView.removeAllViewsInLayout();
                        containerView.addView(amberBannerAd.getAdView());
                    }
                }
                if(parallelLoadListener != null){
                    parallelLoadListener.onResulted();
                }
            }
        }
    }

    /**
     * Called by the previous controller when that controller fails. It delivers a held ad unless
     * this controller has already resulted, and if this controller also failed, it passes the turn
     * on again. Example: in A -> B -> C, with B and C failing before A, A's error calls
     * B.setCanResultNow, B forwards to C, and C, having no next controller, sends its own errorMsg
     * to the listener.
     */
    private void setCanResultNow(){
        canResultNow = true;

        if(!isResulted) {
            if (amberBannerAd != null) {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(amberBannerAd);
                }
                if(!isMultiType) {
                    amberBannerAd.analyticsAdapter.sendAdFill(true);
                    if (containerView != null) {
                        containerView.removeAllViewsInLayout();
                        containerView.addView(amberBannerAd.getAdView());
                    }
                }
                if(parallelLoadListener != null){
                    parallelLoadListener.onResulted();
                }
            }
        }
        if (hasError) {
            if(isNextAdController()){
                getNextAdController().setCanResultNow();
            }else {
                if (mAdListener != null) {
                    mAdListener.onError(errorMsg);
                }
            }
        }
    }

    /**
     * Multi-type mode lets this controller report at once, whatever its step.
     */
    public void setIsMultiType(){
        canResultNow = true;
        isMultiType = true;
    }

    public void setResulted(){
        isResulted = true;
    }

    private AmberBannerManagerImpl.ParallelLoadListener parallelLoadListener;
    public void setParallelLoadListener(AmberBannerManagerImpl.ParallelLoadListener parallelLoadListener){
        this.parallelLoadListener = parallelLoadListener;
    }

    /**
     * Holds the behaviour shared by both strategies: events are counted in the ad's analytics and
     * forwarded to the outer listener when one is set. The exception is onAdLoaded, which here
     * only sends fill false and leaves delivery to the strategy.
     */
    private abstract class AbstractAdapterEventListener implements AmberBannerAdListener {

        @Override
        public void onError(String amberAdError) {
            // The error is only recorded here; the subclass decides whether it is reported or
            // passed on.
            hasError = true;
            errorMsg = amberAdError;
        }

        @Override
        public void onAdLoaded(AmberBannerAd ad) {
            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
            adImpl.analyticsAdapter.sendAdFill(false);
        }

        @Override
        public void onAdClicked(AmberBannerAd ad) {
            if (mAdListener != null) {
                mAdListener.onAdClicked(ad);
            }
            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
            adImpl.analyticsAdapter.sendAdClick();
        }

        @Override
        public void onLoggingImpression(AmberBannerAd ad) {
            if (mAdListener != null) {
                mAdListener.onLoggingImpression(ad);
            }
            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
            adImpl.analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onAdRequest(AmberBannerAd ad) {
            ad.startRequestTime = System.currentTimeMillis();
            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
            adImpl.analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onAdRequest(ad);
            }
        }

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager amberBannerManager) {

        }

        @Override
        public void onAdClose(AmberBannerAd ad) {
            if (mAdListener != null) {
                mAdListener.onAdClose(ad);
            }
        }
    }

    /**
     * Entry point for the ads' callbacks; it delegates every call to a strategy chosen once in its
     * constructor, which never changes afterwards.
     */
    public class AdapterEventListener implements AmberBannerAdListener {
        private AmberBannerAdListener amberBannerEventListenerProxy = null;

        public AdapterEventListener() {
            // loadMethod 1 is serial loading
            if(loadMethod == 1) {
                amberBannerEventListenerProxy = new SerialAdapterEventListener();
            }else{
                amberBannerEventListenerProxy = new ParallelAdapterEventListener();
            }
        }

        @Override
        public void onError(String amberAdError) {
            amberBannerEventListenerProxy.onError(amberAdError);
        }

        @Override
        public void onAdLoaded(AmberBannerAd ad) {
            amberBannerEventListenerProxy.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(AmberBannerAd ad) {
            amberBannerEventListenerProxy.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(AmberBannerAd ad) {
            amberBannerEventListenerProxy.onLoggingImpression(ad);
        }

        @Override
        public void onAdRequest(AmberBannerAd ad) {
            amberBannerEventListenerProxy.onAdRequest(ad);
        }

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager amberBannerManager) {
            amberBannerEventListenerProxy.onBannerAdChainBeginRun(amberBannerManager);
        }

        @Override
        public void onAdClose(AmberBannerAd ad) {
            amberBannerEventListenerProxy.onAdClose(ad);
        }
    }

    protected class ParallelAdapterEventListener extends AbstractAdapterEventListener{

        @Override
        public void onError(String amberAdError) {
            // If this controller may not report yet, the error stays recorded until
            // setCanResultNow arrives. Otherwise the turn passes to the next controller, or the
            // last controller reports this error.
            super.onError(amberAdError);
            if (canResultNow) {
                if(isNextAdController()){
                    getNextAdController().setCanResultNow();
                }else {
                    if (mAdListener != null) {
                        mAdListener.onError(amberAdError);
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(AmberBannerAd ad) {
            super.onAdLoaded(ad);

            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;

            // The ad is stored even when it is already resulted or not yet allowed, so a later
            // timeout or setCanResultNow can still deliver it.
            amberBannerAd = adImpl;

            if(isResulted){
                return;
            }

            if(isTimeOut || canResultNow) {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(ad);
                }
                if(!isMultiType) {
                    adImpl.analyticsAdapter.sendAdFill(true);
                    if (containerView != null) {
                        containerView.removeAllViewsInLayout();
                        containerView.addView(ad.getAdView());
                    }
                }
                if(parallelLoadListener != null){
                    parallelLoadListener.onResulted();
                }
            }
        }
    }

    /**
     * Runs one source at a time: each request starts a 15-second timer, and a load, an error or
     * the timeout decides whether the chain advances.
     */
    private class SerialAdapterEventListener extends AbstractAdapterEventListener {
        private SerialTimeOut serialTimeOut;

        SerialAdapterEventListener() {
            serialTimeOut = new SerialTimeOut(15000L);
        }

        @Override
        public void onAdLoaded(AmberBannerAd ad) {
            super.onAdLoaded(ad);
            // Once the timer has fired, the chain has already moved on, so a late ad is neither
            // delivered nor shown.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            if (mAdListener != null) {
                mAdListener.onAdLoaded(ad);
            }
            if(!isMultiType) {
                AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
                adImpl.analyticsAdapter.sendAdFill(true);
                if (containerView != null) {
                    containerView.removeAllViewsInLayout();
                    containerView.addView(ad.getAdView());
                }
            }
        }


        @Override
        public void onError(String amberAdError) {
            super.onError(amberAdError);
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            // Passing null tells loadNextChainAd that this was a reported error, so a last
            // controller sends errorMsg rather than a timeout error.
            loadNextChainAd(null);
        }

        @Override
        public void onAdRequest(AmberBannerAd ad) {
            super.onAdRequest(ad);
            final AmberBannerAdImpl adImpl = (AmberBannerAdImpl) ad;
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    // The ad's analytics adapter is passed so that, at the end of the chain, the
                    // timeout is recorded and error_timeout is reported.
                    loadNextChainAd(adImpl == null ? null : adImpl.getAnalyticsAdapter());
                }
            });
        }

        /**
         * Advances to the next controller's loadBannerAd, or on the last controller reports the
         * final error. With an adapter the message is error_timeout; without one it is the stored
         * errorMsg, e.g. "placementId is null" from AdmobBannerController.
         */
        private void loadNextChainAd(AdEventAnalyticsAdapter adEventAnalyticsAdapter){
            if (isNextAdController()) {
                mNextAdController.loadBannerAd();
            } else {
                String finalErrorMsg = "";
                if(adEventAnalyticsAdapter != null){
                    adEventAnalyticsAdapter.sendTimeoutAdError("error_timeout");
                    finalErrorMsg = "error_timeout";
                }else{
                    finalErrorMsg = errorMsg;
                }
                if (mAdListener != null) {
                    mAdListener.onError(finalErrorMsg);
                }
            }
        }
    }
}
