package com.solberen.bidder;

import android.view.View;

/**
 * What an ad server's banner integration is told about a rendered bid.
 */
abstract class AdServerBannerListener {
    static final Logger logger = new Logger("AdServerListener");

    /**
     * AdViewManager reports NO_FILL for a missing or invalid bid and INTERNAL_ERROR for a failed
     * render.
     */
    enum ErrorCode {
        BAD_REQUEST, NO_FILL, INTERNAL_ERROR, TIMEOUT
    }

    abstract void onAdClicked();

    abstract boolean onAdLoaded(View view);

    abstract void onAdFailed(ErrorCode errorCode);
}
