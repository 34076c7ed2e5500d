/*
 * Starts a stub server, builds the multi-native manager from resource ids with a view binder over
 * simple_list_item_2, and polls the main looper until an ad is delivered or the time limit passes.
 * It then checks that exactly one ad arrived and is native, that the manager put nothing into the
 * container, that the ad's own view shows the text "Plain ad", and that an impression and no
 * failure were reported.
 */
package com.dorroto.sdk.amberadsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.priletix.skincommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The multi-native unit's parallel chain; the AdMob banner (second step) loads first but
 * waits, and the Avazu native ad (first step) is delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class AmberMultiNativeManagerImplTest {

    @Test
    public void parallelChainDeliversFirstStepsNativeAd() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        final List<AmberMultiNativeAd> loaded = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        new AmberMultiNativeManagerImpl(context, context.getString(R.string.amber_app_id),
                context.getString(R.string.multi_native_ad_unit_id),
                new AmberViewBinder(android.R.layout.simple_list_item_2, android.R.id.text1, android.R.id.text2),
                container, 1001, new AmberMultiNativeAdListener() {
            @Override
            public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager impl) {
            }

            @Override
            public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {
                loaded.add(amberMultiNativeAd);
            }

            @Override
            public void onAdFailed(String errorMsg) {
                calls.add("failed " + errorMsg);
            }

            @Override
            public void onAdClick(AmberMultiNativeAd amberMultiNativeAd) {
            }

            @Override
            public void onAdImpression(AmberMultiNativeAd amberMultiNativeAd) {
                calls.add("impression");
            }

            @Override
            public void onAdRequest(AmberMultiNativeAd amberMultiNativeAd) {
            }

            @Override
            public void onAdClose(AmberMultiNativeAd amberMultiNativeAd) {
            }
        }).requestAd();
        // Each pass drains the main looper and then sleeps 20 ms of real time, so results posted
        // from other threads can arrive; the loop ends as soon as an ad arrives or the uptime
        // limit is reached.
        for (long end = SystemClock.uptimeMillis() + 10000; loaded.isEmpty() && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, loaded.size());
        assertEquals(true, loaded.get(0).isNative());
        // The manager hands the ad to the listener without adding any view to the container.
        assertEquals(0, container.getChildCount());
        // The test builds the ad's view itself from the binder's layout to read the bound text.
        View adView = loaded.get(0).getAmberNativeAd().createAdView(container);
        assertEquals("Plain ad", ((TextView) adView.findViewById(android.R.id.text1)).getText().toString());
        // By this point exactly one impression has been recorded, and no failure.
        assertEquals("[impression]", calls.toString());
    }
}
