/*
 * Builds and runs a multi-native chain on each requestAd, with one AmberMultiNativeController per
 * configured entry. Each controller is given the entry itself, the view binder, the container and
 * the banner size. A controller that reports itself invalid is dropped; the rest share one
 * parallel listener and are linked so each knows the next. Serial chains start only the first
 * step; parallel chains start every step and arm a timeout. The controllers field is swapped on
 * each request, and both the timeout and the parallel listener act on whatever list it holds when
 * they run.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.AdUnitConfig;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeController;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of a multi-native chain: one step per configured banner or native source of the ad unit
 * (steps without a controller are skipped), loaded one after another (load method 1) or all at
 * once. A parallel chain that has no result within {@link #TIME_OUT_MILLIS} lets any loaded step
 * deliver.
 */
public class AmberMultiNativeManagerImpl implements IAmberMultiNativeManager {
    private static final long TIME_OUT_MILLIS = 15000L;

    private final Context context;
    private final String amberAppId;
    private final String amberAdUnitId;
    @Nullable
    private final AmberViewBinder viewBinder;
    private final ViewGroup containerView;
    private final int bannerSize;
    @Nullable
    private final AmberMultiNativeAdListener mAdListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced, not cleared, on each request; a parallel load iterates a copy of it.
     */
    private List<AmberMultiNativeController> controllers = new ArrayList<>();

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            for (AmberMultiNativeController controller : controllers) {
                controller.setTimeOut();
            }
        }
    };

    private final ParallelLoadListener parallelLoadListener = new ParallelLoadListener() {
        @Override
        public void onResulted() {
            mHandler.removeCallbacks(timeOutRunnable);
            for (AmberMultiNativeController controller : controllers) {
                controller.setResulted();
            }
        }
    };

    public AmberMultiNativeManagerImpl(@NonNull Context context, @NonNull String amberAppId,
                                       @NonNull String amberAdUnitId, @Nullable AmberViewBinder viewBinder,
                                       ViewGroup containerView, int bannerSize,
                                       @Nullable AmberMultiNativeAdListener listener) {
        this.context = context;
        this.amberAppId = amberAppId;
        this.amberAdUnitId = amberAdUnitId;
        this.viewBinder = viewBinder;
        this.containerView = containerView;
        this.bannerSize = bannerSize;
        this.mAdListener = listener;
    }

    /** Runs a new chain; the steps of an earlier parallel chain no longer give results. */
    @Override
    public void requestAd() {
        // Run before the swap, so it removes a pending timeout and marks the earlier steps
        // resulted while the field still points at them.
        parallelLoadListener.onResulted();
        controllers = new ArrayList<>();
        if (mAdListener != null) {
            mAdListener.onMultiNativeAdChainBeginRun(this);
        }
        AdUnitConfig config = AdUnitConfig.load(context, amberAppId, amberAdUnitId);
        if (config != null) {
            for (AdData adData : config.getAdDatas()) {
                // An invalid controller is still built with the current size as its step, so the
                // next valid entry reuses that number: valid, invalid, valid gives steps 0, 0
                // (dropped), 1.
                AmberMultiNativeController controller = new AmberMultiNativeController(controllers.size(),
                        context, amberAppId, viewBinder, adData, mAdListener, config.getLoadMethod(),
                        containerView, bannerSize);
                if (controller.isInvalidController()) {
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
                // Reported through onAdFailed, also when the configuration could not be loaded at
                // all.
                mAdListener.onAdFailed("no ad configured for " + amberAdUnitId);
            }
            return;
        }
        // Reaching here means at least one step was built, which needs a non-null config.
        if (config.getLoadMethod() == 1) {
            controllers.get(0).loadAd();
        } else {
            // Armed before the loads, so a result that arrives during a load call can still cancel
            // it.
            mHandler.postDelayed(timeOutRunnable, TIME_OUT_MILLIS);
            for (AmberMultiNativeController controller : new ArrayList<>(controllers)) {
                controller.loadAd();
            }
        }
    }

    public interface ParallelLoadListener {
        void onResulted();
    }
}
