/*
 * Serves a flow ad from data already in hand as a full-screen interstitial. loadAd reports the
 * request and then, one main-looper turn later, marks the ad loaded and reports it. showAd puts
 * the title on a full-screen dialog: a tap reports a click and opens the click URL, and dismissing
 * the dialog reports a close. The loaded flag links the two calls, so showAd does something only
 * after a load and only once per load. destroy swaps in the empty listener, so the caller gets no
 * more callbacks.
 */
package com.dorroto.sdk.amberadsdk.interstitial.flow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;

/**
 * Shows the FlowAdData its caller gave as a full-screen page: its title, and a tap opens its page.
 */
public class FlowInterstitialAd extends AmberInterstitialAdImpl {
    /** Platform code of flow ads in the ad configuration. */
    public static final int PLATFORM = 50000;
    private static final String TAG = "FlowInterstitialAd：";

    /**
     * Held weakly so the ad does not keep the activity alive; showAd gives up once it has been
     * collected.
     */
    private final WeakReference<Context> activityContext;
    private final FlowAdData mFlowAdData;
    /**
     * Set by the posted load and cleared by showAd; isAdLoad reports it.
     */
    private boolean isLoaded;

    public FlowInterstitialAd(int step, @NonNull Context context, @NonNull String amberAppId,
            @NonNull String amberAdUnitId, @NonNull String sdkAppId, @NonNull String sdkPlacementId,
            @NonNull AmberInterstitialAdListener adListener, int loadMethod,
            WeakReference<Context> activityContext, FlowAdData flowAdData) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod,
                activityContext);
        this.activityContext = activityContext;
        mFlowAdData = flowAdData;
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd " + mFlowAdData.getTitle());
    }

    /**
     * The data is at hand, so the load answers at once, on the main looper like a network's.
     */
    @Override
    protected void loadAd() {
        mAdListener.onAdRequest(this);
        // Posting instead of calling onAdLoaded directly means onAdRequest always arrives first,
        // and the caller finishes its own load call before the result comes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isLoaded = true;
                mAdListener.onAdLoaded(FlowInterstitialAd.this);
            }
        });
    }

    @Override
    public void showAd() {
        final Context activity = activityContext.get();
        if (!isLoaded || activity == null) {
            return;
        }
        // Cleared before the dialog is built, so a second showAd without a new load returns at the
        // check above.
        isLoaded = false;
        TextView page = new TextView(activity);
        page.setText(mFlowAdData.getTitle());
        page.setGravity(Gravity.CENTER);
        page.setTextColor(Color.WHITE);
        page.setBackgroundColor(0xFF37474F);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onAdClicked(FlowInterstitialAd.this);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFlowAdData.getClickUrl()));
                // The context is only known as a Context, so this flag lets startActivity work
                // when it is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(page);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mAdListener.onAdClose(FlowInterstitialAd.this);
            }
        });
        dialog.show();
        // The impression is reported right after show, with no wait for the page to be seen.
        mAdListener.onLoggingImpression(this);
    }

    @Override
    public boolean isAdLoad() {
        return isLoaded;
    }

    @Override
    public int getPlatform() {
        return PLATFORM;
    }

    @Override
    public String getPlatformName() {
        return "flow_interstitial";
    }

    @Override
    public void destroy() {
        // Later callbacks from a pending load, a click or a dismissal go to the empty listener
        // instead of the caller.
        mAdListener = EMPTY_LISTENER;
    }
}
