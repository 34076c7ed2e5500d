/*
 * Drives the GDPR and privacy dialogs under Robolectric and checks that allowing data collection
 * in the second one restarts statistics. Both dialog listeners write into one shared list, so the
 * order of calls across the two dialogs can be compared as a single string. The GDPR listener's
 * dismissal with result 1 opens the privacy dialog, and that dialog ends the chain. The test
 * starts refused and stopped, with Firebase registered, and clicks through both dialogs. It then
 * expects refusal to be cleared and a fresh event to be logged.
 */
package com.renrafen.lib.statistical.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The splash's dialogs: GDPR result 1 opens the privacy dialog, where allowing restarts the statistics. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Tags every callback with the dialog name. The follow-up runs only on result 1 and may be
     * null, so any other result, or a null follow-up, ends the chain there.
     */
    private PrivacyManager.IPrivacyDialogListener record(final String dialog, final Runnable onDismissed) {
        return new PrivacyManager.IPrivacyDialogListener() {
            @Override
            public void onShow() {
                calls.add(dialog + " shown");
            }

            @Override
            public void onDismissed(int result) {
                calls.add(dialog + " " + result);
                if (onDismissed != null && result == 1) {
                    onDismissed.run();
                }
            }
        };
    }

    /**
     * Clicks a button on whichever AlertDialog Robolectric saw last, then drains the main looper.
     * Work the click posts, such as opening the next dialog, is then done before the next lookup.
     */
    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gdprResultOneOpensPrivacyDialogWhereAllowingRestartsStatistics() {
        // Firebase is registered before stopping so the restart has somewhere to send events; the
        // single logged event checked at the end depends on it.
        StatisticalManager.getInstance().addEventAble(FirebaseEvent.getInstance(context));
        StatisticalLibPreference.setUserRefusedDataCollection(context, true);
        StatisticalManager.getInstance().stopStatistical(context);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PrivacyManager.getInstance().showGDPRDialog(activity, record("gdpr", new Runnable() {
            @Override
            public void run() {
                PrivacyManager.getInstance().showPrivacyDialogNow(activity, record("privacy", null));
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the GDPR dialog already sets the shown-privacy-dialog flag in preferences.
        assertTrue(StatisticalLibPreference.hasShowedPrivacyDialog(context));
        // Neutral on the GDPR dialog yields result 1, which opens the privacy dialog; positive
        // there yields result 1 as well.
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals("[gdpr shown, gdpr 1, privacy shown, privacy 1]", calls.toString());
        assertFalse(PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context));
        // Earlier logged events are cleared so that the expected count of one covers only the
        // event sent after allowing.
        FirebaseAnalytics.getInstance(context).getLoggedEvents().clear();
        StatisticalManager.getInstance().sendEvent(context, "after_allow", null, null);
        assertEquals(1, FirebaseAnalytics.getInstance(context).getLoggedEvents().size());
    }
}
