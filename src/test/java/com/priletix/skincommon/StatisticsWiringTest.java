package com.priletix.skincommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.lib.statistical.umeng.UmengCounter;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * J7: events fan out to the Firebase and Umeng sinks; a refusal in the privacy dialog stops them.
 * LauncherSkinApplication does not compile yet, so its sink registration is repeated here with the
 * same calls; once it compiles, drop the @Config and registerAsApplicationDoes().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsWiringTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The statistics part of LauncherSkinApplication.onCreate. */
    private void registerAsApplicationDoes() {
        Context sAppContext = context;
        StatisticalManager mgr = StatisticalManager.getInstance();
        mgr.addEventAble(FirebaseEvent.getInstance(sAppContext));
        UmengEvent.getInstance().init(sAppContext, context.getString(R.string.umeng_channel), context.getString(R.string.umeng_app_key));
        mgr.addEventAble(UmengEvent.getInstance());
    }

    @Test
    public void eventReachesBothSinksUntilTheUserRefuses() throws Exception {
        MobclickAgent.setDebugMode(true);
        registerAsApplicationDoes();
        List<Pair<String, Bundle>> firebaseEvents = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        firebaseEvents.clear();

        StatisticalManager.getInstance().sendEvent(context, "open_store", null,
                Collections.singletonMap("from", "splash"));
        assertEquals(1, firebaseEvents.size());
        assertEquals("open_store", firebaseEvents.get(0).first);
        assertEquals("splash", firebaseEvents.get(0).second.getString("from"));
        assertEquals(1, UmengCounter.await(1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyManager.getInstance().showPrivacyDialogNow(activity, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StatisticalManager.getInstance().sendEvent(context, "open_store", null, null);
        assertEquals(1, firebaseEvents.size());
        assertEquals(1, UmengCounter.await(2));
    }
}
