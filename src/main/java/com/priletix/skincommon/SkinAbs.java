package com.priletix.skincommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * What a launcher asks a skin for. The launcher calls the public methods with the skin's context;
 * each hands on to the skin's Imp.
 */
public abstract class SkinAbs {

    /**
     * The launcher calls these public methods, so their names and signatures must stay as they
     * are; a skin overrides the Imp method instead.
     */
    public Drawable getAllAppsButtonDrawable(@NonNull Context skinContext) {
        return getAllAppsButtonDrawableImp(skinContext);
    }

    /** Icon resource for a system app type or package, -1 for none. */
    public int getSpecialAppIconDrawableResId(int appType, String pkgName) {
        // Gets no context, so the skin must answer from appType and pkgName alone.
        return getSpecialAppIconDrawableResIdImp(appType, pkgName);
    }

    /** Draws an app without a special icon into canvas (width x height) from its own icon. */
    public void onDrawCommonAppIcon(@NonNull Context skinContext, Canvas canvas, Bitmap originBitmap, int width, int height) {
        // The implementation must draw within width x height on the canvas it is given;
        // originBitmap is the app's own icon.
        onDrawCommonAppIconImp(skinContext, canvas, originBitmap, width, height);
    }

    public void fillIndicatorDrawables(@NonNull Context skinContext, Drawable[] indicators) {
        // The launcher owns the array; the skin fills its slots in place and returns nothing.
        fillIndicatorDrawablesImp(skinContext, indicators);
    }

    public Drawable getHotseatBgDrawable(@NonNull Context skinContext) {
        return getHotseatBgDrawableImp(skinContext);
    }

    public Bitmap getWallpaperBitmap(@NonNull Context skinContext) {
        return getWallpaperBitmapImp(skinContext);
    }

    public Drawable getFolderExpandBgDrawable(@NonNull Context skinContext) {
        return getFolderExpandBgDrawableImp(skinContext);
    }

    public Drawable getFolderIconBgDrawable(@NonNull Context skinContext) {
        return getFolderIconBgDrawableImp(skinContext);
    }

    /** Per folder item: x, y and scale inside a folder icon of iconSize. */
    public float[][] getFolderIconItemPosition(@NonNull Context skinContext, Float iconSize) {
        // Returns one row per folder item; iconSize is boxed, so an implementation should handle
        // null.
        return getFolderIconItemPositionImp(skinContext, iconSize);
    }

    public void fillFolderIconAcceptingBgDrawable(@NonNull Context skinContext, Drawable[] drawables) {
        // Filled in place like fillIndicatorDrawables.
        fillFolderIconAcceptingBgDrawableImp(skinContext, drawables);
    }

    public Drawable getAllAppsVerticalHighLightAbBgDrawable(@NonNull Context skinContext) {
        return getAllAppsVerticalHighLightAbBgDrawableImp(skinContext);
    }

    public Drawable getBgPreviewDrawable(@NonNull Context skinContext) {
        return getBgPreviewDrawableImp(skinContext);
    }

    public View getGlobalSearchView(@NonNull Context skinContext) {
        return getGlobalSearchViewImp(skinContext);
    }

    public Typeface getIconTextTypeface(@NonNull Context skinContext) {
        return getIconTextTypefaceImp(skinContext);
    }

    /** Icon scale and offsets (x, y, z); null keeps the launcher's own. */
    public float[] getIconContentParams(Context skinContext, Integer width, Integer height) {
        return null;
    }

    /** Background behind icons; null keeps the launcher's own. */
    public Bitmap getIconContentBg(Context skinContext, Integer width, Integer height) {
        // Same opt-in rule as getIconContentParams.
        return null;
    }

    /**
     * Each Imp below is called only through its public method above.
     */
    protected abstract Drawable getAllAppsButtonDrawableImp(@NonNull Context skinContext);

    protected abstract int getSpecialAppIconDrawableResIdImp(int appType, String pkgName);

    protected abstract void onDrawCommonAppIconImp(@NonNull Context skinContext, Canvas canvas, Bitmap originBitmap, int width, int height);

    protected abstract void fillIndicatorDrawablesImp(@NonNull Context skinContext, Drawable[] indicators);

    protected abstract Drawable getHotseatBgDrawableImp(@NonNull Context skinContext);

    protected abstract Bitmap getWallpaperBitmapImp(@NonNull Context skinContext);

    protected abstract Drawable getFolderExpandBgDrawableImp(@NonNull Context skinContext);

    protected abstract Drawable getFolderIconBgDrawableImp(@NonNull Context skinContext);

    protected abstract float[][] getFolderIconItemPositionImp(@NonNull Context skinContext, Float iconSize);

    protected abstract void fillFolderIconAcceptingBgDrawableImp(@NonNull Context skinContext, Drawable[] drawables);

    protected abstract Drawable getAllAppsVerticalHighLightAbBgDrawableImp(@NonNull Context skinContext);

    protected abstract Drawable getBgPreviewDrawableImp(@NonNull Context skinContext);

    protected abstract View getGlobalSearchViewImp(@NonNull Context skinContext);

    protected abstract Typeface getIconTextTypefaceImp(@NonNull Context skinContext);
}
