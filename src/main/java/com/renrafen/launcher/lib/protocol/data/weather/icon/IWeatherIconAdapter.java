package com.renrafen.launcher.lib.protocol.data.weather.icon;

import android.content.Context;

/** Maps a weather code to a skin's icon resource; isDay picks the day or the night variant. */
public interface IWeatherIconAdapter {
    /**
     * 0 is read as "no icon", the same value returned when no adapter is set.
     */
    int getIconRes(Context context, int weatherWhat, boolean isDay);
}
