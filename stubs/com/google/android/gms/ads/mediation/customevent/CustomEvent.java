package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for Google Mobile Ads' (AdMob) CustomEvent: the life-cycle calls the mediation host
 * makes on every custom event.
 */
public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
