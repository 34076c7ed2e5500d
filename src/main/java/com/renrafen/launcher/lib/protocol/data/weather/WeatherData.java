package com.renrafen.launcher.lib.protocol.data.weather;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.data.weather.icon.IWeatherIconAdapter;

/** Weather of a city; canUse is false while the data is missing or stale. */
public class WeatherData {
    public static final String TEMP_UNIT_C = "\u00b0C";
    public static final String TEMP_UNIT_F = "\u00b0F";

    /** Unit temperatures are shown in, set by the launcher's setting. */
    public static String sTempUnit = TEMP_UNIT_C;

    /**
     * Static, so one adapter serves all weather data in the process.
     */
    private static IWeatherIconAdapter sIconAdapter;

    public boolean canUse;
    public CurrentConditions currentConditions;

    public static void setWeatherIconAdapter(IWeatherIconAdapter adapter) {
        sIconAdapter = adapter;
    }

    public static class CurrentConditions {
        public float temperatureC;
        public int weatherWhat;
        public boolean isDay;

        /** Temperature in sTempUnit, rounded, without the unit. */
        public String showTemperature(Context context) {
            // Example: 25°C shows as 77 in Fahrenheit and as 25 in Celsius.
            float temp = TEMP_UNIT_F.equals(sTempUnit) ? temperatureC * 9f / 5f + 32f : temperatureC;
            // Math.round rounds halves upward: 21.5 gives 22, and -2.5 gives -2.
            return String.valueOf(Math.round(temp));
        }

        /** Icon of the installed adapter, 0 (no icon) without one. */
        public int showWeatherIconRes(Context context) {
            return sIconAdapter == null ? 0 : sIconAdapter.getIconRes(context, weatherWhat, isDay);
        }
    }
}
