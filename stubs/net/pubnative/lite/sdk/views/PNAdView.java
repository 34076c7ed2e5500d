// Stand-in for the PubNative HyBid SDK's net.pubnative.lite.sdk.views.PNAdView (ad service, not
// rebuilt): a load answers once on the main looper with the word "Ad" in this view; its first
// time on screen reports the impression, a tap the click.
// Test hook: failNextLoad() makes the next load of a banner view fail.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.pubnative.lite.sdk.PNLite;

public abstract class PNAdView extends TextView {

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    private static boolean sFailNextLoad;

    private Listener mListener;
    private boolean mLoaded;
    private boolean mImpressionReported;

    public PNAdView(Context context) {
        super(context);
    }

    /** Width of this ad format in dp. */
    abstract int widthDp();

    /** Height of this ad format in dp. */
    abstract int heightDp();

    /**
     * zoneId is ignored here, unlike HyBid, which loads the ad for that zone.
     */
    public void load(String zoneId, Listener listener) {
        mListener = listener;
        Throwable initError = PNLite.initError();
        final Throwable error = sFailNextLoad ? new Exception("no fill") : initError;
        sFailNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (error != null) {
                    mListener.onAdLoadFailed(error);
                    return;
                }
                showAd();
                mListener.onAdLoaded();
                reportImpression();
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    /**
     * Test hook: the next load of a PNAdView fails through its listener.
     */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private void showAd() {
        PNLite.paintAd(this);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (widthDp() * density));
        setMinimumHeight((int) (heightDp() * density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
        mLoaded = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (mLoaded && !mImpressionReported && mListener != null && isAttachedToWindow()) {
            mImpressionReported = true;
            mListener.onAdImpression();
        }
    }
}
