/*
 * Builds its two children in code, a centred spinner and a full-size text that can be tapped.
 * setState shows one of them for each of the two known states, and any other state value hides
 * both.
 */
package com.renrafen.launcher.lib.store;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priletix.skincommon.R;

/** What the store grid shows while it has no themes: a spinner (101, the default) or a retry text (102). */
public class StoreEmptyView extends FrameLayout {

    public static final int STATE_LOADING = 101;
    public static final int STATE_FAILED = 102;

    private final ProgressBar mProgress;
    private final TextView mFailedText;

    public StoreEmptyView(Context context) {
        super(context);
        // The view fills its parent, so the centred spinner and text sit in the middle of the
        // grid's empty area.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mFailedText = new TextView(context);
        mFailedText.setText(R.string.request_failed);
        mFailedText.setGravity(Gravity.CENTER);
        // The text spans the whole view, so a tap anywhere on it reaches the retry listener.
        addView(mFailedText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A new view starts in the loading state, so it shows the spinner and hides the text until
        // told otherwise.
        setState(STATE_LOADING);
    }

    public void setState(int state) {
        mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFailedText.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    /** Tapping the failed state's text calls listener (a retry). */
    public void setOnclickListenerOnEmptyState(OnClickListener listener) {
        mFailedText.setOnClickListener(listener);
    }
}
