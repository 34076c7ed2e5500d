package com.renrafen.launcher.lib.protocol.data.cityWeather;

import android.os.Bundle;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;

/** Weather of one city; isCurrent marks the city of the current location. */
public class CityWeather implements IProtocol {
    /** Request parameter: true asks for the current-location city. */
    public static final String KEY_IS_CURRENT = "is_current";

    public boolean isCurrent;
    public WeatherData weatherData;

    public boolean isCurrent() {
        return isCurrent;
    }

    /**
     * Builds the params Bundle for requestProtocolData.
     */
    public static class BundleBuilder {
        private final Bundle mBundle = new Bundle();

        public BundleBuilder setCurrent(boolean current) {
            mBundle.putBoolean(KEY_IS_CURRENT, current);
            return this;
        }

        public Bundle build() {
            // The same Bundle each time, so later setCurrent calls change it.
            return mBundle;
        }
    }
}
