/*
 * Fetches one native ad from the Avazu ad API and renders it into the caller's layout. loadAd
 * builds the request URL, then a worker thread runs get, parses the JSON reply and posts the first
 * ad's title, description and click URL to the main thread, where the listener hears of the load.
 * Failures found on the worker are posted to the main thread as well, and each reaches onFailed,
 * which reports to the listener and to analytics. createAdView reads the stored fields, so it
 * should follow the load callback. destroy drops callbacks still queued on the main handler.
 */
package com.dorroto.sdk.amberadsdk.natived.avazu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletix.skincommon.R;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Native ad from the Avazu ad API: one HTTP request for the placement, whose first ad gives the
 * title, the text and the click URL.
 */
public class AvazuNativeAd extends AmberNativeAdImpl {
    private final String TAG = AvazuNativeAd.class.getSimpleName();
    /**
     * Main-looper handler: results found on the worker thread reach the fields and the listener on
     * the main thread through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from the first ad on load; null before then.
     */
    private String title;
    private String description;
    private String clickUrl;

    public AvazuNativeAd(int step, @NonNull Context context, @NonNull String amberAppId,
                         @NonNull String amberAdUnitId, @NonNull String sdkAppId,
                         @NonNull String sdkPlacementId, @NonNull AmberViewBinder viewBinder,
                         @NonNull AmberNativeEventListener adListener, int loadMethod,
                         WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, viewBinder,
                adListener, loadMethod, activityContext);
        initAd();
    }

    @Override
    public int getPlatform() {
        return 50004;
    }

    /**
     * The base constructor passes this name to the analytics adapter, so it has to be a constant
     * that needs no subclass state.
     */
    @Override
    public String getPlatformName() {
        return "avazu_native";
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        startRequestTime = System.currentTimeMillis();
        final String url;
        try {
            // The base URL comes from a string resource, and both ids are URL-encoded as UTF-8 so
            // characters such as '&' cannot break the query. If encoding throws (a null id does),
            // the failure is reported at once on the calling thread and no request is made.
            url = mContext.getString(R.string.avazu_api_base_url) + "ads?sourceid="
                    + URLEncoder.encode(mSdkPlacementId, "UTF-8") + "&appid="
                    + URLEncoder.encode(mSdkAppId, "UTF-8");
        } catch (Exception e) {
            onFailed(e.toString());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks on the HTTP call off the main thread. A missing or empty "ads" array
                    // counts as no fill, and bad JSON or a network error lands in the catch below.
                    JSONArray ads = new JSONObject(get(url)).optJSONArray("ads");
                    if (ads == null || ads.length() == 0) {
                        postFailed("no fill");
                        return;
                    }
                    // Only the first ad is used. Its fields are copied on the main thread, where
                    // optString gives "" for an absent key, and then the listener hears of the
                    // load.
                    final JSONObject ad = ads.getJSONObject(0);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            title = ad.optString("title");
                            description = ad.optString("description");
                            clickUrl = ad.optString("clkurl");
                            AmberAdLog.v(TAG + " onAdLoaded");
                            mAdListener.onNativeAdLoaded(AvazuNativeAd.this);
                        }
                    });
                } catch (Exception e) {
                    postFailed(e.toString());
                }
            }
        }).start();
        // The request is reported on the calling thread right after the worker starts.
        mAdListener.onNativeAdRequest(this);
    }

    /**
     * Plain GET with 10-second connect and read limits, read in 4096-byte chunks and decoded as
     * UTF-8. An error status makes getInputStream throw, and the connection is disconnected either
     * way.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Moves a failure found on the worker thread to the main thread before reporting it.
     */
    private void postFailed(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailed(error);
            }
        });
    }

    /**
     * Logs the error, tells the listener, then records the error in this ad's analytics.
     */
    private void onFailed(String error) {
        AmberAdLog.v(TAG + " onError " + error);
        mAdListener.onNativeAdFailed(error);
        analyticsAdapter.sendAdError(error);
    }

    @Override
    public View createAdView(@Nullable ViewGroup parent) {
        // Inflated against parent so it gets its layout params, but not attached; the caller adds
        // it.
        View view = LayoutInflater.from(mContext).inflate(viewBinder.layoutId, parent, false);
        ((TextView) view.findViewById(viewBinder.titleId)).setText(title);
        ((TextView) view.findViewById(viewBinder.textId)).setText(description);
        // A tap reports the click first, then opens the click URL in whatever app handles it.
        // NEW_TASK lets the start work from a non-Activity context.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onNativeAdClick(AvazuNativeAd.this);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        // The impression is counted each time a view is built, not when it appears on screen.
        mAdListener.onNativeAdImpression(this);
        return view;
    }

    @Override
    public void destroy() {
        // Drops load or fail callbacks already queued; a worker thread that is still running is
        // not stopped.
        mHandler.removeCallbacksAndMessages(null);
    }
}
