package com.priletix.skincommon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Utilities {

    /** Opens the store page of pkgName, with source as its install referrer. */
    public static void downloadAppByPackageName(Context context, String pkgName, String source) {
        // With source "banner", the referrer becomes utm_source=banner; %3D is the encoded '='.
        String query = "details?id=" + pkgName + "&referrer=utm_source%3D" + source;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        try {
            // Needs an activity context, or a NEW_TASK flag on the intent, when called from
            // elsewhere.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }

    /** True when pkgName is installed and enabled. */
    public static boolean isAppEnabled(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not enabled.
            return false;
        }
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Rounded to the nearest pixel: 11dp at density 1.5 is 16.5, which becomes 17px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
