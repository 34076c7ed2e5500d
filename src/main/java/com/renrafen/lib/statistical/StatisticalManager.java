/*
 * An eagerly created singleton that holds the registered sinks. Each of its send, stop, start and
 * purchase calls loops over the sinks in the order they were added and calls the same method on
 * each one. Each sink decides for itself whether to drop a call while it is stopped.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each statistical event to every registered sink.
 */
public class StatisticalManager {

    private static final StatisticalManager sInstance = new StatisticalManager();

    /**
     * CopyOnWriteArrayList lets a sink be added while another thread loops over the list, and each
     * loop sees the list as it was when the loop began.
     */
    private final List<AbsEventAble> mEventAbles = new CopyOnWriteArrayList<>();

    public static StatisticalManager getInstance() {
        return sInstance;
    }

    private StatisticalManager() {
    }

    public void addEventAble(AbsEventAble eventAble) {
        // Null sinks and duplicates, found by equals, are ignored, so a sink that is added twice
        // still gets each event once.
        if (eventAble != null && !mEventAbles.contains(eventAble)) {
            mEventAbles.add(eventAble);
        }
    }

    public void sendEvent(Context context, String label, String detailsInfo, Map<String, String> map) {
        for (AbsEventAble eventAble : mEventAbles) {
            eventAble.onSendEvent(context, label, detailsInfo, map);
        }
    }

    public void stopStatistical(Context context) {
        for (AbsEventAble eventAble : mEventAbles) {
            eventAble.stopStatistical(context);
        }
    }

    public void startStatistical(Context context) {
        for (AbsEventAble eventAble : mEventAbles) {
            eventAble.startStatistical(context);
        }
    }

    public void logPurchase(Context context, BigDecimal purchaseAmount, Currency currency) {
        for (AbsEventAble eventAble : mEventAbles) {
            eventAble.logPurchase(context, purchaseAmount, currency);
        }
    }
}
