/*
 * Builds chains of AdmobBannerController links, each given its position as its step, and drives
 * them on Robolectric's paused main looper, recording load and error callbacks as strings and
 * checking how many banners the shared container holds. The serial tests find the SerialTimeOut
 * thread that a link starts, move the shadow clock past the wait and interrupt that thread so its
 * timeout takes effect before the looper is drained. The parallel tests load a later link before
 * an earlier one and call setResulted and setTimeOut directly. MobileAds.failNextLoad queues a
 * failure with the given code for the next AdMob load.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dorroto.sdk.amberadsdk.banner.admob.AdmobBannerController;
import com.dorroto.sdk.amberadsdk.banner.smaato.SmaatoBannerController;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** AmberBannerController's serial (load method 1) and parallel rules, on AdMob links. */
@RunWith(RobolectricTestRunner.class)
public class AmberBannerControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The container is shared by every link in a test; the assertions expect a banner in it only
     * for a load that reaches the listener.
     */
    private final FrameLayout container = new FrameLayout(context);
    private final List<String> calls = new ArrayList<>();

    /**
     * Only errors and loads are recorded, so the assertions see outcomes in order and ignore
     * requests, clicks and impressions.
     */
    private final AmberBannerAdListener listener = new AmberBannerAdListener() {
        @Override
        public void onError(String amberAdError) {
            calls.add("error " + amberAdError);
        }

        @Override
        public void onAdLoaded(AmberBannerAd ad) {
            calls.add("loaded");
        }

        @Override
        public void onAdClicked(AmberBannerAd ad) {
        }

        @Override
        public void onLoggingImpression(AmberBannerAd ad) {
        }

        @Override
        public void onAdRequest(AmberBannerAd ad) {
        }

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager amberBannerManager) {
        }

        @Override
        public void onAdClose(AmberBannerAd ad) {
        }
    };

    /**
     * Each link gets the same unit id, its own placement id, its array position as its step, and
     * the shared load method, 1001 and container; links are joined in order and the head is
     * returned, or null for no ids.
     */
    private AmberBannerController chain(int loadMethod, String... placementIds) {
        AmberBannerController head = null;
        AmberBannerController tail = null;
        for (int step = 0; step < placementIds.length; step++) {
            Map<String, String> extras = new HashMap<>();
            extras.put("ad_extras_key_unit_id", "unit");
            extras.put("ad_extras_key_placement_id", placementIds[step]);
            AmberBannerController link = new AdmobBannerController(step, context, "app", extras, listener,
                    loadMethod, 1001, container);
            if (head == null) {
                head = link;
            } else {
                // tail is set here, because the first pass through the loop always fills head
                // instead of reaching this branch.
                tail.nextAdController(link);
            }
            tail = link;
        }
        return head;
    }

    private void idle() {
        // Runs every task already queued on the paused main looper, including posts made by the
        // interrupted timeout thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SerialTimeOut thread of the link just requested, once it waits. */
    private static Thread waitingTimeOutThread(Set<Thread> before) throws InterruptedException {
        while (true) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement element : entry.getValue()) {
                    if (element.getClassName().startsWith(SerialTimeOut.class.getName())
                            && !before.contains(entry.getKey())
                            && entry.getKey().getState() == Thread.State.TIMED_WAITING) {
                        return entry.getKey();
                    }
                }
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void serialLinkThatTimesOutHandsOnAndItsLateLoadIsDropped() throws Exception {
        // The snapshot is taken before the load, so the timeout thread started for this link can
        // be told apart from threads that already existed.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        chain(1, "p0", "p1").loadBannerAd();
        Thread timeOutThread = waitingTimeOutThread(before);
        // 15 s pass before the first link's AdMob answer arrives.
        ShadowSystemClock.advanceBy(Duration.ofMillis(15000));
        // Interrupting ends the timer's wait with the clock already moved, and join waits for that
        // thread to finish before the looper is drained.
        timeOutThread.interrupt();
        timeOutThread.join();
        idle();

        // One load and one banner in the container: the second link's, while the first link's
        // answer after its timeout is not delivered.
        assertEquals("[loaded]", calls.toString());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void serialSmaatoLinkWithANonNumericIdReportsOnceAndNoTimeOutFollows() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Map<String, String> extras = new HashMap<>();
        extras.put("ad_extras_key_unit_id", "unit");
        extras.put("ad_extras_key_app_id", "publisher");
        extras.put("ad_extras_key_placement_id", "adspace");
        // Its publisher and ad space ids are not numeric, and the test expects this link to give
        // up on its own and pass the request on to the AdMob link.
        AmberBannerController smaato = new SmaatoBannerController(0, context, "app", extras, listener, 1, 1001,
                container);
        smaato.nextAdController(chain(1, "p1"));
        smaato.loadBannerAd();
        idle();
        assertEquals("[loaded]", calls.toString());

        // The Smaato link answered before its timer waited: 16 s on, no timeout moves the chain.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16000));
        // The sleep gives any timer thread started for the Smaato link time to appear; each new
        // thread whose stack mentions SerialTimeOut is then interrupted and joined, so a pending
        // timeout would act before the final checks.
        Thread.sleep(200);
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (!before.contains(entry.getKey()) && Arrays.toString(entry.getValue()).contains("SerialTimeOut")) {
                entry.getKey().interrupt();
                entry.getKey().join();
            }
        }
        idle();
        assertEquals("[loaded]", calls.toString());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void serialChainReportsTheLastLinksOwnError() {
        // The empty placement id on the first link is expected to hand on without using the queued
        // failure, so p1 takes it, and the chain reports that link's no-fill code, 3, exactly
        // once.
        MobileAds.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        chain(1, "", "p1").loadBannerAd();
        idle();
        assertEquals("[error 3]", calls.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void parallelLaterLinkWaitsForEarlierLinkToFail() {
        AmberBannerController first = chain(2, "p0", "p1");
        // The second link loads first and answers, while the first link, whose load then fails, is
        // still pending.
        first.getNextAdController().loadBannerAd();
        MobileAds.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        first.loadBannerAd();
        // After only one main-looper task the second link's ad is still held, because the earlier
        // link has not yet failed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("[]", calls.toString());
        assertEquals(0, container.getChildCount());

        idle();
        assertEquals("[loaded]", calls.toString());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void parallelTimeOutReleasesHeldAdUnlessChainHasResult() {
        AmberBannerController first = chain(2, "p0", "p1");
        AmberBannerController second = first.getNextAdController();
        second.loadBannerAd();
        idle();
        // With the chain marked as having a result, the later timeout delivers nothing.
        second.setResulted();
        second.setTimeOut();
        assertEquals("[]", calls.toString());

        AmberBannerController other = chain(2, "p0", "p1").getNextAdController();
        other.loadBannerAd();
        idle();
        // A fresh chain that is not marked as resulted releases the held ad on timeout; the
        // container holds one banner, since the first chain's ad was never added.
        other.setTimeOut();
        assertEquals("[loaded]", calls.toString());
        assertEquals(1, container.getChildCount());
    }
}
