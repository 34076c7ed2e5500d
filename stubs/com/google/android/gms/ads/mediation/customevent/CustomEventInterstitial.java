// Stand-in for Google Mobile Ads' (AdMob) CustomEventInterstitial: an interstitial the mediation
// host asks a custom event for, then shows.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial extends CustomEvent {

    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                               String serverParameter, MediationAdRequest mediationAdRequest,
                               Bundle customEventExtras);

    void showInterstitial();
}
