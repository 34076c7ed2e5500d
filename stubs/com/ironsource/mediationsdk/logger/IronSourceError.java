// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.logger.IronSourceError
// (ad service, not rebuilt): the error a failed load or show reports.
package com.ironsource.mediationsdk.logger;

/**
 * No getters here, unlike the SDK's getErrorCode and getErrorMessage.
 */
public class IronSourceError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + ", errorMessage:" + mErrorMessage;
    }
}
