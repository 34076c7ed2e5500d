package com.renrafen.lib.statistical.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * How many events the real Umeng SDK has taken in. It takes them on its own worker thread and,
 * when flushed by onKillProcess, writes its running count ("ekvc") to its own preferences.
 */
public final class UmengCounter {

    private UmengCounter() {
    }

    public static int flushed(Context context) {
        MobclickAgent.onKillProcess(context);
        return context.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).getInt("ekvc", 0);
    }

    /** Waits up to 5 s for the count to reach expected, lets the worker settle, and returns it. */
    public static int await(Context context, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (flushed(context) < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return flushed(context);
    }
}
