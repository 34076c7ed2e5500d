/*
 * A VideoView with load state and listener callbacks. setUp installs the completion hook.
 * loadVideo sets the URI only once, until unloadVideo stops playback and clears the flag.
 * playVideo starts the video, records a start event with the tracker and tells the listener. The
 * tracker and listener must be set before playVideo, resetVideo or a completion uses them.
 */
package com.solberen.bidder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * One video of the interstitial list: loads, plays, unloads and resets, telling its listener.
 */
class MonetVideoView extends VideoView {
    boolean isActive;
    String videoId;
    String videoUrl;
    private boolean loaded;
    private InterstitialAnalyticsTracker analyticsTracker;
    private VideoListener videoListener;

    interface VideoListener {
        void onVideoPlaying();

        void onVideoEnded();

        void onVideoReset();
    }

    MonetVideoView(Context context) {
        super(context);
    }

    void setAnalyticsTracker(InterstitialAnalyticsTracker analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    void setUp() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoListener.onVideoEnded();
            }
        });
    }

    void loadVideo() {
        // The loaded flag stops repeated calls from setting the URI again, which would restart the
        // load.
        if (!loaded) {
            setVideoURI(Uri.parse(videoUrl));
            loaded = true;
        }
    }

    void playVideo() {
        start();
        analyticsTracker.trackVideoStart(videoId);
        videoListener.onVideoPlaying();
    }

    void unloadVideo() {
        stopPlayback();
        // Clearing the flag lets the next loadVideo set the URI again.
        loaded = false;
    }

    void resetVideo() {
        // Resetting only clears isActive and informs the listener; playback and the loaded state
        // are left as they are.
        isActive = false;
        videoListener.onVideoReset();
    }
}
