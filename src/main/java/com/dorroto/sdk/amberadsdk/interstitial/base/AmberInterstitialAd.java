package com.dorroto.sdk.amberadsdk.interstitial.base;

/**
 * An interstitial of one network, as the app sees it: loaded by its control, shown by the app.
 */
public abstract class AmberInterstitialAd {

    public abstract void showAd();

    public abstract boolean isAdLoad();

    public abstract int getPlatform();

    public abstract String getPlatformName();

    public abstract void destroy();

    protected abstract void initAd();

    /**
     * Results arrive through the ad's listener, not as a return value.
     */
    protected abstract void loadAd();
}
