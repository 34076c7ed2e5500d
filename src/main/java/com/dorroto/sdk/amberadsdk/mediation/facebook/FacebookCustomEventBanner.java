/*
 * Serves a Facebook banner through the Google mobile ads custom-event banner interface.
 * requestBannerAd rejects a missing context or placement id, a null size, or a size that getAdSize
 * cannot map, reporting each through the listener. Otherwise it waits for FacebookInitializer,
 * then createAndLoadBannerAd builds the Facebook AdView inside a RelativeLayout and loads it.
 * getAdSize keeps the requested width and tries heights 50, 90 and 250; findClosestSize picks the
 * largest of these that fits within the request. The AdView is kept in a field so onDestroy can
 * release it.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.widget.RelativeLayout;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;

@Keep
public final class FacebookCustomEventBanner implements CustomEventBanner {

    /**
     * Set only after initialization succeeds, so it is still null if the request failed earlier,
     * and onDestroy then skips it.
     */
    private AdView mAdView;
    private RelativeLayout mWrappedAdView;

    @Override
    public void requestBannerAd(final Context context,
                                final CustomEventBannerListener listener, final String serverParameter,
                                final com.google.android.gms.ads.AdSize adSize,
                                final MediationAdRequest mediationAdRequest,
                                final Bundle mediationExtras) {
        if (!Utils.isValidRequestParameter(context, serverParameter)) {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            return;
        }

        // Checked before getAdSize, which calls methods on the size.
        if (adSize == null) {
            MediationLog.w("Fail to request banner ad, "
                    + "adSize is null");
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            return;
        }

        // Computed here only to decide whether the request can be served. createAndLoadBannerAd
        // computes it again from the same inputs.
        final com.facebook.ads.AdSize facebookAdSize = getAdSize(context, adSize);

        if (facebookAdSize == null) {
            MediationLog.w("The input ad size " + adSize.toString() + " is not supported"
                    + " at this moment.");
            if (listener != null) {
                // Banner size mismatch
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }

            return;
        }

        // The banner is created only inside the success callback. An initialization error ends the
        // request with an internal-error code.
        FacebookInitializer.getInstance().initialize(context, serverParameter,
                new FacebookInitializer.Listener() {
                    @Override
                    public void onInitializeSuccess() {
                        createAndLoadBannerAd(
                                context,
                                serverParameter,
                                adSize,
                                mediationAdRequest,
                                listener);
                    }

                    @Override
                    public void onInitializeError(final String error) {
                        MediationLog.w("Failed to load ad from Facebook: " + error);
                        if (listener != null) {
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // No-op.
    }

    @Override
    public void onPause() {
        // No-op.
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    private void createAndLoadBannerAd(
            final Context context, final String placementID,
            final com.google.android.gms.ads.AdSize adSize,
            final MediationAdRequest adRequest,
            final CustomEventBannerListener listener) {
        // The Facebook size passed here is never null, because this path is reached only after the
        // same mapping succeeded in requestBannerAd.
        mAdView = new AdView(context, placementID, getAdSize(
                context, adSize));

        mWrappedAdView = new RelativeLayout(context);
        // The AdView is laid out at the requested AdMob size in pixels, not at the Facebook size.
        // The RelativeLayout wrapper, not the AdView, is what FacebookBannerListener receives.
        mAdView.setLayoutParams(new RelativeLayout.LayoutParams(
                adSize.getWidthInPixels(context),
                adSize.getHeightInPixels(context)));
        mWrappedAdView.addView(this.mAdView);

        mAdView.setAdListener(new FacebookBannerListener(mWrappedAdView, listener));
        // Applied before loadAd so the child-directed setting is in effect when this request is
        // made.
        Utils.buildAdRequest(adRequest);
        mAdView.loadAd();
    }

    private
    com.facebook.ads.AdSize getAdSize(final Context context,
                                      final com.google.android.gms.ads.AdSize adSize) {
        com.facebook.ads.AdSize facebookAdSize = null;

        // Every candidate keeps the requested width; only the height changes, across 50, 90 and
        // 250.
        ArrayList<com.google.android.gms.ads.AdSize> potentials = new ArrayList<>(3);
        potentials.add(0, new com.google.android.gms.ads.AdSize(
                adSize.getWidth(), 50));
        potentials.add(1, new com.google.android.gms.ads.AdSize(
                adSize.getWidth(), 90));
        potentials.add(2, new com.google.android.gms.ads.AdSize(
                adSize.getWidth(), 250));

        MediationLog.i("Potential ad sizes: " + potentials.toString());

        // Example: a 300x250 request gives candidates 300x50, 300x90 and 300x250. The first two
        // are below 70% of 250 (175), so 300x250 is chosen and then mapped by its height. A
        // request only 40 high fits none of them, giving null.
        final com.google.android.gms.ads.AdSize closestSize
                = findClosestSize(context, adSize, potentials);

        if (closestSize != null) {
            MediationLog.i("Found closest ad size: " + closestSize.toString());

            // An exact 320x50 match takes the fixed-width banner. Any other size is matched by its
            // height alone.
            if (closestSize.getWidth() == com.facebook.ads.AdSize.BANNER_320_50.getWidth()
                    && closestSize.getHeight() == com.facebook.ads.AdSize.BANNER_320_50.getHeight()) {
                facebookAdSize = com.facebook.ads.AdSize.BANNER_320_50;
            } else {
                final int adHeight = closestSize.getHeight();

                if (adHeight == com.facebook.ads.AdSize.BANNER_HEIGHT_50.getHeight()) {
                    facebookAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                } else if (adHeight == com.facebook.ads.AdSize.BANNER_HEIGHT_90.getHeight()) {
                    facebookAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                } else if (adHeight == com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
                    facebookAdSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
                }
            }
        }

        return facebookAdSize;
    }

    public static
    com.google.android.gms.ads.AdSize findClosestSize(final Context context,
                                                      final com.google.android.gms.ads.AdSize
                                                              original,
                                                      final ArrayList<com.google.android.gms.ads.
                                                              AdSize> potentials) {
        com.google.android.gms.ads.AdSize largestPotential = null;

        if (potentials != null && original != null) {
            // The original is turned into dp by dividing its pixel size by the screen density and
            // rounding. For example, 640 px at density 2.0 gives 320.
            final float density = context.getResources().getDisplayMetrics().density;
            final int actualWidth = Math.round(original.getWidthInPixels(context) / density);
            final int actualHeight = Math.round(original.getHeightInPixels(context) / density);

            final com.google.android.gms.ads.AdSize scaledOriginal =
                    new com.google.android.gms.ads.AdSize(actualWidth, actualHeight);

            // Of the candidates in range, the largest by area wins. A null original, a null list,
            // or no candidate in range all give null.
            for (final com.google.android.gms.ads.AdSize potential : potentials) {
                if (isSizeInRange(scaledOriginal, potential)) {
                    if (largestPotential == null) {
                        largestPotential = potential;
                    } else {
                        largestPotential = getLargerByArea(largestPotential, potential);
                    }
                }
            }
        }

        return largestPotential;
    }

    private static
    boolean isSizeInRange(final com.google.android.gms.ads.AdSize original,
                          final com.google.android.gms.ads.AdSize potential) {
        boolean inRange = false;

        if (potential != null) {
            final double minWidthRatio = 0.5;
            final double minHeightRatio = 0.7;

            final int originalWidth = original.getWidth();
            final int potentialWidth = potential.getWidth();
            final int originalHeight = original.getHeight();
            final int potentialHeight = potential.getHeight();

            // A candidate fits when it is no larger than the original and is at least half its
            // width and 70% of its height. Example: for 320x50, the 320x50 candidate fits (160 ≤
            // 320, 35 ≤ 50), but 320x90 is taller than the original and fails.
            if (!(originalWidth * minWidthRatio > potentialWidth)
                    && originalWidth >= potentialWidth
                    && !(originalHeight * minHeightRatio > potentialHeight)
                    && originalHeight >= potentialHeight) {
                inRange = true;
            }
        }

        return inRange;
    }

    private static
    com.google.android.gms.ads.AdSize getLargerByArea(
            final com.google.android.gms.ads.AdSize size1,
            final com.google.android.gms.ads.AdSize size2) {
        final int area1 = size1.getWidth() * size1.getHeight();
        final int area2 = size2.getWidth() * size2.getHeight();
        // Equal areas return size2, so in findClosestSize a tie goes to the later candidate.
        return (area1 > area2) ? size1 : size2;
    }
}
