package com.renrafen.launcher.lib.protocol.skin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of a skin's widget. The launcher creates it with the skin's context (self, whose resources
 * the widget uses) and its own (not needed by the widgets here), and drives the lifecycle below.
 */
public abstract class AbsSkinDefaultWidget extends FrameLayout {
    private final Context mSelfContext;

    /**
     * launcherContext is not kept; only the skin's context is stored.
     */
    public AbsSkinDefaultWidget(Context context, Context launcherContext) {
        super(context);
        // Kept so that layouts and resources resolve in the skin's own package.
        mSelfContext = context;
    }

    public Context getSelfContext() {
        return mSelfContext;
    }

    public void setContentView(int layoutResId) {
        // Attaches the inflated layout to this widget; call it once, or the layouts stack up.
        LayoutInflater.from(mSelfContext).inflate(layoutResId, this, true);
    }

    /** Placed at cell (x, y) of a grid of gridSizeX by gridSizeY cells. */
    public abstract void onCreate(int x, int y, int gridSizeX, int gridSizeY);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onLatticeChange(int cellSpanX, int cellY, int spanX, int spanY, int lattice_w, int lattice_h);
}
