/*
 * Keeps three app flags in one private SharedPreferences file: a first-open time that is written
 * the first time it is read, an ad-loading-shown flag, and a permission-requested flag that can
 * only be set to true. Each accessor reopens the file through get, so no state is kept in this
 * class.
 */
package com.priletix.skincommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags, kept in one SharedPreferences file.
 */
public class SkinPreferences {

    private static final String PREFS_NAME = "skin_preferences";
    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
    private static final String KEY_AD_LOADING_HAS_SHOWN = "ad_loading_has_shown";
    private static final String KEY_REQUESTED_PERMISSION = "requested_permission";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The time of the first start; recorded by the first call, so later calls return that time.
     */
    public static long readFirstOpenTime(Context context) {
        SharedPreferences prefs = get(context);
        // A stored value of 0 means the time was never recorded, and 0 is also the default when
        // the key is missing.
        long time = prefs.getLong(KEY_FIRST_OPEN_TIME, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            // apply updates the in-memory preferences at once, so a read straight afterwards
            // returns this same time before the disk write has finished.
            prefs.edit().putLong(KEY_FIRST_OPEN_TIME, time).apply();
        }
        return time;
    }

    public static boolean readAdLoadingHasShown(Context context) {
        return get(context).getBoolean(KEY_AD_LOADING_HAS_SHOWN, false);
    }

    public static void saveAdLoadingHasShow(Context context, boolean hasShown) {
        get(context).edit().putBoolean(KEY_AD_LOADING_HAS_SHOWN, hasShown).apply();
    }

    public static boolean isRequestedPermission(Context context) {
        return get(context).getBoolean(KEY_REQUESTED_PERMISSION, false);
    }

    /**
     * This sets the flag to true only, and no method here clears it.
     */
    public static void requestedPermission(Context context) {
        get(context).edit().putBoolean(KEY_REQUESTED_PERMISSION, true).apply();
    }
}
