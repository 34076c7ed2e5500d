/*
 * Connects MoPub's banner custom event to the SDK. loadBanner fails at once if the SDK is not set
 * up. Otherwise it asks the AdViewManager to render the bid named by the server extras, with
 * MoPub's listener wrapped in a MopubBannerListener. The returned AdView is kept so onInvalidate
 * can hide it; it is null when rendering failed.
 */
package com.solberen.bidder;

import android.content.Context;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * MoPub banner custom event: renders the bid its server extras name ("bidId") and reports
 * through MopubBannerListener.
 */
public class MopubBannerCustomEvent extends CustomEventBanner {
    AdView adView;

    public MopubBannerCustomEvent() {
    }

    @Override
    public void loadBanner(Context context, CustomEventBannerListener listener,
                           Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (SdkManager.get() == null) {
            listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        // renderBid reports a missing, invalid or failed bid to the MopubBannerListener and
        // returns null; a null bidId is treated as missing.
        adView = SdkManager.get().adViewManager.renderBid(context, serverExtras.get("bidId"),
                new MopubBannerListener(listener));
    }

    @Override
    public void onInvalidate() {
        // adView is null if loadBanner failed or never ran, and then there is nothing to hide.
        if (adView != null) {
            adView.hideAd(true);
        }
    }
}
