/*
 * Plays, for a job runner, the roles around the bidder that Robolectric cannot run. These are the
 * auction page fetching bids from a stub server, the ad page reporting its load, and the MoPub
 * host loading and showing custom events. run goes in order through a banner, then an interstitial
 * that is shown and closed after 6 s, then a one-item video interstitial. It returns a sentence
 * summing up the callbacks and sizes it saw.
 */
package com.solberen.bidder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * The job runner's bidder part, in the bidder's package: what the auction page, the ad page and the
 * MoPub host do around the bidder (pages run no script under Robolectric).
 */
public final class BidderJobPart {

    private BidderJobPart() {
    }

    /** The auction page's part: it fetches a bid for the ad unit and hands it to the bridge. */
    private static String auctionBid(String stubBaseUrl, String adUnit) throws Exception {
        String bids;
        // stubBaseUrl must end with a slash, because the path is appended to it directly.
        try (InputStream in = new URL(stubBaseUrl + "bidder/auction/bids?adunit=" + adUnit).openStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // makes it throw.
            bids = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        SdkManager.get().webViewManager.new AuctionJsInterface().setBids(bids);
        // Returns the first bid's id, so the stub must answer with a non-empty JSON array.
        return new JSONArray(bids).getJSONObject(0).getString("id");
    }

    /** The ad page becomes ready, takes the bid for rendering and reports its load finished. */
    private static void pageFinishesLoad(AdView adView, String bidId) {
        // Marks the page ready, then renders the bid, then sends finishLoad through the view's own
        // WebViewClient; the idle runs what these post to the main thread.
        AdView.AdViewJSInterface page = adView.new AdViewJSInterface();
        page.markReady();
        page.markBidRender(bidId);
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "monet://finishLoad");
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String run(Context app, String stubBaseUrl) throws Exception {
        String bidId = auctionBid(stubBaseUrl, "runner");

        // The MoPub host creates the custom event and loads it with the server extras.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the banner listener's callbacks in order for the summary.
        final List<String> calls = new ArrayList<>();
        MopubBannerCustomEvent banner = new MopubBannerCustomEvent();
        banner.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                calls.add("onBannerLoaded(" + bannerView.getClass().getSimpleName() + ")");
                // Attaching the view matters: BidderMopubTest shows that the load checker fails a
                // banner left unattached.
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
        pageFinishesLoad(banner.adView, bidId);

        // An interstitial the same way; MoPub shows it, and the user closes it 6 s later.
        String interstitialBidId = auctionBid(stubBaseUrl, "runner-interstitial");
        final List<String> interstitialCalls = new ArrayList<>();
        MopubInterstitialCustomEvent interstitial = new MopubInterstitialCustomEvent();
        // A dynamic proxy logs every listener call by name, with its first argument in parentheses
        // when there is one.
        interstitial.loadInterstitial(activity, (CustomEventInterstitial.CustomEventInterstitialListener) Proxy
                .newProxyInstance(BidderJobPart.class.getClassLoader(),
                        new Class<?>[]{CustomEventInterstitial.CustomEventInterstitialListener.class},
                        (proxy, method, args) -> interstitialCalls.add(method.getName()
                                + (args == null ? "" : "(" + args[0] + ")"))),
                Collections.<String, Object>emptyMap(), Collections.singletonMap("bidId", interstitialBidId));
        pageFinishesLoad(interstitial.adView, interstitialBidId);
        interstitial.showInterstitial();
        // The size is read after showing, once the view has been sized for display, and is
        // reported next to the screen size.
        ViewGroup.LayoutParams size = interstitial.adView.getLayoutParams();
        String shownAt = size.width + "x" + size.height + " on a " + app.getResources().getDisplayMetrics().widthPixels
                + "x" + app.getResources().getDisplayMetrics().heightPixels + " screen";
        // Advancing six seconds lets tasks delayed up to that point run before the dialog is
        // closed, as a user would close it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(app, InterstitialActivity.class).putExtra(InterstitialActivity.EXTRA_DATA,
                "{\"meta\":{},\"content\":[{\"id\":\"v0\",\"title\":\"First\",\"media\":{\"src\":\"file:///v.mp4\","
                        + "\"thumbnail\":\"\",\"width\":\"640\",\"height\":\"360\"}}]}");
        InterstitialActivity videos = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // The summary text is the job's result. The item count is read from the adapter, so the
        // single content entry gives 1.
        return "auction bid " + bidId + " handed over; MoPub banner custom event " + calls
                + "; MoPub interstitial custom event, shown at " + shownAt + " and closed after 6 s: " + interstitialCalls
                + "; video interstitial lists " + videos.recyclerView.getAdapter().getItemCount() + " item(s)";
    }
}
