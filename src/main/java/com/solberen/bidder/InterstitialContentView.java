/*
 * Builds one interstitial item view in code: a fixed-height title at the top, a content layout
 * below it holding the thumbnail under the video, and a full-size overlay added last so it draws
 * above everything. The thumbnail starts hidden and the overlay visible, and the adapter toggles
 * both. titleHeight is read by the adapter when it sizes the item.
 */
package com.solberen.bidder;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

class InterstitialContentView extends RelativeLayout {
    /**
     * Shared fallback counter for view ids on platforms older than API 17.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    final MonetVideoView videoView;
    ImageView thumbnailView;
    View overlayView;
    final RelativeLayout contentLayout;
    TextView titleView;
    int titleHeight;

    InterstitialContentView(Context context) {
        super(context);

        this.videoView = createVideo(context);
        this.thumbnailView = createThumbnail(context);
        this.overlayView = createOverlay(context);
        this.contentLayout = new RelativeLayout(context);
        this.titleView = new TextView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The title needs an id so the content layout can be placed below it; View.generateViewId
        // exists only from API 17, older versions use the local counter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            this.titleView.setId(nextViewId());
        else
            this.titleView.setId(View.generateViewId());

        lp.addRule(RelativeLayout.BELOW, this.titleView.getId());

        this.titleHeight = dpToPixels(30);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, this.titleHeight);

        this.titleView.setLayoutParams(titleParams);
        this.titleView.setTextColor(Color.WHITE);

        // Add order sets drawing order: the video sits above the thumbnail inside contentLayout,
        // and the overlay, added last to this view, sits above all.
        contentLayout.addView(thumbnailView, fillParams());
        contentLayout.addView(videoView, fillParams());
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(titleView, titleParams);
        addView(contentLayout, lp);
        addView(overlayView, fillParams());
    }

    private int dpToPixels(int dp) {
        // Converts using the vertical density, e.g. 30dp at 320 dpi gives round(30 * 320 / 160)
        // = 60 px.
        float ydpi = getResources().getDisplayMetrics().ydpi;
        return Math.round(dp * (ydpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private ImageView createThumbnail(Context context) {
        ImageView thumbnailView = new ImageView(context);

        thumbnailView.setAdjustViewBounds(true);
        // Hidden until the adapter's showThumbnail makes it visible.
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return thumbnailView;
    }

    private MonetVideoView createVideo(Context context) {
        return new MonetVideoView(context);
    }

    private View createOverlay(Context context) {
        View overlayView = new View(context);

        overlayView.setBackgroundColor(Color.parseColor("#D8000000"));
        // Starts visible, so every item is covered until hideOverlay is called.
        overlayView.setVisibility(View.VISIBLE);

        return overlayView;
    }

    private RelativeLayout.LayoutParams fillParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Compare-and-set loop that retries if another thread moved the counter. Ids stay between 1
     * and 0x00FFFFFF; for example, when the counter holds 0x00FFFFFF that value is returned and
     * the counter wraps to 1.
     */
    private static int nextViewId() {
        int result, next;
        do {
            result = idCounter.get();
            next = result + 1;

            if (next > 0x00FFFFFF) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(result, next));

        return result;
    }

    void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        overlayView.bringToFront();
    }

    void setTitle(String title) {
        // The literal text "null" removes the title view and zeroes titleHeight, so the adapter
        // sizes the item without a title row.
        if (title.equals("null")) {
            titleHeight = 0;
            removeView(titleView);
        } else {
            titleView.setText(title);
        }
    }

    void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }
}
