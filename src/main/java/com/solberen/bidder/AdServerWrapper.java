package com.solberen.bidder;

/**
 * Makes the ad server's form of an ad size.
 */
interface AdServerWrapper {
    /**
     * AdSize.from delegates here, so the result may be the ad server's subclass.
     */
    AdSize newAdSize(int width, int height);
}
