// Stand-in for Google Mobile Ads' (AdMob) MobileAds: SDK start and the rewarded video instance.
// AdMob's ad service can't be had: loads answer with a plain ad, and a test makes the next load
// (banner or rewarded) fail through failNextLoad(int).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;
import java.util.WeakHashMap;

import stubads.PlainAdView;

public class MobileAds {

    private static boolean sInitialized;
    private static String sApplicationId;
    private static int sNextLoadFailure = -1;
    private static final Map<Context, RewardedVideoAd> sRewardedVideoAds = new WeakHashMap<>();

    private MobileAds() {
    }

    /**
     * Only records the call; no SDK is started, unlike Google Mobile Ads.
     */
    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static void initialize(Context context, String applicationId) {
        sInitialized = true;
        sApplicationId = applicationId;
    }

    /** One shared instance per context. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = sRewardedVideoAds.get(context);
        if (ad == null) {
            ad = new PlainRewardedVideoAd(context);
            sRewardedVideoAds.put(context, ad);
        }
        return ad;
    }

    /** Test hook: the next AdMob load fails with this AdRequest.ERROR_CODE_* value. */
    public static synchronized void failNextLoad(int errorCode) {
        sNextLoadFailure = errorCode;
    }

    /** The failure set for this load, or -1; a failure is used once. */
    static synchronized int takeLoadFailure() {
        int failure = sNextLoadFailure;
        sNextLoadFailure = -1;
        return failure;
    }

    /**
     * Rewarded video: show opens the plain ad full screen and reports opened, started, completed
     * and rewarded; closing it reports closed. A tap reports leaving the application.
     */
    private static final class PlainRewardedVideoAd implements RewardedVideoAd {
        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener mListener;
        private boolean mLoaded;

        PlainRewardedVideoAd(Context context) {
            mContext = context;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            final int failure = takeLoadFailure();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoaded = failure < 0;
                    if (mListener == null) {
                        return;
                    }
                    if (mLoaded) {
                        mListener.onRewardedVideoAdLoaded();
                    } else {
                        mListener.onRewardedVideoAdFailedToLoad(failure);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return mLoaded;
        }

        @Override
        public void show() {
            if (!mLoaded) {
                return;
            }
            mLoaded = false;
            final RewardedVideoAdListener listener = mListener;
            PlainAdView.showFullScreen(mContext, AdView.AD_COLOR, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRewardedVideoAdLeftApplication();
                    }
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
            // Opened, started, completed and rewarded all come at once as the ad appears, unlike
            // the SDK, where they follow playback.
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
            }
        }

        @Override
        public void destroy() {
            mHandler.removeCallbacksAndMessages(null);
            mListener = null;
            mLoaded = false;
        }
    }
}
