/*
 * Requests the splash interstitial from the shipped app and unit ids, makes the first MoPub load
 * fail so the chain moves on to PubNative, then shows the ad that loaded and dismisses its dialog.
 * The loaded ad is kept in a field because it can be shown only after the looper drains. The
 * single list of calls checks the whole sequence: both requests, one load, the impression and the
 * close, with no error and no click.
 */
package com.dorroto.sdk.amberadsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.priletix.skincommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The splash's interstitial, requested as LoadingActivity does, from the shipped configuration. */
@RunWith(RobolectricTestRunner.class)
public class AmberInterstitialManagerTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Filled by onAdLoaded; if no ad loads it stays null, and the test then fails at showAd.
     */
    private AmberInterstitialAd loaded;

    @Test
    public void firstNetworkFailsNextLoadsAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AmberInterstitialManager manager = new AmberInterstitialManager(activity,
                activity.getString(R.string.amber_app_id), activity.getString(R.string.ad_unit_id),
                new AmberInterstitialAdListener() {
                    @Override
                    public void onAdRequest(AmberInterstitialAd ad) {
                        calls.add("request " + ad.getPlatformName());
                    }

                    @Override
                    public void onAdLoaded(AmberInterstitialAd ad) {
                        calls.add("loaded " + ad.getPlatformName());
                        loaded = ad;
                    }

                    @Override
                    public void onAdClicked(AmberInterstitialAd ad) {
                        calls.add("clicked");
                    }

                    @Override
                    public void onError(String error) {
                        calls.add("error " + error);
                    }

                    @Override
                    public void onLoggingImpression(AmberInterstitialAd ad) {
                        calls.add("impression");
                    }

                    @Override
                    public void onAdClose(AmberInterstitialAd ad) {
                        calls.add("close");
                    }
                });
        // Queued before requestAd, so the first network's load, MoPub's, takes the failure.
        MoPubInterstitial.failNextLoad();
        manager.requestAd();
        shadowOf(Looper.getMainLooper()).idle();

        loaded.showAd();
        // Robolectric's most recent dialog, which is expected to be the one showAd just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Draining after the dismiss lets the close callback run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // The MoPub failure yields no error entry, because PubNative still loads.
        assertEquals(Arrays.asList("request mopub_interstitial", "request pubnative_interstitial",
                "loaded pubnative_interstitial", "impression", "close"), calls);
    }
}
