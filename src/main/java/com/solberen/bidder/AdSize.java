/*
 * Holds an ad size in dp and converts it to pixels for a given context. The from method hands
 * construction to the ad server's wrapper, so the result can be a subclass such as MopubAdSize.
 */
package com.solberen.bidder;

import android.content.Context;

/**
 * An ad size in dp.
 */
class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    static AdSize from(int width, int height, AdServerWrapper wrapper) {
        return wrapper.newAdSize(width, height);
    }

    int getPixelWidth(Context context) {
        // The width is kept in dp and converted again on each call, using the density of the
        // context passed in.
        return Icons.dpToPxRounded(width, context);
    }

    int getPixelHeight(Context context) {
        return Icons.dpToPxRounded(height, context);
    }
}
