/*
 * Serves a Facebook interstitial through the Google mobile ads custom-event interstitial
 * interface. requestInterstitialAd checks the context and placement id, then waits for
 * FacebookInitializer. Only after that does createAndLoadInterstitial build the Facebook
 * InterstitialAd, attach a FacebookInterstitialListener wrapping the caller's listener, and load
 * it. The ad is kept in a field so showInterstitial and onDestroy can reach it later.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

@Keep
public final class FacebookCustomEventInterstitial implements CustomEventInterstitial {

    /**
     * Assigned only once initialization succeeds.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void requestInterstitialAd(final Context context,
                                      final CustomEventInterstitialListener
                                              listener,
                                      final String serverParameter,
                                      final MediationAdRequest
                                              mediationAdRequest,
                                      final Bundle mediationExtras) {
        // An invalid request is reported only if a listener was given. The method returns either
        // way.
        if (!Utils.isValidRequestParameter(context, serverParameter)) {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            return;
        }

        // An initialization error maps to an internal-error code, and no ad is built.
        FacebookInitializer.getInstance().initialize(context, serverParameter,
                new FacebookInitializer.Listener() {
                    @Override
                    public void onInitializeSuccess() {
                        createAndLoadInterstitial(
                                context,
                                serverParameter,
                                mediationAdRequest,
                                listener);
                    }

                    @Override
                    public void onInitializeError(final String error) {
                        MediationLog.w("Failed to load ad from" +
                                " Facebook: " + error);
                        if (listener != null) {
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }
                });
    }

    @Override
    public void showInterstitial() {
        // Shows only once the Facebook SDK reports the ad loaded. Otherwise the call does nothing.
        if (mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onResume() {
        // No-op.
    }

    @Override
    public void onPause() {
        // No-op.
    }

    @Override
    public void onDestroy() {
        // Skips destroy when the request never got past validation or initialization.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    private void createAndLoadInterstitial(
            final Context context,
            final String placementID,
            final MediationAdRequest adRequest,
            final CustomEventInterstitialListener listener) {
        mInterstitialAd = new InterstitialAd(context, placementID);
        mInterstitialAd.setAdListener(new FacebookInterstitialListener(listener));
        // Applied before loadAd so the child-directed setting is in effect for this request.
        Utils.buildAdRequest(adRequest);
        mInterstitialAd.loadAd();
    }
}
