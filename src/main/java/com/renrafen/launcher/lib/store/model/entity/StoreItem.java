package com.renrafen.launcher.lib.store.model.entity;

import com.renrafen.launcher.lib.store.model.StoreResult;

import java.util.ArrayList;
import java.util.List;

/** A theme of the store: its title, preview image, animated preview and package. */
public class StoreItem {
    public String name;
    public String imgUrl;
    public String gifUrl;
    public String pkgName;

    /** The page's themes as a list the caller may change, or null when the page has none. */
    public static List<StoreItem> convertFromResult(StoreResult result) {
        if (result == null || result.themes == null) {
            return null;
        }
        // A copy, so the caller's changes never reach result.themes.
        return new ArrayList<>(result.themes);
    }
}
