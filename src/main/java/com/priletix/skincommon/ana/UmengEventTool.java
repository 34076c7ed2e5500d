package com.priletix.skincommon.ana;

import android.content.Context;

import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.Map;

/**
 * The app's Umeng events, handed to the UmengEvent sink.
 */
public class UmengEventTool {

    public static void sendEvent(Context context, String eventName, Map<String, String> map) {
        // Like FirebaseTool, this sends no details string, only the event name and map.
        UmengEvent.getInstance().onSendEvent(context, eventName, null, map);
    }
}
