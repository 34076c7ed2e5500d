/*
 * Holds one parsed bid and decides whether it may still be shown. Bids are built by fromJson,
 * which returns null when a required key is missing or mistyped. Validity combines four checks:
 * the bid is not used, it is not expired, its markup is not empty, and its render WebView exists.
 * Two static maps are shared by all instances: per-bidder expiration times, filled by
 * setBidderExpirations, and the uuids marked by markUsed. Tracking pixels go through HttpUtil
 * after the event code replaces the URL placeholder.
 */
package com.solberen.bidder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BidResponse implements Serializable {
    /**
     * Expiration in seconds, keyed by bidder name. It is read by getExpirationMillis only when a
     * bid carries no expiration of its own.
     */
    private static final Map<String, Long> expirations = new HashMap<>();
    /**
     * Keyed by bid uuid with the bid id as value. isUsed checks only for the key, so the mark
     * holds across every instance that shares a uuid.
     */
    private static final Map<String, String> usedBidIds = new HashMap<>();
    private static final Logger logger = new Logger("BidResp");

    /**
     * Immutable empty default, so callers never get null. fromJson swaps in a mutable map only
     * when "extras" converts without error.
     */
    Map<String, Object> extras = Collections.emptyMap();

    final long timestamp;
    final String adm, id, userId, code, bidder, adUnitId, keywords, renderPixel, clickPixel, uuid, webViewId;
    final int width, height, closeDelay, duration;
    final boolean naRender, mega;
    final double cpm;
    /**
     * These are the only mutable bid flags. queueNext starts true and flexSize starts false unless
     * the JSON sets them.
     */
    boolean rendered = false, queueNext = true, flexSize = false;
    /**
     * Stored in milliseconds after toMillis. Zero means the bidder table or the 300-second default
     * applies.
     */
    final long expiration;

    /**
     * Stays null when the "url" key is absent or unreadable.
     */
    String origin = null;

    BidResponse(
        String adm,
        String id,
        String code,
        int width,
        int height,
        long timestamp,
        double cpm,
        String bidder,
        String adUnitId,
        String keywords,
        String renderPixel,
        String clickPixel,
        String userId,
        String uuid,
        int closeDelay,
        boolean naRender,
        String webViewId,
        int duration,
        long expiration,
        boolean mega
    ) {
        this.timestamp = timestamp;
        this.adm = adm;
        this.id = id;
        this.userId = userId;
        this.code = code;
        this.naRender = naRender;
        this.width = width;
        this.height = height;
        this.cpm = cpm;
        this.bidder = bidder;
        this.adUnitId = adUnitId;
        this.keywords = keywords;
        this.renderPixel = renderPixel;
        this.clickPixel = clickPixel;
        // fromJson always passes null here, so each parsed bid gets a new random uuid, even when
        // the same JSON is parsed twice.
        this.uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
        this.closeDelay = closeDelay;
        this.webViewId = webViewId;
        this.duration = duration;
        this.expiration = toMillis(expiration);
        this.mega = mega;
    }

    /**
     * Values from 1 to 999 are treated as seconds, and larger values as milliseconds already. For
     * example, 30 becomes 30000, 999 becomes 999000, 1000 stays 1000, and 0 or -5 become 0.
     */
    static long toMillis(long expiration) {
        long ret = expiration;

        if (expiration <= 0) {
            ret = 0L;
        } else if (expiration < 1000) {
            ret = expiration * 1000;
        }

        return ret;
    }

    /**
     * Short event codes that toString returns for substitution into the "__event__" placeholder of
     * a pixel URL.
     */
    enum PixelEvents {
        IMPRESSION("himp"),
        REQUEST("hreq"),
        VAST_IMPRESSION("vimp"),
        VAST_FIRST_QUARTILE("vfq"),
        VAST_MIDPOINT("vmp"),
        VAST_THIRD_QUARTILE("vtq"),
        VAST_COMPLETE("vcmp"),
        VAST_ERROR("verr"),
        ERROR("herr");

        private final String value;

        PixelEvents(String v) {
            this.value = v;
        }
        public String toString() { return this.value; }
    }

    /**
     * Each required key must be present with the right type, or the outer catch logs the error and
     * returns null. "url", "queueNext" with "flexSize", and "extras" are each guarded separately,
     * so a bad value there only leaves that field at its default.
     */
    static BidResponse fromJson(JSONObject json) {
        BidResponse ret;

        // fail just due to missing key
        try {
            String code = json.getString("code");

            if (code == null) {
                logger.logWarn("json missing bid code: defaulting");
                code = "default";
            }

            ret = new BidResponse(
                json.getString("adm"),
                json.getString("id"),
                code,
                json.getInt("width"),
                json.getInt("height"),
                json.getLong("ts"),
                json.getDouble("cpm"),
                json.getString("bidder"),
                json.getString("adUnitId"),
                json.getString("keywords"),
                json.getString("renderPixel"),
                json.getString("clickPixel"),
                json.getString("u"), // user id
                null,
                json.getInt("cdown"),
                json.getBoolean("naRender"),
                json.getString("wvUUID"),
                json.getInt("duration"),
                json.getLong("expiration"),
                json.getBoolean("mega")
            );

            // allow just origin to be corrupt
            try {
                String origin = json.getString("url");
                if (origin != null) {
                    ret.origin = origin;
                }
            } catch (JSONException e) {
                logger.logWarn("invalid bid received; defaulting origin");
            }

            // optional values
            try {
                // Any nonzero integer means true. "queueNext" is read first, so when it is
                // missing, "flexSize" is skipped too and stays false.
                ret.queueNext = json.getInt("queueNext") != 0;
                ret.flexSize = json.getBoolean("flexSize");
            } catch (JSONException e) {
                // not necessary
            }
        } catch (Exception e) {
            logger.logError("malformed bid: ", e.getMessage());
            return null;
        }

        // extras are optional
        try {
            // The "extras" object is converted recursively into plain maps and lists. On failure,
            // the empty default stays.
            ret.extras = jsonToMap(json.getJSONObject("extras"));
        } catch (Exception ignored) {
        }

        return ret;
    }

    /**
     * Nested arrays become lists and nested objects become maps, recursively. Any other element is
     * added unchanged, in array order.
     */
    private static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> ret = new ArrayList<>();
        Object curr;
        for (int i = 0; i < array.length(); i++) {
            curr = array.get(i);

            if (curr instanceof JSONArray) {
                curr = jsonArrayToList( (JSONArray) curr);
            } else if (curr instanceof JSONObject) {
                curr = jsonToMap( (JSONObject) curr);
            }

            ret.add(curr);
        }
        return ret;
    }

    /**
     * Mirrors jsonArrayToList for objects, so every nesting level ends up as plain Java
     * collections.
     */
    private static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> ret = new HashMap<>();
        Iterator<String> iter = json.keys();

        String key;
        Object val;
        while (iter.hasNext()) {
            key = iter.next();
            val = json.get(key);
            if (val instanceof JSONArray) {
                val = jsonArrayToList((JSONArray) val);
            } else if (val instanceof JSONObject) {
                val = jsonToMap((JSONObject) val);
            }
            ret.put(key, val);
        }

        return ret;
    }

    /**
     * A null or empty URL only logs a warning, and no request is made.
     */
    static void sendPixel(String url) {
        if (url != null && !url.equals("")) {
            HttpUtil.firePixel(url);
        } else {
            logger.logWarn("invalid pixel for bid");
        }
    }

    /**
     * The URL must contain "__event__". Every occurrence is replaced, so "?e=__event__" with
     * VAST_MIDPOINT becomes "?e=vmp".
     */
    static void firePixel(String pixel, PixelEvents type) {
        if (pixel == null || pixel.equals("")) {
            logger.logWarn("invalid pixel for bid");
        } else if (!pixel.contains("__event__")) {
            logger.logWarn("invalid pixel: no replace");
        } else {
            sendPixel(pixel.replace("__event__", type.toString()));
        }
    }

    /**
     * Compares against System.currentTimeMillis, so the JSON "ts" value is read as epoch
     * milliseconds.
     */
    private long ageMillis() {
        return System.currentTimeMillis() - timestamp;
    }

    /**
     * Returns false only when naRender is set, a webViewId is given, and the WebView manager does
     * not know that id.
     */
    private boolean hasRenderWebView() {
        return !naRender || webViewId == null || SdkManager.get().webViewManager.hasWebView(webViewId);
    }

    /**
     * Sets the flag only for bids with naRender set. Repeated calls have no further effect.
     */
    void markRendered() {
        if (canRender()) {
            rendered = true;
        }
    }

    // appends this bid to the bid list stored under "__bid__"
    @SuppressWarnings("unchecked")
    void addToBundle(Bundle bundle) {
        if (bundle != null) {
            // Reuses any list already stored under the key, so several bids added to one bundle
            // accumulate in call order.
            ArrayList<Object> bids = (ArrayList<Object>) bundle.getSerializable("__bid__");
            if (bids == null) {
                bids = new ArrayList<>();
            }
            bids.add(this);
            bundle.putSerializable("__bid__", bids);
        }
    }

    /**
     * Expects an object whose "keys" array names the other keys, each holding seconds. For
     * example, {"keys":["a"],"a":60} gives bidder "a" 60000 ms. Returns true only when the array
     * is non-empty and fully read. Entries stored before a JSON error stay in the map.
     */
    static boolean setBidderExpirations(String json) {
        boolean ret = false;

        try {
            JSONObject expObj = new JSONObject(json);
            JSONArray keys = expObj.getJSONArray("keys");
            int len = keys.length();

            if (len != 0) {
                String currKey;
                for (int i = 0; i < len; i++) {
                    currKey = keys.getString(i);
                    expirations.put(currKey, expObj.getLong(currKey));
                }

                ret = true;
            }
        } catch (JSONException e) {
            logger.logError("error setting bidder expiration: " + e.getMessage());
        }

        return ret;
    }

    /**
     * closeDelay is in milliseconds for postDelayed, and zero or less destroys at once. new
     * Handler() binds to the calling thread's Looper, so the caller's thread must have one.
     */
    void destroyAfterDelay(final AdView adView) {
        if (closeDelay <= 0) {
            adView.destroy();
        } else {
            new Handler().postDelayed(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (adView != null) {
                        adView.destroy();
                    }
                }

                @Override
                void catchException(Exception e) {
                    HttpUtil.reportException(e, "destroySafely");
                }
            }, closeDelay);
        }
    }

    /**
     * With flexSize set or no sizes given, only validity counts. Otherwise the first fitting size
     * returns true, and a zero dimension means "check the other one only". For example, a 300x250
     * bid against [320x0] fits by width. A single 0x0 size matches anything, but a 0x0 among
     * several sizes never matches.
     */
    boolean fitsAdSizes(List<AdSize> sizes) {
        boolean ret = true;

        if (flexSize || sizes == null || sizes.isEmpty()) {
            ret = isValid();
        } else if (isValid()) {
            // iterate through each ad size
            for (AdSize size : sizes) {
                boolean fitsWidth = width <= size.width;
                boolean fitsHeight = height <= size.height;

                if (size.width == 0 && size.height == 0 && sizes.size() == 1) {
                    return true;
                } else if (size.width <= 0 && fitsHeight) {
                    logger.logDebug("adSize doesn't fit on width, trying height");
                    return true;
                } else if (size.height <= 0 && fitsWidth) {
                    logger.logDebug("adsize doesn't fit on height, trying width");
                    return true;
                } else if (fitsWidth && fitsHeight) {
                    return true;
                } else {
                    logger.logDebug("no fit found for " + size.width + "x" + size.height + "  vs " + width + "x" + height);
                }

                // Reached only after a size failed to fit, so a completed loop always leaves
                // false.
                ret = false;
            }

            if (!ret) {
                logger.logDebug("no fit on adunitSize/bidSize. Invalid");
            }
        } else {
            ret = false;
        }

        return ret;
    }

    boolean canRender() {
        return naRender && !rendered;
    }

    /**
     * Marks by uuid in the shared static map, so the mark affects isValid for this bid and any
     * instance with the same uuid.
     */
    void markUsed() {
        usedBidIds.put(uuid, id);
    }

    boolean isUsed() {
        return usedBidIds.containsKey(uuid);
    }

    /**
     * The bid's own expiration takes priority. Otherwise the bidder's seconds are multiplied by
     * 1000, falling back to 300 s, which is 300000 ms.
     */
    long getExpirationMillis() {
        long ret = 0;

        if (expiration > 0) {
            ret = expiration;
        } else {
            Long expSeconds = expirations.get(bidder);

            if (expSeconds == null) {
                expSeconds = 300L;
            }

            ret = expSeconds * 1000;
        }

        return ret;
    }

    /**
     * Strict comparison, so a bid whose age exactly equals its expiration counts as stale.
     */
    boolean isFresh() {
        return ageMillis() < getExpirationMillis();
    }

    /**
     * The null check on adm comes before equals, so a missing adm returns false instead of
     * throwing.
     */
    boolean isValid() {
        return !isUsed() && adm != null && isFresh() && !adm.equals("") && hasRenderWebView();
    }

    @SuppressLint("DefaultLocale")
    String getInvalidReason() {
        String ret;

        if (isUsed()) {
            ret = "bid used";
        } else if (!isFresh()) {
            long age = ageMillis();
            // With age 400000 and expiration 300000, this yields "bid expired - 400000ms old
            // (400000l) -- 300000l".
            ret = "bid expired - " + age + "ms old " + String.format("(%dl) -- %dl", age, getExpirationMillis());
        } else {
            // Checks run in the same priority as getInvalidCode: used, then stale, then WebView,
            // and adm last.
            ret = !hasRenderWebView() ? "missing render webView" : "invalid adm -" + adm;
        }

        return ret;
    }

    /**
     * Returns a fixed code string for the first failing check in isValid order.
     */
    String getInvalidCode() {
        String ret;

        if (isUsed()) {
            ret = "USED_BID";
        } else if (!isFresh()) {
            ret = "EXPIRED_BID";
        } else if (!hasRenderWebView()) {
            ret = "MISSING_WEBVIEW";
        } else {
            ret = "INVALID_ADM";
        }

        return ret;
    }

    @SuppressLint("DefaultLocale")
    public String toString() {
        // The cpm is shown with two decimals.
        return String.format("<BidResponse cpm=%.2f bidder=%s width=%d height=%d id=%s auid=%s />", cpm, bidder, width, height, id, adUnitId);
    }
}
