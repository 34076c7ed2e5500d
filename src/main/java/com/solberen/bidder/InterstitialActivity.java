/*
 * Builds the interstitial screen entirely in code. onCreate parses the intent's data into an
 * InterstitialAdapter and shows it in a black, vertical RecyclerView. Playback follows scrolling:
 * when a scroll settles, the position of the child under the view's centre is passed to the
 * adapter's updatePlayback. The adapter calls back through the InterstitialVideoHolderEvents
 * methods to advance, jump to a tapped item or close the screen, and its holders are released in
 * onDestroy.
 */
package com.solberen.bidder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The video interstitial: a vertical list of the videos in the intent's JSON (EXTRA_DATA); the
 * item that comes to rest in the centre plays, a finished video scrolls on to the next, and the
 * last one finishing closes the screen.
 */
public class InterstitialActivity extends Activity implements InterstitialAdapter.InterstitialVideoHolderEvents {
    public static final String EXTRA_DATA = "interstitial_data";
    RecyclerView recyclerView;
    InterstitialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            adapter = new InterstitialAdapter(new InterstitialData(getIntent().getStringExtra(EXTRA_DATA)),
                    new InterstitialAnalyticsTracker(), this);
        } catch (Exception e) {
            HttpUtil.reportException(e, "interstitialData");
            // If the data can't be parsed, the screen closes before any view is set, which leaves
            // adapter null; onDestroy checks for that.
            finish();
            return;
        }
        recyclerView = new RecyclerView(this);
        recyclerView.setBackgroundColor(Color.BLACK);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Only the idle state is handled, so playback changes once a fling or smooth
                // scroll has come to rest, not while items pass by.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centre = rv.findChildViewUnder(rv.getWidth() / 2f, rv.getHeight() / 2f);
                    // Nothing may lie under the centre point, for example in a gap between items,
                    // and then no position is sent.
                    if (centre != null) {
                        adapter.updatePlayback(rv.getChildLayoutPosition(centre));
                    }
                }
            }
        });
        setContentView(recyclerView);
    }

    @Override
    public void onVideoComplete(RecyclerView recyclerView, int position) {
        // A negative position closes the screen. Otherwise the list scrolls to the next item,
        // which the scroll listener above picks up once it settles.
        if (position < 0) {
            finish();
        } else {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Lets the adapter free its video holders; this is skipped when onCreate returned
            // early.
            adapter.releaseHolders();
        }
        super.onDestroy();
    }
}
