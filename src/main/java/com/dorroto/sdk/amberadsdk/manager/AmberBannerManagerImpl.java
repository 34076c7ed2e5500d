/*
 * Builds and runs a banner chain each time requestAd is called. Each configured entry that
 * AdFactory can turn into a banner controller becomes a link. The link is given the shared
 * parallel listener and is set as the previous link's next controller; steps are numbered by
 * position among the links built. Serial chains start only the first link; parallel chains start
 * every link and arm a timeout. The controllers field is replaced on each request, and both the
 * timeout and the parallel listener read it when they run, so they act on the newest chain.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.AdUnitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of a banner chain: builds one controller per configured step of the ad unit and loads
 * them one after another (load method 1) or all at once; the banner goes into the container view.
 * A parallel chain that has no result within {@link #TIME_OUT_MILLIS} lets any loaded link show.
 */
public class AmberBannerManagerImpl implements IAmberBannerManager {
    private static final long TIME_OUT_MILLIS = 15000L;

    private final Context context;
    private final String amberAppId;
    private final String amberAdUnitId;
    private final ViewGroup containerView;
    private final int bannerSize;
    @Nullable
    private final AmberBannerAdListener mAdListener;
    /**
     * Main-looper handler that holds the pending timeout, so onResulted can remove it again.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<AmberBannerController> controllers = new ArrayList<>();

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            for (AmberBannerController controller : controllers) {
                controller.setTimeOut();
            }
        }
    };

    private final ParallelLoadListener parallelLoadListener = new ParallelLoadListener() {
        @Override
        public void onResulted() {
            mHandler.removeCallbacks(timeOutRunnable);
            for (AmberBannerController controller : controllers) {
                controller.setResulted();
            }
        }
    };

    /**
     * @param bannerSize 1001 banner or 1003 medium rectangle
     */
    public AmberBannerManagerImpl(@NonNull Context context, @NonNull String amberAppId, @NonNull String amberAdUnitId,
                                  ViewGroup containerView, int bannerSize, @Nullable AmberBannerAdListener listener) {
        this.context = context;
        this.amberAppId = amberAppId;
        this.amberAdUnitId = amberAdUnitId;
        this.containerView = containerView;
        this.bannerSize = bannerSize;
        this.mAdListener = listener;
    }

    /** Runs a new chain; the links of an earlier parallel chain no longer give results. */
    @Override
    public void requestAd() {
        // Called before the list is replaced, so it cancels any pending timeout and marks the old
        // links as resulted; after the swap the listener no longer reaches them.
        parallelLoadListener.onResulted();
        controllers = new ArrayList<>();
        if (mAdListener != null) {
            mAdListener.onBannerAdChainBeginRun(this);
        }
        AdUnitConfig config = AdUnitConfig.load(context, amberAppId, amberAdUnitId);
        if (config != null) {
            for (AdData adData : config.getAdDatas()) {
                // The step is the count of links built so far: for entries 50001, 50004, 50002,
                // the native-only 50004 gives null, so the two links get steps 0 and 1.
                AmberBannerController controller = AdFactory.createBannerAd(controllers.size(), adData, context,
                        amberAppId, mAdListener, config.getLoadMethod(), containerView, bannerSize);
                if (controller == null) {
                    continue;
                }
                controller.setParallelLoadListener(parallelLoadListener);
                if (!controllers.isEmpty()) {
                    controllers.get(controllers.size() - 1).nextAdController(controller);
                }
                controllers.add(controller);
            }
        }
        if (controllers.isEmpty()) {
            if (mAdListener != null) {
                mAdListener.onError("no ad configured for " + amberAdUnitId);
            }
            return;
        }
        // config is non-null here, because a null config leaves the list empty and returns above.
        if (config.getLoadMethod() == 1) {
            controllers.get(0).loadBannerAd();
        } else {
            // Posted before the loads start, so a link that reports a result during its own load
            // call can still remove this timeout through onResulted.
            mHandler.postDelayed(timeOutRunnable, TIME_OUT_MILLIS);
            for (AmberBannerController controller : new ArrayList<>(controllers)) {
                controller.loadBannerAd();
            }
        }
    }

    public interface ParallelLoadListener {
        void onResulted();
    }
}
