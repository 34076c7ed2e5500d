/*
 * Exercises UmengEvent against the Umeng SDK itself and counts the uploads the SDK tries, through
 * UmengCounter.await, which waits for the SDK's worker thread. One test sends every mix of label,
 * details and map, and checks that the details land in the caller's map. The other toggles
 * refusal, start and stop, and checks which events and purchases get through.
 */
package com.renrafen.lib.statistical.umeng;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/** The branches of UmengEvent, seen through the uploads the real Umeng SDK tries. */
@RunWith(RobolectricTestRunner.class)
public class UmengEventTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UmengEvent umeng = UmengEvent.getInstance();

    @Test
    public void eachLabelledFormSendsOneEventAndDetailsJoinTheCallersMap() throws Exception {
        // Debug mode makes the SDK try each event at once, and those attempts are what
        // UmengCounter counts.
        MobclickAgent.setDebugMode(true);
        umeng.init(context, "channel", "key");
        umeng.startStatistical(context);
        Map<String, String> map = new HashMap<>();
        map.put("k", "v");

        umeng.onSendEvent(context, "label", null, null);
        umeng.onSendEvent(context, "label", "details", null);
        umeng.onSendEvent(context, "label", null, new HashMap<String, String>());
        umeng.onSendEvent(context, "label", "details", map);
        // Five calls are made, this one with an empty label, and four uploads are expected.
        umeng.onSendEvent(context, "", "details", map);

        // The details string is stored into the caller's own map under the key label.
        assertEquals("details", map.get("label"));
        assertEquals(4, UmengCounter.await(4));
    }

    @Test
    public void refusalAndStopDropEventsAndPurchasesUntilStarted() throws Exception {
        MobclickAgent.setDebugMode(true);
        StatisticalLibPreference.setUserRefusedDataCollection(context, true);
        umeng.init(context, "channel", "key");

        umeng.onSendEvent(context, "dropped", null, null);
        umeng.startStatistical(context);
        umeng.onSendEvent(context, "sent", null, null);
        umeng.stopStatistical(context);
        umeng.onSendEvent(context, "dropped", null, null);
        umeng.logPurchase(context, new BigDecimal("1.99"), Currency.getInstance("USD"));
        umeng.startStatistical(context);
        umeng.logPurchase(context, new BigDecimal("1.99"), Currency.getInstance("USD"));

        // Only the event after the first start and the purchase after the restart count. With
        // refusal set, nothing goes out before startStatistical, and after stopStatistical both
        // events and purchases are dropped.
        assertEquals(2, UmengCounter.await(2));
    }
}
