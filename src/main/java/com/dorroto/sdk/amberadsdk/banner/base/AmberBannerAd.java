package com.dorroto.sdk.amberadsdk.banner.base;

import android.view.View;

/**
 * A banner ad of one network, as the chain's controllers see it.
 */
public abstract class AmberBannerAd {

    protected long startRequestTime;

    public abstract View getAdView();

    public abstract int getPlatform();

    public abstract String getPlatformName();

    public abstract void destroy();

    protected abstract void loadAd();

    /**
     * SmaatoBannerAd calls this from its constructor, before loadAd runs.
     */
    protected abstract void initAd();
}
