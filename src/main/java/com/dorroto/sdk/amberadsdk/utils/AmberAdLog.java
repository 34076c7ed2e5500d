/*
 * Static helpers that pass a message to android.util.Log at verbose, info, warning or error level,
 * always with the TAG constant.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.util.Log;

/**
 * Log of the ad SDK, under one tag.
 */
public class AmberAdLog {

    private static final String TAG = "AmberAdSdk";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
