package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * One link in a chain of interstitial sources, with the chain rules of AmberBannerController:
 * loadMethod 1 loads the links one after another with a timeout each; any other value loads them
 * in parallel, with results released in chain order.
 */
public abstract class AmberInterstitialControl {
    /**
     * Set by setTimeOut. From then on a parallel link delivers as soon as it loads.
     */
    private boolean isTimeOut = false;
    /**
     * Set only from outside through setResulted; deliver leaves it unchanged.
     */
    private boolean isResulted = false;
    /**
     * True when this link may report: either it is the first link, or every earlier link has
     * failed.
     */
    private boolean canResultNow = false;
    /**
     * Kept for setCanResultNow, which may run after the error has arrived.
     */
    private boolean hasError = false;
    private String errorMsg = "";

    /**
     * Null for the last link of the chain.
     */
    private AmberInterstitialControl mNextAdController;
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
    private AmberInterstitialAdListener mAdListener;
    protected final WeakReference<Context> activityContext;

    private AmberInterstitialAdImpl amberInterstitialAd;

    protected AmberInterstitialControl(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull Map<String, String> adExtras, @Nullable AmberInterstitialAdListener listener,
            int loadMethod) {
        // The control keeps the application context. The caller's context is held only weakly, in
        // activityContext.
        this.context = context.getApplicationContext();
        this.mAdListener = listener;
        this.mAmberAppId = amberAppId;
        // A missing key leaves the field null.
        this.mAmberAdUnitId = adExtras.get("ad_extras_key_unit_id");
        this.mSdkAppId = adExtras.get("ad_extras_key_app_id");
        this.mSdkPlacementId = adExtras.get("ad_extras_key_placement_id");
        this.step = step;
        this.loadMethod = loadMethod;
        this.activityContext = new WeakReference<Context>(context);
        // The first link may report its result straight away; later links wait for their turn.
        if (step == 0) {
            canResultNow = true;
        }
        // Must come after loadMethod is set, because AdapterEventListener picks serial or parallel
        // handling from it.
        mAdListenerAdapter = new AdapterEventListener();
    }

    public AmberInterstitialControl getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    /**
     * Returns its argument, so a chain can be built as a.nextAdController(b).nextAdController(c).
     */
    public AmberInterstitialControl nextAdController(@NonNull AmberInterstitialControl controller) {
        this.mNextAdController = controller;
        return controller;
    }

    public abstract void loadInterstitialAd();

    /**
     * Subclasses may return false. Then a last link ignores the timeout, while a link with a
     * successor still delivers.
     */
    protected boolean isNeedHandleTimeOut() {
        return true;
    }

    /**
     * Called when the overall wait expires; a loaded ad held back waiting for its turn is released
     * now, unless a result was already given.
     */
    public void setTimeOut() {
        isTimeOut = true;

        if ((isNextAdController() || isNeedHandleTimeOut()) && !isResulted) {
            if (amberInterstitialAd != null) {
                deliver(amberInterstitialAd);
            }
        }
    }

    /**
     * Runs when the previous link has failed: a held ad is delivered, and if this link has also
     * failed the turn passes on; with no later link, the stored error goes to the listener.
     */
    private void setCanResultNow() {
        canResultNow = true;

        // Example: link 1 already holds an ad when link 0 fails, so link 1 delivers it here.
        if (!isResulted && amberInterstitialAd != null) {
            deliver(amberInterstitialAd);
        }
        // Failure passes on link by link. If links 1 and 2 have already failed when link 0 fails,
        // link 2's stored error reaches link 2's listener.
        if (hasError) {
            if (isNextAdController()) {
                getNextAdController().setCanResultNow();
            } else {
                if (mAdListener != null) {
                    mAdListener.onError(errorMsg);
                }
            }
        }
    }

    private void deliver(AmberInterstitialAdImpl ad) {
        if (mAdListener != null) {
            mAdListener.onAdLoaded(ad);
        }
        // Sent after the listener is told, as the used fill that follows the false fill logged in
        // onAdLoaded.
        ad.analyticsAdapter.sendAdFill(true);
        // Null unless setParallelLoadListener was called.
        if (parallelLoadListener != null) {
            parallelLoadListener.onResulted();
        }
    }

    public void setResulted() {
        isResulted = true;
    }

    private ParallelLoadListener parallelLoadListener;

    public void setParallelLoadListener(ParallelLoadListener parallelLoadListener) {
        this.parallelLoadListener = parallelLoadListener;
    }

    /** Told when a link of a parallel chain has given its ad, so that no other link does. */
    public interface ParallelLoadListener {
        void onResulted();
    }

    /**
     * Click, impression, request and close go straight to the listener whatever the link's turn.
     * Load and error are only recorded here.
     */
    private abstract class AbstractAdapterEventListener implements AmberInterstitialAdListener {

        @Override
        public void onError(String amberAdError) {
            // Stored so that a later setCanResultNow can forward it.
            hasError = true;
            errorMsg = amberAdError;
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
            // Every load is first logged as an unused fill; the used fill is sent on delivery.
            ((AmberInterstitialAdImpl) ad).analyticsAdapter.sendAdFill(false);
        }

        @Override
        public void onAdClicked(AmberInterstitialAd ad) {
            if (mAdListener != null) {
                mAdListener.onAdClicked(ad);
            }
            ((AmberInterstitialAdImpl) ad).analyticsAdapter.sendAdClick();
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd ad) {
            if (mAdListener != null) {
                mAdListener.onLoggingImpression(ad);
            }
            ((AmberInterstitialAdImpl) ad).analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onAdRequest(AmberInterstitialAd ad) {
            ((AmberInterstitialAdImpl) ad).analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onAdRequest(ad);
            }
        }

        @Override
        public void onAdClose(AmberInterstitialAd ad) {
            if (mAdListener != null) {
                mAdListener.onAdClose(ad);
            }
        }
    }

    /**
     * The proxy is chosen once, at construction, and never changes.
     */
    public class AdapterEventListener implements AmberInterstitialAdListener {
        private final AmberInterstitialAdListener proxy;

        public AdapterEventListener() {
            // loadMethod 1 is serial loading
            if (loadMethod == 1) {
                proxy = new SerialAdapterEventListener();
            } else {
                proxy = new ParallelAdapterEventListener();
            }
        }

        @Override
        public void onError(String amberAdError) {
            proxy.onError(amberAdError);
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
            proxy.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(AmberInterstitialAd ad) {
            proxy.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd ad) {
            proxy.onLoggingImpression(ad);
        }

        @Override
        public void onAdRequest(AmberInterstitialAd ad) {
            proxy.onAdRequest(ad);
        }

        @Override
        public void onAdClose(AmberInterstitialAd ad) {
            proxy.onAdClose(ad);
        }
    }

    /**
     * Results are held until this link's turn, then released in chain order. For example, if link
     * 1 loads while link 0 is pending, its ad waits until link 0 fails or the timeout fires.
     */
    protected class ParallelAdapterEventListener extends AbstractAdapterEventListener {

        @Override
        public void onError(String amberAdError) {
            super.onError(amberAdError);
            // Before this link's turn the error stays stored for setCanResultNow.
            if (canResultNow) {
                if (isNextAdController()) {
                    getNextAdController().setCanResultNow();
                } else {
                    if (mAdListener != null) {
                        // As the last link holding the turn, its own error is the chain's final
                        // one.
                        mAdListener.onError(amberAdError);
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
            super.onAdLoaded(ad);
            // Kept even when it cannot be delivered yet, for setTimeOut or setCanResultNow.
            amberInterstitialAd = (AmberInterstitialAdImpl) ad;

            // Once the chain has a result, a late ad is kept but not delivered.
            if (isResulted) {
                return;
            }
            // After the timeout, chain order no longer holds. A later link that loads first is
            // delivered even while an earlier one is still pending.
            if (isTimeOut || canResultNow) {
                deliver(amberInterstitialAd);
            }
        }
    }

    private class SerialAdapterEventListener extends AbstractAdapterEventListener {
        /**
         * One timer per link, since each control builds its own listener.
         */
        private final SerialTimeOut serialTimeOut;

        SerialAdapterEventListener() {
            // Each serial link gets 15000 ms from request to a result before the chain moves on.
            serialTimeOut = new SerialTimeOut(15000L);
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
            super.onAdLoaded(ad);
            // A load after the timeout is dropped: the chain has moved on.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            // Reached only for results that arrive within the limit, in both the load and the
            // error path.
            serialTimeOut.serialNotify();
            if (mAdListener != null) {
                mAdListener.onAdLoaded(ad);
            }
            ((AmberInterstitialAdImpl) ad).analyticsAdapter.sendAdFill(true);
        }

        @Override
        public void onError(String amberAdError) {
            super.onError(amberAdError);
            // After the timeout the next link is already loading, so a late error is dropped.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            // Null marks a real error, so a last link forwards the stored errorMsg.
            loadNextChainAd(null);
        }

        @Override
        public void onAdRequest(AmberInterstitialAd ad) {
            super.onAdRequest(ad);
            final AmberInterstitialAdImpl adImpl = (AmberInterstitialAdImpl) ad;
            // The timer starts at the request. Its callback passes the adapter, so a last link
            // reports a timeout rather than an error.
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    loadNextChainAd(adImpl.analyticsAdapter);
                }
            });
        }

        /**
         * A null adapter means a real error, whose message is forwarded; otherwise the link timed
         * out, and as the last link it reports "error_timeout".
         */
        private void loadNextChainAd(AdEventAnalyticsAdapter adEventAnalyticsAdapter) {
            if (isNextAdController()) {
                // This link's own failure is not reported; only the last link tells the listener.
                // Example with links 0, 1 and 2: 0 fails and 1 loads; 1 exceeds 15000 ms and 2
                // loads; 2 fails and its message reaches the listener.
                mNextAdController.loadInterstitialAd();
            } else {
                String finalErrorMsg;
                if (adEventAnalyticsAdapter != null) {
                    // The timeout is logged against the last link's ad before the listener is
                    // told.
                    adEventAnalyticsAdapter.sendTimeoutAdError("error_timeout");
                    finalErrorMsg = "error_timeout";
                } else {
                    finalErrorMsg = errorMsg;
                }
                if (mAdListener != null) {
                    mAdListener.onError(finalErrorMsg);
                }
            }
        }
    }
}
