/*
 * Parses one JSON file per call, with no caching. The file holds an object keyed by app id, which
 * holds objects keyed by unit id. For example,
 * {"app":{"unit":{"load_method":2,"ads":[{"platform":1}]}}} yields a parallel config with one
 * step. A missing unit and an unreadable file both give null.
 */
package com.dorroto.sdk.amberadsdk.data;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of an ad unit, read from assets/amber_ad_config.json: its load method
 * (1 serial, otherwise parallel) and its network steps in order.
 */
public class AdUnitConfig {

    private static final String CONFIG_FILE = "amber_ad_config.json";

    private final int loadMethod;
    private final List<AdData> adDatas;

    private AdUnitConfig(int loadMethod, List<AdData> adDatas) {
        this.loadMethod = loadMethod;
        this.adDatas = adDatas;
    }

    /**
     * @return the configuration of the unit, or null when the file does not list it
     */
    public static AdUnitConfig load(Context context, String amberAppId, String amberAdUnitId) {
        // A missing asset throws here and ends in the catch, which returns null.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded as UTF-8. A missing app key leaves app null, which the next line treats as a
            // missing unit.
            JSONObject app = new JSONObject(out.toString("UTF-8")).optJSONObject(amberAppId);
            JSONObject unit = app == null ? null : app.optJSONObject(amberAdUnitId);
            if (unit == null) {
                AmberAdLog.w("no ad configuration for unit " + amberAdUnitId);
                return null;
            }
            List<AdData> adDatas = new ArrayList<>();
            JSONArray ads = unit.optJSONArray("ads");
            // With no "ads" array the loop does not run, and the config gets an empty list, not
            // null.
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                // Missing keys give 0 for the numbers and an empty string for the ids.
                AdData adData = new AdData(ad.optInt("platform"), ad.optInt("ad_style"),
                        ad.optString("sdk_app_id"), ad.optString("placement_id"));
                JSONObject flow = ad.optJSONObject("flow");
                if (flow != null) {
                    adData.setFlowAdData(new FlowAdData(flow.optString("title"), flow.optString("click_url")));
                }
                // Each step records its unit id, so it can be traced back to its unit once
                // detached from this config.
                adData.setAmberAdUnitId(amberAdUnitId);
                adDatas.add(adData);
            }
            // Without "load_method" the unit loads serially (1).
            return new AdUnitConfig(unit.optInt("load_method", 1), adDatas);
        } catch (Exception e) {
            // Any failure, including a non-object element in "ads", logs and returns null, the
            // same result as a missing unit.
            AmberAdLog.e("ad configuration unreadable: " + e);
            return null;
        }
    }

    public int getLoadMethod() {
        return loadMethod;
    }

    public List<AdData> getAdDatas() {
        return adDatas;
    }
}
