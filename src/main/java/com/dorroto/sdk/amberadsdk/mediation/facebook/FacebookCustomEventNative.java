/*
 * Serves a Facebook native ad through the Google mobile ads custom-event native interface.
 * requestNativeAd needs a context, a placement id, and a request that asks for both app install
 * and content ads. It then waits for FacebookInitializer before createAndLoadNativeAd builds the
 * Facebook NativeAd. That method hands the ad, a new MediaView and the request to
 * FacebookNativeListener, then loads the ad. onDestroy unregisters and destroys the ad kept in the
 * field.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

@Keep
public class FacebookCustomEventNative implements CustomEventNative {

    private NativeAd mNativeAd;

    @Override
    public void requestNativeAd(final Context context,
                                final CustomEventNativeListener listener,
                                final String serverParameter,
                                final NativeMediationAdRequest mediationAdRequest,
                                final Bundle mediationExtras) {
        if (!Utils.isValidRequestParameter(context, serverParameter)) {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            return;
        }

        // Both formats must be requested. If either is missing the request fails as invalid; for
        // example, a request for app install ads only is rejected.
        if (!mediationAdRequest.isAppInstallAdRequested()
                || !mediationAdRequest.isContentAdRequested()) {
            MediationLog.w("Failed to request native ad. Both app install "
                    + "and content ad should be requested");

            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            return;
        }

        // The native ad is built only in the success callback. An initialization error gives an
        // internal-error code.
        FacebookInitializer.getInstance().initialize(context, serverParameter,
                new FacebookInitializer.Listener() {
                    @Override
                    public void onInitializeSuccess() {
                        createAndLoadNativeAd(
                                context,
                                serverParameter,
                                mediationAdRequest,
                                listener);
                    }

                    @Override
                    public void onInitializeError(final String error) {
                        MediationLog.w("Failed to load ad from Facebook: " + error);
                        if (listener != null) {
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }
                });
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
        if (mNativeAd != null) {
            // Unregisters any view registered with the ad before destroying it.
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }
    }

    private void createAndLoadNativeAd(
            final Context context,
            final String placementID,
            final NativeMediationAdRequest adRequest,
            final CustomEventNativeListener listener) {
        mNativeAd = new NativeAd(context, placementID);
        // The same request object goes to the listener, and a new MediaView is created for each
        // load.
        mNativeAd.setAdListener(new FacebookNativeListener(mNativeAd, adRequest,
                new MediaView(context), listener));
        // Applied before loadAd so the child-directed setting is in effect for this request.
        Utils.buildAdRequest(adRequest);
        mNativeAd.loadAd();
    }
}
