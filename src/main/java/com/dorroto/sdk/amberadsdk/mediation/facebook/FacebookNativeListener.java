package com.dorroto.sdk.amberadsdk.mediation.facebook;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

/**
 * Forwards a Facebook native ad's callbacks to AdMob's native custom-event listener; on load the
 * ad goes to AdMob as a mapper holding its headline, body, call to action and media view.
 */
class FacebookNativeListener implements NativeAdListener {

    private final NativeAd mNativeAd;
    private final MediaView mMediaView;
    private final CustomEventNativeListener mListener;

    /**
     * The mediation request is accepted but not stored or used.
     */
    FacebookNativeListener(NativeAd nativeAd, NativeMediationAdRequest mediationAdRequest,
                           MediaView mediaView, CustomEventNativeListener listener) {
        mNativeAd = nativeAd;
        mMediaView = mediaView;
        mListener = listener;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        MediationLog.w("Facebook native ad failed: " + adError.getErrorMessage());
        mListener.onAdFailedToLoad(Utils.convertErrorCode(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Identity check: a callback for any other ad object is reported as an internal error, not
        // as a load.
        if (ad != mNativeAd) {
            MediationLog.w("Loaded ad is not the requested Facebook native ad");
            mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        // The request asked for both app install and content ads (checked before loading), so
        // one mapper serves either kind.
        NativeAdMapper mapper = new NativeAdMapper();
        // Only headline, body, call to action and media view are mapped; images, icon and rating
        // stay unset.
        mapper.setHeadline(mNativeAd.getAdHeadline());
        mapper.setBody(mNativeAd.getAdBodyText());
        mapper.setCallToAction(mNativeAd.getAdCallToAction());
        mapper.setMediaView(mMediaView);
        mListener.onAdLoaded(mapper);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click opens the advertiser's page outside the app.
        mListener.onAdClicked();
        // The same clicked, opened, left-application sequence as the banner listener.
        mListener.onAdOpened();
        mListener.onAdLeftApplication();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
