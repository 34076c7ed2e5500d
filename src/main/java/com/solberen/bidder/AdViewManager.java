package com.solberen.bidder;

import android.content.Context;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registry of the render AdViews by uuid: hands them out, tracks their ready state (ready
 * callbacks wait for the page's markReady) and removes them.
 */
class AdViewManager {
    /**
     * Concurrent maps; ready and readyCallbacks are only changed while holding this manager's
     * lock.
     */
    final Map<String, AdView> adViews = new ConcurrentHashMap<>();
    private final Map<String, Integer> referenceCounts = new ConcurrentHashMap<>();
    /**
     * A plain HashSet, so every read and write happens inside synchronized blocks on this manager.
     */
    private final Set<String> ready = new HashSet<>();
    private final Map<String, List<ValueCallback<AdView>>> readyCallbacks = new ConcurrentHashMap<>();
    /**
     * One background thread shared by every AdView created here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The AdView a native-render bid names (its render web view), or a new one sized for the bid. */
    AdView getAdView(Context context, BidResponse bid) {
        // Only a native-render bid with a web view id reuses an AdView. A new view takes that id
        // as its uuid, so later bids naming it find it.
        boolean named = bid.naRender && bid.webViewId != null;
        AdView adView = named ? adViews.get(bid.webViewId) : null;
        if (adView == null) {
            SdkManager sdk = SdkManager.get();
            adView = new AdView(context, bid.width, bid.height, sdk.baseUrl + "render/", null, sdk.wrapperHtml,
                    null, sdk.configuration, named ? bid.webViewId : UUID.randomUUID().toString(), executor);
            adViews.put(adView.uuid, adView);
        }
        // Each hand-out adds one reference; removeAdView drops the whole count.
        referenceCounts.put(adView.uuid, getReferenceCount(adView.uuid) + 1);
        return adView;
    }

    /**
     * Renders the bid with that id in an AdView for an ad server's custom event; a missing or
     * invalid bid fails with NO_FILL. The bid is used up once it is rendered.
     */
    AdView renderBid(Context context, String bidId, AdServerBannerListener listener) {
        BidResponse bid = SdkManager.get().bidManager.getBidById(bidId);
        if (bid == null || !bid.isValid()) {
            listener.onAdFailed(AdServerBannerListener.ErrorCode.NO_FILL);
            return null;
        }
        // The bid is marked used before rendering, so a failed render still consumes it and the
        // next getBidById drops it.
        AdView adView = getAdView(context, bid);
        adView.loadContent();
        adView.setBid(bid);
        bid.markUsed();
        if (!adView.render(bid)) {
            listener.onAdFailed(AdServerBannerListener.ErrorCode.INTERNAL_ERROR);
            return null;
        }
        // Only a successful render reaches AD_RENDERED, which keeps requestDestroy from removing
        // the view at once.
        adView.setState(AdView.AdViewState.AD_RENDERED, listener, context);
        return adView;
    }

    int getReferenceCount(String uuid) {
        Integer count = referenceCounts.get(uuid);
        return count == null ? 0 : count;
    }

    synchronized boolean isReady(String uuid) {
        return ready.contains(uuid);
    }

    synchronized void addReadyCallback(String uuid, ValueCallback<AdView> callback) {
        List<ValueCallback<AdView>> callbacks = readyCallbacks.get(uuid);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            readyCallbacks.put(uuid, callbacks);
        }
        callbacks.add(callback);
    }

    /** Marks the AdView's page ready and runs the callbacks queued for it. */
    void markReady(String uuid) {
        List<ValueCallback<AdView>> callbacks;
        // The callbacks are taken under the lock but run outside it, so they may call back into
        // this manager. A callback added after this point runs only if markReady is called again.
        synchronized (this) {
            ready.add(uuid);
            callbacks = readyCallbacks.remove(uuid);
        }
        AdView adView = adViews.get(uuid);
        // If the AdView has already been removed, the queued callbacks are dropped without
        // running.
        if (callbacks != null && adView != null) {
            for (ValueCallback<AdView> callback : callbacks) {
                callback.onReceiveValue(adView);
            }
        }
    }

    /** Passes an AdView's message on to the auction page. */
    void sendMessage(String uuid, String message) {
        // Both arguments are quoted before they go into the script call.
        SdkManager.get().webViewManager.auctionWebView.executeJs("adViewMessage",
                MonetWebView.quote(uuid), MonetWebView.quote(message));
    }

    void setActive(String uuid, boolean active) {
        AdView adView = adViews.get(uuid);
        if (adView != null) {
            adView.isActive = active;
        }
    }

    /** Marks the AdView for removal; one not showing an ad is removed at once. */
    void requestDestroy(String uuid) {
        final AdView adView = adViews.get(uuid);
        if (adView == null) {
            return;
        }
        adView.setRemovable(true);
        // A view showing an ad only gets the removable flag; in any other state it is removed and
        // destroyed through the SDK handler.
        if (adView.state != AdView.AdViewState.AD_RENDERED) {
            SdkManager.get().handler.post(new InternalRunnable() {
                @Override
                void runInternal() {
                    removeAdView(adView, true, true);
                }

                @Override
                void catchException(Exception e) {
                    HttpUtil.reportException(e, "requestDestroy");
                }
            });
        }
    }

    boolean isMarkedForRemoval(AdView adView) {
        return adView.isRemovable();
    }

    /**
     * With forgetReady false, the ready mark and queued callbacks are kept for the same uuid.
     */
    void removeAdView(AdView adView, boolean destroy, boolean forgetReady) {
        adViews.remove(adView.uuid);
        referenceCounts.remove(adView.uuid);
        if (forgetReady) {
            synchronized (this) {
                ready.remove(adView.uuid);
                readyCallbacks.remove(adView.uuid);
            }
        }
        // The destroyed check keeps destroyAd from running twice on one view.
        if (destroy && !adView.destroyed) {
            adView.destroyAd();
        }
    }
}
