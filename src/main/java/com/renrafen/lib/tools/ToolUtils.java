/*
 * Static helpers for Android UI code: a process-wide cache of fonts loaded from assets, and a
 * dp-to-pixel conversion based on display density.
 */
package com.renrafen.lib.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ToolUtils {
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /** Font from the assets of the given context, loaded once per path. */
    public static Typeface getTypeface(Context context, String assetPath) {
        // The lock on the shared map means that two threads asking for the same path create the
        // typeface only once, because HashMap is not synchronized.
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sTypefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
