/*
 * Builds a fresh chain of interstitial controls for the ad unit on each requestAd and starts it.
 * Entries whose platform has no control are logged and skipped; the others are linked so each
 * control knows its next. A serial chain (load method 1, also the default when no configuration
 * loads) starts at the first control. A parallel chain starts every control and gives them one
 * listener that marks all of them resulted once any reports; later it marks all of them timed out.
 * The chain list is local to each request, so the listeners and timeout of one request never reach
 * another request's controls.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.AdUnitConfig;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.flow.FlowInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.flow.FlowInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.ironsource.IronsourceInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.mopub.MopubInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.pubnative.PubNativeInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.smaato.SmaatoControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of an interstitial chain for one ad unit: each request builds the chain of controls the ad
 * configuration lists, and runs it serially (load method 1) or in parallel.
 */
public class AmberInterstitialManager {
    /** A parallel chain releases a loaded ad held back for its turn after this wait. */
    private static final long PARALLEL_TIME_OUT = 15000L;

    private final Context context;
    private final String mAmberAppId;
    private final String mAmberAdUnitId;
    private final AmberInterstitialAdListener mAdListener;

    public AmberInterstitialManager(@NonNull Context context, @NonNull String amberAppId,
            @NonNull String amberAdUnitId, @NonNull AmberInterstitialAdListener listener) {
        this.context = context;
        this.mAmberAppId = amberAppId;
        this.mAmberAdUnitId = amberAdUnitId;
        this.mAdListener = listener;
    }

    public void requestAd() {
        AdUnitConfig config = AdUnitConfig.load(context, mAmberAppId, mAmberAdUnitId);
        // The fallback of 1 only matters on the empty-chain path, since a null config builds no
        // controls and ends in onError.
        int loadMethod = config == null ? 1 : config.getLoadMethod();
        final List<AmberInterstitialControl> chain = new ArrayList<>();
        if (config != null) {
            for (AdData adData : config.getAdDatas()) {
                // Steps follow the position in the chain, so a skipped entry gives its step to the
                // next supported one: platforms 50003, 50001, 50012 give steps 0 and 1.
                AmberInterstitialControl control = createControl(chain.size(), adData, loadMethod);
                if (control == null) {
                    AmberAdLog.w("no interstitial for platform " + adData.getPlatform());
                    continue;
                }
                if (!chain.isEmpty()) {
                    chain.get(chain.size() - 1).nextAdController(control);
                }
                chain.add(control);
            }
        }
        if (chain.isEmpty()) {
            mAdListener.onError("no interstitial configured for " + mAmberAdUnitId);
            return;
        }

        if (loadMethod == 1) {
            // The first link starts; each failure or timeout starts the next.
            chain.get(0).loadInterstitialAd();
        } else {
            AmberInterstitialControl.ParallelLoadListener parallelLoadListener =
                    new AmberInterstitialControl.ParallelLoadListener() {
                @Override
                public void onResulted() {
                    for (AmberInterstitialControl control : chain) {
                        control.setResulted();
                    }
                }
            };
            for (AmberInterstitialControl control : chain) {
                control.setParallelLoadListener(parallelLoadListener);
                // Each control gets the listener before its own load starts, so even a control
                // that answers at once can mark the whole chain resulted.
                control.loadInterstitialAd();
            }
            // A new main-looper handler for each request posts the timeout once every control has
            // started.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (AmberInterstitialControl control : chain) {
                        control.setTimeOut();
                    }
                }
            }, PARALLEL_TIME_OUT);
        }
    }

    /**
     * The unit id in the extras is the manager's own, not taken from the entry; the app and
     * placement ids come from the entry.
     */
    private AmberInterstitialControl createControl(int step, AdData adData, int loadMethod) {
        Map<String, String> adExtras = new HashMap<>();
        adExtras.put("ad_extras_key_unit_id", mAmberAdUnitId);
        adExtras.put("ad_extras_key_app_id", adData.getSdkAppId());
        adExtras.put("ad_extras_key_placement_id", adData.getSdkPlacementId());
        switch (adData.getPlatform()) {
            case 50003:
                return new MopubInterstitialControl(step, context, mAmberAppId, adExtras, mAdListener, loadMethod);
            case 50011:
                return new PubNativeInterstitialControl(step, context, mAmberAppId, adExtras, mAdListener, loadMethod);
            case 50012:
                return new SmaatoControl(step, context, mAmberAppId, adExtras, mAdListener, loadMethod);
            case 50013:
                return new IronsourceInterstitialControl(step, context, mAmberAppId, adExtras, mAdListener, loadMethod);
            // Code 50000; the flow control is the only one handed data from the entry, its
            // FlowAdData.
            case FlowInterstitialAd.PLATFORM:
                return new FlowInterstitialControl(step, context, mAmberAppId, adExtras, mAdListener, loadMethod,
                        adData.getFlowAdData());
            default:
                return null;
        }
    }
}
