package com.renrafen.launcher.lib.store.model;

import com.renrafen.launcher.lib.store.model.entity.StoreItem;

import java.util.List;

/** One page of the store service's answer: {"themes":[{"name","imgUrl","gifUrl","pkgName"}, ...]}. */
public class StoreResult {
    /**
     * Null when the answer has no themes field; StoreItem.convertFromResult handles that case.
     */
    public List<StoreItem> themes;
}
