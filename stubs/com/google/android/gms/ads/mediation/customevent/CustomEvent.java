// Stand-in for Google Mobile Ads' (AdMob) CustomEvent: the life-cycle calls the mediation host
// makes on every custom event.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
