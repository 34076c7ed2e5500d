/*
 * Static helpers shared by the Facebook custom events. They validate request parameters, copy the
 * child-directed tag from a request into Facebook's AdSettings before a load, and map Facebook
 * error codes to AdMob codes.
 */
package com.dorroto.sdk.amberadsdk.mediation.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.mediation.MediationLog;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;

class Utils {

    private Utils() {
        // Prevent a default constructor to be created.
    }

    /**
     * The context is checked first, so when both are missing only the context message is logged.
     * An empty string fails the same way as null.
     */
    static boolean isValidRequestParameter(final Context context, final String serverParameter) {
        boolean isValid = false;

        if (context == null) {
            MediationLog.w("Failed to request ad, Context is null.");
        } else if (TextUtils.isEmpty(serverParameter)) {
            MediationLog.w("Failed to request ad, serverParameter is null or empty.");
        } else {
            isValid = true;
        }

        return isValid;
    }

    static void buildAdRequest(final MediationAdRequest adRequest) {
        if (adRequest != null) {
            // Only the TRUE tag turns the flag on; a false or unspecified tag turns it off. A null
            // request leaves the current setting as it was.
            AdSettings.setIsChildDirected(adRequest.taggedForChildDirectedTreatment()
                    == MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }
    }

    // Maps a Facebook error code to an AdMob error code.
    static int convertErrorCode(final AdError adError) {
        // A null error and unknown codes give an internal error.
        int result = AdRequest.ERROR_CODE_INTERNAL_ERROR;

        if (adError != null) {
            // Codes 1000 and 2000 share the network-error result. 1001 becomes no fill and 1002
            // becomes invalid request.
            switch (adError.getErrorCode()) {
                case 1000:
                case 2000:
                    result = AdRequest.ERROR_CODE_NETWORK_ERROR;
                    break;
                case 1001:
                    result = AdRequest.ERROR_CODE_NO_FILL;
                    break;
                case 1002:
                    result = AdRequest.ERROR_CODE_INVALID_REQUEST;
                    break;
                default:
                    result = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                    break;
            }
        }

        return result;
    }
}
