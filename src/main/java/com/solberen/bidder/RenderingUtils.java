/*
 * Keeps a process-wide list of the activities that are started and not yet stopped, filled by the
 * lifecycle callbacks that trackActivities registers. The activity count, the class names and the
 * render group all read that list, so they stay empty or null until trackActivities has run.
 * Alongside this it offers reflection on declared fields, screen lock and power queries, a JSON
 * summary of a view parent, and parsing of VAST tracking URLs.
 */
package com.solberen.bidder;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the render web views: the app's started activities (whose content view is the
 * render group), reflection on named fields, screen state and VAST event URLs.
 */
class RenderingUtils {
    private static final Pattern VAST_PATTERN = Pattern.compile("^monet://vast/([^/?#]+)(?:/([^/?#]+))?");
    /**
     * Kept in start order, so the last element is the activity started most recently; lifecycle
     * callbacks add to it and remove from it on the main thread.
     */
    private static final List<Activity> startedActivities = new ArrayList<>();

    private RenderingUtils() {
    }

    static void trackActivities(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                // An activity is counted from onStart until onStop; remove drops only one
                // occurrence, so an activity started twice without a stop stays listed once.
                startedActivities.add(activity);
            }

            @Override public void onActivityStopped(Activity activity) {
                startedActivities.remove(activity);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityResumed(Activity activity) {
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    static List<String> getActivitiesInfo() {
        List<String> info = new ArrayList<>();
        for (Activity activity : startedActivities) {
            info.add(activity.getClass().getName());
        }
        return info;
    }

    static int getVisibleActivityCount() {
        return startedActivities.size();
    }

    /** The content view of the most recently started activity, or null. */
    static ViewGroup getRenderGroup() {
        return startedActivities.isEmpty() ? null
                : (ViewGroup) startedActivities.get(startedActivities.size() - 1).findViewById(android.R.id.content);
    }

    static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return power != null && power.isInteractive();
    }

    /** The declared field of that name and type on the object's class or a superclass, made accessible. */
    static Field getField(Object target, String name, Class<?> type) {
        // The first class in the hierarchy that declares the name decides the result: if its type
        // is not exactly the one asked for (int.class and Integer.class differ), null comes back
        // without looking at superclasses.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (f.getType() == type) {
                    f.setAccessible(true);
                    return f;
                }
                return null;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Field setField(Object target, String name, Class<?> type, Object value) throws IllegalAccessException {
        Field f = getField(target, name, type);
        if (f != null) {
            // When no matching field exists, nothing is set and null comes back, so callers can
            // tell that the write did not happen.
            f.set(target, value);
        }
        return f;
    }

    static Object getStaticField(Class<?> clazz, String name) {
        try {
            // Class.getField sees only public fields, inherited ones included, and get(null) reads
            // the static value; any failure, such as an unknown name or an instance field, gives
            // null, which callers cannot tell apart from a static whose value is null.
            return clazz.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject viewParentToJson(ViewParent parent) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("class", parent.getClass().getName());
        // Only a ViewGroup parent adds size and visibility; any other ViewParent is described by
        // its class name alone.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            json.put("w", group.getWidth());
            json.put("h", group.getHeight());
            json.put("visibility", group.getVisibility());
        }
        return json;
    }

    /** A frame source registered by a page, URL-encoded. */
    static String resolveFrameSource(String source) {
        // Percent escapes are decoded, so "a%2Fb" becomes "a/b"; null passes through unchanged.
        return source == null ? null : Uri.decode(source);
    }

    static VastTrackingMatch matchVastTracking(String url) {
        return new VastTrackingMatch(VAST_PATTERN.matcher(url));
    }

    /**
     * A "monet://vast/&lt;event&gt;[/&lt;bid id&gt;]" tracking URL; the event is lower-cased.
     */
    static class VastTrackingMatch {
        final String event;
        final String bidId;
        private final boolean match;

        VastTrackingMatch(Matcher matcher) {
            match = matcher.find();
            event = match ? matcher.group(1).toLowerCase() : null;
            bidId = match ? matcher.group(2) : null;
        }

        boolean isMatch() {
            return match;
        }

        boolean matchesBid(BidResponse bid) {
            // A URL with no bid segment has a null bidId and so never matches a bid.
            return bid != null && bid.id.equals(bidId);
        }
    }
}
