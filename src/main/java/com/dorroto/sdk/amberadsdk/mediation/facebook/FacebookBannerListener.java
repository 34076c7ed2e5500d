package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.view.View;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Forwards a Facebook banner's callbacks to AdMob's banner custom-event listener; the view handed
 * over on load is the wrapper that holds the Facebook view.
 */
class FacebookBannerListener implements AdListener {

    private final View mWrappedAdView;
    private final CustomEventBannerListener mListener;

    FacebookBannerListener(View wrappedAdView, CustomEventBannerListener listener) {
        mWrappedAdView = wrappedAdView;
        mListener = listener;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        MediationLog.w("Facebook banner failed: " + adError.getErrorMessage());
        // The Facebook error is turned into an AdMob error code before it is reported.
        mListener.onAdFailedToLoad(Utils.convertErrorCode(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // AdMob gets the wrapper passed in, not the Facebook view itself, which the wrapper holds.
        mListener.onAdLoaded(mWrappedAdView);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click opens the advertiser's page outside the app.
        mListener.onAdClicked();
        mListener.onAdOpened();
        mListener.onAdLeftApplication();
    }

    /**
     * Impressions are not forwarded; the banner listener gets no impression call.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
