/*
 * Plays the MoPub host by hand: it creates the bidder's banner and interstitial custom events and
 * loads them with a bidId in the server extras. It then checks the MoPub callbacks they make. Bids
 * are placed through the auction bridge, and pageFinishesLoad acts out the ad page's part. Both
 * listeners write into one events list, so the order across callbacks can be asserted. Further
 * tests cover the load checker's timing, bridge calls from another thread, header-bidding keywords
 * and error code mapping.
 */
package com.solberen.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The MoPub host's part for the bidder (create a custom event, load it with extras), done by hand. */
@RunWith(RobolectricTestRunner.class)
public class BidderMopubTest {
    /**
     * Receives views, MoPub error codes and callback names alike, in call order.
     */
    private final List<Object> events = new ArrayList<>();
    private Activity activity;

    private final CustomEventBannerListener bannerListener = new CustomEventBannerListener() {
        @Override public void onBannerLoaded(View bannerView) {
            events.add(bannerView);
        }

        @Override public void onBannerFailed(MoPubErrorCode errorCode) {
            events.add(errorCode);
        }

        @Override public void onBannerClicked() {
            events.add("clicked");
        }
    };

    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        @Override public void onInterstitialLoaded() {
            events.add("loaded");
        }

        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) {
            events.add(errorCode);
        }

        @Override public void onInterstitialShown() {
            events.add("shown");
        }

        @Override public void onInterstitialClicked() {
            events.add("clicked");
        }

        @Override public void onInterstitialDismissed() {
            events.add("dismissed");
        }
    };

    /**
     * initialize keeps the first instance (see BidderCoreTest), so every test works on one
     * SdkManager and its bids; each test therefore uses its own bid id.
     */
    @Before
    public void setUp() {
        SdkManager.initialize(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A current timestamp keeps the bid inside its 300 s validity.
     */
    private static String addBid(String id) {
        SdkManager.get().webViewManager.new AuctionJsInterface().setBids("["
                + BidderCoreTest.bidJson(id, "unit", 320, 50, System.currentTimeMillis()) + "]");
        return id;
    }

    /** The page's part: it becomes ready, takes the bid for rendering and reports finishLoad. */
    private static void pageFinishesLoad(AdView adView, String bidId) {
        AdView.AdViewJSInterface page = adView.new AdViewJSInterface();
        page.markReady();
        page.markBidRender(bidId);
        WebViewClient client = shadowOf(adView).getWebViewClient();
        client.shouldOverrideUrlLoading(adView, "monet://finishLoad");
        // Idling runs what the load posted to the main thread, so the loaded callback is already
        // in events when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerRendersTheNamedBidAndReportsLoadedOrNoFill() {
        MopubBannerCustomEvent banner = new MopubBannerCustomEvent();
        String bidId = addBid("banner-1");
        banner.loadBanner(activity, bannerListener, Collections.<String, Object>emptyMap(),
                Collections.singletonMap("bidId", bidId));
        pageFinishesLoad(banner.adView, bidId);
        assertEquals(1, events.size());
        // The loaded view is the ad view's parent container, not the ad view itself.
        assertSame(banner.adView.getParent(), events.get(0));
        // Attaching it keeps the load checker from failing the banner later.
        activity.setContentView((View) events.get(0));

        // A new event given the same id finds no usable bid, since the first render took it. It
        // reports NETWORK_NO_FILL at once, without any looper idle.
        new MopubBannerCustomEvent().loadBanner(activity, bannerListener, Collections.<String, Object>emptyMap(),
                Collections.singletonMap("bidId", bidId));
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, events.get(1));
    }

    @Test
    public void interstitialLoadsShowsAndReportsDismissed() {
        MopubInterstitialCustomEvent interstitial = new MopubInterstitialCustomEvent();
        String bidId = addBid("interstitial-1");
        interstitial.loadInterstitial(activity, interstitialListener, Collections.<String, Object>emptyMap(),
                Collections.singletonMap("bidId", bidId));
        pageFinishesLoad(interstitial.adView, bidId);
        // Showing sizes the ad view to the full screen.
        interstitial.showInterstitial();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams size = interstitial.adView.getLayoutParams();
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, size.width + "x" + size.height);
        // The load checker finds the loaded interstitial in order.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The order is loaded, then shown, then dismissed, with no failure from the checker.
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
    }

    @Test
    public void loadCheckerFailsABannerLeftUnattachedFiveSecondsAfterItsLastRender() {
        MopubBannerCustomEvent banner = new MopubBannerCustomEvent();
        String bidId = addBid("banner-2");
        BidResponse bid = SdkManager.get().bidManager.getBidById(bidId);
        banner.loadBanner(activity, bannerListener, Collections.<String, Object>emptyMap(),
                Collections.singletonMap("bidId", bidId));
        pageFinishesLoad(banner.adView, bidId);
        // Rendered again 3 s later: the first render's check is dropped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The first render at 0 s would be checked at 5 s. Rendering again at 3 s moves the check
        // to 8 s, so nothing fails by 6 s and INTERNAL_ERROR arrives by 9 s.
        banner.adView.render(bid);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, events.size());
        // MoPub never attached the container.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, events.get(1));
    }

    @Test
    public void pageCallsFromTheBridgeThreadReachTheViewOnTheMainThread() throws Exception {
        MopubBannerCustomEvent banner = new MopubBannerCustomEvent();
        String bidId = addBid("banner-3");
        banner.loadBanner(activity, bannerListener, Collections.<String, Object>emptyMap(),
                Collections.singletonMap("bidId", bidId));
        pageFinishesLoad(banner.adView, bidId);
        activity.setContentView((View) events.get(0));
        final AdView.AdViewJSInterface page = banner.adView.new AdViewJSInterface();
        final List<Throwable> thrown = new ArrayList<>();
        // The page's calls come from a background thread, as they would from the JavaScript
        // bridge. They must not throw and must only post their work.
        Thread bridge = new Thread(() -> {
            page.setVisibility("gone");
            page.openUrlInDialog("http://h/landing");
        });
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        bridge.start();
        bridge.join();
        assertEquals(List.of(), thrown);
        // Before idling nothing has changed. Only the main looper applies the visibility change
        // and loads the landing URL.
        assertEquals(View.VISIBLE, banner.adView.getVisibility());
        assertNotEquals("http://h/landing", shadowOf(banner.adView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.adView.getVisibility());
        assertEquals("http://h/landing", shadowOf(banner.adView).getLastLoadedUrl());

        // The page sets its own field by name, and no other.
        assertEquals("null", page.setBooleanValue("nativeClickDetected", "true"));
        assertFalse(banner.adView.hasNativeClick());
        assertEquals("false", page.setBooleanValue("useBaseUrl", "false"));
        assertEquals("false", page.getBooleanValue("useBaseUrl"));
    }

    @Test
    public void headerBiddingAddsTheKeywordsOfTheBidThatFits() {
        // There are two bids for unit hb: a 300x250 one rewritten to mm_bid:9.00, and a 320x50 one
        // at mm_bid:1.20.
        SdkManager.get().webViewManager.new AuctionJsInterface().setBids("["
                + BidderCoreTest.bidJson("hb-big", "hb", 300, 250, System.currentTimeMillis()).replace("1.20", "9.00") + ","
                + BidderCoreTest.bidJson("hb-fit", "hb", 320, 50, System.currentTimeMillis()) + "]");
        MoPubView view = new MoPubView(activity);
        view.setAdUnitId("hb");
        view.setKeywords("app:1");
        FrameLayout slot = new FrameLayout(activity);
        slot.addView(view);
        activity.setContentView(slot);
        // The slot is laid out at 320x50 dp, converted to pixels. Only the 320x50 bid fits the
        // view, so its keywords are added despite the other bid's higher price.
        slot.layout(0, 0, Icons.dpToPxRounded(320, activity), Icons.dpToPxRounded(50, activity));
        SdkManager.addBids(view);
        // The bid's keywords are appended to the existing ones after a comma.
        assertEquals("app:1,mm_bid:1.20", view.getKeywords());
    }

    @Test
    public void listenersMapErrorCodesOntoMoPub() {
        MopubBannerListener banner = new MopubBannerListener(bannerListener);
        MonetInterstitialListener interstitial = new MonetInterstitialListener(interstitialListener);
        // Each ErrorCode value goes to both listeners in turn, so the expected list holds one pair
        // per value, in declaration order. The eight entries mean four values, mapping to invalid
        // state, no fill, internal error and timeout.
        for (AdServerBannerListener.ErrorCode code : AdServerBannerListener.ErrorCode.values()) {
            banner.onAdFailed(code);
            interstitial.onAdFailed(code);
        }
        assertEquals(List.of(
                MoPubErrorCode.NETWORK_INVALID_STATE, MoPubErrorCode.NETWORK_INVALID_STATE,
                MoPubErrorCode.NETWORK_NO_FILL, MoPubErrorCode.NETWORK_NO_FILL,
                MoPubErrorCode.INTERNAL_ERROR, MoPubErrorCode.INTERNAL_ERROR,
                MoPubErrorCode.NETWORK_TIMEOUT, MoPubErrorCode.NETWORK_TIMEOUT), events);
    }
}
