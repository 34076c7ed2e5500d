package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;

/**
 * Makes the Facebook SDK ready before a custom event creates its ad. The Facebook SDK used here
 * needs no start-up call, so it is ready at once; the first request is logged.
 */
class FacebookInitializer {

    interface Listener {
        void onInitializeSuccess();

        void onInitializeError(String error);
    }

    private static FacebookInitializer sInstance;

    private boolean mIsInitialized;

    private FacebookInitializer() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    static synchronized FacebookInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookInitializer();
        }
        return sInstance;
    }

    /**
     * Always reports success, on the caller's thread and before returning; the context is not
     * used.
     */
    void initialize(Context context, String placementId, Listener listener) {
        if (!mIsInitialized) {
            mIsInitialized = true;
            MediationLog.i("Facebook SDK initialized, first placement " + placementId);
        }
        listener.onInitializeSuccess();
    }
}
