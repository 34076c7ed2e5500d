/*
 * Builds two-link interstitial chains, PubNative at step 0 followed by Smaato at step 1, on a
 * Robolectric activity in serial or parallel mode, and records the loaded platform names and
 * errors in order. The serial tests either force the SerialTimeOut thread to finish after moving
 * the clock, or use ids that the test expects to fail without any request. The parallel tests load
 * the later link first and check that its ad is held until the earlier link fails. failNextLoad on
 * the PubNative and Smaato ad classes queues a failure for the next load.
 */
package com.dorroto.sdk.amberadsdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.pubnative.PubNativeInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.smaato.SmaatoControl;
import com.smaato.soma.interstitial.Interstitial;

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Interstitial chain rules, on links built and linked by step as AmberInterstitialManager does. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialChainRulesTest {

    /**
     * Load method values that are passed to every control; 1 chains links one after another and 2
     * loads them side by side.
     */
    private static final int SERIAL = 1;
    private static final int PARALLEL = 2;

    /**
     * setup() takes the activity through create, start and resume, so the controls receive a live
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Records only loads (by platform name) and errors, in the order they reach the app.
     */
    private final AmberInterstitialAdListener app = new AmberInterstitialAdListener() {
        @Override
        public void onAdRequest(AmberInterstitialAd ad) {
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd ad) {
            calls.add("loaded " + ad.getPlatformName());
        }

        @Override
        public void onAdClicked(AmberInterstitialAd ad) {
        }

        @Override
        public void onError(String error) {
            calls.add("error " + error);
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd ad) {
        }

        @Override
        public void onAdClose(AmberInterstitialAd ad) {
        }
    };

    private Map<String, String> extras(String appId, String placementId) {
        Map<String, String> extras = new HashMap<>();
        extras.put("ad_extras_key_unit_id", "unit");
        extras.put("ad_extras_key_app_id", appId);
        extras.put("ad_extras_key_placement_id", placementId);
        return extras;
    }

    /** PubNative at step 0, Smaato at step 1, linked. */
    private AmberInterstitialControl[] chain(String pubNativePlacementId, int loadMethod) {
        AmberInterstitialControl first = new PubNativeInterstitialControl(0, activity, "app",
                extras("token", pubNativePlacementId), app, loadMethod);
        // Smaato's ids here are numeric strings, unlike the "publisher"/"adspace" pair that the
        // Smaato-first test expects to fail.
        AmberInterstitialControl second = new SmaatoControl(1, activity, "app",
                extras("1100000000", "130000000"), app, loadMethod);
        first.nextAdController(second);
        return new AmberInterstitialControl[]{first, second};
    }

    /** The SerialTimeOut thread of the link just requested, once it waits. */
    private static Thread waitingTimeOutThread(Set<Thread> before) throws InterruptedException {
        while (true) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                for (StackTraceElement element : entry.getValue()) {
                    if (element.getClassName().startsWith(SerialTimeOut.class.getName())
                            && !before.contains(thread) && thread.getState() == Thread.State.TIMED_WAITING) {
                        return thread;
                    }
                }
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void serialLinkThatTimesOutHandsOnAndItsLateLoadIsDropped() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        chain("zone", SERIAL)[0].loadInterstitialAd();
        Thread timeOutThread = waitingTimeOutThread(before);
        // 15 s pass before PubNative answers.
        ShadowSystemClock.advanceBy(Duration.ofMillis(15000));
        // The interrupt ends the timer's wait with the clock 15 s on, and join makes its effect
        // land before the looper runs.
        timeOutThread.interrupt();
        timeOutThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        // Only Smaato's load is reported: once PubNative has timed out, its later answer is
        // dropped.
        assertEquals(Arrays.asList("loaded smaato_interstitial"), calls);
    }

    @Test
    public void serialEmptyPlacementIdMovesOn() {
        // An empty PubNative placement id is expected to skip that link at once, with no timeout
        // needed, so Smaato loads.
        chain("", SERIAL)[0].loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded smaato_interstitial"), calls);
    }

    @Test
    public void serialSmaatoLinkWithANonNumericIdReportsOnceAndTheChainGoesOn() {
        // Non-numeric Smaato ids on a leading link; no error reaches the app, and the next chain's
        // PubNative link loads instead.
        AmberInterstitialControl smaato = new SmaatoControl(0, activity, "app",
                extras("publisher", "adspace"), app, SERIAL);
        smaato.nextAdController(chain("zone", SERIAL)[0]);
        smaato.loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded pubnative_interstitial"), calls);
    }

    @Test
    public void parallelLaterLinkWaitsForItsTurn() {
        AmberInterstitialControl[] links = chain("zone", PARALLEL);
        // Smaato answers first but is held while PubNative may still fill.
        links[1].loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is reported, since the earlier PubNative link has not answered yet.
        assertEquals(new ArrayList<String>(), calls);

        PNInterstitialAd.failNextLoad();
        links[0].loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // PubNative's failure releases the held Smaato ad, and it is the one load reported.
        assertEquals(Arrays.asList("loaded smaato_interstitial"), calls);
    }

    @Test
    public void parallelChainFailingOutOfOrderReportsTheLastErrorOnce() {
        AmberInterstitialControl[] links = chain("zone", PARALLEL);
        Interstitial.failNextLoad();
        links[1].loadInterstitialAd();
        PNInterstitialAd.failNextLoad();
        links[0].loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        // Both links fail, Smaato first; a single error with Smaato's message is expected, because
        // Smaato is the chain's last step even though it failed first.
        assertEquals(Arrays.asList("error Smatto load Error"), calls);
    }
}
