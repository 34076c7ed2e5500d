/*
 * Checks what the Robolectric-built application does when it starts. It stores a first-open time
 * that is no later than now, starts crash reporting, and routes statistics events to Firebase.
 * Once the data-collection refusal is saved, running onCreate again must not start crash reporting
 * a second time. CountingCrashReport shadows CrashReport.initCrashReport so that each call only
 * bumps a counter; the Bugly package is listed as instrumented so that Robolectric applies the
 * shadow.
 */
package com.priletix.skincommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Application's start, as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherSkinApplicationTest.CountingCrashReport.class,
        instrumentedPackages = "com.tencent.bugly.crashreport")
public class LauncherSkinApplicationTest {

    /** Counts Bugly's starts. */
    @Implements(CrashReport.class)
    public static class CountingCrashReport {
        /**
         * Static and never reset, so it sums every start in the run; the test compares against a
         * snapshot, not an absolute value.
         */
        static int starts;

        @Implementation
        protected static void initCrashReport(Context context, String appId, boolean debug) {
            starts++;
        }
    }

    @Test
    public void startWiresAdsSinksAndBuglyUnlessRefused() {
        // Robolectric has already run onCreate before handing back the application, which is why
        // the first start is already counted here.
        LauncherSkinApplication app = (LauncherSkinApplication) RuntimeEnvironment.getApplication();
        assertTrue(SkinPreferences.readFirstOpenTime(app) <= System.currentTimeMillis());
        int starts = CountingCrashReport.starts;
        assertTrue(starts > 0);

        // Reads the last logged event, so events logged earlier by startup do not affect the
        // check.
        StatisticalManager.getInstance().sendEvent(app, "j1_event", null, null);
        assertEquals("j1_event", FirebaseAnalytics.getInstance(app).getLoggedEvents()
                .get(FirebaseAnalytics.getInstance(app).getLoggedEvents().size() - 1).first);

        StatisticalLibPreference.setUserRefusedDataCollection(app, true);
        // onCreate is called a second time by hand, after the refusal is stored; an unchanged
        // counter shows that this start skipped Bugly.
        app.onCreate();
        assertEquals(starts, CountingCrashReport.starts);
    }
}
