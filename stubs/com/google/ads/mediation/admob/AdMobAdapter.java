// Stand-in for Google Mobile Ads' AdMob adapter class. The code only uses it as the key of the
// network extras bundle in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
