package com.dorroto.sdk.amberadsdk;

/**
 * State of the ad SDK shared by its controllers.
 */
public class AmberAdSdkImpl {

    /** When set, the controllers load the networks' test ids instead of the configured ones. */
    public static boolean DEBUG = false;
}
