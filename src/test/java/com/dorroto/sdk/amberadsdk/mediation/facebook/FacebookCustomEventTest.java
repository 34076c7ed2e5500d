/*
 * Drives the three Facebook custom events the way the AdMob host would, and checks what the host
 * hears back. Each request gets a HostListener, which turns every callback into one string in the
 * shared calls list. Results arrive through the main looper, so every test idles it before reading
 * calls. requestBanner bundles the banner steps: it clears the list, makes one request, idles, and
 * returns the single callback. The banner tests then check how AdMob sizes map to Facebook sizes
 * and how Facebook error codes become AdMob codes.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AdMob mediation host's part, done by hand, against the Facebook custom events. */
@RunWith(RobolectricTestRunner.class)
public class FacebookCustomEventTest {

    /**
     * One request object is reused by every call in the class, and it reports both native ad kinds
     * as requested.
     */
    private static final NativeMediationAdRequest REQUEST = new NativeMediationAdRequest() {
        @Override
        public int taggedForChildDirectedTreatment() {
            return -1;
        }

        @Override
        public boolean isAppInstallAdRequested() {
            return true;
        }

        @Override
        public boolean isContentAdRequested() {
            return true;
        }
    };

    /**
     * JUnit builds a new instance for each test method, so calls starts empty in the interstitial
     * and native tests even though only requestBanner clears it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /** What the AdMob host hears from a custom event. */
    private final class HostListener implements CustomEventBannerListener,
            CustomEventInterstitialListener, CustomEventNativeListener {
        @Override
        public void onAdLoaded(NativeAdMapper mapper) {
            // This yields a line such as "Ad | Plain ad for placement fb-placement | Open |
            // MediaView". A mapper without a media view would throw here instead of recording a
            // line.
            calls.add(mapper.getHeadline() + " | " + mapper.getBody() + " | " + mapper.getCallToAction()
                    + " | " + mapper.getMediaView().getClass().getSimpleName());
        }

        @Override
        public void onAdLoaded(View view) {
            // The Facebook view inside the wrapper, with the plain ad sized by the mapped size.
            View ad = ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
            // A width of -1 is ViewGroup.LayoutParams.MATCH_PARENT, which is how the full-width
            // cases show up as "-1x...".
            calls.add("loaded " + ad.getLayoutParams().width + "x" + ad.getLayoutParams().height);
        }

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            calls.add("failed " + errorCode);
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdOpened() {
            calls.add("opened");
        }

        @Override
        public void onAdLeftApplication() {
            calls.add("left");
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }
    }

    /**
     * The helper asserts exactly one callback per request, so a load that reports twice, or never,
     * fails inside the helper rather than at the caller's comparison.
     */
    private String requestBanner(AdSize size) {
        calls.clear();
        new FacebookCustomEventBanner().requestBannerAd(context, new HostListener(), "fb-placement",
                size, REQUEST, null);
        // The custom event reports back through the main looper, and nothing reaches calls until
        // this idle runs those posted tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void bannerMapsAdMobSizesToFacebookSizesAndLoads() {
        // Exact 320x50 is Facebook's fixed banner; other sizes keep the full width, height fitted.
        assertEquals("loaded 320x50", requestBanner(AdSize.BANNER));
        assertEquals("loaded -1x250", requestBanner(AdSize.MEDIUM_RECTANGLE));
        // For a 100-pixel-high slot, 90 is 90 % of the height and fits, while 250 is too tall, so
        // "-1x90".
        assertEquals("loaded -1x90", requestBanner(new AdSize(320, 100)));
        assertEquals("loaded -1x90", requestBanner(new AdSize(728, 90)));
        // For a 60-pixel-high slot, 50 is about 83 % of the height and fits, while 90 exceeds it,
        // so "-1x50".
        assertEquals("loaded -1x50", requestBanner(new AdSize(468, 60)));
        // No candidate height within 70-100 % of 40: size mismatch, nothing loaded.
        assertEquals("failed 3", requestBanner(new AdSize(320, 40)));
    }

    @Test
    public void failedFacebookLoadReachesAdMobWithConvertedCode() {
        // Each preset failure applies to the following load. The four cases pin the code
        // conversion: 1001 to 3, 2000 to 2, 1002 to 1 and 2001 to 0.
        AdSettings.failNextLoad(1001);
        assertEquals("failed 3", requestBanner(AdSize.BANNER));
        AdSettings.failNextLoad(2000);
        assertEquals("failed 2", requestBanner(AdSize.BANNER));
        AdSettings.failNextLoad(1002);
        assertEquals("failed 1", requestBanner(AdSize.BANNER));
        AdSettings.failNextLoad(2001);
        assertEquals("failed 0", requestBanner(AdSize.BANNER));
        // A null size is rejected with code 1 without any preset failure.
        assertEquals("failed 1", requestBanner(null));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        FacebookCustomEventInterstitial interstitial = new FacebookCustomEventInterstitial();
        interstitial.requestInterstitialAd(context, new HostListener(), "fb-placement", REQUEST,
                null);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing only works once the idle above has delivered "loaded". After the dialog is
        // dismissed, the next idle carries "closed" to the listener.
        interstitial.showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), calls);
    }

    @Test
    public void nativeAdReachesAdMobWithItsTextsAndMediaView() {
        new FacebookCustomEventNative().requestNativeAd(context, new HostListener(), "fb-placement", REQUEST,
                null);
        shadowOf(Looper.getMainLooper()).idle();
        // The body text carries the placement id passed with the request.
        assertEquals(Arrays.asList("Ad | Plain ad for placement fb-placement | Open | MediaView"), calls);
    }
}
