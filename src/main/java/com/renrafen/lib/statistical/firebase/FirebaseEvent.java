/*
 * A lazily created singleton sink that turns events into Firebase Analytics logEvent calls. While
 * its stop flag is set, it drops events, purchases and user properties. The flag starts from the
 * stored refusal of data collection, and after that only stopStatistical and startStatistical
 * change it in memory; StatisticalManager forwards those calls to its registered sinks.
 */
package com.renrafen.lib.statistical.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.privacy.PrivacyManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Sends events to Firebase Analytics.
 */
public class FirebaseEvent extends AbsEventAble {

    private static FirebaseEvent sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    public static synchronized FirebaseEvent getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used instead of the caller's because the instance lives
            // for the whole process.
            sInstance = new FirebaseEvent(context.getApplicationContext());
        }
        return sInstance;
    }

    private FirebaseEvent(Context context) {
        super();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // As in UmengEvent: if the user refused data collection, events are dropped until
        // startStatistical is called.
        statisticalStopped = PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context);
    }

    /**
     * The label is the event name; detailsInfo goes under the label as its key, next to the map's
     * entries.
     */
    @Override
    public void onSendEvent(Context context, String label, String detailsInfo, Map<String, String> map) {
        // A null or empty label is dropped because Firebase needs an event name.
        if (statisticalStopped || TextUtils.isEmpty(label)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(detailsInfo)) {
            // Take label open, detailsInfo home and map {from=widget}: the event open is logged
            // with from=widget and open=home. A map key that equals the label is overwritten by
            // detailsInfo.
            bundle.putString(label, detailsInfo);
        }
        mFirebaseAnalytics.logEvent(label, bundle);
    }

    public void setUserProperty(String name, String value) {
        if (!statisticalStopped) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public void stopStatistical(Context context) {
        statisticalStopped = true;
    }

    @Override
    public void startStatistical(Context context) {
        statisticalStopped = false;
    }

    @Override
    public void logPurchase(Context context, BigDecimal purchaseAmount, Currency currency) {
        if (statisticalStopped) {
            return;
        }
        Bundle bundle = new Bundle();
        // For example, a BigDecimal of 4.99 in US dollars becomes the parameters value=4.99 and
        // currency=USD.
        bundle.putDouble("value", purchaseAmount.doubleValue());
        bundle.putString("currency", currency.getCurrencyCode());
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }
}
