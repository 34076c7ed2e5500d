package com.solberen.bidder;

/**
 * The SDK's settings: the application id, and integer options, which default to 0.
 */
class SdkConfigurations {
    final String applicationId;

    SdkConfigurations(String applicationId) {
        this.applicationId = applicationId;
    }

    int getInt(String key) {
        // Nothing is stored, so every key returns 0.
        return 0;
    }
}
