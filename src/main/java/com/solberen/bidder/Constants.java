/*
 * Holds SDK-wide static settings: a CDN base URL, the script URLs built from it, sampling, retry
 * and limit defaults, and an HTML wrapper around a script tag. All values are fixed when the class
 * loads.
 */
package com.solberen.bidder;

class Constants {
    private Constants () {
    }

    class Configurations {

    }

    static final Boolean debug = true;
    static final String cdnUrl;

    static {
        if (debug) {
        }
        cdnUrl = "https://cdn.bidder-sdk.example";
    }

    static final String auctionScriptUrl = cdnUrl + "/js/3.4.9-auction.sdk.v2.min.js?v=3.4.9&nocache=true";
    static final String sdkScriptUrl = cdnUrl + "/js/3.4.9-sdk.v2.js?v=3.4.9&";

    static final Double defaultSampleRate = 0.1;
    static int defaultRetries = 3;
    static int defaultLimit = 10;

    /**
     * Ends inside the quoted src value after "aid=", so callers must append the id, the closing
     * quote and ">" before the suffix.
     */
    static String htmlWrapperPrefix = "<html><head><script src=\"" + cdnUrl + "/js/sdk.js?aid=";
    static String htmlWrapperSuffix = "</script></head><body><span></span></body></html>";

    class PubSub {
        class Topics {

        }
    }

    class Dfp {
    }

    class Interstitial {
    }

    class JSMethods {
    }

    class VASTEvents {
    }

    class EventSampleRates {
    }

    class EventParams {
    }
}
