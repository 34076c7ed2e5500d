// Stand-in for Facebook Audience Network's AdSettings. Facebook's ad service can't be had: loads
// answer with a plain ad, and a test makes the next load (banner, interstitial or native) fail
// through failNextLoad(int).
package com.facebook.ads;

public class AdSettings {

    private static boolean sChildDirected;
    private static int sNextLoadFailure = -1;

    private AdSettings() {
    }

    /**
     * Never read here; the SDK tags ad requests with it.
     */
    public static void setIsChildDirected(boolean isChildDirected) {
        sChildDirected = isChildDirected;
    }

    /** Test hook: the next Facebook load fails with this AdError code. */
    public static synchronized void failNextLoad(int errorCode) {
        sNextLoadFailure = errorCode;
    }

    /** The failure for this load as an AdError, or null; a failure is used once. */
    static synchronized AdError takeLoadFailure() {
        int failure = sNextLoadFailure;
        sNextLoadFailure = -1;
        return failure < 0 ? null : new AdError(failure, "Ad load failed (" + failure + ")");
    }
}
