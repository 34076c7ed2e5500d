// Stand-in for the Smaato SOMA SDK's com.smaato.soma.interstitial.Interstitial (ad service, not
// rebuilt): a load answers once on the main looper; show puts up a full-screen dialog with the
// word "Ad", a tap reports the landing page, its dismissal reports the close.
// Test hook: failNextLoad() makes the next interstitial load fail.
package com.smaato.soma.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerView;

public class Interstitial {
    private static boolean sFailNextLoad;

    private final Context mContext;
    private final AdSettings mAdSettings = new AdSettings();
    private InterstitialAdListener mListener;
    private boolean mReady;

    public Interstitial(Context context) {
        mContext = context;
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void asyncLoadNewBanner() {
        final boolean fail = sFailNextLoad || mAdSettings.loadError() != null;
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mReady = !fail;
                if (fail) {
                    mListener.onFailedToLoadAd();
                } else {
                    mListener.onReadyToShow();
                }
            }
        });
    }

    public boolean isInterstitialReady() {
        return mReady;
    }

    public void show() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        TextView ad = new TextView(mContext);
        BannerView.paintAd(ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onWillOpenLandingPage();
                }
            }
        });
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onWillClose();
                }
            }
        });
        mListener.onWillShow();
        dialog.show();
    }

    public void destroy() {
        mListener = null;
        mReady = false;
    }

    /**
     * Test hook: the next load of an Interstitial fails through its listener.
     */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }
}
