// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.IronSource (ad service,
// not rebuilt). A load answers once on the main looper through the SDK's listener; a shown
// interstitial is a full-screen dialog with the word "Ad", on the app's resumed activity, whose
// dismissal reports it closed.
// Test hook: failNextLoad() makes the next banner or interstitial load fail.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.lang.ref.WeakReference;

/**
 * Loads here contact no ad network. Each one answers on the next turn of the main looper and
 * succeeds unless failNextLoad was called or init never was. The SDK, by contrast, fetches an ad
 * over the network, so its loads can fail in other ways and take longer.
 */
public class IronSource {
    private static WeakReference<Activity> sActivity;
    private static String sAppKey;
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialReady;
    private static boolean sFailNextLoad;

    private IronSource() {
    }

    /** Like the SDK, follows the app's activities from here on: an ad shows on the resumed one. */
    public static void init(Activity activity, String appKey) {
        sActivity = new WeakReference<Activity>(activity);
        sAppKey = appKey;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                sActivity = new WeakReference<Activity>(resumed);
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (sActivity.get() == destroyed) {
                    sActivity.clear();
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        final IronSourceError error = takeLoadError();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    banner.mListener.onBannerAdLoadFailed(error);
                } else {
                    banner.showAd();
                    banner.mListener.onBannerAdLoaded();
                }
            }
        });
    }

    public static void loadInterstitial() {
        final IronSourceError error = takeLoadError();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInterstitialReady = error == null;
                if (error != null) {
                    sInterstitialListener.onInterstitialAdLoadFailed(error);
                } else {
                    sInterstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial() {
        final InterstitialListener listener = sInterstitialListener;
        Activity activity = sActivity == null ? null : sActivity.get();
        if (!sInterstitialReady || activity == null) {
            sInterstitialReady = false;
            listener.onInterstitialAdShowFailed(new IronSourceError(3, "no interstitial ready to show"));
            return;
        }
        sInterstitialReady = false;
        TextView ad = new TextView(activity);
        paintAd(ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInterstitialAdClicked();
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onInterstitialAdClosed();
            }
        });
        dialog.show();
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
    }

    /**
     * Test hook: the next banner or interstitial load fails through its listener.
     */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private static IronSourceError takeLoadError() {
        if (sFailNextLoad) {
            sFailNextLoad = false;
            return new IronSourceError(1, "no fill");
        }
        return sAppKey == null ? new IronSourceError(2, "IronSource.init was not called") : null;
    }

    static void paintAd(TextView view) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1E3A8A);
    }
}
