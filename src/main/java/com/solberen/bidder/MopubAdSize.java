package com.solberen.bidder;

import android.content.res.Resources;

/**
 * A MoPub view's size: made from pixels, kept in dp.
 */
class MopubAdSize extends AdSize {
    MopubAdSize(int widthPx, int heightPx) {
        // Pixels are divided by the display density and rounded. For example, 320x50 px at density
        // 2.0 gives 160x25 dp.
        super(Math.round(widthPx / Resources.getSystem().getDisplayMetrics().density),
                Math.round(heightPx / Resources.getSystem().getDisplayMetrics().density));
    }
}
