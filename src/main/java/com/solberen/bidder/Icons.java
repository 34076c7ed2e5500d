/*
 * Holds images as Base64 strings and turns each into a Bitmap, and then a Drawable, on first
 * request. getDrawable calls getBitmap, which decodes once with options from getDecodeOptions and
 * caches the result on the constant. Enum constants are singletons, so the cached bitmap and
 * options last for the whole process and are shared by every caller, whatever Context it passes.
 * Static helpers convert dp to pixels from the screen metrics.
 */
package com.solberen.bidder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

enum Icons {
    LEFT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAAXNSR0IArs4c6QAAAVlpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6dGlmZj0iaHR0cDovL25zLmFkb2JlLmNvbS90aWZmLzEuMC8iPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4KTMInWQAAAHVJREFUSA3tkFEKwCAMQ2Un3807IwgiQmO04MCCX6bvtU3p1q8uYGZv2MCA52chggoPEbTw7YIeDoFX9AkzqNzcA/b/lECFQ+YKVuAjweMaIwIrW9DzqBJagKAimRKMJNMApqHdhMlLmSqRmtkmSNjszZ1zgQ8N69bBDGpSEQAAAABJRU5ErkJggg=="),
    RIGHT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAQAAABKfvVzAAAAPElEQVQ4y93SsQ0AMAjEQEb/zZ0JUGQJisT9FYiv+jhiAZKAJHAhdMWCjoAkIMksyOrRmXrcxDSyO++HOk6zBxBQ3QqrAAAAAElFTkSuQmCC"),
    REFRESH("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAQAAABKfvVzAAAA0ElEQVQ4y63UMWpCQRSF4VdFBckSUqQNIVHi/ixSpLFRQyxci0UWISIpguAadBD8rDTKXM174ikP55+5c+BOUdxKulUBFRFKIlpG5hIlEA1jp+pejn9jpaetVub8MRae8ke7j2dntY8f1+rRr+ccGKEX3vyBz9yeox0Cb5jldkItBOpIub3B3Zn2WMcjtUKgg2luf+E9BPoY5PaLHw9Bqa+SbVBrUWj+xTnElxj+swmgoaMvYRK3dxrfa2t4MX4ErE0NwtljpOI+VwSu+ALOaweegd/nMo7VAwAAAABJRU5ErkJggg=="),
    TRANSPARENT("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"),
    CLOSE("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAQAAABKfvVzAAAAdklEQVQ4y+WTuQ3AIBAEaQKK8NN/BEUArmccgGyj43MMIZo5TqtFqbUPJxYtbg2OvS44IJQKhguwdUETSiXjXr77KhGICRjihWKm8Dw3KXP4Z5VZ/Lfw7B5kyD1cy5C7uAx5iJcht6vhRTUi4OrC0Szftvi/vAFNdbZ2Dp661QAAAABJRU5ErkJggg==");

    final private String encodedData;
    private Bitmap bitmap;
    /**
     * Built from the first Context's display metrics and then reused, even if a later Context
     * reports a different density.
     */
    private BitmapFactory.Options decodeOptions;

    Icons(String encodedData) {
        this.encodedData = encodedData;
    }

    static float dpToPx(float dp, Context context){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    static int dpToPxRounded(float dp, Context context) {
        // Adding 0.5 before the int cast rounds non-negative values half up: 3dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.0, so 5 px.
        return (int) (dpToPx(dp, context) + 0.5f);
    }

    private BitmapFactory.Options getDecodeOptions(Context context) {
        if (decodeOptions == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            decodeOptions = new BitmapFactory.Options();
            // Below xhdpi, decode the icons from the default density to the screen's own density
            if (metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                // On a 240 dpi screen, decoding from 160 to 240 scales the bitmap by 1.5. At xhdpi
                // and above the options keep their defaults.
                decodeOptions.inScreenDensity = metrics.densityDpi;
                decodeOptions.inTargetDensity = metrics.densityDpi;
                decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            }
        }
        return decodeOptions;
    }

    Drawable getDrawable(Context context) {
        BitmapDrawable drawable = null;
        try {
            drawable = new BitmapDrawable(context.getResources(), getBitmap(context));
            // Target density is derived from the screen's horizontal dpi
            drawable.setTargetDensity(Math.round(context.getResources().getDisplayMetrics().xdpi));
        } catch (Exception ignored) {
            // Any exception while building the drawable, such as one from Base64 decoding, makes
            // this return null, so callers must handle null.
            drawable = null;
        }
        return drawable;
    }

    Bitmap getBitmap(Context context) {
        // decodeByteArray returns null for bytes it cannot decode, which leaves the cache empty,
        // so the next call decodes again.
        if (bitmap == null) {
            byte[] bitmapData = Base64.decode(encodedData, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, getDecodeOptions(context));
        }
        return bitmap;
    }
}
