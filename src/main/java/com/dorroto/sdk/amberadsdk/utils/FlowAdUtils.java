package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;

import com.renrafen.lib.net.NetUtil;

public class FlowAdUtils {

    /**
     * A flow ad is offered only while the device is online.
     */
    public static boolean checkNetworkCanUse(Context context) {
        // Connected only means a network is up; the ad request itself can still fail.
        return NetUtil.hasNetWork(context);
    }
}
