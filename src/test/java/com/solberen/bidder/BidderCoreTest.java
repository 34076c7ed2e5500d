/*
 * Covers the bidder's core: SDK setup and the auction bridge, then bid parsing, size fitting,
 * expiry and single use. It also covers bundle key filtering, the pub-sub queue, and the web view
 * client's URL matching and page interception. bidJson builds the one full bid shape reused here
 * and by BidderMopubTest; only id, unit, size and timestamp vary.
 */
package com.solberen.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.WebResourceResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The bidder's init and bid bridge, then the rules of its core classes. */
@RunWith(RobolectricTestRunner.class)
public class BidderCoreTest {

    /**
     * Builds a complete bid with cpm 1.2, keywords mm_bid:1.20, zero expiration and empty pixels.
     * The literal 1.20 appears only in the keywords, so a caller can rewrite the price there with
     * a plain string replace.
     */
    static String bidJson(String id, String adUnitId, int width, int height, long ts) {
        return "{\"code\":\"c\",\"adm\":\"<b>Ad</b>\",\"id\":\"" + id + "\",\"width\":" + width + ",\"height\":" + height
                + ",\"ts\":" + ts + ",\"cpm\":1.2,\"bidder\":\"b\",\"adUnitId\":\"" + adUnitId + "\",\"keywords\":\"mm_bid:1.20\","
                + "\"renderPixel\":\"\",\"clickPixel\":\"\",\"u\":\"u\",\"cdown\":0,\"naRender\":false,\"wvUUID\":\"\","
                + "\"duration\":0,\"expiration\":0,\"mega\":false}";
    }

    @Test
    public void initOnceThenBridgeBidsAreTakenByIdAndDroppedOnceUsed() {
        SdkManager.initialize(RuntimeEnvironment.getApplication(), null);
        SdkManager sdk = SdkManager.get();
        // A second initialize, even with another argument, keeps the first instance.
        SdkManager.initialize(RuntimeEnvironment.getApplication(), "other");
        assertSame(sdk, SdkManager.get());
        assertNotNull(sdk.adViewManager);
        assertNotNull(sdk.pubSubService);

        // AuctionJsInterface is an inner class, so it is created from the manager's
        // webViewManager. setBids answers with the strings true or false.
        WebViewManager.AuctionJsInterface bridge = sdk.webViewManager.new AuctionJsInterface();
        assertEquals("true", bridge.setBids("[" + bidJson("core-1", "unit", 320, 50, System.currentTimeMillis()) + "]"));
        BidResponse bid = sdk.bidManager.getBidById("core-1");
        assertEquals("unit", bid.adUnitId);
        bid.markUsed();
        assertNull(sdk.bidManager.getBidById("core-1"));
        assertEquals("false", bridge.setBids("not json"));
    }

    @Test
    public void bidRulesParseFitExpireAndUse() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject(bidJson("r-1", "unit", 320, 50, now));
        // Nested extras come back as plain maps and lists, which the cast below relies on.
        json.put("extras", new JSONObject("{\"a\":{\"b\":[1,2]}}"));
        BidResponse bid = BidResponse.fromJson(json);
        assertEquals(Arrays.asList(1, 2), ((java.util.Map<?, ?>) bid.extras.get("a")).get("b"));
        // Without the code field, fromJson gives null rather than a partial bid.
        json.remove("code");
        assertNull(BidResponse.fromJson(json));

        assertTrue(bid.fitsAdSizes(Collections.singletonList(new AdSize(320, 50))));
        assertFalse(bid.fitsAdSizes(Collections.singletonList(new AdSize(300, 250))));
        // A 0x0 size fits the 320x50 bid, and so does 0x60, even though its height differs.
        assertTrue(bid.fitsAdSizes(Collections.singletonList(new AdSize(0, 0))));
        assertTrue(bid.fitsAdSizes(Collections.singletonList(new AdSize(0, 60))));

        // toMillis turns seconds into milliseconds and clamps negatives to zero. The bid's
        // expiration of 0 still gives 300000 ms, so 300 s applies when the JSON holds 0.
        assertEquals(300000L, BidResponse.toMillis(300));
        assertEquals(0L, BidResponse.toMillis(-5));
        assertEquals(300000L, bid.getExpirationMillis());
        // A timestamp 301 s back is one second past those 300 s, so the bid is invalid with
        // EXPIRED_BID.
        BidResponse old = BidResponse.fromJson(new JSONObject(bidJson("r-2", "unit", 320, 50, now - 301000)));
        assertFalse(old.isValid());
        assertEquals("EXPIRED_BID", old.getInvalidCode());

        // Once used, a bid fits no size, not even its own, and reports USED_BID.
        bid.markUsed();
        assertFalse(bid.fitsAdSizes(Collections.singletonList(new AdSize(320, 50))));
        assertEquals("USED_BID", bid.getInvalidCode());
    }

    @Test
    public void filterBundleDropsMonetAndPrefixedKeys() {
        // mm_ckey_prefix names app_ as a further prefix to drop. So mm_bid, app_key and the prefix
        // entry itself all go, and only keep survives. The input bundle still holds all four
        // entries, and null gives an empty bundle.
        Bundle in = new Bundle();
        in.putString("mm_ckey_prefix", "app_");
        in.putString("mm_bid", "1");
        in.putString("app_key", "2");
        in.putString("keep", "3");
        Bundle out = new AdServerAdRequest().filterBundle(in);
        assertEquals(Collections.singleton("keep"), out.keySet());
        assertEquals(4, in.size());
        assertEquals(0, new AdServerAdRequest().filterBundle(null).size());
    }

    @Test
    public void pubSubDeliversQueuedMessagesToTopicSubscribers() {
        // Publishing only queues; delivery waits for dispatchMessages. That call also delivers a
        // message a subscriber publishes during the same dispatch, while topic b, having no
        // subscriber, reaches nobody.
        final PubSubService pubSub = new PubSubService();
        final List<String> seen = new ArrayList<>();
        pubSub.subscribe("a", new Subscriber() {
            @Override
            public void onMessage(MonetPubSubMessage message) {
                seen.add((String) message.payload);
                if ("first".equals(message.payload)) {
                    pubSub.publish(new MonetPubSubMessage("a", "during"));
                }
            }
        });
        pubSub.publish(new MonetPubSubMessage("b", "nobody"));
        pubSub.publish(new MonetPubSubMessage("a", "first"));
        assertTrue(seen.isEmpty());
        pubSub.dispatchMessages();
        assertEquals(Arrays.asList("first", "during"), seen);
    }

    @Test
    public void webViewClientUrlRules() throws Exception {
        // Whichever of ? or # comes first starts the cut.
        assertEquals("http://h/p", BaseWebViewClient.stripQueryAndFragment("http://h/p?x=1#y"));
        assertEquals("http://h/p", BaseWebViewClient.stripQueryAndFragment("http://h/p#y?x=1"));
        MonetWebViewClient client = new MonetWebViewClient("<html>page</html>", "http://h/auction/");
        // Matching ignores the query and a trailing slash but not an extra path segment, and a
        // null URL never matches.
        assertTrue(client.urlsMatch("http://h/auction?v=1", "http://h/auction/"));
        assertFalse(client.urlsMatch("http://h/auction/longer", "http://h/auction/"));
        assertFalse(client.urlsMatch(null, "http://h/"));

        // The auction URL gets the given HTML and favicon gets an empty body. An h--k URL gets a
        // script page whose src is the decoded u parameter, with its quote escaped as &quot;.
        assertEquals("<html>page</html>", body(client.interceptUrl(null, "http://h/auction/")));
        assertEquals("", body(client.interceptUrl(null, "http://h/favicon.ico")));
        assertEquals("<html><body><script src=\"a&quot;b\"></script></body></html>",
                body(client.interceptUrl(null, "http://x/h--k?u=a%22b")));
    }

    /**
     * Reads a single chunk of at most 4096 bytes, which is enough for these small pages; a read of
     * -1 or 0 gives an empty string.
     */
    private static String body(WebResourceResponse response) throws Exception {
        byte[] bytes = new byte[4096];
        int n = response.getData().read(bytes);
        return n <= 0 ? "" : new String(bytes, 0, n, "UTF-8");
    }
}
