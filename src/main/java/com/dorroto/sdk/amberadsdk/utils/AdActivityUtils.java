/*
 * Lets ad code follow the lifecycle of one Activity. addListener wraps the listener in a filter
 * registered with the Application, and the filter forwards only callbacks whose Activity is the
 * given instance, compared by identity. The map from listener to filter lets removeListener find
 * and unregister the right filter. Each filter holds its Activity strongly, so the Activity stays
 * reachable until its listener is removed.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle callbacks of one given Activity, for ads that must follow their screen. A listener may
 * remove itself from inside a callback.
 */
public class AdActivityUtils {
    private static final AdActivityUtils INSTANCE = new AdActivityUtils();

    /**
     * Keyed by listener, so each listener has at most one entry; remove hands back the filter that
     * must be unregistered.
     */
    private final Map<AdActivityListener, ActivityFilter> mFilters = new HashMap<>();

    public static AdActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addListener(Activity activity, AdActivityListener listener) {
        ActivityFilter filter = new ActivityFilter(activity, listener);
        mFilters.put(listener, filter);
        // Registration goes through the Activity's Application, which reports every Activity's
        // lifecycle; the filter narrows this to the one given.
        activity.getApplication().registerActivityLifecycleCallbacks(filter);
    }

    public void removeListener(AdActivityListener listener) {
        // For a listener that was never added, or was already removed, this returns null and
        // nothing else happens.
        ActivityFilter filter = mFilters.remove(listener);
        // The Application calls back over a copy of its list, so this is safe inside a callback.
        if (filter != null) {
            filter.activity.getApplication().unregisterActivityLifecycleCallbacks(filter);
        }
    }

    /**
     * Marker type: a listener receives every callback of the Application lifecycle interface.
     */
    public interface AdActivityListener extends Application.ActivityLifecycleCallbacks {
    }

    /** Passes on only the callbacks of its own Activity. */
    private static class ActivityFilter implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final AdActivityListener listener;

        ActivityFilter(Activity activity, AdActivityListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            // Identity check, so another instance of the same Activity class is ignored.
            if (a == activity) {
                listener.onActivityCreated(a, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (a == activity) {
                listener.onActivityStarted(a);
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity) {
                listener.onActivityResumed(a);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                listener.onActivityPaused(a);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                listener.onActivityStopped(a);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            if (a == activity) {
                listener.onActivitySaveInstanceState(a, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                listener.onActivityDestroyed(a);
            }
        }
    }
}
