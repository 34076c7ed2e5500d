package com.renrafen.lib.statistical.umeng;

import org.robolectric.shadows.ShadowLog;

/**
 * How many events the real Umeng SDK has taken in. In debug mode (MobclickAgent.setDebugMode(true))
 * it tries to upload each event at once, on its own worker thread; without a network (as under
 * Robolectric) it logs "network is unavailable" for each.
 */
public final class UmengCounter {

    private UmengCounter() {
    }

    public static int uploads() {
        int count = 0;
        // Counts only the "network is unavailable" lines, one per upload attempt; other lines
        // under the tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if ("network is unavailable".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    /** Waits up to 5 s for the count to reach expected, lets the worker settle, and returns it. */
    public static int await(int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Returns early once expected is reached. On timeout the lower count comes back and the
        // caller's assert fails.
        while (uploads() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets late uploads land, so a count above expected shows up too.
        Thread.sleep(300);
        return uploads();
    }
}
