/*
 * Bridges IronSource's single interstitial listener to a list of the SDK's own interstitial
 * listeners. initIronSource installs the bridge and starts IronSource, and every later call
 * returns at once. Each forwarded event goes to the listeners registered at that moment, so adding
 * or removing a listener takes effect from the next event.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.Activity;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.List;

/**
 * IronSource is one static SDK with one interstitial listener: it is initialised once, and its
 * interstitial events fan out to the listeners added here. The events carry no ad; each listener
 * reports with its own.
 */
public class IronSourceUtils {
    private static final IronSourceUtils INSTANCE = new IronSourceUtils();

    /**
     * Set before init runs, so a second call, even with another app key, returns without touching
     * IronSource.
     */
    private boolean mInitialized;
    private final List<AmberInterstitialAdListener> mInterstitialListeners = new ArrayList<>();

    public static IronSourceUtils getInstance() {
        return INSTANCE;
    }

    public void initIronSource(Activity activity, String appKey) {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        // The bridge is installed before IronSource.init, so it is already in place for any event
        // raised during init.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                for (AmberInterstitialAdListener listener : listeners()) {
                    // Every registered listener hears this load, whichever of them asked for it,
                    // and the ad argument is null.
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                for (AmberInterstitialAdListener listener : listeners()) {
                    listener.onError(error.toString());
                }
            }

            @Override
            public void onInterstitialAdOpened() {
            }

            @Override
            public void onInterstitialAdClosed() {
                for (AmberInterstitialAdListener listener : listeners()) {
                    listener.onAdClose(null);
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                for (AmberInterstitialAdListener listener : listeners()) {
                    listener.onLoggingImpression(null);
                }
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                // A show failure is only logged, and no listener is told.
                AmberAdLog.w("ironsource interstitial show failed " + error);
            }

            @Override
            public void onInterstitialAdClicked() {
                for (AmberInterstitialAdListener listener : listeners()) {
                    listener.onAdClicked(null);
                }
            }
        });
        IronSource.init(activity, appKey);
    }

    public void addInterstitialListener(AmberInterstitialAdListener listener) {
        // ArrayList allows duplicates: a listener added twice gets each event twice, and one
        // remove takes out only one copy.
        mInterstitialListeners.add(listener);
    }

    public void removeInterstitialListener(AmberInterstitialAdListener listener) {
        mInterstitialListeners.remove(listener);
    }

    /** A copy, since listeners remove themselves while an event is passed on. */
    private List<AmberInterstitialAdListener> listeners() {
        return new ArrayList<>(mInterstitialListeners);
    }
}
