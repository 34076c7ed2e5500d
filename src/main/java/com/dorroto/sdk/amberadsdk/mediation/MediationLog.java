/*
 * Sends the mediation custom events' info and warning messages to the Android log under one shared
 * tag.
 */
package com.dorroto.sdk.amberadsdk.mediation;

import android.util.Log;

/**
 * Log of the mediation custom events.
 */
public final class MediationLog {

    private static final String TAG = "MediationLog";

    private MediationLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
