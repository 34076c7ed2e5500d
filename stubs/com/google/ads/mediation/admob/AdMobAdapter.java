package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob adapter class. The code only uses it as the key of the
 * network extras bundle in an AdRequest.
 */
public final class AdMobAdapter {
}
