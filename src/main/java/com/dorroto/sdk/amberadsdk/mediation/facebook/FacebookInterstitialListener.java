/*
 * Relays each Facebook interstitial event to the AdMob listener it was built with, one call per
 * event except a click, which becomes two calls; the impression is not forwarded.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Forwards a Facebook interstitial's callbacks to AdMob's interstitial custom-event listener:
 * displayed as opened, dismissed as closed.
 */
class FacebookInterstitialListener implements InterstitialAdListener {

    private final CustomEventInterstitialListener mListener;

    FacebookInterstitialListener(CustomEventInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        MediationLog.w("Facebook interstitial failed: " + adError.getErrorMessage());
        // The Facebook error is logged, then passed through Utils.convertErrorCode so AdMob gets
        // an int error code instead of the Facebook error object.
        mListener.onAdFailedToLoad(Utils.convertErrorCode(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // No view is passed, because AdMob's interstitial listener takes none.
        mListener.onAdLoaded();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        mListener.onAdOpened();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        mListener.onAdClosed();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click opens the advertiser's page outside the app.
        mListener.onAdClicked();
        mListener.onAdLeftApplication();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
