package com.solberen.bidder;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

/**
 * AdServerAdRequest is an interface between an ad server's ad request
 * and an auction request.
 * Base adapter from an ad server request to an auction request; every hook returns an empty
 * default that subclasses override.
 */
class AdServerAdRequest {
    protected static final Logger logger = new Logger("AdRequest");

    public AdServerAdRequest() {
    }

    /**
     * Checks if the custom key-value pair is identified as an app owners custom
     * key-value pair
     *
     * @param prefix Prefix for the app's custom key-value pairs
     * @param key    Key to check
     * @return True if the pair is a custom key-value pair, False otherwise
     */
    private boolean matchesPrefix(String prefix, String key) {
        // Keys starting with "mm_" always match; the custom prefix is also checked when it is set.
        // A null key never matches.
        return key != null && (key.startsWith("mm_") || (prefix != null && key.startsWith(prefix)));
    }

    /**
     * For subclasses to implement, return the extras bundle that's being set
     * aka. if you see b.putBundle(..) return it here
     *
     * @return Bundle of extras
     */
    public Bundle getExtras() {
        return null;
    }

    /**
     * Does filtering of a bundle to remove Monet specific values from the bundle
     *
     * @param bundle Bundle of key-value pairs to filter
     * @return Bundle of key-value pairs that have the Monet values removed
     */
    Bundle filterBundle(Bundle bundle) {
        // Never returns null; a null bundle gives an empty Bundle.
        if (bundle == null) {
            return new Bundle();
        } else {
            // Keys are removed from a copy so the input is not changed and the key set is not
            // modified while it is iterated.
            Bundle result = new Bundle();
            result.putAll(bundle);

            // The prefix key itself starts with "mm_", so it is removed as well.
            String prefix = bundle.getString("mm_ckey_prefix");

            for (String key : bundle.keySet()) {
                if (matchesPrefix(prefix, key)){
                    result.remove(key);
                }
            }

            return result;
        }
    }

    /**
     * Allows subclasses to overwrite any information in the auction request
     *
     * @param req request object
     * @param adView AdServerAdView object
     * @return request object with updated information
     *
     */
    AuctionRequest adjustRequest(AuctionRequest req, AdServerAdView adView) {
        return req;
    }

    /**
     * Allows subclasses to overwrite the timestamp in the request
     *
     * @return A Timestamp
     */
    Date getTimestamp() {
        return null;
    }

    /**
     * Allows subclasses to overwrite the keywords in the request
     *
     * @return A string of keywords
     */
    String getKeywords() {
        return null;
    }

    /**
     * Allows subclasses to overwrite the responses in the request
     *
     * @return A list of BidResponse objects
     */
    List<BidResponse> getBidResponses() {
        return null;
    }

    /**
     * Allows subclasses to overwrite if this is a test request
     *
     * @return True if it's a test request
     */
    Boolean isTestRequest() {
        // Returns a boxed Boolean; callers that unbox a subclass's null value will throw.
        return false;
    }

    /**
     * Allows subclasses to overwrite location in the request
     *
     * @return The location
     */
    Location getLocation() {
        return null;
    }

    /**
     * Allows subclasses to overwrite the content url in the request
     *
     * @return The content url
     */
    String getContentUrl() {
        return null;
    }

    /**
     * Allows subclasses to overwrite the publisher id in the request
     *
     * @return The publisher id
     */
    String getPublisherId() {
        return null;
    }
}
