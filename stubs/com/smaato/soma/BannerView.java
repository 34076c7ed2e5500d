// Stand-in for the Smaato SOMA SDK's com.smaato.soma.BannerView (ad service, not rebuilt): a load
// answers once on the main looper through the added listeners, showing the word "Ad" in this view
// sized to the settings' dimension; no rotation, no location.
// Test hook: failNextLoad() makes the next banner load fail.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends TextView implements AdDownloaderInterface {
    private static boolean sFailNextLoad;

    private final AdSettings mAdSettings = new AdSettings();
    private final List<AdListenerInterface> mListeners = new ArrayList<AdListenerInterface>();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    @Override
    public void addAdListener(AdListenerInterface listener) {
        mListeners.add(listener);
    }

    /**
     * Kept for the callers; the stand-in's banner does not rotate.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    /**
     * Kept for the callers; the stand-in uses no location.
     */
    public void setLocationUpdateEnabled(boolean enabled) {
    }

    @Override
    public void asyncLoadNewBanner() {
        final String error = sFailNextLoad ? "NO_AD_AVAILABLE" : mAdSettings.loadError();
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    paintAd(BannerView.this);
                    float density = getResources().getDisplayMetrics().density;
                    setMinimumWidth((int) (mAdSettings.getAdDimension().width * density));
                    setMinimumHeight((int) (mAdSettings.getAdDimension().height * density));
                }
                ReceivedBannerInterface banner = new ReceivedBanner(error);
                for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(mListeners)) {
                    listener.onReceiveAd(BannerView.this, banner);
                }
            }
        });
    }

    public void destroy() {
        mListeners.clear();
    }

    /**
     * Test hook: the next load of a BannerView fails through its listeners.
     */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /**
     * Turns the view into the plain ad: the word "Ad" on a solid shape.
     */
    public static void paintAd(TextView view) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF6A1B9A);
    }

    private static class ReceivedBanner implements ReceivedBannerInterface {
        private final String mErrorCode;

        ReceivedBanner(String errorCode) {
            mErrorCode = errorCode;
        }

        @Override
        public BannerStatus getStatus() {
            return mErrorCode == null ? BannerStatus.SUCCESS : BannerStatus.ERROR;
        }

        @Override
        public String getErrorCode() {
            return mErrorCode;
        }
    }
}
