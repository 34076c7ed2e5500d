// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (an analytics
// service, not served here). It keeps in memory the events and user properties it is sent, and logs
// them. Test hooks: getLoggedEvents(), getUserProperties().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();
    private final Map<String, String> mUserProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Keeps any name, unlike Firebase Analytics, which drops events with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        mLoggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return mLoggedEvents;
    }

    public Map<String, String> getUserProperties() {
        return mUserProperties;
    }
}
