/*
 * Keeps the statistical library's privacy choices in a private SharedPreferences file that is
 * separate from the app's: whether the GDPR notice was shown and whether the user refused data
 * collection. Both flags default to false when unset, so a fresh install counts as not shown and
 * not refused.
 */
package com.renrafen.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the statistical library, kept in its own SharedPreferences file.
 */
public class StatisticalLibPreference {

    private static final String PREFS_NAME = "statistical_lib_preference";
    private static final String KEY_SHOWED_PRIVACY_DIALOG = "showed_privacy_dialog";
    private static final String KEY_USER_REFUSED_DATA_COLLECTION = "user_refused_data_collection";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once the GDPR dialog has been shown.
     */
    public static boolean hasShowedPrivacyDialog(Context context) {
        return get(context).getBoolean(KEY_SHOWED_PRIVACY_DIALOG, false);
    }

    /**
     * This sets the flag to true only, and no method here clears it.
     */
    public static void setShowedPrivacyDialog(Context context) {
        get(context).edit().putBoolean(KEY_SHOWED_PRIVACY_DIALOG, true).apply();
    }

    public static boolean isUserRefusedDataCollection(Context context) {
        return get(context).getBoolean(KEY_USER_REFUSED_DATA_COLLECTION, false);
    }

    public static void setUserRefusedDataCollection(Context context, boolean refused) {
        get(context).edit().putBoolean(KEY_USER_REFUSED_DATA_COLLECTION, refused).apply();
    }
}
