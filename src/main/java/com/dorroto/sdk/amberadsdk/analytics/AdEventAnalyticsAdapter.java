/*
 * Turns each ad event into one call to StatisticalManager's sendEvent. The public methods pick
 * only a label and an optional detail string, and send adds the four ids fixed at construction.
 * One instance belongs to one ad, so every event it sends carries that ad's app, unit, placement
 * and platform.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the life of one ad (request, fill, impression, click, errors) to the statistics sinks.
 */
public class AdEventAnalyticsAdapter {

    private final Context context;
    private final String amberAppId;
    private final String amberAdUnitId;
    private final String sdkPlacementId;
    private final String platformName;

    public AdEventAnalyticsAdapter(Context context, String amberAppId, String amberAdUnitId,
                                   String sdkPlacementId, String platformName) {
        this.context = context;
        this.amberAppId = amberAppId;
        this.amberAdUnitId = amberAdUnitId;
        this.sdkPlacementId = sdkPlacementId;
        this.platformName = platformName;
    }

    public void sendAdRequest() {
        send("ad_request", null);
    }

    public void sendAdFill(boolean filled) {
        // The detail is the string "true" or "false". Controls use false when an ad loads and true
        // when it is handed to the caller.
        send("ad_fill", String.valueOf(filled));
    }

    public void sendAdClick() {
        send("ad_click", null);
    }

    public void sendAdImpression() {
        send("ad_impression", null);
    }

    public void sendAdError(String error) {
        send("ad_error", error);
    }

    /**
     * Sends the same "ad_error" label as sendAdError; a timeout is told apart only by its detail
     * text, for example "error_timeout".
     */
    public void sendTimeoutAdError(String error) {
        send("ad_error", error);
    }

    private void send(String label, String detailsInfo) {
        // A fresh map for each event, so no two events share or alter one another's attributes.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", amberAppId);
        map.put("unit_id", amberAdUnitId);
        map.put("placement_id", sdkPlacementId);
        map.put("platform", platformName);
        StatisticalManager.getInstance().sendEvent(context, label, detailsInfo, map);
    }
}
