package com.solberen.bidder;

/**
 * A message published on a topic of the PubSubService.
 */
class MonetPubSubMessage {
    /**
     * Stored as given; neither topic nor payload is checked for null.
     */
    final String topic;
    final Object payload;

    MonetPubSubMessage(String topic, Object payload) {
        this.topic = topic;
        this.payload = payload;
    }
}
