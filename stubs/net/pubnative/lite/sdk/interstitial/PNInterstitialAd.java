// Stand-in for the PubNative HyBid SDK's net.pubnative.lite.sdk.interstitial.PNInterstitialAd (ad
// service, not rebuilt): a load answers once on the main looper; show puts up a full-screen dialog
// with the word "Ad" (impression), a tap reports the click, its dismissal reports it dismissed.
// Test hook: failNextLoad() makes the next interstitial load fail.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.pubnative.lite.sdk.PNLite;

public class PNInterstitialAd {

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    private static boolean sFailNextLoad;

    private final Activity mActivity;
    private Listener mListener;
    private boolean mReady;

    /**
     * zoneId is ignored here, unlike HyBid, which requests the ad for that zone.
     */
    public PNInterstitialAd(Activity activity, String zoneId, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void load() {
        Throwable initError = PNLite.initError();
        final Throwable error = sFailNextLoad ? new Exception("no fill") : initError;
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mReady = error == null;
                if (error != null) {
                    mListener.onInterstitialLoadFailed(error);
                } else {
                    mListener.onInterstitialLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        TextView ad = new TextView(mActivity);
        PNLite.paintAd(ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onInterstitialClick();
                }
            }
        });
        Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onInterstitialDismissed();
                }
            }
        });
        dialog.show();
        mListener.onInterstitialImpression();
    }

    public void destroy() {
        mListener = null;
        mReady = false;
    }

    /**
     * Test hook: the next load of a PNInterstitialAd fails through its listener.
     */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }
}
