package com.dorroto.sdk.amberadsdk.natived.helper;

/**
 * The caller's layout for a native ad and the ids of the views its texts go into.
 */
public class AmberViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;

    /**
     * titleId and textId must be TextViews inside layoutId, because AvazuNativeAd casts them.
     */
    public AmberViewBinder(int layoutId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
