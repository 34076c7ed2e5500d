/*
 * Adapts a Smaato interstitial to the shared interstitial base. initAd builds the SDK object and
 * sets the publisher and adspace ids parsed from the stored strings. It also passes the SDK's
 * listener events on as loaded, impression, click, close and error. The constructor calls initAd,
 * and loadAd, isAdLoad, showAd and destroy act only when that step left an interstitial in place.
 */
package com.dorroto.sdk.amberadsdk.interstitial.smaato;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;

public class SmaatoInterstitialAd extends AmberInterstitialAdImpl {
    /**
     * Null when id parsing failed in initAd. Every later method checks it before use.
     */
    private Interstitial interstitial;
    private Activity activity;

    public SmaatoInterstitialAd(int step, @NonNull Context context, @NonNull String mAmberAppId,
                                @NonNull String mAmberAdUnitId, @NonNull String mSdkAppId,
                                @NonNull String mSdkPlacementId,
                                @NonNull AmberInterstitialAdListener mAdListener,
                                int loadMethod, WeakReference<Context> activityContext) {
        super(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListener
                , loadMethod, activityContext);
        if (activityContext.get() instanceof Activity) {
            activity = (Activity) activityContext.get();
        }
        initAd();
    }

    @Override
    protected void initAd() {
        // Built from the plain context, not from the Activity taken in the constructor.
        interstitial = new Interstitial(context);
        // Smaato takes both ids as numbers, so an empty or non-numeric id throws. Then the error is
        // the link's one report and, with no interstitial, loadAd loads nothing.
        try {
            interstitial.getAdSettings().setPublisherId(Long.parseLong(mSdkAppId));
            interstitial.getAdSettings().setAdspaceId(Long.parseLong(mSdkPlacementId));
        } catch (Exception e) {
            mAdListener.onError("smaato Long parse error");
            interstitial = null;
            return;
        }
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {

            // onReadyToShow counts as loaded, onWillShow as the impression and
            // onWillOpenLandingPage as the click.
            @Override
            public void onReadyToShow() {
                mAdListener.onAdLoaded(SmaatoInterstitialAd.this);
            }

            @Override
            public void onWillShow() {
                mAdListener.onLoggingImpression(SmaatoInterstitialAd.this);
            }

            @Override
            public void onWillOpenLandingPage() {
                mAdListener.onAdClicked(SmaatoInterstitialAd.this);
            }

            @Override
            public void onWillClose() {
                mAdListener.onAdClose(SmaatoInterstitialAd.this);
            }

            @Override
            public void onFailedToLoadAd() {
                // A load failure goes to the listener, analytics and the log with the same fixed
                // text, since this callback carries no detail.
                mAdListener.onError("Smatto load Error");
                analyticsAdapter.sendAdError("Smatto load Error");
                AmberAdLog.e("Smatto load Error");
            }
        });
    }

    @Override
    public boolean isAdLoad() {
        // True only when initAd succeeded and the SDK reports the interstitial ready.
        return interstitial != null && interstitial.isInterstitialReady();
    }

    @Override
    public int getPlatform() {
        return 50012;
    }

    @Override
    public String getPlatformName() {
        return "smaato_interstitial";
    }

    @Override
    protected void loadAd() {
        if (interstitial != null) {
            // Starts an asynchronous load. The result arrives later through onReadyToShow or
            // onFailedToLoadAd.
            interstitial.asyncLoadNewBanner();
        }
    }


    @Override
    public void showAd() {
        // The isAdLoad check also covers a null interstitial, so show is never called on one that
        // failed setup or isn't ready.
        if (isAdLoad()) {
            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
    }
}
