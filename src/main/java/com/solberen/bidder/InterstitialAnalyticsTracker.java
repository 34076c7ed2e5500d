/*
 * Turns interstitial video events into messages on the SDK's PubSubService under one topic. Each
 * payload is a string map holding the event, the content id and the content title.
 */
package com.solberen.bidder;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the video interstitial's events on the SDK's pub/sub service.
 */
class InterstitialAnalyticsTracker {
    static final String TOPIC = "interstitialEvent";

    void trackVideoStart(String videoId) {
        publish("videoStart", videoId, null);
    }

    void trackClick(String contentId, String contentTitle) {
        publish("click", contentId, contentTitle);
    }

    private void publish(String event, String contentId, String contentTitle) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("contentId", contentId);
        // contentTitle is null for videoStart events, but the key is still put, because HashMap
        // accepts null values.
        params.put("contentTitle", contentTitle);
        PubSubService pubSub = SdkManager.get().pubSubService;
        pubSub.publish(new MonetPubSubMessage(TOPIC, params));
        // dispatchMessages is called after every publish, so each event goes out on its own call.
        pubSub.dispatchMessages();
    }
}
