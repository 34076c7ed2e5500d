package com.dorroto.sdk.amberadsdk.natived.base;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A native ad of one network, as the chain's controllers see it.
 */
public abstract class AmberNativeAd {

    /**
     * Set when a request starts; both the ad and the controller's adapter write it.
     */
    protected long startRequestTime;

    public abstract int getPlatform();

    public abstract String getPlatformName();

    /** Fills the caller's layout (from the view binder) with the ad; a tap opens the ad. */
    public abstract View createAdView(@Nullable ViewGroup parent);

    public abstract void destroy();

    protected abstract void loadAd();

    protected abstract void initAd();
}
