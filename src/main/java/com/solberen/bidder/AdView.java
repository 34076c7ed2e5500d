package com.solberen.bidder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdView extends MonetWebView {

    static final Logger log = new Logger("AdView");
    /**
     * Static, so it is shared by every AdView and keyed by uuid. init stores a callback that
     * forwards messages to adViewManager, and invokeCallback looks it up when a page finishes
     * loading.
     */
    private static final Map<String, ValueCallback<String>> callbacks = new HashMap<>();
    // The one field the page sets by name; nothing else in the view writes it.
    private static final Set<String> PAGE_SET_FIELDS = Collections.singleton("useBaseUrl");
    /**
     * Starts as AD_LOADING in the constructor. In this class only setState changes it, and only to
     * AD_LOADING or AD_RENDERED; the load checker acts only while it is AD_RENDERED.
     */
    AdViewState state;
    /**
     * destroyDialogs dismisses every entry and then swaps in a fresh list; getDialog and
     * removeDialogAt index straight into it.
     */
    List<AdDialog> dialogs = new ArrayList<>();
    boolean isActive = true;
    /**
     * toString returns the label, which setState's log line prints. The strings setState sends to
     * the page are separate literals, e.g. "RENDERING" rather than "RENDERED".
     */
    enum AdViewState {
        AD_LOADING("LOADING"),
        AD_RENDERED("RENDERED"),
        AD_MIXED_USE("MIXED_USE"),
        AD_OPEN("OPEN"),
        NOT_FOUND("NOT_FOUND");

        private final String label;

        AdViewState(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The size the view was created with. It lays out the container, turns on the wide viewport
     * when its width is 600 or more, and is the dp width render compares a bid against before the
     * view has been laid out.
     */
    private final AdSize size;
    private final Context context;
    private final long createdAt;
    /**
     * The page URL. loadContent loads it, both interceptors answer requests matching it with
     * sdkScript, handleNavigation ignores navigations back to it, and render accepts only bids
     * whose origin equals it or is null.
     */
    private final String url;
    private final String userAgent;
    final String uuid;
    private final SdkConfigurations configs;
    private final ExecutorService executor;
    /**
     * HTML served as the document for url, either directly through loadDataWithBaseURL or as the
     * intercepted response to a load of url.
     */
    private final String sdkScript;

    /**
     * Ad markup passed to the constructor. When it is null, init replaces it with the string from
     * buildMarkup.
     */
    private String tag;
    private int renderCount = 0;
    /**
     * Chooses between the two loading paths in loadContent. The page can flip it through
     * setBooleanValue, which accepts only this field name.
     */
    private boolean useBaseUrl = true;
    private boolean pageLoaded = false;
    private Handler handler;
    /**
     * The dialog from the latest showDialog. showDialog hides the previous one before replacing
     * it, and the dialog bridge calls act only on this one.
     */
    private AdDialog currentDialog;
    /**
     * Kept so cancelLoadChecker can remove the pending check before a new render or a return to
     * loading.
     */
    private Runnable loadChecker;
    /**
     * The bid set through setBid. It gates navigation-driven clicks, supplies the click pixel, is
     * the default target for VAST events, and is checked for naRender on failLoad and hideAd.
     */
    private BidResponse bid;
    /**
     * handleNavigation turns navigations into clicks only while this is 0 or 1; endImpression
     * resets it to 0.
     */
    private int sessionImpressions = 0;
    /**
     * A lazily created child WebView that receives windows the page opens. It exists only while a
     * listener is set and is dropped after each click.
     */
    private WebView interceptorView;
    /**
     * Set by onFinishLoad and cleared by render. It decides whether a failLoad still reports
     * NO_FILL or only logs a warning, and whether the load checker tolerates a detached
     * interstitial container.
     */
    private boolean finishLoaded = false;
    private boolean removable = false;
    private MonetAdContainerView container;
    private boolean touchDown = false;
    /**
     * Set only by onNativeClick, i.e. after a touch down and up or a long click while a listener
     * is present. Without it, http navigations are logged and not treated as clicks.
     */
    private boolean nativeClickDetected = false;
    /**
     * While false, onTouchEvent swallows ACTION_MOVE so the page cannot be scrolled by touch.
     */
    private boolean scrollingEnabled = false;
    /**
     * Counts every request that reaches interceptRequest. render resets it to 0, and the page
     * reads it through getNetworkRequestCount.
     */
    private double networkRequests = 0.0;
    private AdViewClient client;
    /**
     * "browser" or "dialog" select the openUrl path. The page may set any value; openUrl only logs
     * a value it does not recognise and opens nothing.
     */
    private String urlOpenMethod = "browser";
    /**
     * Maps a request URL to the frame source that createFrameResponse wraps. It is synchronized
     * because the page writes it from the JavaScript bridge thread while request interception
     * reads it from the WebView's loading thread.
     */
    private final Map<String, String> corsWhitelist = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Becomes true on the first VAST event that carries a bid id. From then on, VAST events
     * without a bid id are left unhandled.
     */
    private boolean vastActive = false;
    /**
     * Read from the "c_injectionDelay" config key and passed as the delay to executeJsDelayed when
     * naRender bids are injected.
     */
    private final int injectionDelay;
    private BidResponse loadedBid;
    /**
     * Null while loading. setState sets it on AD_RENDERED and clears it on AD_LOADING, and while
     * it is null popups, native clicks and the finishLoad notification are ignored.
     */
    private AdServerBannerListener listener;
    /**
     * Stops a second navigation from becoming a click while a landing page is open. The openUrl
     * callback clears it again: straight away in browser mode, and on dialog dismissal in dialog
     * mode.
     */
    private boolean browserOpen = false;
    /**
     * Set by the first-quartile VAST event and cleared by render. Once set, a later "start" is not
     * counted as a new impression and late failLoad warnings are suppressed.
     */
    private boolean quartileStarted = false;
    private boolean impressionEnded = false;


    /**
     * The superclass receives a MutableContextWrapper so reattachToRenderGroup can later rebase
     * the view onto another window's context. setUpWebView runs before the fields are filled, init
     * runs last because it needs size, tag, uuid and userAgent, and new Handler() binds to the
     * calling thread's Looper, so construction must happen on a Looper thread.
     */
    AdView(Context context, int width, int height, String url, String userAgent, String sdkScript, String tag,
           SdkConfigurations configs, String uuid, ExecutorService executor) {
        super(new MutableContextWrapper(context), SdkManager.get().adViewManager);
        setUpWebView();
        this.size = AdSize.from(width, height, SdkManager.get().adServerWrapper);
        this.createdAt = System.currentTimeMillis();
        this.url = url;
        this.userAgent = userAgent;
        this.sdkScript = sdkScript;
        this.uuid = uuid;
        this.configs = configs;
        this.nativeClickDetected = false;
        this.tag = tag;
        this.handler = new Handler();
        this.state = AdViewState.AD_LOADING;
        this.context = context;
        this.injectionDelay = configs.getInt("c_injectionDelay");
        this.executor = executor;
        init();
    }

    /**
     * Registered as "__monet__" in configureSettings. Its methods run on the WebView bridge
     * thread, so those that touch views post an InternalRunnable with runOnUiThread, and failures
     * end in its catchException log instead of reaching the page; results go back to the page as
     * strings.
     */
    public class AdViewJSInterface {
        @JavascriptInterface
        public void corsWhitelist(String url, String frameId) {
            log.logInfo("adding cors url ::>> ", url);
            corsWhitelist.put(url, frameId);
        }

        @JavascriptInterface
        public void clearWhitelist() {
            corsWhitelist.clear();
        }

        @JavascriptInterface
        public void attachToOwnContainer() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    attachToContainer();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("ATV:", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String getRefCount() {
            // The manager's reference count for this uuid, returned as decimal text.
            return Integer.toString(adViewManager.getReferenceCount(uuid));
        }

        @JavascriptInterface
        public void attachView() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    // Removes the view from whatever parent it has first, because a view can have
                    // only one parent, then moves the whole container into the current render
                    // group.
                    detachFromParent();
                    reattachToRenderGroup();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("AV:", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String triggerEvents(String events) {
            return AdView.this.triggerEvents(events);
        }

        @JavascriptInterface
        public void detachFromContainer() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    detachFromParent();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("DV:", e.getMessage());
                }
            });
        }

        /**
         * A static setting that applies to the whole WebView process, not just this view, and
         * exists only from API 21.
         */
        @JavascriptInterface
        public void enableSlowDraw() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WebView.enableSlowWholeDocumentDraw();
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("EnableSlowDraw: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String getActivitiesInfo() {
            // Joins the activity descriptions from RenderingUtils with ";" into one string for the
            // page.
            return TextUtils.join(";", RenderingUtils.getActivitiesInfo());
        }

        /**
         * Reads any boolean field of this view by name through reflection. The result is the
         * literal text "null" when no field is found or access fails; for example "pageLoaded"
         * reads "true" once onPageFinished has run.
         */
        @JavascriptInterface
        public String getBooleanValue(String propName) {
            Field f = RenderingUtils.getField(AdView.this, propName, boolean.class);
            String result = "null";

            if (f == null) return result;
            try {
                result = Boolean.toString(f.getBoolean(AdView.this));
            } catch (IllegalAccessException ex) {
            }
            return result;
        }

        @JavascriptInterface
        public String getDim() {
            // The current dialog's position JSON, or "{}" when no dialog has been shown.
            return AdView.this.currentDialog != null ? AdView.this.currentDialog.getPositionJson() : "{}";
        }

        /**
         * A container that still has a parent reads as "LOADING_ENV". Once scheduleDetachHidden
         * has removed it during rendering, it reads as "RENDER_ENV" until someone attaches it
         * again.
         */
        @JavascriptInterface
        public String getEnvironment() {
            return AdView.this.container.getParent() != null ? "LOADING_ENV" : "RENDER_ENV";
        }

        @JavascriptInterface
        public String getLayoutState() {
            return AdView.this.getLayoutState();
        }

        @JavascriptInterface
        public String getNetworkRequestCount() {
            return Double.toString(AdView.this.getNetworkRequests());
        }

        @SuppressLint("DefaultLocale")
        @JavascriptInterface
        public String getParents() {
            ViewParent current = AdView.this.container.getParent();
            JSONArray array = new JSONArray();

            while (current != null) {
                try {
                    if (current.getClass() != null) {
                        array.put(RenderingUtils.viewParentToJson(current));
                    }
                } catch (Exception e) {
                }
                current = current.getParent();
            }

            return array.toString();
        }

        @JavascriptInterface
        public void getRequestedRenderPriority(final String method) {
            runOnUiThread(new InternalRunnable() {
                @SuppressLint("DefaultLocale")
                @Override
                void runInternal() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

                    int priority = getRendererRequestedPriority();
                    boolean waived = getRendererPriorityWaivedWhenNotVisible();
                    String script = String.format("window['%s'](%d, %b);", method, priority, waived);
                    evaluateScript(script);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("Unable to fetch priority", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String getSessionImpressions() {
            return Integer.toString(sessionImpressions);
        }

        @JavascriptInterface
        public String getVisibility() {
            // Maps the view's visibility constant to the lowercase names that setVisibility
            // accepts.
            switch (AdView.this.getVisibility()) {
                case View.GONE:
                    return "gone";
                case View.VISIBLE:
                    return "visible";
                case View.INVISIBLE:
                    return "invisible";
                default:
                    return "unknown";
            }
        }

        @JavascriptInterface
        public String getVisibleActivityCount() {
            return Integer.toString(RenderingUtils.getVisibleActivityCount());
        }

        @JavascriptInterface
        public String hasPermission(String permission) {
            return Boolean.toString(AdView.this.hasPermission(permission));
        }

        @JavascriptInterface
        public String ajax(String requestData) {
            return HttpUtil.makeAjaxRequest(AdView.this, requestData);
        }

        @JavascriptInterface
        public String isScreenLocked() {
            return Boolean.toString(RenderingUtils.isScreenLocked(getContext()));
        }

        @JavascriptInterface
        public String isScreenOn() {
            return Boolean.toString(RenderingUtils.isScreenOn(getContext()));
        }

        @JavascriptInterface
        public void layout(final int dx, final int dy, final int width, final int height) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.layout(dx, dy, dx + width, dy + height);
                }

                @Override
                void catchException(Exception e) {
                    log.logError("failed to layout webview");
                }
            });
        }

        @JavascriptInterface
        public String markBidRender(String uuid) {
            log.logDebug("marking bid ", uuid, " as rendered. Removing from BidManager");
            BidResponse bid = SdkManager.get().bidManager.removeBid(uuid);
            if (bid != null) {
                log.logInfo("setting new bid in render (pod render)", bid.toString());
                AdView.this.setLoadedBid(bid);
            }
            return "true";
        }

        @JavascriptInterface
        public String markReady() {
            log.logDebug("adView sdk: mark ready");
            try {
                adViewManager.markReady(uuid);
            } catch (Exception e) {
                log.logError("Error notifying ready state", e.getMessage());
                HttpUtil.reportException(e, "markReady");
            }
            return "success";
        }

        @JavascriptInterface
        public void nativeDialog() {
            showDialog(null);
        }

        @JavascriptInterface
        public void nativeDialogOfType(String type) {
            showDialog(type);
        }

        @JavascriptInterface
        public void nativePlacement(String category, String uuid) {
            Map<String, String> params = new HashMap<>();
            params.put(category, uuid);
            SdkManager.get().pubSubService.publish(new MonetPubSubMessage("nativePlacement", params));
            SdkManager.get().pubSubService.dispatchMessages();
        }

        @JavascriptInterface
        public void openUrlInDialog(String url) {
            AdView.this.openUrlInDialog(url, null);
        }

        @JavascriptInterface
        public String removeBid(String uuid) {
            log.logDebug("js/remove bid: ", uuid);
            BidResponse bid = SdkManager.get().bidManager.removeBid(uuid);
            return bid != null ? "true" : "false";
        }

        @JavascriptInterface
        public void removeDialog() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (AdView.this.currentDialog != null) {
                        AdView.this.currentDialog.hide();
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("RDV:", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void requestFocus() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.requestFocus();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("RF: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void destroyDialogs() {
            AdView.this.destroyDialogs();
        }

        @JavascriptInterface
        public void requestSelfDestroy() {
            SdkManager.get().adViewManager.requestDestroy(getUuid());
        }

        @JavascriptInterface
        public String respond(String request) {
            try {
                adViewManager.sendMessage(uuid, request);
            } catch (Exception ex) {
                HttpUtil.reportException(ex, "helper:respond");
                return "{\"error\": true }";
            }
            return "{\"success\": true }";
        }

        @JavascriptInterface
        public void setAlpha(final String val) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    Float f = Float.parseFloat(val);
                    if (f == null || f.isNaN() || f.isInfinite()) return;
                    AdView.this.setAlpha(f);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("SetA: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void setBackgroundColor(final String color) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.setBackgroundColor(Color.parseColor(color));
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("SBC: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String setBooleanValue(String name, String val) {
            Boolean boolVal = Boolean.parseBoolean(val);
            if (boolVal == null || !PAGE_SET_FIELDS.contains(name)) return "null";
            try {
                Field f = RenderingUtils.setField(AdView.this, name, boolean.class, boolVal);
                if (f == null) return "null";
            } catch (Exception e) {
                return "null";
            }
            return val;
        }

        @JavascriptInterface
        public String setDialogFlags(String commaSeparated) {
            if (AdView.this.currentDialog == null) return "nod";
            final String[] parts = TextUtils.split(commaSeparated, ",");
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.currentDialog.applyWindowFlags(parts);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("sfM: ", e.getMessage());
                }
            });
            return "set";
        }

        @JavascriptInterface
        public String setDialogOrientation(String commaSeparated) {
            if (AdView.this.currentDialog == null) return "nod";
            final String[] parts = TextUtils.split(commaSeparated, ",");
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.currentDialog.applyGravity(parts);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("sDO: ", e.getMessage());
                }
            });
            return "set";
        }

        @JavascriptInterface
        public void setDim(final String width, final String height, final String xOffs, final String yOffs, final String sAlpha) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    Integer w = Integer.parseInt(width);
                    Integer h = Integer.parseInt(height);
                    Integer yOffset = Integer.parseInt(yOffs);
                    Integer xOffset = Integer.parseInt(xOffs);
                    Float alpha = Float.parseFloat(sAlpha);
                    if (alpha == null || alpha <= 0) alpha = 1f;

                    AdSize actingSize = new AdSize(w, h);
                    // Resizes the view itself to the given size, converted to pixels by AdSize,
                    // whether or not a dialog exists; only the window offset and alpha need
                    // currentDialog.
                    FrameLayout.LayoutParams params = createLayoutParams(actingSize);
                    AdView.this.setLayoutParams(params);

                    if (AdView.this.currentDialog != null) {
                        AdView.this.currentDialog.setWindowPosition(xOffset, yOffset, alpha);
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("Unable to resize", e.getMessage());

                }
            });
        }

        @JavascriptInterface
        public void setHeaders(String json) {
            JSONObject obj;
            Map<String, String> headers;
            try {
                obj = new JSONObject(json);
                headers = new HashMap<>();

                Iterator<String> keyIter = obj.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    headers.put(key, obj.getString(key));
                }
                client.setHeaders(headers);
            } catch (JSONException ex) {
                log.logWarn("setHeaders: ", ex.getMessage());
            }

        }

        @JavascriptInterface
        public void setKeepScreenOn(final String screenOn) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    Boolean keepOn = Boolean.parseBoolean(screenOn);
                    if (keepOn != null) AdView.this.setKeepScreenOn(keepOn);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("SKO: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void setLayoutType(final String type) {
            if (type == null) return;
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {

                    WebSettings settings = getSettings();
                    switch (type.toLowerCase()) {
                        case "single_column":
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            break;
                        case "text_autosizing":
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                            }
                            break;
                        case "normal":
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                            break;
                        case "narrow_columns":
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            break;
                    }
                }

                @Override
                void catchException(Exception e) {

                }
            });
        }

        @JavascriptInterface
        public void setNetworkMode(boolean networkMode) {
            client.setInterceptEnabled(networkMode);
        }

        @JavascriptInterface
        public void setProxySecurity(String secure) {
            Boolean fallback = Boolean.parseBoolean(secure);
            if (fallback != null) client.setFallbackOnError(fallback);
        }

        @JavascriptInterface
        public void setScale(final String sScale) {
            final Float scale = Float.parseFloat(sScale);
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (scale == null || scale.isNaN() || scale.isInfinite()) return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AdView.this.zoomBy(scale);
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("SsFail", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void setScrollingEnabled(final String enabled) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    Boolean scrolling = Boolean.parseBoolean(enabled);
                    if (scrolling != null) {
                        scrollingEnabled = scrolling;
                        setHorizontalScrollBarEnabled(scrolling);
                        setVerticalScrollBarEnabled(scrolling);
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("ssE", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void setThirdPartyCookies(String sAccept3p) {
            final Boolean accept3p = Boolean.parseBoolean(sAccept3p);
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(AdView.this, accept3p);
                    }
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("sTPC err: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String setUrlOpenMethod(String method) {
            AdView.this.setUrlOpenMethod(method);
            return urlOpenMethod;
        }

        @JavascriptInterface
        public String setVisibility(String visibility) {
            if (visibility == null) return "null";
            switch (visibility.toLowerCase()) {
                case "visible":
                    setVisibilityOnUiThread(View.VISIBLE);
                    return "visible";
                case "invisible":
                    setVisibilityOnUiThread(View.INVISIBLE);
                    return "invisible";
                case "gone":
                    setVisibilityOnUiThread(View.GONE);
                    return "gone";
                default:
                    return "unknown";
            }
        }

        private void setVisibilityOnUiThread(final int visibility) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.setVisibility(visibility);
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("SV: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void triggerFreeMemory() {
            AdView.this.runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.freeMemory();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("FreeMemory: ", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void triggerInvalidate() {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    AdView.this.invalidate();
                }

                @Override
                void catchException(Exception e) {
                    log.logWarn("Invalidation error", e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public String wvUUID() {
            return uuid;
        }

        @JavascriptInterface
        public String finish() {
            adViewManager.sendMessage(uuid, "adFinished");
            return "ok";
        }

        private void showDialog(final String dialogType) {
            // Hides any earlier dialog before creating the new one, so at most one dialog created
            // through this bridge is current at a time.
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (currentDialog != null) {
                        currentDialog.hide();
                    }
                    log.logDebug("creating AdDialog");

                    currentDialog = new AdDialog(AdView.this, dialogType);
                    currentDialog.show();
                }

                @Override
                void catchException(Exception e) {
                    log.logDebug("nD:", e.getMessage());
                }
            });
        }
    }


    /**
     * Returns null while no listener is set, so popups are ignored outside the rendered state.
     * Otherwise it reuses or lazily builds a child WebView with its own AdViewClient carrying the
     * same listener, so navigation in the popup goes through handleNavigation and can become a
     * click.
     */
    private WebView getInterceptorView() {
        if (listener == null) {
            return null;
        }
        if (interceptorView != null) {
            return interceptorView;
        }
        interceptorView = new WebView(getContext());
        interceptorView.getSettings().setJavaScriptEnabled(true);
        addView(interceptorView);
        AdViewClient client = new AdViewClient(this);
        client.setListener(listener);
        interceptorView.setWebViewClient(client);
        return interceptorView;
    }

    private void destroyInterceptor() {
        // The field is cleared even when destroy throws, so the next popup always gets a new
        // interceptor.
        if (interceptorView != null) {
            try {
                interceptorView.destroy();

            } catch (Exception e) {
                log.logWarn("Error destroying interceptor:", e.getMessage());
            }
            interceptorView = null;
        }
    }

    String getMarkup() {
        return this.tag;
    }

    /**
     * The fallback markup is plain concatenation; e.g. url "u", user agent "a", 100 px high and
     * 320 px wide give "ua100320".
     */
    String buildMarkup(AdView that) {
        return that.url + that.userAgent + that.size.getPixelHeight(that.getContext()) + that.size.getPixelWidth(that.getContext());
    }

    void setSessionImpressions(int impressions) {
        sessionImpressions = impressions;
    }

    @Override
    protected void handleNewWindow(WebView view, Message resultMsg) {
        WebView interceptor = getInterceptorView();

        if (interceptor != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(interceptor);
            resultMsg.sendToTarget();
        }
    }

    /**
     * Also gives the listener to the main client, whose handleUri and handleClick act only while
     * it is set, and counts a long click as a native click.
     */
    void setListener(AdServerBannerListener listener) {
        this.listener = listener;
        this.client.setListener(listener);
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onNativeClick();
                return true;
            }
        });
        this.setLongClickable(false);
    }

    /**
     * Only AD_LOADING and AD_RENDERED change anything; AD_OPEN and the other values leave the
     * state and listener untouched. The warning about rendering before finishLoad is only logged
     * and does not block the change.
     */
    void setState(AdViewState state, AdServerBannerListener listener, Context context) {
        if (state != this.state && state == AdViewState.AD_RENDERED) {
            if (!this.finishLoaded) {
                log.logWarn("attempt to set to rendered before finish load called");
            }
        }
        log.logDebug("changing state to: " + state.toString());
        switch (state) {
            case AD_OPEN:
                break;
            case AD_LOADING:
                // Going back to loading stops the pending attach check and drops the listener, so
                // later clicks, popups and finishLoad notifications are ignored until the next
                // render. The page is told once the view is ready.
                cancelLoadChecker();
                this.listener = null;
                this.impressionEnded = false;
                this.state = AdViewState.AD_LOADING;
                whenReady(new ValueCallback<AdView>() {
                    @Override
                    public void onReceiveValue(AdView value) {
                        executeJs("stateChange", quote("LOADING"));
                    }
                });
                break;
            case AD_RENDERED:
                // Starts the delayed container detach before installing the listener, then tells
                // the page "RENDERING" once it is ready.
                this.scheduleDetachHidden();
                setListener(listener);
                this.state = AdViewState.AD_RENDERED;
                whenReady(new ValueCallback<AdView>() {
                    @Override
                    public void onReceiveValue(AdView value) {
                        executeJs("stateChange", quote("RENDERING"));
                    }
                });
                break;
        }

    }

    private class AdViewClient extends BaseWebViewClient {

        private AdServerBannerListener listener;
        private final AdView adView;

        AdViewClient(AdView adView) {
            this.adView = adView;
        }

        @Override
        public boolean overrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 21 the request's URL goes through handleUri; older versions fall back to
            // the base client here and reach handleUri through the String overload.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? handleUri(view, request.getUrl()) : super.overrideUrlLoading(view, request);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url) {

            return handleUri(view, Uri.parse(url));
        }


        private boolean handleUri(WebView view, Uri url) {
            boolean handled = false;
            if (this.listener != null) {
                if (url.getScheme().equals("monet")) {
                    String urlStr = url.toString();
                    if (urlStr.contains("finishLoad")) {
                        if (!loadedBid.naRender) {
                            onFinishLoad(loadedBid);
                        }
                    } else if (urlStr.contains("failLoad") && !bid.naRender) {
                        if (!finishLoaded) {
                            this.listener.onAdFailed(AdServerBannerListener.ErrorCode.NO_FILL);
                        } else {
                            if (!quartileStarted) {
                                log.logWarn("attempt to call failLoad after finishLoad");
                            }
                        }
                    }
                    handled = true;
                } else if (url.getScheme().equals("market")) {
                    handled = AdView.this.openExternalUri(view, url);
                }
            }
            return handled;
        }


        /**
         * Runs on page start, and only with a listener, a bid and at most one session impression.
         * Navigation away from the page's own URL is reported to the page. An http(s) URL becomes
         * a click only after a native touch with no landing page open, and is otherwise just
         * logged and allowed to load; a market URL is stopped and opened externally.
         */
        private void handleNavigation(WebView view, String url) {
            if ((this.listener != null) && (AdView.this.bid != null)) {
                if (AdView.this.sessionImpressions <= 1) {
                    if (!url.equals(AdView.this.url)) {
                        AdView.this.executeJs("navigationStart", quote(url));
                        if (isHttpUrl(url)) {
                            if (this.adView.hasNativeClick() && !AdView.this.browserOpen) {
                                view.stopLoading();
                                AdView.this.browserOpen = true;
                                handleClick(url);
                            } else {
                                log.logDebug("attempt at redirect without user click. ignoring. redirect to: " + url);
                            }
                        } else if (url.indexOf("market") == 0) {
                            view.stopLoading();
                            AdView.this.openExternalUri(view, Uri.parse(url));
                        }
                    }
                }
            }
        }

        private boolean isHttpUrl(String url) {
            return url.indexOf("http") == 0;
        }

        /**
         * Fires the bid's click pixel and tells the page, then opens the URL by urlOpenMethod,
         * notifies the listener and drops the popup interceptor. Without a bid, the URL still
         * opens and the click is still reported.
         */
        private void handleClick(String url) {
            if (this.listener == null) return;
            if (bid != null) {
                log.logDebug("firing click pixel ", bid.clickPixel);
                BidResponse.sendPixel(bid.clickPixel);
                try {
                    AdView.this.executeJs("click", quote(url));
                } catch (Exception e) {
                }
            }

            openUrl(url, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean v) {
                    browserOpen = false;
                    log.logDebug("Ad closed");
                }
            });
            log.logInfo("opening landing page in browser", url);
            this.listener.onAdClicked();
            destroyInterceptor();
        }

        // returns true if the vast event was handled
        private boolean handleVastEvent(String url) {
            // A true result makes both interceptors answer with an empty response, so the tracking
            // URL never reaches the network.
            if (!url.startsWith("monet://vast")) {
                return false;
            }
            RenderingUtils.VastTrackingMatch match = RenderingUtils.matchVastTracking(url);
            if (!match.isMatch()) {
                return false;
            }
            // Once a bid-tagged event has been seen, untagged events are passed on as ordinary
            // requests.
            if (match.bidId != null) {
                vastActive = true;
            } else if (vastActive) {
                return false;
            }
            // The current bid is used unless the match belongs to another bid, which is then
            // looked up by id; an unknown id drops the event unhandled.
            BidResponse responseFromVast = bid;
            if (!match.matchesBid(responseFromVast)) {
                log.logDebug("received vast event for other bid. Finding bid");
                responseFromVast = SdkManager.get().bidManager.getBidById(match.bidId);
            }
            if (responseFromVast == null) {
                log.logWarn("failed to find bid to be logged. Skipping event.");
                return false;

            }
            String pixel = responseFromVast.renderPixel;
            switch (match.event) {
                // The first "start" before any first quartile counts as the impression through
                // onFinishLoad; later starts in the same render only log.
                case "start":
                    if (!quartileStarted) {
                        onFinishLoad(responseFromVast);
                    } else {
                        log.logDebug("rendering second impression into slot");
                    }
                    break;
                case "impression":
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_IMPRESSION);
                    break;
                case "firstquartile":
                    quartileStarted = true;
                    if (!finishLoaded) {
                        log.logWarn("first quartile called without impression.");
                    }
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_FIRST_QUARTILE);
                    break;
                case "midpoint":
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_MIDPOINT);
                    break;
                case "thirdquartile":
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_THIRD_QUARTILE);
                    break;
                case "complete":
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_COMPLETE);
                    break;
                case "error":
                    BidResponse.firePixel(pixel, BidResponse.PixelEvents.VAST_ERROR);
                    break;
                // A failload for a bid other than the current one is ignored. Otherwise it follows
                // the same rule as handleUri: NO_FILL before finishLoad, a warning after it.
                case "failload":
                    if (responseFromVast != bid) {
                        log.logDebug("failLoad called on different bid from current rendering");
                        break;
                    }
                    if (!finishLoaded) {
                        this.listener.onAdFailed(AdServerBannerListener.ErrorCode.NO_FILL);
                    } else {
                        if (!quartileStarted) {
                            log.logWarn("attempt to call failLoad after finishLoad");
                        }
                    }

                    break;
                // Unlisted events fire no pixel but are still consumed, because the method returns
                // true after the switch.
                default:
                    log.logInfo("logging vast event:", match.event, "for bid:", match.bidId);
            }
            return true;
        }

        private boolean isCorsWhitelisted(String url) {
            return corsWhitelist.containsKey(url);
        }

        // wraps the frame source either as an external script or as inline script
        private WebResourceResponse createFrameResponse(String url) {
            url = RenderingUtils.resolveFrameSource(url);
            if (url == null || url.isEmpty()) {
                return this.createHtmlResponse("");
            }
            String markup;
            if (isHttpUrl(url)) {
                markup = "<script src=\"%s\"></script>";
            } else {
                markup = "<script>%s</script>";
            }
            return this.createHtmlResponse(String.format(markup, url));
        }

        @Override
        public WebResourceResponse interceptRequest(WebView view, WebResourceRequest webRequest) {
            try {
                networkRequests++;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = webRequest.getUrl().toString();

                    if (handleVastEvent(url)) {
                        return this.getEmptyResponse();

                    }
                    if (urlsMatch(url, AdView.this.url)) {
                        log.logDebug("Loose match found on url:  injecting sdk.js", url);
                        return this.createHtmlResponse(AdView.this.sdkScript);
                    }
                    if (isCorsWhitelisted(url)) {
                        if (!webRequest.isForMainFrame()) {
                            String frameUrl = corsWhitelist.get(url);
                            log.logDebug("Injecting frame @ ", url);
                            return createFrameResponse(frameUrl);
                        }
                    }
                }
            } catch (Exception ex) {
                log.logError("Error occurred. " + ex);
            }
            return super.interceptRequest(view, webRequest);
        }

        @Override
        public WebResourceResponse interceptUrl(WebView wv, String url) {
            if (handleVastEvent(url) || url.contains("favicon.ico")) {
                return this.getEmptyResponse();
            }
            try {
                if (urlsMatch(url, AdView.this.url)) {
                    log.logDebug("Loose match found on url: injecting sdk.js", url);
                    return this.createHtmlResponse(AdView.this.sdkScript);
                }
            } catch (Exception ex) {
                log.logError("Failed to forward response:", ex.getMessage());
            }
            return super.interceptUrl(wv, url);
        }

        @Override
        public void notifyPageStarted(WebView wv, String url, Bitmap favicon) {
            super.notifyPageStarted(wv, url, favicon);
            this.handleNavigation(wv, url);
        }

        void setListener(AdServerBannerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AdView.this.pageLoaded = true;
            try {
                AdView.invokeCallback(AdView.this.uuid, "loaded");
            } catch (Exception e) {
                HttpUtil.reportException(e, "pageFinished");
            }
            super.onPageFinished(view, url);
        }

    }

    static class MonetAdContainerView extends FrameLayout {
        public MonetAdContainerView(Context context) {
            super(context);
        }
    }

    /**
     * Converts the size to pixels and centres the view within its container.
     */
    private FrameLayout.LayoutParams createLayoutParams(AdSize actingSize) {
        return new FrameLayout.LayoutParams(actingSize.getPixelWidth(getContext()),
                actingSize.getPixelHeight(getContext()), Gravity.CENTER);
    }

    private void cancelLoadChecker() {
        if (this.loadChecker != null) {
            try {
                handler.removeCallbacks(loadChecker);
            } catch (Exception e) {
                HttpUtil.reportException(e, "removeCallbacks");
            }
        }

    }

    /**
     * The check runs 5000 ms after render. If the view is still rendered and not destroyed but its
     * container has no parent, the listener receives INTERNAL_ERROR, on the expectation that the
     * listener has placed the container given to onAdLoaded by then.
     */
    private void scheduleLoadChecker() {
        //cancel existing load checker
        cancelLoadChecker();

        loadChecker = new InternalRunnable() {
            @Override
            void runInternal() {
                if (!AdView.this.destroyed && AdView.this.state == AdViewState.AD_RENDERED) {
                    ViewParent parent = AdView.this.container.getParent();
                    // An interstitial shows the AdView itself, so its container stays unattached;
                    // its load is what passes the check.
                    if (parent == null && !(finishLoaded && listener instanceof MonetInterstitialListener)) {
                        log.logWarn("adView failed to attach to the ad container. Triggering failload");
                        if (parent == null) {
                            log.logWarn("adView parent is null.");
                        }
                        if (listener != null) {
                            listener.onAdFailed(AdServerBannerListener.ErrorCode.INTERNAL_ERROR);
                        }
                    }

                }
            }

            @Override
            void catchException(Exception e) {
                log.logError("failed to check finish load after timeout", e.getMessage());
                HttpUtil.reportException(e, "finishLoadChecker");
            }
        };
        handler.postDelayed(loadChecker, 5000);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureSettings() {
        WebSettings settings = getSettings();
        this.enableDomStorage(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (this.size.width >= 600) {
            settings.setUseWideViewPort(true);
        }
        addJavascriptInterface(new AdViewJSInterface(), "__monet__");
        addJavascriptInterface(new AdDialogJsInterface(this), "__monet__$dialogs");
        if (userAgent != null && userAgent.length() > 0) {
            settings.setUserAgentString(userAgent);
        }

    }

    /**
     * Runs the callback inline on the calling thread when the uuid is already ready, and otherwise
     * queues it in adViewManager. Callers therefore cannot assume a thread, which is why
     * openUrlInDialog posts to the UI thread.
     */
    private void whenReady(ValueCallback<AdView> callback) {
        if (adViewManager.isReady(uuid)) {
            log.logDebug("adView already loaded. Executing immediately");
            callback.onReceiveValue(this);
        } else {
            log.logDebug(uuid + "\twaiting for adView to be ready");
            adViewManager.addReadyCallback(uuid, callback);
        }
    }

    /**
     * Does nothing for a uuid that has no registered callback.
     */
    static void invokeCallback(String uuid, String message) {
        ValueCallback<String> c = callbacks.get(uuid);
        if (c != null) {
            c.onReceiveValue(message);
        }
    }

    private boolean openUrl(String url, ValueCallback<Boolean> claimCallback) {
        // In browser mode the callback is told false before the activity starts, which clears
        // browserOpen at once. Dialog mode reports true when the dialog closes. An unknown method
        // opens nothing, never calls the callback and returns false.
        boolean methodRecognized = false;
        switch (this.urlOpenMethod) {
            case "browser":
                claimCallback.onReceiveValue(false);
                methodRecognized = this.openInBrowser(url);
                break;
            case "dialog":
                methodRecognized = openUrlInDialog(url, claimCallback);
                break;
            default:
                log.logDebug("invalid url method: ", this.urlOpenMethod);
        }
        return methodRecognized;
    }


    private void detachContainer() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
    }

    private MonetAdContainerView createContainer(AdSize size) {
        MonetAdContainerView ret = new MonetAdContainerView(this.getContext());
        FrameLayout.LayoutParams p = createLayoutParams(size);
        ret.addView(this, p);
        return ret;
    }

    /**
     * The container must exist before anything touches it. The message callback is registered
     * before the client so onPageFinished can find it, and the client is kept in a field because
     * the bridge and openUrlInDialog reconfigure it.
     */
    private void init() {
        this.container = createContainer(this.size);

        if (this.tag == null) {
            this.tag = this.buildMarkup(this);
        }

        callbacks.put(uuid, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String message) {
                adViewManager.sendMessage(uuid, message);
            }
        });
        this.client = new AdViewClient(this);
        setWebViewClient(this.client);
        setWebChromeClient(new AdViewChromeClient(this));
        this.configureSettings();
        this.addListeners();
    }

    /**
     * With a callback, it shows a modal AdDialog that closes this uuid and reports true on
     * dismissal. With null, as from the page's openUrlInDialog, no dialog is shown and the URL
     * simply loads in this view with interception on. It returns true before any of this has
     * happened.
     */
    private boolean openUrlInDialog(String url, final ValueCallback<Boolean> callback) {
        whenReady(new ValueCallback<AdView>() {
            @Override
            public void onReceiveValue(final AdView result) {
                // Ready callbacks and page calls come on the bridge thread; the dialog and the
                // load need the UI thread.
                runOnUiThread(new InternalRunnable() {
                    @Override
                    void runInternal() {
                        if (callback != null) {
                            AdDialog modal = AdDialog.showDialog(result, true);
                            modal.setUuidToClose(uuid);
                            modal.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (callback != null) {
                                        callback.onReceiveValue(true);
                                    }
                                }
                            });
                        }

                        //NETWORK MODE ON;
                        client.setInterceptEnabled(true);
                        loadUrl(url);
                    }

                    @Override
                    void catchException(Exception e) {
                        HttpUtil.reportException(e, "Exception opening url");
                    }
                });
            }
        });
        return true;
    }

    private void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Always removes the container from its current parent. When a render group exists, the
     * wrapper is rebased onto the group's context so the view's context matches the window it
     * joins; with no group it returns false and leaves the container detached.
     */
    boolean reattachToRenderGroup() {
        boolean ret = false;
        ViewGroup group = RenderingUtils.getRenderGroup();

        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        if (group != null) {
            MutableContextWrapper contextWrapper = (MutableContextWrapper) getContext();
            if (group.getContext() != contextWrapper.getBaseContext()) {
                contextWrapper.setBaseContext(group.getContext());
            }

            group.addView(container);
            ret = true;
        }
        return ret;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the base context may not be an Activity. A missing
     * handler or any other start failure only logs and returns false.
     */
    private boolean openInBrowser(String url) {
        browserOpen = false;
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
        intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentBrowser.setData(Uri.parse(url));
        boolean success = true;

        try {
            getContext().startActivity(intentBrowser);
        } catch (Exception e) {
            log.logWarn("Unable to open url: ", e.getMessage());
            success = false;
        }
        return success;
    }

    private boolean hasPermission(String permission) {
        // Resolves a constant name such as "CAMERA" to its permission string and checks it against
        // the application context; unknown names give false.
        String p = (String) RenderingUtils.getStaticField(Manifest.permission.class, permission);

        boolean result = false;
        if (p != null) {
            result = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), p) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * Sizes the view in pixels from the bid's width and height, centred in its container.
     */
    void applyBidSize(BidResponse bid) {
        FrameLayout.LayoutParams p = this.createLayoutParams(new AdSize(bid.width, bid.height));
        this.setLayoutParams(p);
    }

    void setUrlOpenMethod(String method) {
        this.urlOpenMethod = method;
    }

    void setLoadedBid(BidResponse bid) {
        this.loadedBid = bid;
    }

    void setBid(BidResponse bid) {
        this.bid = bid;
    }

    /**
     * Forwards window attach, detach and focus changes to the page as "attachChange" and
     * "focusChange" with "true" or "false"; errors are dropped silently.
     */
    private void addListeners() {
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            private void notifyAttach(final boolean attached) {
                runOnUiThread(new InternalRunnable() {
                    @Override
                    void runInternal() {
                        executeJs("attachChange", Boolean.toString(attached));
                    }

                    @Override
                    void catchException(Exception e) {

                    }
                });
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                notifyAttach(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                notifyAttach(false);
            }
        });
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                runOnUiThread(new InternalRunnable() {
                    @Override
                    void runInternal() {
                        executeJs("focusChange", Boolean.toString(hasFocus));
                    }

                    @Override
                    void catchException(Exception e) {

                    }
                });
            }
        });
    }

    /**
     * Base64 lets arbitrary markup travel as one quoted JavaScript argument. The inject call waits
     * for readiness and then for injectionDelay.
     */
    private void injectBid(final String adm) {
        whenReady(new ValueCallback<AdView>() {
            @Override
            public void onReceiveValue(AdView result) {
                log.logDebug("requesting inject of bid");
                String base64Adm = MonetHttpUtil.base64Encode(adm);
                AdView.this.executeJsDelayed(injectionDelay, "inject", quote(base64Adm));
                log.logDebug("bid injection complete");
            }
        });
    }

    boolean isRemovable() {
        return removable;
    }

    void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * With useBaseUrl, sdkScript becomes the document and url acts as its base for relative links
     * and origin. Otherwise url is really loaded, and the interceptors answer it with sdkScript.
     */
    void loadContent() {
        if (this.useBaseUrl) {
            this.loadDataWithBaseURL(this.url, this.sdkScript, "text/html", "UTF-8", null);
        } else {
            this.loadUrl(this.url);
        }
    }

    /**
     * Resets the per-render flags and schedules the attach check on every call, then acts only
     * when the bid's origin is null or equals url, ignoring case. It returns false for any other
     * origin or when encoding throws.
     */
    boolean render(final BidResponse bid) {
        boolean succeeded = false;
        this.finishLoaded = false;
        this.quartileStarted = false;
        this.renderCount++;
        this.networkRequests = 0;
        this.scheduleLoadChecker();

        if ((bid.origin == null) || (bid.origin.equalsIgnoreCase(this.url))) {
            int target = Icons.dpToPxRounded(bid.width, getContext());
            int actual = this.getWidth();

            // Before layout (width 0), the bid's dp width is compared with size.width; afterwards
            // the pixel target is compared with the real width. E.g. 320 dp at density 2 is 640
            // px, so a 600 px view is resized.
            if ((actual == 0 && bid.width != this.size.width) || (actual > 0 && target != actual)) {
                log.logDebug("bid should be rendered at a different size: resizing");
                this.applyBidSize(bid);
            }

            // naRender bids are injected with injectionDelay; the others are rendered 250 ms after
            // readiness with the encoded markup plus width and height.
            if (bid.naRender) {
                this.injectBid(bid.adm);
                succeeded = true;
            } else {

                try {
                    log.logDebug("queuing render for adView load");
                    final String encoded = MonetHttpUtil.base64Encode(bid.adm);

                    this.whenReady(new ValueCallback<AdView>() {
                        @Override
                        public void onReceiveValue(AdView value) {
                            log.logDebug("adView loaded. Rendering bid");
                            AdView.this.executeJsDelayed(250, "render", quote(encoded), Integer.toString(bid.width), Integer.toString(bid.height));
                        }
                    });
                    succeeded = true;
                } catch (Exception ex) {
                    log.logError("error executing render command", ex.getMessage());
                }
            }
        }
        return succeeded;
    }

    void detachFromParent() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    void attachToContainer() {
        // Detaching first is required because a view can have only one parent; addView would
        // otherwise throw.
        this.detachFromParent();
        this.container.addView(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        executor.execute(new InternalRunnable() {
            @Override
            void runInternal() {
                adViewManager.setActive(uuid, false);
            }

            @Override
            void catchException(Exception e) {
                HttpUtil.reportException(e, "AdViewDestroy");
            }
        });

    }

    String getUuid() {
        return this.uuid;
    }

    /**
     * From API 19 this reports whether the container is attached to a window; before that it
     * reports this view's window visibility.
     */
    String getLayoutState() {
        String state;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            state = this.container.isAttachedToWindow() ? "attached_window" : "detached_window";
        } else {
            switch (this.getWindowVisibility()) {
                case View.GONE:
                    state = "window_gone";
                    break;
                case View.VISIBLE:
                    state = "window_visible";
                    break;
                case View.INVISIBLE:
                    state = "window_invisible";
                    break;
                default:
                    state = "unknown";
            }
        }
        return state;
    }


    boolean hasNativeClick() {
        return this.nativeClickDetected;
    }

    /**
     * Touches count as native clicks only while a listener is set, i.e. in the rendered state.
     */
    private void onNativeClick() {
        if (this.listener != null) {
            log.logDebug("Native click detected");
            this.nativeClickDetected = true;
        }
    }

    /**
     * Reads "c_attachWindowDelayInMillis", or 0 when no configs were given.
     */
    private int getAttachDelay() {
        int delay = 0;
        if (this.configs != null) {
            delay = configs.getInt("c_attachWindowDelayInMillis");
        }
        return delay;
    }

    /**
     * After the attach delay, makes the container visible and takes it out of its current parent,
     * leaving it free for the listener to place; getEnvironment then reports "RENDER_ENV".
     */
    void scheduleDetachHidden() {
        this.handler.postDelayed(new InternalRunnable() {
            @Override
            void runInternal() {
                setContainerVisible(true);
                detachContainer();
            }

            @Override
            void catchException(Exception e) {
                HttpUtil.reportException(e, "detachHidden");
            }
        }, this.getAttachDelay());
    }


    /**
     * A failure on one dialog is logged and the loop goes on. The list is replaced afterwards, so
     * the entries are dropped even if their teardown failed.
     */
    void destroyDialogs() {
        if (this.dialogs == null || this.dialogs.isEmpty()) return;
        runOnUiThread(new InternalRunnable() {
            @Override
            void runInternal() {
                for (int i = 0; i < dialogs.size(); i++) {
                    AdDialog dialog = dialogs.get(i);
                    try {
                        dialog.dismiss();
                        MonetWebView wv = dialog.getWebView();
                        if (!wv.destroyed) {
                            wv.destroy();
                        }
                    } catch (Exception e) {
                        log.logDebug("error destroying dialog wv", e.getMessage());
                    }
                }
                dialogs = new ArrayList<>();
            }

            @Override
            void catchException(Exception e) {
            }
        });

    }

    /**
     * When isTouchDown() is false, teardown is posted to the UI thread and also destroys dialogs
     * and the interceptor. When it is true, only destroy runs, immediately on the calling thread.
     */
    void destroyAd() {
        if (!this.isTouchDown()) {
            runOnUiThread(new InternalRunnable() {
                @Override
                void runInternal() {
                    if (AdView.this != null) {
                        destroyDialogs();
                        destroyInterceptor();
                        AdView.this.destroy();
                        if (currentDialog != null) {
                            currentDialog = null;
                        }
                    }
                }

                @Override
                void catchException(Exception e) {
                    HttpUtil.reportException(e, "destroyRaw");
                }
            });
        } else {
            this.destroy();
        }
    }

    /**
     * clearBid ends the impression first. A view not marked for removal goes back to loading,
     * which drops the listener. A marked view has its attach check cancelled and is either
     * destroyed later through its non-naRender bid when clearBid is set, or removed from the
     * manager at once.
     */
    void hideAd(boolean clearBid) {
        if (clearBid) {
            this.endImpression();
        }
        if (!adViewManager.isMarkedForRemoval(this)) {
            if (this.bid != null) {
                log.logInfo("hiding: " + this.bid.origin);
            }
            this.setState(AdViewState.AD_LOADING, null, null);
        } else {
            log.logDebug("adView marked for removal");
            this.cancelLoadChecker();
            if (this.bid != null && clearBid && !this.bid.naRender) {
                this.bid.destroyAfterDelay(this);
            } else {
                adViewManager.removeAdView(this, true, true);
            }
        }
    }

    /**
     * Tells the manager and then the page that the impression ended, and resets the session count
     * so the next navigation can again become a click.
     */
    private void endImpression() {
        adViewManager.sendMessage(uuid, "mpImpEnded");
        this.setSessionImpressions(0);
        this.executeJs("impressionEnded", "'ended'");
        this.impressionEnded = true;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    AdDialog removeDialogAt(int index) {
        return this.dialogs.remove(index);
    }

    long getCreatedAt() {
        return this.createdAt;
    }

    int getRenderCount() {
        return this.renderCount;
    }

    void markInvalid(String source) {
        this.executeJs("markInvalid", quote(source));
    }

    AdDialog getDialog(int index) {
        return this.dialogs.get(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MOVE is swallowed while scrolling is disabled. A DOWN followed by an UP counts as
        // one native click, and every event except a swallowed move still reaches the WebView.
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE: {
                if (!scrollingEnabled) return true;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.touchDown = true;
                break;
            }
            case MotionEvent.ACTION_UP:
                if (this.touchDown) {
                    this.onNativeClick();
                    this.touchDown = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    int getDialogCount() {
        return this.dialogs.size();
    }

    /**
     * The impression pixel fires before the listener check, so it fires even when no listener is
     * set. The listener receives the container, not this view.
     */
    protected void onFinishLoad(BidResponse bid) {
        this.finishLoaded = true;
        log.logInfo("finishLoad called. Impression loaded");
        BidResponse.firePixel(bid.renderPixel, BidResponse.PixelEvents.IMPRESSION);
        if (listener == null) {
            log.logWarn("impression available while in unavailable state. Stopping");
            return;
        }
        listener.onAdLoaded(this.container);


    }

    double getNetworkRequests() {
        return this.networkRequests;
    }

}
