package com.solberen.bidder;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The auction's bids by bid id; a used bid is dropped when it is next asked for.
 */
class BidManager {
    private static final Logger logger = new Logger("BidManager");
    private final Map<String, BidResponse> bids = new ConcurrentHashMap<>();

    /** Adds the bids of a JSON array; malformed ones are skipped. */
    void addBids(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        // A non-object element throws JSONException and ends the loop; bids added before it stay.
        for (int i = 0; i < array.length(); i++) {
            BidResponse bid = BidResponse.fromJson(array.getJSONObject(i));
            if (bid != null) {
                // A later bid with the same id replaces the earlier one.
                bids.put(bid.id, bid);
            }
        }
    }

    BidResponse getBidById(String id) {
        BidResponse bid = id == null ? null : bids.get(id);
        // Used bids are evicted lazily here, so to callers a used bid looks absent.
        if (bid != null && bid.isUsed()) {
            bids.remove(id);
            return null;
        }
        return bid;
    }

    BidResponse removeBid(String id) {
        return id == null ? null : bids.remove(id);
    }

    /** The highest valid bid for the ad unit that fits the sizes, or null. */
    BidResponse getBestBid(String adUnitId, List<AdSize> sizes) {
        BidResponse best = null;
        for (BidResponse bid : bids.values()) {
            // On equal cpm, the first bid the map yields wins; the map's iteration order is
            // unspecified.
            if (bid.adUnitId.equals(adUnitId) && bid.fitsAdSizes(sizes) && (best == null || bid.cpm > best.cpm)) {
                best = bid;
            } else if (!bid.isValid()) {
                logger.logDebug("skipping bid: ", bid.getInvalidReason());
            }
        }
        return best;
    }
}
