/*
 * Plays the launcher host's part: it builds Skin and calls its public API with the skin's own
 * context. The tests check that each drawable part exists or is null as expected, and that special
 * icons are chosen by app type alone. They record the canvas calls that draw a common icon, and
 * check the 2×2 layout of folder previews.
 */
package com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.priletix.skincommon.SkinAbs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The launcher host creates the skin and calls its public API with the skin's context. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh Skin per test, used through its SkinAbs type as a host would use it.
     */
    private final SkinAbs skin = new Skin();

    @Test
    public void launcherGetsEveryPart() {
        assertNotNull(skin.getAllAppsButtonDrawable(context));
        Drawable[] indicators = new Drawable[3];
        skin.fillIndicatorDrawables(context, indicators);
        assertNotNull(indicators[2]);
        assertNotNull(skin.getHotseatBgDrawable(context));
        // The wallpaper bitmap is 16 px wide.
        assertEquals(16, skin.getWallpaperBitmap(context).getWidth());
        assertNotNull(skin.getFolderExpandBgDrawable(context));
        Drawable[] folder = new Drawable[2];
        skin.fillFolderIconAcceptingBgDrawable(context, folder);
        assertNotNull(folder[0]);
        assertNotNull(folder[1]);
        assertNull(skin.getAllAppsVerticalHighLightAbBgDrawable(context));
        assertNotNull(skin.getBgPreviewDrawable(context));
        assertNotNull(skin.getGlobalSearchView(context));
        assertNull(skin.getIconTextTypeface(context));
        // The first content parameter for a 96×96 icon is 0.58.
        assertEquals(0.58f, skin.getIconContentParams(context, 96, 96)[0], 0f);
        assertEquals(96, skin.getIconContentBg(context, 96, 96).getWidth());
    }

    @Test
    public void specialIconsByAppTypeOnly() {
        assertEquals(R.drawable.ic_app_phone, skin.getSpecialAppIconDrawableResId(101, "com.android.dialer"));
        assertEquals(R.drawable.ic_app_email, skin.getSpecialAppIconDrawableResId(111, "com.android.email"));
        assertEquals(R.drawable.ic_app_wallpaper, skin.getSpecialAppIconDrawableResId(202, "any"));
        // Type 112 gives -1 even for the dialer package, and type 202 matches whatever package is
        // passed, so only the type decides.
        assertEquals(-1, skin.getSpecialAppIconDrawableResId(112, "com.android.dialer"));
    }

    @Test
    public void commonIconIsClippedByTheMaskInItsOwnLayer() {
        final List<String> ops = new ArrayList<>();
        // A canvas subclass that logs each overridden call in order while still drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public int saveLayer(float l, float t, float r, float b, Paint paint, int flags) {
                ops.add("layer");
                return super.saveLayer(l, t, r, b, paint, flags);
            }

            @Override
            public void drawOval(RectF oval, Paint paint) {
                ops.add("mask");
                super.drawOval(oval, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Logs the drawn bitmap's size, its integer offset and the paint's blend mode.
                ops.add("icon " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + (int) left + ","
                        + (int) top + " " + paint.getBlendMode());
                super.drawBitmap(bitmap, left, top, paint);
            }

            @Override
            public void restoreToCount(int saveCount) {
                ops.add("restore");
                super.restoreToCount(saveCount);
            }
        };
        Bitmap origin = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        skin.onDrawCommonAppIcon(context, canvas, origin, 100, 100);
        // On a 100×100 canvas the 48 px icon is drawn at 70×70, offset (100−70)/2 = 15. It is
        // drawn with SRC_IN inside a saved layer after the oval mask, so only the part over the
        // oval stays.
        assertEquals("[layer, mask, icon 70x70 at 15,15 " + BlendMode.SRC_IN + ", restore]", ops.toString());
    }

    @Test
    public void folderItemsSitInATwoByTwoGrid() {
        // Each row is x, y and scale. At size 100 the scale 0.3 gives 30 px cells, with a 19 px
        // margin and a 2 px gap: 19+30+2+30+19 = 100.
        float[][] p = skin.getFolderIconItemPosition(context, 100f);
        assertArrayEquals(new float[]{19f, 19f, 0.3f}, p[0], 1e-4f);
        assertArrayEquals(new float[]{51f, 19f, 0.3f}, p[1], 1e-4f);
        assertArrayEquals(new float[]{19f, 51f, 0.3f}, p[2], 1e-4f);
        assertArrayEquals(new float[]{51f, 51f, 0.3f}, p[3], 1e-4f);
    }
}
