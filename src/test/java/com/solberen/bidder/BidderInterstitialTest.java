/*
 * Opens InterstitialActivity on two 640x360 videos and checks the adapter's behaviour. The list's
 * ends get margins that centre a full-width video, and only one holder plays at a time. A click
 * publishes analytics for its item, a rebound holder drops its old thumbnail, and destroying the
 * activity stops playback. Analytics are caught by subscribing to the tracker's topic on the SDK's
 * pub-sub service.
 */
package com.solberen.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bidder's video interstitial screen over InterstitialAdapter. */
@RunWith(RobolectricTestRunner.class)
public class BidderInterstitialTest {
    /**
     * 640x360 is the aspect ratio that the margin check below scales to the screen width.
     */
    private static final String MEDIA = "\"media\":{\"src\":\"file:///v.mp4\",\"thumbnail\":\"\",\"width\":\"640\",\"height\":\"360\"}";

    @Test
    public void listCentresEndsSwitchesPlaybackAndReleasesHolders() {
        SdkManager.initialize(RuntimeEnvironment.getApplication(), null);
        final List<Object> published = new ArrayList<>();
        SdkManager.get().pubSubService.subscribe(InterstitialAnalyticsTracker.TOPIC, new Subscriber() {
            @Override
            public void onMessage(MonetPubSubMessage message) {
                published.add(((Map<?, ?>) message.payload).get("contentId"));
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra(InterstitialActivity.EXTRA_DATA, "{\"meta\":{},\"content\":[{\"id\":\"v0\",\"title\":\"First\","
                        + MEDIA + "},{\"id\":\"v1\",\"title\":\"Second\"," + MEDIA + "}]}");
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
        RecyclerView list = controller.get().recyclerView;
        InterstitialAdapter.InterstitialViewHolder first = holder(list, 0);
        InterstitialAdapter.InterstitialViewHolder second = holder(list, 1);

        // A full-width video is width*360/640 high, and the margin is half of the remaining screen
        // height. On 1080x1920, 1080*360/640 is 607 after integer division, so the margin is
        // (1920-607)/2 = 656.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int margin = (Resources.getSystem().getDisplayMetrics().heightPixels - width * 360 / 640) / 2;
        // The top margin goes on the first item and the bottom margin on the last, so either end
        // of the list can sit centred.
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) first.itemView.getLayoutParams()).topMargin);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) second.itemView.getLayoutParams()).bottomMargin);
        assertTrue(first.videoView.isActive);

        // updatePlayback hands the active player to position 1 and deactivates the first.
        controller.get().adapter.updatePlayback(1);
        assertFalse(first.videoView.isActive);
        assertTrue(second.videoView.isActive);

        second.itemView.performClick();
        // One click yields two messages on the topic, both carrying v1.
        assertEquals(List.of("v1", "v1"), published);

        // A holder bound to another item drops the thumbnail of the one before.
        BitmapDrawable firstThumbnail = new BitmapDrawable(list.getResources(), (Bitmap) null);
        first.thumbnailDrawable = firstThumbnail;
        controller.get().adapter.onBindViewHolder(first, 1);
        // After the reset, the thumbnail view no longer shows the drawable kept from the earlier
        // binding.
        first.onVideoReset();
        assertNotSame(firstThumbnail, first.contentView.thumbnailView.getDrawable());

        controller.pause().stop().destroy();
        assertFalse(second.videoView.isActive);
    }

    /**
     * Only laid-out positions have a holder; otherwise this returns null.
     */
    private static InterstitialAdapter.InterstitialViewHolder holder(RecyclerView list, int position) {
        return (InterstitialAdapter.InterstitialViewHolder) list.findViewHolderForLayoutPosition(position);
    }
}
