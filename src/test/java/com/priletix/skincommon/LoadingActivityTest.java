/*
 * Drives the splash activity through its launch paths under Robolectric, stepping the main looper
 * by hand and, where background work is involved, sleeping in real time. On a first launch the
 * intro animation pauses, then a phone-state permission request and two dialogs follow before the
 * held ad is shown. A repeat launch, flagged through SkinPreferences, shows an ad as soon as one
 * loads, or ends at progress 100 with no dialog when none loads. Helpers fail every network except
 * IronSource, and one test checks which activity a later IronSource ad attaches to.
 */
package com.priletix.skincommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.smaato.soma.interstitial.Interstitial;

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The splash on a first and on a repeat launch. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that span.
     */
    private static void step(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the intro's composition load off the main thread and the intro run until it waits. */
    private static void runUntilPaused(LottieAnimationView intro) throws InterruptedException {
        // At most 200 rounds of 10 ms real sleep plus 50 ms of looper time. The loop stops once
        // progress is above zero and the animation has stopped, meaning the intro has paused
        // itself.
        for (int i = 0; i < 200 && !(intro.getProgress() > 0 && !intro.isAnimating()); i++) {
            Thread.sleep(10);
            step(50);
        }
    }

    /**
     * Presses a button on the newest dialog, then drains the looper so the click's posted work
     * runs before the next step.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchWaitsForThePromptsThenShowsTheHeldAd() throws Exception {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LottieAnimationView intro = activity.findViewById(R.id.lottie_first_ad_loading_anim);
        runUntilPaused(intro);
        assertFalse(intro.isAnimating());
        // The first-launch intro pauses at about 0.228 of its length; 0.05 is the tolerance.
        assertEquals(0.228f, intro.getProgress(), 0.05f);
        // While the prompts are pending, onKeyDown returns false for the back key.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));

        // The first prompt is the READ_PHONE_STATE request. Answering it with a denial still leads
        // on to the dialogs below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        click(DialogInterface.BUTTON_NEUTRAL);   // GDPR: privacy settings
        click(DialogInterface.BUTTON_POSITIVE);  // privacy: allow
        // The intro plays on in real time.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            step(50);
        }
        // Up to 500 rounds allowed; the intro has to reach its end and finish the activity.
        assertTrue(activity.isFinishing());
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad dialog is not an AlertDialog, which tells it apart from the GDPR and privacy
        // prompts.
        assertTrue(ad.isShowing() && !(ad instanceof AlertDialog));
        assertTrue(firebaseEvents().contains("first_init_loading_time"));

        // A second splash is a repeat launch: the permission is not asked again.
        LoadingActivity repeat = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Relies on state the first launch saved within this same test.
        assertEquals(null, shadowOf(repeat).getLastRequestedPermission());
    }

    @Test
    public void gdprAcceptLeavesTheButtonToResumeTheIntro() throws Exception {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LottieAnimationView intro = activity.findViewById(R.id.lottie_first_ad_loading_anim);
        runUntilPaused(intro);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_POSITIVE);   // GDPR: accept (result 0)
        // Accepting GDPR does not by itself resume the intro.
        assertFalse(intro.isAnimating());
        View button = activity.findViewById(R.id.btn_first_next);
        // After 1.5 s of looper time the next button has faded fully in (alpha exactly 1).
        step(1500);
        assertEquals(1f, button.getAlpha(), 0f);
        button.performClick();
        assertTrue(intro.isAnimating());
    }

    /**
     * Event names in the order Firebase logged them.
     */
    private static List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            names.add(event.first);
        }
        return names;
    }

    /**
     * Setting the ad-loading-shown flag before the activity is built is what sends it down the
     * repeat-launch path.
     */
    private static LoadingActivity repeatLaunch() {
        SkinPreferences.saveAdLoadingHasShow(RuntimeEnvironment.getApplication(), true);
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    @Test
    public void repeatLaunchShowsTheAdAsSoonAsItLoads() {
        LoadingActivity activity = repeatLaunch();
        // One drain is enough: on a repeat launch the ad shows as soon as it loads.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** No network: the MoPub and flow steps give up; PubNative and Smaato are made to fail. */
    private static void onlyIronSourceCanFill() {
        // Clearing the active network info makes the connection appear absent.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // failNextLoad affects only the next load, so this helper is called again before each new
        // splash.
        PNInterstitialAd.failNextLoad();
        Interstitial.failNextLoad();
    }

    private static Context latestDialogsActivity() {
        // The dialog's context is a wrapper; unwrapping it gives the activity the dialog is shown
        // on.
        return ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
    }

    /** Runs in a sandbox of its own, a new process in which these splashes first start IronSource. */
    @Test
    @Config(instrumentedPackages = "com.ironsource.mediationsdk")
    public void aLaterSplashInTheSameProcessShowsIronSourcesAdOnItself() {
        onlyIronSourceCanFill();
        SkinPreferences.saveAdLoadingHasShow(RuntimeEnvironment.getApplication(), true);
        ActivityController<LoadingActivity> first = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first splash's IronSource ad is shown on the first activity.
        assertSame(first.get(), latestDialogsActivity());
        ShadowDialog.getLatestDialog().dismiss();
        // The first activity is fully destroyed before the second splash starts in the same
        // process.
        first.pause().stop().destroy();

        onlyIronSourceCanFill();
        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // The later ad is attached to the second activity, not to the destroyed first one.
        assertSame(second, latestDialogsActivity());
    }

    @Test
    public void repeatLaunchWithoutAnAdEndsAtOneHundred() {
        onlyIronSourceCanFill();
        // With IronSource also set to fail, no network can fill.
        IronSource.failNextLoad();
        LoadingActivity activity = repeatLaunch();
        // Five seconds of looper time is enough for the progress bar to reach 100 and the activity
        // to finish.
        step(5000);
        assertTrue(activity.isFinishing());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pr_loading_progressbar)).getProgress());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
