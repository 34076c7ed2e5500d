package com.dorroto.sdk.amberadsdk.video.base;

import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;

/**
 * What a rewarded video reports to its controller, and the controller to its caller.
 */
public interface AmberRewardVideoAdListener {

    void onAdRequest(AmberRewardVideoAdImpl ad);

    void onAdLoaded(AmberRewardVideoAdImpl ad);

    /**
     * Carries no ad, so callers know a failed request only by its message.
     */
    void onError(String error);

    /**
     * Reported when playback starts, before onVideoCompleted and onRewarded.
     */
    void onVideoStarted(AmberRewardVideoAdImpl ad);

    void onVideoCompleted(AmberRewardVideoAdImpl ad);

    void onRewarded(AmberRewardVideoAdImpl ad);

    void onAdClicked(AmberRewardVideoAdImpl ad);

    void onAdClose(AmberRewardVideoAdImpl ad);
}
