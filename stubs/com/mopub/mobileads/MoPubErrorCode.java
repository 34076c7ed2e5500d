// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (ad service, not rebuilt).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    INTERNAL_ERROR, NETWORK_NO_FILL, NETWORK_TIMEOUT, NETWORK_INVALID_STATE, UNSPECIFIED
}
