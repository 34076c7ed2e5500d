/*
 * Drives a vertical list of interstitial video items, binding each entry of InterstitialData to a
 * holder built on an InterstitialContentView. Holders enter the shared holders list when their
 * view attaches to the window and leave it on detach, so updatePlayback only touches on-screen
 * items. It activates and plays the item at the given position and unloads and resets any other
 * active one. Video end and item clicks go back to the caller through
 * InterstitialVideoHolderEvents, using the RecyclerView captured in onAttachedToRecyclerView.
 */
package com.solberen.bidder;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class InterstitialAdapter extends RecyclerView.Adapter {
    final private InterstitialData data;
    /**
     * Holders whose views are currently attached to the window; trackHolder adds them and
     * untrackHolder removes them.
     */
    final private List<InterstitialViewHolder> holders;
    final private InterstitialAnalyticsTracker analyticsTracker;
    /**
     * Set in onAttachedToRecyclerView; thumbnail decoding uses its context and event callbacks
     * receive it, so both need the adapter to be attached first.
     */
    private RecyclerView recyclerView;
    final private InterstitialVideoHolderEvents events;
    /**
     * Becomes true after the first bind of any position, so only the very first bind of position 0
     * autostarts its video.
     */
    private boolean hasBound;

    interface InterstitialVideoHolderEvents {
        void onVideoComplete(RecyclerView recyclerView, int position);

        void onItemClick(RecyclerView recyclerView, int position);
    }

    InterstitialAdapter(InterstitialData data, InterstitialAnalyticsTracker analyticsTracker, InterstitialVideoHolderEvents events) {
        this.data = data;
        this.holders = new ArrayList<>();
        this.events = events;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Each holder wraps a fresh InterstitialContentView; viewType is not used, so every item has
     * the same layout.
     */
    public InterstitialViewHolder createHolder(ViewGroup parent, int viewType) {
        InterstitialContentView contentView = new InterstitialContentView(parent.getContext());
        return new InterstitialViewHolder(contentView);
    }

    /**
     * Resets every tracked video still marked active, then forgets all holders.
     */
    void releaseHolders() {
        for (InterstitialViewHolder holder : holders) {
            if (holder.videoView.isActive) {
                holder.videoView.resetVideo();
            }
        }
        holders.clear();
    }

    /**
     * The holder laid out at position is loaded, marked active and played; any other active holder
     * is unloaded and reset, so at most one tracked video plays.
     */
    void updatePlayback(int position) {
        for (InterstitialViewHolder holder : holders) {
            if (holder.getLayoutPosition() == position) {
                holder.videoView.loadVideo();
                holder.videoView.isActive = true;
                holder.videoView.playVideo();
            } else if (holder.videoView.isActive) {
                holder.videoView.unloadVideo();
                holder.videoView.resetVideo();
            }
        }
    }

    class InterstitialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MonetVideoView.VideoListener {
        final TextView titleView;
        final private ImageView thumbnailView;
        MonetVideoView videoView;
        View overlayView;
        InterstitialContentView contentView;
        BitmapDrawable thumbnailDrawable;
        String thumbnailUrl;
        String contentId;
        String contentTitle;
        boolean isAttached;
        boolean isBound;

        /**
         * Registers the holder as the video's listener and the item's click listener, and gives
         * the video view the adapter's analytics tracker.
         */
        InterstitialViewHolder(View itemView) {
            super(itemView);

            this.contentView = (InterstitialContentView) itemView;
            this.titleView = contentView.titleView;
            this.videoView = contentView.videoView;
            this.videoView.setAnalyticsTracker(analyticsTracker);
            this.videoView.setVideoListener(this);
            this.thumbnailView = contentView.thumbnailView;
            this.overlayView = contentView.overlayView;
            itemView.setOnClickListener(this);
        }

        void loadThumbnail() {
            // The decoded thumbnail is cached on the holder and fetched once per bound item;
            // bindHolder clears it.
            if (thumbnailDrawable == null) {
                // Download and decode run on a background thread; showThumbnail is posted to the
                // main looper because views may only be touched there. On IOException nothing is
                // shown and the drawable stays null, so the next call tries again.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try (InputStream in = new URL(thumbnailUrl).openConnection().getInputStream()) {
                            thumbnailDrawable = new BitmapDrawable(recyclerView.getContext().getResources(), BitmapFactory.decodeStream(in));

                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showThumbnail();
                                        }
                                    });
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                });
            } else {
                showThumbnail();
            }
        }

        // Offsets the first and last items so they can be centered vertically
        void applyEdgeMargins(int pos, InterstitialData.InterstitialContent.Media media) {
            // Example: a 1080x1920 screen and 1280x720 media give height 1080 * 720 / 1280 = 607
            // and margin (1920 - 607) / 2 = 656. This edits the params sizeContent just created,
            // so sizeContent must run first; it also clears margins left from an earlier bind.
            // With a single item, position 0 is also last and only the top margin is set.
            if (pos == 0 || pos == getItemCount() - 1) {
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                int height = width * Integer.parseInt(media.getHeight()) / Integer.parseInt(media.getWidth());
                int margin = (Resources.getSystem().getDisplayMetrics().heightPixels - height) / 2;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();

                if (pos == 0) {
                    lp.setMargins(0, margin, 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, margin);
                }

                contentView.setLayoutParams(lp);
            }
        }

        /**
         * Fills the screen width and scales height by the media aspect ratio with integer
         * division, then adds titleHeight, which is 0 when setTitle removed the title. Width and
         * height must parse as integers.
         */
        void sizeContent(InterstitialData.InterstitialContent.Media media) {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height = width * Integer.parseInt(media.getHeight()) / Integer.parseInt(media.getWidth());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height + contentView.titleHeight);

            contentView.setLayoutParams(lp);
        }

        void showThumbnail() {
            thumbnailView.setImageDrawable(thumbnailDrawable);
            thumbnailView.setVisibility(View.VISIBLE);
            // Thumbnail is raised first and the overlay after it, so the overlay stays drawn above
            // the thumbnail.
            thumbnailView.bringToFront();
            overlayView.bringToFront();
        }

        void hideThumbnail() {
            thumbnailView.setVisibility(View.GONE);
        }

        @Override
        public void onVideoPlaying() {
            hideThumbnail();
        }

        @Override
        public void onVideoEnded() {
            // The last item reports -1 instead of its position; the check uses the adapter
            // position while the reported value is the layout position.
            if(getAdapterPosition() == getItemCount() - 1) {
                //User has stopped at the video that was last
                events.onVideoComplete(recyclerView, -1);
            } else {
                events.onVideoComplete(recyclerView, getLayoutPosition());
            }
        }

        @Override
        public void onVideoReset() {
            loadThumbnail();
        }

        @Override
        public void onClick(View v) {
            // The click is tracked before the event is forwarded.
            analyticsTracker.trackClick(contentId, contentTitle);
            events.onItemClick(recyclerView, getLayoutPosition());
        }
    }

    /**
     * Runs on window attach: prepares the video view, shows the cached thumbnail or fetches it,
     * then starts tracking the holder for updatePlayback.
     */
    public void trackHolder(InterstitialViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.videoView.setUp();

        holder.loadThumbnail();
        holders.add(holder);
    }

    public void bindHolder(InterstitialViewHolder holder, int i) {
        holder.videoView.videoId = data.contents.get(i).getId();
        holder.videoView.videoUrl = data.contents.get(i).getMedia().getSrc();
        holder.thumbnailUrl = data.contents.get(i).getMedia().getThumbnail();
        // Clearing the cached drawable forces loadThumbnail to fetch the new item's image instead
        // of showing the previous one.
        holder.thumbnailDrawable = null;
        holder.contentId = data.contents.get(i).getId();
        holder.contentTitle = data.contents.get(i).getTitle();
        holder.titleView.setText(data.contents.get(i).getTitle());
        // Must run before sizeContent, because a title of "null" sets titleHeight to 0, which
        // sizeContent adds to the height.
        holder.contentView.setTitle(data.contents.get(i).getTitle());
        holder.sizeContent(data.contents.get(i).getMedia());
        holder.applyEdgeMargins(i, data.contents.get(i).getMedia());
        // On the first bind ever, position 0 hides its overlay, loads its video and becomes
        // active; later rebinds of position 0 only set isActive to false.
        if (i == 0) {
            if (!hasBound) {
                holder.contentView.hideOverlay();
                holder.videoView.loadVideo();
            }
            holder.videoView.isActive = !hasBound;
        }

        hasBound = true;
    }

    /**
     * Runs on window detach: stops tracking the holder, clears its flags, stops any playback and
     * drops the prepared listener.
     */
    public void untrackHolder(InterstitialViewHolder holder) {
        holders.remove(holder);

        holder.isBound = false;
        holder.isAttached = false;

        if (holder.videoView.isPlaying()) {
            holder.videoView.stopPlayback();
        }

        holder.videoView.setOnPreparedListener(null);
    }

    @Override
    public int getItemCount() {
        return data.contents.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((InterstitialViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        trackHolder((InterstitialViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        untrackHolder((InterstitialViewHolder) holder);
    }
}
