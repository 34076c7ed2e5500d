/*
 * Plays the launcher host for SkinWidgetDefault. Providers are registered with the shared
 * ProtocolManager before the widget is created, so its requests during create, start and resume
 * are answered at once. Weather is then pushed through notifyUpdate. The tests check that only the
 * current city's temperature and icon are shown, that a stopped widget ignores pushes and time
 * ticks until it starts again, and that taps reach the matching provider. tearDown takes the
 * widget down in reverse order and unregisters the providers from the singleton.
 */
package com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.lib.tools.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The launcher host hosts the widget, answers its requests and pushes weather. */
@RunWith(RobolectricTestRunner.class)
public class SkinWidgetDefaultTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton, so providers left registered would carry over into later tests;
     * tearDown removes them.
     */
    private final ProtocolManager manager = ProtocolManager.getInstance();
    /**
     * Names of the providers that received tap requests, in order.
     */
    private final List<String> taps = new ArrayList<>();
    private SkinWidgetDefault widget;

    /** Host side: the weather of the city asked for (current or not); taps are recorded. */
    private ProtocolManager.IProtocolProvider host(final String name) {
        return new ProtocolManager.IProtocolProvider() {
            @Override
            public void onRequest(int requestType, Bundle params, ProtocolManager.IProtocolDataResult result) {
                if (requestType == 2) {
                    taps.add(name);
                    return;
                }
                result.onSuccess(city(params.getBoolean(CityWeather.KEY_IS_CURRENT), 21f, 1));
                result.onComplete();
            }
        };
    }

    private static CityWeather city(boolean current, float tempC, int weatherWhat) {
        CityWeather city = new CityWeather();
        city.isCurrent = current;
        city.weatherData = new WeatherData();
        // canUse is set so the widget will display the data.
        city.weatherData.canUse = true;
        city.weatherData.currentConditions = new WeatherData.CurrentConditions();
        city.weatherData.currentConditions.temperatureC = tempC;
        city.weatherData.currentConditions.weatherWhat = weatherWhat;
        return city;
    }

    @Before
    public void setUp() {
        manager.registerProvider(CityWeather.class, host("weather"));
        manager.registerProvider(ClockProtocol.class, host("clock"));
        manager.registerProvider(CalendarProtocol.class, host("calendar"));
        // The same application context is passed for both constructor arguments.
        widget = new SkinWidgetDefault(context, context);
        widget.onCreate(0, 0, 4, 2);
        widget.onStart();
        widget.onResume();
    }

    @After
    public void tearDown() {
        widget.onPause();
        widget.onStop();
        widget.onDestroy();
        manager.unregisterProvider(CityWeather.class);
        manager.unregisterProvider(ClockProtocol.class);
        manager.unregisterProvider(CalendarProtocol.class);
    }

    private String temp() {
        return ((TextView) widget.findViewById(R.id.tv_skin_weather_temp)).getText().toString();
    }

    private int icon() {
        ImageView icon = widget.findViewById(R.id.iv_skin_weather_icon);
        // The resource id the icon's drawable was created from, so icons can be compared by id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void push(IProtocol protocol) {
        manager.notifyUpdate(protocol);
    }

    @Test
    public void currentCityWeatherReachesTextAndIcon() {
        TextView time = widget.findViewById(R.id.tv_skin_time);
        // The time text is five characters long.
        assertEquals(5, time.getText().length());
        assertSame(ToolUtils.getTypeface(context, "Roboto-Regular 2.ttf"), time.getTypeface());
        // 21 °C and weather code 1 come from the setUp answer; code 1 maps to wic_sunny.
        assertEquals("21\u00b0C", temp());
        assertEquals(R.drawable.wic_sunny, icon());

        push(city(true, 35f, 30));
        assertEquals("35\u00b0C", temp());
        // A pushed 35 °C with code 30 changes the text and switches the icon to wic_very_hot.
        assertEquals(R.drawable.wic_very_hot, icon());
    }

    @Test
    public void otherCitiesAreIgnored() {
        // A push with isCurrent false leaves the 21 °C display and the sunny icon unchanged.
        push(city(false, -5f, 19));
        assertEquals("21\u00b0C", temp());
        assertEquals(R.drawable.wic_sunny, icon());
    }

    @Test
    public void stoppedWidgetWaitsForStart() {
        TextView time = widget.findViewById(R.id.tv_skin_time);
        widget.onStop();
        push(city(true, 35f, 30));
        // Clearing the text shows whether the tick below rewrites it.
        time.setText("");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21\u00b0C", temp());
        // While stopped, neither the weather push nor the time tick changes the views.
        assertEquals("", time.getText().toString());

        widget.onStart();
        // onStart applies the weather pushed while the widget was stopped.
        assertEquals("35\u00b0C", temp());
        time.setText("");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // After the restart, a time tick refills the five-character time.
        assertEquals(5, time.getText().length());
    }

    @Test
    public void tapsReachTheLauncher() {
        widget.findViewById(R.id.tv_skin_time).performClick();
        widget.findViewById(R.id.tv_skin_date).performClick();
        widget.findViewById(R.id.ll_weather_click).performClick();
        // The clock, calendar and weather providers each get the tap from their own view, in the
        // order clicked.
        assertEquals("[clock, calendar, weather]", taps.toString());
    }
}
