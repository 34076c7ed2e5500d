/*
 * Hosts a MonetWebView in a translucent, untitled Android dialog whose window can be moved, faded,
 * flagged and re-gravitated by string names. The constructor places the window offscreen, almost
 * transparent and non-focusable. show moves the web view out of its current parent into the
 * dialog, and hide puts it back with its saved layout params. Flag, gravity and window-type names
 * are resolved by reflection against static fields of WindowManager.LayoutParams or Gravity.
 * Dismissing a dialog that was given a uuid asks SdkManager's adViewManager to destroy that ad
 * view.
 */
package com.solberen.bidder;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to show Monet View in
 */
class AdDialog extends Dialog {
    // window types and flags are passed in as field names
    private static String clearKeyword = "clear";
    /**
     * Names with this prefix are skipped by applyWindowFlags; a window type is applied only at
     * construction, through resolveWindowType.
     */
    private static String typePrefix = "TYPE_";
    private static Logger logger = new Logger("AdUI");
    private MonetWebView webView;
    /**
     * originalParent and originalLayoutParams are filled by attachWebView and read by
     * detachWebView, so the web view can go back where it came from.
     */
    private ViewGroup originalParent;
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * When non-null, dismiss requests destruction of the ad view with this uuid.
     */
    private String uuidToClose;

    AdDialog(MonetWebView view) {
        this(view, null);
    }

    AdDialog(MonetWebView webView, String windowType) {
        super(webView.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        this.webView = webView;
        initWindow(windowType);
    }

    /** Shows the view in a new dialog, sized to the screen when fullScreen is set. */
    static AdDialog showDialog(MonetWebView view, boolean fullScreen) {
        AdDialog dialog = new AdDialog(view);
        dialog.show();
        // fitToScreen runs after show has attached the web view and replaces its wrap-content
        // params with the full screen size in pixels.
        if (fullScreen) {
            dialog.fitToScreen();
        }
        return dialog;
    }

    /** The AdView that is marked for removal when this dialog is dismissed. */
    void setUuidToClose(String uuid) {
        this.uuidToClose = uuid;
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, then the destroy request; this override does not call
        // detachWebView.
        super.dismiss();
        if (uuidToClose != null) {
            SdkManager.get().adViewManager.requestDestroy(uuidToClose);
        }
    }

    private int resolveFlag(int startFlags, String flag, Class<?> clazz) {
        // "clear" discards every bit gathered so far, so later names in the same list start from
        // zero. For example ["clear", "FLAG_FULLSCREEN"] leaves only FLAG_FULLSCREEN. A name that
        // resolves to no field leaves the value unchanged.
        if (flag.equals(clearKeyword))
            return 0;

        // The field value is cast to Integer, so a name must denote an int constant on the given
        // class; null means it was not found.
        Integer flagsInt = (Integer) RenderingUtils.getStaticField(clazz, flag);
        if (flagsInt != null)
            startFlags |= flagsInt;
        return startFlags;
    }

    private int resolveWindowType(String windowType, int defaultType) {
        // A null, empty or unknown type name keeps the window's existing type.
        if (windowType == null || windowType.isEmpty())
            return defaultType;
        Integer type = (Integer) RenderingUtils.getStaticField(WindowManager.LayoutParams.class, windowType);
        if (type != null)
            return type;
        return defaultType;
    }

    private void commitAttributes(WindowManager.LayoutParams attrs) {
        if(getWindow() == null) {
            logger.logWarn("No window available. unable to commit");
            return;
        }
        getWindow().setAttributes(attrs);
    }

    private void initWindow(String windowType) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() == null) {
            logger.logWarn("no window available. Unable to initialize");
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // set the starting position to somewhere offscreen.
        int[] startPos = getOffscreenPosition();
        attrs.x = startPos[0];
        attrs.y = startPos[1];
        attrs.alpha = .01f; // almost completely transparent on init
        attrs.flags = getWindowFlags();
        attrs.type = resolveWindowType(windowType, attrs.type);
        attrs.gravity = Gravity.LEFT | Gravity.TOP;

        // commit the changes
        commitAttributes(attrs);
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window sit outside the screen bounds, as the offscreen start
     * needs. FLAG_NOT_FOCUSABLE keeps input focus on the window beneath.
     */
    private int getWindowFlags() {
        return // flags
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    private void attachWebView() {
        // store current original parent data so it can be replaced later
        originalLayoutParams = webView.getLayoutParams();
        if (webView.getParent() != null) {
            originalParent = (ViewGroup) webView.getParent();
            originalParent.removeView(webView);
        }

        // The web view enters the dialog's content frame at wrap-content size; fitToScreen may
        // enlarge it later.
        addContentView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    private void detachWebView() {
        // A null value means attachWebView has not run or the view had no layout params; either
        // way nothing is restored.
        if(originalLayoutParams == null)
            return;
        webView.setLayoutParams(originalLayoutParams);
        // The view is removed from whatever holds it now, such as the dialog content frame, before
        // it is re-added, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if(parent != null)
            parent.removeView(webView);
        if (originalParent != null)
            originalParent.addView(webView);
    }

    private int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        return (dm == null ? new int[]{0, 0} : new int[]{dm.widthPixels, dm.heightPixels});
    }

    private int[] getOffscreenPosition() {
        int[] dimensions = getScreenSize();
        return new int[]{dimensions[0] * -2, dimensions[1] * -1};
    }

    void fitToScreen() {
        int[] dimensions = getScreenSize();

        webView.setLayoutParams(new FrameLayout.LayoutParams(dimensions[0], dimensions[1]));
    }

    /**
     * Reveals or moves the window; x and y are offsets from the top-left gravity set in initWindow
     * unless applyGravity changed it.
     */
    void setWindowPosition(int x, int y, float alpha) {
        if(getWindow() == null)
            return;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.x = x;
        attrs.y = y;
        attrs.alpha = alpha;

        // commit the changes
        commitAttributes(attrs);
    }

    void applyWindowFlags(String[] flags) {
        if (getWindow() == null) {
            logger.logDebug("No window available.");
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        // default to the current window flags
        int windowFlags = attrs.flags;
        // Names are OR-ed onto the current flags in list order, so a later "clear" also drops
        // flags the window already had.
        for (String flag : flags)
            if (!flag.startsWith(typePrefix))
                windowFlags = resolveFlag(windowFlags, flag, WindowManager.LayoutParams.class);
        attrs.flags = windowFlags;

        // commit the changes
        commitAttributes(attrs);
    }

    MonetWebView getWebView() {
        return this.webView;
    }

    void applyGravity(String[] gravities) {
        if (getWindow() == null) {
            logger.logDebug("No window available");
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        int gravity = attrs.gravity;
        // Gravity names such as LEFT or CENTER are OR-ed onto the current gravity, and "clear"
        // resets it to 0 for the names after it.
        for (String grav : gravities)
            gravity = resolveFlag(gravity, grav, Gravity.class);
        attrs.gravity = gravity;

        // commit the changes
        commitAttributes(attrs);
    }

    /**
     * Snapshot for position queries. x1 and x2 hold the two values from getLocationOnScreen; w, h,
     * x, y and alpha describe the web view; the d_ keys give the window attributes. A
     * JSONException returns "{}".
     */
    String getPositionJson() {
        String data = "{}";
        try {
            int[] location = new int[2];
            webView.getLocationOnScreen(location);
            JSONObject json = new JSONObject();
            if(location != null && location.length == 2) {
                json.put("x1", location[0]);
                json.put("x2", location[1]);
            }
            json.put("w", webView.getWidth());
            json.put("h", webView.getHeight());
            json.put("x", webView.getX());
            json.put("y", webView.getY());
            if (getWindow() != null) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                json.put("d_alpha", attrs.alpha);
                json.put("d_x", attrs.x);
                json.put("d_y", attrs.y);
                json.put("d_w", attrs.width);
                json.put("d_h", attrs.height);
                json.put("d_f", attrs.flags);
                json.put("d_g", attrs.gravity);
            }
            json.put("alpha", webView.getAlpha());
            data = json.toString();
        } catch(JSONException ex) {
        }
        return data;
    }

    @Override
    public void hide() {
        // Both hide and show check isShowing, so attach and detach stay paired and a repeated call
        // does nothing.
        if (!isShowing()) {
            logger.logDebug("Already hidden. Doing nothing");
            return;
        }
        super.hide();
        detachWebView();
    }

    @Override
    public void show() {
        if (isShowing()) {
            logger.logDebug("Already showing. Skipping");
            return;
        }
        // The web view is attached before super.show, so it is already in the content view when
        // the window first appears.
        attachWebView();
        super.show();
    }
}
