// Stand-in for Facebook Audience Network's Ad: what banner, interstitial and native ads share.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
