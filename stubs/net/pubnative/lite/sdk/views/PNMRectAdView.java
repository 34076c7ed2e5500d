// Stand-in for the PubNative HyBid SDK's net.pubnative.lite.sdk.views.PNMRectAdView (ad service,
// not rebuilt): the 300x250 dp plain medium rectangle.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNMRectAdView extends PNAdView {
    public PNMRectAdView(Context context) {
        super(context);
    }

    @Override
    int widthDp() {
        return 300;
    }

    @Override
    int heightDp() {
        return 250;
    }
}
