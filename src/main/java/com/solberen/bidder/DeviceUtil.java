package com.solberen.bidder;

import android.os.Build;

import org.json.JSONObject;

import java.util.Map;

/**
 * Device facts sent with the SDK's requests.
 */
class DeviceUtil {
    private DeviceUtil() {
    }

    /** The device's make, model and OS level as JSON, with the given extra headers merged in. */
    static String buildDeviceHeader(Map<String, String> extra) {
        // A null map becomes an empty one; extra entries named make, model or os are overwritten
        // by the device values.
        JSONObject json = new JSONObject(extra == null ? new java.util.HashMap<String, String>() : extra);
        try {
            json.put("make", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.SDK_INT);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
