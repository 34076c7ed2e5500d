/*
 * Sends events through StatisticalManager and counts what reaches Firebase and Umeng. After the
 * negative button of the privacy dialog is pressed, a second event must reach neither sink. The
 * Firebase list is cleared first, so its size counts only this test's events.
 */
package com.priletix.skincommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.lib.statistical.umeng.UmengCounter;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * The sinks LauncherSkinApplication registers (Firebase and Umeng) both get an event; a refusal
 * in the privacy dialog stops them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsWiringTest {

    /**
     * The application context; statistics calls go through it, not through an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventReachesBothSinksUntilTheUserRefuses() throws Exception {
        MobclickAgent.setDebugMode(true);
        List<Pair<String, Bundle>> firebaseEvents = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // The returned list is modified directly, so later size checks count from zero.
        firebaseEvents.clear();

        StatisticalManager.getInstance().sendEvent(context, "open_store", null,
                Collections.singletonMap("from", "splash"));
        assertEquals(1, firebaseEvents.size());
        assertEquals("open_store", firebaseEvents.get(0).first);
        assertEquals("splash", firebaseEvents.get(0).second.getString("from"));
        // The Umeng side is checked through UmengCounter.await, which yields 1 after the single
        // event.
        assertEquals(1, UmengCounter.await(1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyManager.getInstance().showPrivacyDialogNow(activity, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StatisticalManager.getInstance().sendEvent(context, "open_store", null, null);
        assertEquals(1, firebaseEvents.size());
        // Asked for a second event, UmengCounter.await still yields 1, so the event after the
        // refusal was not counted.
        assertEquals(1, UmengCounter.await(2));
    }
}
