package com.renrafen.lib.statistical;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Base of the statistical sinks (Umeng, Firebase) that StatisticalManager sends events to.
 */
public abstract class AbsEventAble {

    /** Set while the sink drops the events it is sent. */
    protected boolean statisticalStopped;

    public AbsEventAble() {
    }

    /**
     * label is the event name; the tools shown here pass a null detailsInfo.
     */
    protected abstract void onSendEvent(Context context, String label, String detailsInfo, Map<String, String> map);

    /**
     * Tells the sinks apart.
     */
    protected abstract int getType();

    /**
     * Should set statisticalStopped; startStatistical clears it again.
     */
    protected abstract void stopStatistical(Context context);

    protected abstract void startStatistical(Context context);

    protected abstract void logPurchase(Context context, BigDecimal purchaseAmount, Currency currency);
}
