/*
 * Writes debug-level log messages under one fixed tag for the protocol library.
 */
package com.renrafen.launcher.lib.protocol.base;

import android.util.Log;

public class Debug {
    private static final String TAG = "LauncherProtocol";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }
}
