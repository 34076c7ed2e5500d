/*
 * Builds the banner manager from the app and unit ids in the app's resources and runs its real
 * chain, with the first AdMob load made to fail. The recorded calls check that the chain start is
 * reported first, each network reports its request, AdMob's failure reaches no error callback, and
 * Facebook's banner ends up as the container's only child.
 */
package com.dorroto.sdk.amberadsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.priletix.skincommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The banner unit's serial chain (AdMob, then Facebook) into its container. */
@RunWith(RobolectricTestRunner.class)
public class AmberBannerManagerImplTest {

    @Test
    public void bannerIsPlacedInContainerAfterFirstLinkFails() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        final List<String> calls = new ArrayList<>();
        // The failure is queued before requestAd, so the AdMob link's load is the one that takes
        // it.
        MobileAds.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        new AmberBannerManagerImpl(context, context.getString(R.string.amber_app_id),
                context.getString(R.string.banner_ad_unit_id), container, 1001, new AmberBannerAdListener() {
            @Override
            public void onError(String amberAdError) {
                calls.add("error " + amberAdError);
            }

            @Override
            public void onAdLoaded(AmberBannerAd ad) {
                calls.add("loaded " + ad.getPlatformName());
            }

            @Override
            public void onAdClicked(AmberBannerAd ad) {
            }

            @Override
            public void onLoggingImpression(AmberBannerAd ad) {
            }

            @Override
            public void onAdRequest(AmberBannerAd ad) {
                // Requests are recorded here, so the order of the networks tried shows up in the
                // result.
                calls.add("request " + ad.getPlatformName());
            }

            @Override
            public void onBannerAdChainBeginRun(IAmberBannerManager amberBannerManager) {
                calls.add("begin");
            }

            @Override
            public void onAdClose(AmberBannerAd ad) {
            }
        }).requestAd();
        // The chain posts its steps to the paused main looper, and nothing runs until it is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();

        // No error entry appears: a link that fails with a later link still to try passes on
        // silently.
        assertEquals("[begin, request admob_banner, request facebook_banner, loaded facebook_banner]",
                calls.toString());
        assertEquals(1, container.getChildCount());
        // The only child is Facebook's AdView, which shows that the failed AdMob link added
        // nothing.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
