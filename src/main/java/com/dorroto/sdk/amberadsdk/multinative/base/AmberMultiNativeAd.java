/*
 * Holder for one result of a multi-native step, carrying a banner ad, a native ad or neither;
 * isBanner and isNative each test whether its field is non-null.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;

/**
 * The ad a multi-native step delivers: a banner or a native ad, whichever its network gave.
 */
public class AmberMultiNativeAd {
    private AmberBannerAd amberBannerAd;
    private AmberNativeAd amberNativeAd;

    public void setAmberBannerAd(AmberBannerAd amberBannerAd) {
        this.amberBannerAd = amberBannerAd;
    }

    public void setAmberNativeAd(AmberNativeAd amberNativeAd) {
        this.amberNativeAd = amberNativeAd;
    }

    public AmberBannerAd getAmberBannerAd() {
        return amberBannerAd;
    }

    public AmberNativeAd getAmberNativeAd() {
        return amberNativeAd;
    }

    public boolean isBanner() {
        return amberBannerAd != null;
    }

    public boolean isNative() {
        return amberNativeAd != null;
    }

    /**
     * The two setters are independent, so both kinds can be set at once and both checks then
     * return true; empty means neither was set.
     */
    public boolean isEmpty() {
        return !isBanner() && !isNative();
    }
}
