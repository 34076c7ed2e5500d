package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad: what banner, interstitial and native ads share.
 */
public interface Ad {

    void loadAd();

    void destroy();
}
