package com.solberen.bidder;

/**
 * Receives the messages of the topics it subscribed to.
 */
interface Subscriber {
    /**
     * Receives a message whose topic field names the topic it was published on.
     */
    void onMessage(MonetPubSubMessage message);
}
