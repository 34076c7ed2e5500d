package com.solberen.bidder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A simple PubSub service
 * Accumulates messages over time and "flushes" messages in the queue over time
 */
class PubSubService {

    /**
     * Dispatch all messages in queue to subscribers:
     * 1) Finds all topic subscribers in Map by topic
     * 2) Iterates through the subscribers and publishes message to each of them
     * Each message is removed from the message queue before it is dispatched
     */
    synchronized void dispatchMessages() {
        // Returning early here only skips the debug log; the loop below would also do nothing on
        // an empty queue.
        if (messageQueue.isEmpty()) {
            LOG.logDebug("No messages from publishers to display");
            return;
        }

        // Messages queued by subscribers during dispatch get delivered in this same call, because
        // the lock is reentrant and the loop runs until the queue is empty.
        while (!messageQueue.isEmpty()) {
            MonetPubSubMessage message = messageQueue.remove();
            String topic = message.topic;
            LOG.logDebug("Message Topic -> " + topic);

            Set<Subscriber> topicSubscribers = subscribers.get(topic);
            // A message whose topic has no subscribers is dropped, not kept for later subscribers.
            if (topicSubscribers == null) {
                continue;
            }

            for (Subscriber subscriber : topicSubscribers) {
                // An exception from one subscriber stops dispatch; messages still queued wait for
                // the next call.
                subscriber.onMessage(message);
            }
        }
    }

    /**
     * Add a message to publication queue to be dispatched later / at flush call
     *
     * @param message the message to send to subscribers
     */
    synchronized void publish(MonetPubSubMessage message) {
        messageQueue.add(message);
    }

    /**
     * Subscribes a new subscriber in order to publish messages on a topic:
     * 1) Set updates into our subscribers map
     * 2) Subscriber now is put in notifications of incoming messages
     *
     * @param topic      String - topic string that subscriber is interested in
     * @param subscriber Subscriber - subscriber itself
     */
    synchronized void subscribe(String topic, Subscriber subscriber) {
        Set<Subscriber> topicSubscribers;
        //If the topic already exists add a new subscriber to it
        if (subscribers.containsKey(topic)) {
            topicSubscribers = subscribers.get(topic);
            topicSubscribers.add(subscriber);
            // The set is changed in place, so this put has no effect on the map.
            subscribers.put(topic, topicSubscribers);
        }
        //If its a new topic create a new map entry
        else {
            topicSubscribers = new HashSet<>();
            topicSubscribers.add(subscriber);
            subscribers.put(topic, topicSubscribers);
        }
    }

    // thread safe queue of pending messages
    private ConcurrentLinkedQueue<MonetPubSubMessage> messageQueue;
    // Holds the full stockpile of subscribers, mapped by topic to collection
    private Map<String, Set<Subscriber>> subscribers;

    PubSubService() {
        subscribers = new HashMap<>();
        messageQueue = new ConcurrentLinkedQueue<>();
    }

    private static final Logger LOG = new Logger("PubSubService");
}
