// Stand-in for the PubNative HyBid SDK's net.pubnative.lite.sdk.views.PNBannerAdView (ad service,
// not rebuilt): the 320x50 dp plain banner.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNBannerAdView extends PNAdView {
    public PNBannerAdView(Context context) {
        super(context);
    }

    @Override
    int widthDp() {
        return 320;
    }

    @Override
    int heightDp() {
        return 50;
    }
}
