package com.solberen.bidder;

import android.content.Context;

import java.util.List;

/**
 * An ad server's ad view as the header-bidding call sees it.
 */
interface AdServerAdView {
    String getAdUnitId();

    /**
     * Sizes are in dp, as AdSize holds them.
     */
    List<AdSize> getAdSizes();

    Context getContext();
}
