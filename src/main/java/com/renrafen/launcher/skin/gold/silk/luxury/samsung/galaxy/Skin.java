/*
 * Supplies this skin's look to the launcher by overriding the SkinAbs hooks. Most hooks load a
 * drawable, layout or bitmap from skinContext, so resource ids resolve against the skin's own
 * resources. Two hooks compute rather than load. onDrawCommonAppIconImp paints a background, then
 * clips a shrunken copy of the app icon to a mask. getFolderIconItemPositionImp lays out a 2x2
 * grid of previews inside the folder icon.
 */
package com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.priletix.skincommon.SkinAbs;

public class Skin extends SkinAbs {

    @Override
    protected Drawable getAllAppsButtonDrawableImp(@NonNull Context skinContext) {
        // The Context-based getDrawable is called on skinContext's Resources, so R.drawable here
        // refers to the skin package's resources, not the launcher's.
        return skinContext.getResources().getDrawable(R.drawable.ic_button);
    }

    @Override
    protected int getSpecialAppIconDrawableResIdImp(int appType, String pkgName) {
        // Starts at -1 and stays -1 for any type code outside 101–111 and 201–202, since the
        // package-name switch has no cases.
        int specialAppResId = -1;
        switch (appType) {
            case 101:
                specialAppResId = R.drawable.ic_app_phone;
                break;
            case 102:
                specialAppResId = R.drawable.ic_app_contacts;
                break;
            case 103:
                specialAppResId = R.drawable.ic_app_messages;
                break;
            case 104:
                specialAppResId = R.drawable.ic_app_browser;
                break;
            case 105:
                specialAppResId = R.drawable.ic_app_setting;
                break;
            case 106:
                specialAppResId = R.drawable.ic_app_calendar;
                break;
            case 107:
                specialAppResId = R.drawable.ic_app_calculator;
                break;
            case 108:
                specialAppResId = R.drawable.ic_app_camera;
                break;
            case 109:
                specialAppResId = R.drawable.ic_app_clock;
                break;
            case 110:
                specialAppResId = R.drawable.ic_app_gallery;
                break;
            case 111:
                specialAppResId = R.drawable.ic_app_email;
                break;
            case 201:
                specialAppResId = R.drawable.ic_app_themes;
                break;
            case 202:
                specialAppResId = R.drawable.ic_app_wallpaper;
                break;
            default:
                break;
        }
        if (specialAppResId < 0) {
            switch (pkgName) {
            }
        }
        return specialAppResId;
    }

    @Override
    protected void onDrawCommonAppIconImp(@NonNull Context skinContext, Canvas canvas, Bitmap originBitmap, int width, int height) {
        // Insets the icon by 15% of the width on each side; for a 100x100 icon, padding is 15 and
        // the app bitmap is scaled to 70x70 and drawn at (15,15).
        int padding = (int) (0.15f * width);
        // draw bg
        Drawable commonD = skinContext.getResources().getDrawable(R.drawable.ic_bg_common_app);
        // The background covers the full icon bounds and is drawn straight onto the canvas,
        // outside the offscreen layer opened below.
        commonD.setBounds(0, 0, width, height);
        commonD.draw(canvas);
        // resize bitmap
        Bitmap smallBitmap = Bitmap.createScaledBitmap(originBitmap, width - padding * 2, height - padding * 2, true);
        // Opens an offscreen layer so the SRC_IN blend below combines only the mask and the app
        // bitmap, not the background already on the canvas.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // draw mask
        Drawable mask = skinContext.getResources().getDrawable(R.drawable.ic_common_app_mask);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps app-bitmap pixels only where the mask drawn into the layer has alpha, so
        // the icon takes the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(smallBitmap, padding, padding, paint);
        // Restoring to the saved count composites the masked layer back over the background.
        canvas.restoreToCount(sc);
        // The scaled copy exists only for this draw and is recycled once it has been composited.
        smallBitmap.recycle();
    }

    @Override
    protected void fillIndicatorDrawablesImp(@NonNull Context skinContext, Drawable[] indicators) {
        // The caller's array needs at least three slots; index 0 is the active page dot, 1 is
        // inactive, 2 is the add-page indicator.
        indicators[0] = skinContext.getResources().getDrawable(R.drawable.indicator_active);
        indicators[1] = skinContext.getResources().getDrawable(R.drawable.indicator_inactive);
        indicators[2] = skinContext.getResources().getDrawable(R.drawable.ic_indicator_add);
    }

    @Override
    protected Drawable getHotseatBgDrawableImp(@NonNull Context skinContext) {
        return skinContext.getResources().getDrawable(R.drawable.dockbg);
    }

    @Override
    protected Bitmap getWallpaperBitmapImp(@NonNull Context skinContext) {
        Drawable d = skinContext.getResources().getDrawable(R.drawable.bg_wallpaper);
        // The cast requires bg_wallpaper to decode as a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) d;
        return bd.getBitmap();
    }

    @Override
    protected Drawable getFolderExpandBgDrawableImp(@NonNull Context skinContext) {
        return skinContext.getResources().getDrawable(R.drawable.ic_folder_expand);
    }

    @Override
    protected Drawable getFolderIconBgDrawableImp(@NonNull Context skinContext) {
        return skinContext.getResources().getDrawable(R.drawable.ic_folder);
    }

    @Override
    protected float[][] getFolderIconItemPositionImp(@NonNull Context skinContext, Float iconSize) {
        // With iconSize 100: outsidePadding 19, insidePadding 2, itemSize 30, so the four items
        // sit at x/y 19 and 51. Each row is {x, y, 0.3}; the third value equals the item-size
        // fraction.
        float insidePadding = iconSize * 0.02f;
        float outsidePadding = iconSize * 0.19f;
        float itemSize = iconSize * 0.3f;
        return new float[][]{{outsidePadding, outsidePadding, 0.3f},
                {outsidePadding + insidePadding + itemSize, outsidePadding, 0.3f},
                {outsidePadding, outsidePadding + insidePadding + itemSize, 0.3f},
                {outsidePadding + insidePadding + itemSize, outsidePadding + insidePadding + itemSize, 0.3f}};
    }

    @Override
    protected void fillFolderIconAcceptingBgDrawableImp(@NonNull Context skinContext, Drawable[] drawables) {
        // Slot 0 reuses the normal folder background through the inherited accessor; slot 1 is a
        // separate drawable.
        drawables[0] = getFolderIconBgDrawable(skinContext);
        drawables[1] = skinContext.getResources().getDrawable(R.drawable.ic_folder_raw_posi_bg);
    }

    @Override
    protected Drawable getAllAppsVerticalHighLightAbBgDrawableImp(@NonNull Context skinContext) {
        return null;
    }

    @Override
    protected Drawable getBgPreviewDrawableImp(@NonNull Context skinContext) {
        return skinContext.getResources().getDrawable(R.drawable.preview_1);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getGlobalSearchViewImp(@NonNull Context skinContext) {
        // Inflating with a null parent means the root's layout_* attributes are not applied; the
        // caller must supply layout params when it attaches the view.
        return LayoutInflater.from(skinContext).inflate(R.layout.global_search_view, null);
    }

    @Override
    protected Typeface getIconTextTypefaceImp(@NonNull Context skinContext) {
        return null;
    }

    @Override
    public float[] getIconContentParams(Context skinContext, Integer width, Integer height) {
        //默认图标缩放值，x,y,z
        float[] params = {0.58f, 0f, 0f};
        Log.i("IconSkin", "getIconContentParams: ");
        // The same three values are returned whatever width and height are passed.
        return params;
    }

    @Override
    public Bitmap getIconContentBg(Context skinContext, Integer width, Integer height) {
        Log.i("IconSkin", "getIconContentBg: ");
        // ARGB_8888 bitmaps start fully transparent, so with a null skinContext the caller gets a
        // blank bitmap of the requested size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (skinContext != null) {
            Canvas canvas = new Canvas(bitmap);
            Drawable bg = ContextCompat.getDrawable(skinContext, R.drawable.ic_bg_common_app);
            bg.setBounds(0, 0, width, height);
            bg.draw(canvas);
        }
        return bitmap;
    }
}
