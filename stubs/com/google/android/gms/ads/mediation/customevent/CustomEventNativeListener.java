package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NativeAdMapper;

/**
 * Stand-in for Google Mobile Ads' (AdMob) CustomEventNativeListener.
 */
public interface CustomEventNativeListener extends CustomEventListener {

    void onAdLoaded(NativeAdMapper mapper);
}
