// Stand-in for Google Mobile Ads' (AdMob) RewardedVideoAd; the plain instance comes from
// MobileAds.getRewardedVideoAdInstance(Context).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();

    void destroy();
}
