package com.solberen.bidder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * The job runner's J13 part, in the bidder's package: what the auction page, the ad page and the
 * MoPub host do around the bidder (pages run no script under Robolectric).
 */
public final class BidderJobPart {

    private BidderJobPart() {
    }

    public static String run(Context app, String stubBaseUrl) throws Exception {
        String bids;
        try (InputStream in = new URL(stubBaseUrl + "bidder/auction/bids?adunit=runner").openStream()) {
            bids = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The auction page hands the bids to the bridge.
        SdkManager.get().webViewManager.new AuctionJsInterface().setBids(bids);
        String bidId = new JSONArray(bids).getJSONObject(0).getString("id");

        // The MoPub host creates the custom event and loads it with the server extras.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        MopubBannerCustomEvent banner = new MopubBannerCustomEvent();
        banner.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                calls.add("onBannerLoaded(" + bannerView.getClass().getSimpleName() + ")");
                activity.setContentView(bannerView);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                calls.add("onBannerFailed(" + errorCode + ")");
            }

            @Override
            public void onBannerClicked() {
                calls.add("onBannerClicked");
            }
        }, Collections.<String, Object>emptyMap(), Collections.singletonMap("bidId", bidId));
        // The ad page becomes ready, takes the bid for rendering and reports its load finished.
        AdView.AdViewJSInterface page = banner.adView.new AdViewJSInterface();
        page.markReady();
        page.markBidRender(bidId);
        shadowOf(banner.adView).getWebViewClient().shouldOverrideUrlLoading(banner.adView, "monet://finishLoad");
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(app, InterstitialActivity.class).putExtra(InterstitialActivity.EXTRA_DATA,
                "{\"meta\":{},\"content\":[{\"id\":\"v0\",\"title\":\"First\",\"media\":{\"src\":\"file:///v.mp4\","
                        + "\"thumbnail\":\"\",\"width\":\"640\",\"height\":\"360\"}}]}");
        InterstitialActivity videos = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        return "auction bid " + bidId + " handed over; MoPub banner custom event " + calls
                + "; video interstitial lists " + videos.recyclerView.getAdapter().getItemCount() + " item(s)";
    }
}
