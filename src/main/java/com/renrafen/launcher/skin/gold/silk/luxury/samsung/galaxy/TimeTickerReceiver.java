/*
 * Calls the widget's refreshData on each minute-tick broadcast it receives between register and
 * unregister.
 */
package com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Refreshes the widget every minute (TIME_TICK) while registered. */
public class TimeTickerReceiver extends BroadcastReceiver {
    private final SkinWidgetDefault mWidget;

    public TimeTickerReceiver(SkinWidgetDefault widget) {
        mWidget = widget;
    }

    public void register(Context context) {
        // TIME_TICK reaches only receivers registered in code, so the receiver registers itself at
        // runtime.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void unregister(Context context) {
        // This throws IllegalArgumentException if the receiver is not registered, so each call
        // must pair with an earlier register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            mWidget.refreshData();
        }
    }
}
