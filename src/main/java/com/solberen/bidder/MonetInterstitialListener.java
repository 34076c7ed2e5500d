/*
 * Bridges the SDK's banner-style ad callbacks to a MoPub interstitial listener. Clicks are
 * forwarded directly, error codes are translated to MoPub codes, and a load is signalled by
 * posting a task to the SDK manager's handler. Failures in posting or in the posted callback reach
 * MoPub as INTERNAL_ERROR.
 */
package com.solberen.bidder;

import android.view.View;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

class MonetInterstitialListener extends AdServerBannerListener {

    private final CustomEventInterstitialListener mopubListener;

    MonetInterstitialListener(CustomEventInterstitialListener listener) {
        this.mopubListener = listener;
    }

    /**
     * Maps four known codes; any other ErrorCode becomes UNSPECIFIED.
     */
    private static MoPubErrorCode toMoPubError(ErrorCode code) {
        MoPubErrorCode moPubErrorCode;
        switch (code) {
            case INTERNAL_ERROR:
                moPubErrorCode = MoPubErrorCode.INTERNAL_ERROR;
                break;
            case NO_FILL:
                moPubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
                break;
            case TIMEOUT:
                moPubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                break;
            case BAD_REQUEST:
                moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                break;
            default:
                moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
                break;
        }
        return moPubErrorCode;
    }

    @Override
    public void onAdClicked() {
        mopubListener.onInterstitialClicked();
    }

    @Override
    public void onAdFailed(ErrorCode code) {
        mopubListener.onInterstitialFailed(toMoPubError(code));
    }

    @Override
    public boolean onAdLoaded(final View view) {
        // True means only that the callback was posted; MoPub learns of the load later, when the
        // handler runs the task.
        boolean successfullyLoadedToMoPub = true;

        try {
            InternalRunnable loader = new InternalRunnable() {
                @Override
                void runInternal() {
                    mopubListener.onInterstitialLoaded();
                }

                @Override
                void catchException(Exception e) {
                    AdServerBannerListener.logger.logWarn("failed to finish on view: ", e.getMessage());
                    HttpUtil.reportException(e, "onAdLoadedInternal");
                    mopubListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                }
            };
            // The load callback is posted to the SDK handler; failures inside it are reported to
            // MoPub as INTERNAL_ERROR from catchException.
            SdkManager.get().handler.post(loader);

        } catch (Exception e) {
            // Posting failed, so the failure is logged and reported, MoPub gets INTERNAL_ERROR
            // through onAdFailed, and false is returned.
            logger.logError("error while loading into MoPub", e.getMessage());
            HttpUtil.reportException(e, "onAdLoadedMoPub");
            onAdFailed(ErrorCode.INTERNAL_ERROR);
            successfullyLoadedToMoPub = false;
        }

        return successfullyLoadedToMoPub;

    }
}
