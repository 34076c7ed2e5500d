/*
 * Loads the reward video unit's configuration from the app's string resources and builds the
 * controller for its first step through AdFactory. The listener shows the ad as soon as it has
 * loaded. The test then expects the load, the video start, the video completion and the reward to
 * arrive in that order within a single main-looper idle.
 */
package com.dorroto.sdk.amberadsdk.reward.video.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.AdUnitConfig;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.priletix.skincommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The reward unit's AdMob step loaded through AdFactory, shown by the caller, rewarded. */
@RunWith(RobolectricTestRunner.class)
public class AdmobRewardVideoControllerTest {

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        Context context = RuntimeEnvironment.getApplication();
        // Both ids come from resources, so the test follows whatever unit the app itself is
        // configured with.
        String appId = context.getString(R.string.amber_app_id);
        String unitId = context.getString(R.string.reward_video_ad_unit_id);
        // get(0) assumes the unit lists at least one step and throws if the list is empty.
        AdData adData = AdUnitConfig.load(context, appId, unitId).getAdDatas().get(0);
        final List<String> calls = new ArrayList<>();
        AdFactory.createRewardVideoAd(0, adData, context, appId, new AmberRewardVideoAdListener() {
            @Override
            public void onAdRequest(AmberRewardVideoAdImpl ad) {
            }

            @Override
            public void onAdLoaded(AmberRewardVideoAdImpl ad) {
                calls.add("loaded");
                // Showing from inside onAdLoaded makes started, completed and rewarded follow in
                // the same idle as the load.
                ad.showAd();
            }

            @Override
            public void onError(String error) {
                calls.add("error " + error);
            }

            @Override
            public void onVideoStarted(AmberRewardVideoAdImpl ad) {
                calls.add("started");
            }

            @Override
            public void onVideoCompleted(AmberRewardVideoAdImpl ad) {
                calls.add("completed");
            }

            @Override
            public void onRewarded(AmberRewardVideoAdImpl ad) {
                calls.add("rewarded");
            }

            @Override
            public void onAdClicked(AmberRewardVideoAdImpl ad) {
            }

            @Override
            public void onAdClose(AmberRewardVideoAdImpl ad) {
            }
        }).loadAd();
        // One idle is enough here, because the load and the show both run as tasks posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing List.toString output checks both which calls came and their order.
        assertEquals("[loaded, started, completed, rewarded]", calls.toString());
    }
}
