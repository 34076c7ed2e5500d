/*
 * Adapts the SDK's banner callbacks to a MoPub CustomEventBannerListener. Clicks are passed
 * straight through. Failures are first translated to MoPub error codes by toMoPubErrorCode. A
 * loaded view is not delivered directly: onAdLoaded posts it to the SDK handler. There, the posted
 * task's catchException logs and reports a problem and tells MoPub INTERNAL_ERROR.
 */
package com.solberen.bidder;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;

class MopubBannerListener extends AdServerBannerListener {
    MopubBannerListener(com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener listener) {
        this.listener = listener;
    }

    private static MoPubErrorCode toMoPubErrorCode(ErrorCode errorCode) {
        MoPubErrorCode moPubErrorCode;
        // Codes without a case here, for example any added later to ErrorCode, become UNSPECIFIED.
        switch (errorCode) {
            case BAD_REQUEST:
                moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                break;
            case NO_FILL:
                moPubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
                break;
            case INTERNAL_ERROR:
                moPubErrorCode = MoPubErrorCode.INTERNAL_ERROR;
                break;
            case TIMEOUT:
                moPubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                break;
            default:
                moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
        }
        return moPubErrorCode;
    }

    @Override
    public void onAdClicked() {
        listener.onBannerClicked();
    }

    @Override
    public void onAdFailed(ErrorCode errorCode) {
        listener.onBannerFailed(toMoPubErrorCode(errorCode));
    }

    @Override public boolean onAdLoaded(final View view) {
        boolean isSuccess = true;
        try {
            // post only queues the delivery, so a true result means the task was queued, not that
            // MoPub has shown the banner.
            SdkManager.get().handler.post(new InternalRunnable() {
                @Override
                void runInternal() {
                    listener.onBannerLoaded(view);
                }

                @Override
                void catchException(Exception e) {
                    AdServerBannerListener.logger.logWarn("failed to finish on view: ", e.getMessage());
                    HttpUtil.reportException(e, "onAdLoadedInternal");
                    listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                }
            });
        } catch (Exception e) {
            // Queuing itself failed. The method returns false, and the failure goes through
            // onAdFailed, which turns INTERNAL_ERROR into MoPub's INTERNAL_ERROR.
            isSuccess = false;
            logger.logError("error while loading into MoPub", e.getMessage());
            HttpUtil.reportException(e, "onAdLoadedMoPub");
            onAdFailed(ErrorCode.INTERNAL_ERROR);
        }
        return isSuccess;
    }

    private final com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener listener;
}
