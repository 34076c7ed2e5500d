package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for Google Mobile Ads' (AdMob) CustomEventBannerListener.
 */
public interface CustomEventBannerListener extends CustomEventListener {

    void onAdLoaded(View view);
}
