/*
 * A WebView subclass for the SDK's pages. Script calls from any thread go through evaluateScript,
 * which moves them to the main looper via runOnUiThread and skips them once destroy has set
 * destroyed. executeJs builds calls into the page's window.__monet__ object, and triggerEvents
 * dispatches DOM events through the same path. The class also tracks whether a touch is held,
 * opens outside URIs with an intent, and leaves handleNewWindow for subclasses.
 */
package com.solberen.bidder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The SDK's WebView: runs script calls on the UI thread and keeps its touch and destroyed state.
 */
class MonetWebView extends WebView {
    private static final Logger log = new Logger("MonetWebView");
    final AdViewManager adViewManager;
    boolean destroyed = false;
    private boolean touchDown = false;
    /**
     * This handler is bound to the main looper, so anything posted to it, from any thread, runs on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    MonetWebView(Context context, AdViewManager adViewManager) {
        super(context);
        this.adViewManager = adViewManager;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setUpWebView() {
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, in order with the caller; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    static String quote(String value) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled; it's becomes 'it\'s', and null becomes ''.
        return "'" + (value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'")) + "'";
    }

    /** Calls window.__monet__.&lt;method&gt;(args...) in the page. */
    void executeJs(String method, String... args) {
        // The guards make the call do nothing when the page hasn't defined __monet__ or the
        // method. Arguments are joined as they are, so callers pass already-quoted strings, as
        // AdViewManager does with quote.
        evaluateScript("window.__monet__ && __monet__." + method + " && __monet__." + method
                + "(" + TextUtils.join(",", args) + ");");
    }

    void executeJsDelayed(int delayMillis, final String method, final String... args) {
        uiHandler.postDelayed(new InternalRunnable() {
            @Override
            void runInternal() {
                // The call is built when the delay ends, on the UI thread, so destroyed is checked
                // at that later moment.
                executeJs(method, args);
            }

            @Override
            void catchException(Exception e) {
                log.logWarn("delayed js failed: ", e.getMessage());
            }
        }, delayMillis);
    }

    void evaluateScript(final String script) {
        runOnUiThread(new InternalRunnable() {
            @Override
            void runInternal() {
                // destroyed is checked when the queued script runs, not when it was posted, so
                // scripts queued before destroy are dropped.
                if (!destroyed) {
                    evaluateJavascript(script, null);
                }
            }

            @Override
            void catchException(Exception e) {
                log.logWarn("script failed: ", e.getMessage());
            }
        });
    }

    void enableDomStorage(boolean enabled) {
        getSettings().setDomStorageEnabled(enabled);
    }

    /** Dispatches the comma-separated DOM events to the page's window. */
    String triggerEvents(String events) {
        // Each event is trimmed and quoted separately: "load, resize" dispatches load and then
        // resize as two scripts. The method returns "ok" whatever happens in the page.
        for (String event : TextUtils.split(events, ",")) {
            evaluateScript("window.dispatchEvent(new Event(" + quote(event.trim()) + "));");
        }
        return "ok";
    }

    boolean isTouchDown() {
        return touchDown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // touchDown becomes true on ACTION_DOWN and stays true through the ACTION_MOVE events that
        // follow. Any other action, such as ACTION_UP or ACTION_CANCEL, clears it.
        touchDown = action == MotionEvent.ACTION_DOWN || (touchDown && action == MotionEvent.ACTION_MOVE);
        return super.onTouchEvent(event);
    }

    boolean openExternalUri(WebView view, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required to start an activity from a context that is not an Activity,
            // which the view's context may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            log.logWarn("unable to open ", String.valueOf(uri));
            // If no app handles the URI, or anything else goes wrong, the method returns false
            // instead of throwing.
            return false;
        }
    }

    /** Called when the page opens a new window; by default it is not opened. */
    protected void handleNewWindow(WebView view, Message resultMsg) {
    }

    @Override
    public void destroy() {
        // The flag is set before the real destroy, so scripts that run afterwards see it and skip
        // the view.
        destroyed = true;
        super.destroy();
    }
}
