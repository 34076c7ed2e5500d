/*
 * A lazily created, app-wide singleton that forwards the app's events and user properties to the
 * FirebaseEvent sink. It passes no details string, so only the map's entries go out with the event
 * name, and both calls are dropped while that sink is stopped.
 */
package com.priletix.skincommon.ana;

import android.content.Context;

import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import java.util.Map;

/**
 * The app's Firebase events, handed to the FirebaseEvent sink.
 */
public class FirebaseTool {

    private static FirebaseTool sInstance;

    private final FirebaseEvent mFirebaseEvent;

    public static synchronized FirebaseTool getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseTool(context);
        }
        return sInstance;
    }

    private FirebaseTool(Context context) {
        mFirebaseEvent = FirebaseEvent.getInstance(context);
    }

    public void sendEvent(Context context, String eventName, Map<String, String> map) {
        mFirebaseEvent.onSendEvent(context, eventName, null, map);
    }

    public void setUserProperty(String name, String value) {
        mFirebaseEvent.setUserProperty(name, value);
    }
}
