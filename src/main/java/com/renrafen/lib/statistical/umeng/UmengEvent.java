/*
 * Single shared instance that forwards labelled events to Umeng's MobclickAgent. init starts Umeng
 * only if the user has not refused data collection, and otherwise sets statisticalStopped.
 * onSendEvent drops every event while that flag is set, and stopStatistical and startStatistical
 * toggle it. logPurchase goes through onSendEvent, so it obeys the same flag.
 */
package com.renrafen.lib.statistical.umeng;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送友盟事件
 */
public class UmengEvent extends AbsEventAble {

    private static final UmengEvent mInstance = new UmengEvent();

    public static final UmengEvent getInstance() {
        return mInstance;
    }

    private UmengEvent() {
        super();
    }

    public void init(Context context, String channel, String secretKey) {
        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context)) {
            statisticalStopped = true;
        } else {
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, secretKey, channel, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.startWithConfigure(config);
        }
    }

    @Override
    public void onSendEvent(Context context, @NonNull String label, @Nullable String detailsInfo, @Nullable Map<String, String> map) {

        if (statisticalStopped) {
            return;
        }
        // An empty label sends nothing; the MobclickAgent overload used depends on which of
        // detailsInfo and map carry data.
        if (!TextUtils.isEmpty(label)) {
            if (TextUtils.isEmpty(detailsInfo)) {
                if (map == null || map.isEmpty()) {
                    MobclickAgent.onEvent(context, label);
                } else {
                    MobclickAgent.onEvent(context, label, map);
                }
            } else {
                if (map == null || map.isEmpty()) {
                    MobclickAgent.onEvent(context, label, detailsInfo);
                } else {
                    // With both present, the details are added to the caller's own map under the
                    // label key. For example, label "x", details "y" and {a=1} send {a=1, x=y},
                    // and the caller's map keeps the new entry.
                    map.put(label, detailsInfo);
                    MobclickAgent.onEvent(context, label, map);
                }
            }
        }
    }

    @Override
    public final int getType() {
        return 1;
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

        HashMap<String, String> eventMap = new HashMap<String, String>();
        // The amount is sent as float text, e.g. 9.99 becomes "9.99"; the float conversion can
        // round amounts that have many digits.
        eventMap.put("ltv_value", String.valueOf(purchaseAmount.floatValue()));
        onSendEvent(context, "ltv_event",null, eventMap);
    }
}
