/*
 * Renders a home-screen widget that shows the time, date, current temperature and a weather icon.
 * onCreate registers a time receiver and inflates skin_widget. It then binds views, sets fonts,
 * subscribes to CityWeather through ProtocolManager, wires click handlers and installs a
 * weather-icon mapping. Weather arrives through onUpdate, which keeps only current-city data in
 * mCityWeather. refreshData redraws time and weather, but only between onStart and onStop, gated
 * by mNeedRefresh. onLayout resizes the child views from the widget's width whenever its bounds
 * change.
 */
package com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.launcher.lib.protocol.data.weather.icon.IWeatherIconAdapter;
import com.renrafen.launcher.lib.protocol.skin.view.AbsSkinDefaultWidget;
import com.renrafen.lib.tools.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The only constructor takes two Contexts, so this view cannot be inflated from XML; the lint
 * check is suppressed.
 */
@SuppressLint("ViewConstructor")
public class SkinWidgetDefault extends AbsSkinDefaultWidget implements ProtocolManager.IProtocolObserver {
    private static final String TAG = "SkinWidgetDefault";
    private TimeTickerReceiver mTimeReceiver;
    private TextView mTvTime;
    private LinearLayout mLlOtherInfo;
    private TextView mTvDate;
    private TextView mTvTemp;
    private ImageView mIvWeatherIcon;
    private LinearLayout mLlWeatherClick;

    /**
     * Last current-city weather received through onUpdate; stays null until the first update, in
     * which case refreshWeather shows "N/A".
     */
    private CityWeather mCityWeather;
    /**
     * True only between onStart and onStop; refreshData does nothing while it is false.
     */
    private boolean mNeedRefresh = false;
    private IWeatherIconAdapter mIconAdapter;

    public SkinWidgetDefault(Context context, Context launcherContext) {
        super(context, launcherContext);
    }

    @Override
    public void onCreate(int x, int y, int gridSizeX, int gridSizeY) {
        // Registered first so it exists before anything else; onDestroy unregisters it, so
        // onDestroy assumes onCreate has run.
        mTimeReceiver = new TimeTickerReceiver(this);
        mTimeReceiver.register(getSelfContext());

        // Must precede findViews, because findViewById can only find views after the layout has
        // been inflated into this widget.
        setContentView(R.layout.skin_widget);

        // Views are bound before initData and initEvent, which dereference them. Data that arrives
        // during initProtocol is only stored, since mNeedRefresh is still false until onStart.
        findViews();
        initData();
        initProtocol();
        initEvent();
        initWeatherConfig();
    }

    private void initData() {
        // All three text views use the same font, loaded by name through ToolUtils.
        mTvTime.setTypeface(ToolUtils.getTypeface(getSelfContext(), "Roboto-Regular 2.ttf"));
        mTvTemp.setTypeface(ToolUtils.getTypeface(getSelfContext(), "Roboto-Regular 2.ttf"));
        mTvDate.setTypeface(ToolUtils.getTypeface(getSelfContext(), "Roboto-Regular 2.ttf"));
    }

    private void initWeatherConfig() {
        // mIconAdapter starts null, so each widget instance builds and installs the mapping on its
        // first call only.
        if(mIconAdapter == null) {
            mIconAdapter = new IWeatherIconAdapter(){
                @Override
                public int getIconRes(Context context, int weatherWhat, boolean isDay) {
                    // Any weather code not listed below, including -999, falls back to wic_unknow.
                    int res = R.drawable.wic_unknow;
                    switch (weatherWhat) {
                        case -999: //unknow
                            res = R.drawable.wic_unknow;
                            break;
                        case 1:
                            res = R.drawable.wic_sunny;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 34:
                        case 36:
                        case 38:
                            // isDay picks the day or night variant of the cloud icon.
                            res = isDay ? R.drawable.wic_cloudy_d : R.drawable.wic_cloudy_n;
                            break;
                        case 5:
                        case 11:
                        case 37:
                            res = R.drawable.wic_fog_mist;
                            break;
                        case 12:
                        case 18:
                        case 29:
                            res = R.drawable.wic_sleet;
                            break;
                        case 13:
                        case 40:
                        case 42:
                            res = R.drawable.wic_big_rain;
                            break;
                        case 14:
                            res = R.drawable.wic_storm;
                            break;
                        case 15:
                            res = isDay ? R.drawable.wic_storm : R.drawable.wic_storm;
                            break;
                        case 16:
                        case 17:
                            res = R.drawable.wic_thunder;
                            break;
                        case 19:
                        case 22:
                        case 23:
                        case 24:
                        case 43:
                        case 44:
                            res = R.drawable.wic_snow;
                            break;
                        case 20:
                        case 21:
                            res = R.drawable.wic_snow;
                            break;
                        case 25:
                            res = R.drawable.wic_hail;
                            break;
                        case 26:
                            res = R.drawable.wic_sleet;
                            break;
                        case 30:
                            res = R.drawable.wic_very_hot;
                            break;
                        case 31:
                            res = R.drawable.wic_very_cold;
                            break;
                        case 32:
                            res = R.drawable.wic_storm;
                            break;
                        case 33:
                        case 35:
                            res = isDay ? R.drawable.wic_cloudy_n : R.drawable.wic_cloudy_n;
                            break;
                        case 39:
                            res = R.drawable.wic_rain;
                            break;
                        case 41:
                            res = R.drawable.wic_storm;
                            break;
                        default:
                            res = R.drawable.wic_unknow;
                            break;
                    }
                    return res;
                }
            };
            WeatherData.setWeatherIconAdapter(mIconAdapter);
        }
    }

    private void initProtocol() {
        // Registering before requesting means later CityWeather pushes also reach onUpdate;
        // onDestroy removes the registration.
        ProtocolManager.getInstance().registerSubject(CityWeather.class, this);

        // Requests current-city weather with code 1. onSuccess routes the result through onUpdate,
        // so the same isCurrent filter applies. onError only logs, which leaves mCityWeather
        // unchanged and the widget showing "N/A".
        ProtocolManager.getInstance().requestProtocolData(
                CityWeather.class,
                1,
                new CityWeather.BundleBuilder()
                        .setCurrent(true)
                        .build(),
                new ProtocolManager.IProtocolDataResult() {
                    @Override
                    public void onSuccess(IProtocol data) {
                        Debug.showLog("load data onSuccess");
                        //数据更新
                        onUpdate(SkinWidgetDefault.this, data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Debug.showLog("load data onError");
                    }

                    @Override
                    public void onComplete() {
                        Debug.showLog("load data onComplete");
                    }
                });
    }

    private void initEvent() {
        // Each tap sends a code-2 request for its protocol class with no bundle and no result
        // callback, so nothing comes back to this widget from these calls.
        mTvTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(ClockProtocol.class, 2, null, null);
            }
        });
        mLlWeatherClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(CityWeather.class, 2, null, null);
            }
        });
        mTvDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(CalendarProtocol.class, 2, null, null);
            }
        });
    }

    private void findViews() {
        // Each id must exist in skin_widget; a missing one leaves its field null, and later
        // setText or setLayoutParams calls on it would throw.
        mIvWeatherIcon = findViewById(R.id.iv_skin_weather_icon);
        mTvTime = findViewById(R.id.tv_skin_time);
        mLlOtherInfo = findViewById(R.id.ll_other_info);
        mTvDate = findViewById(R.id.tv_skin_date);
        mTvTemp = findViewById(R.id.tv_skin_weather_temp);
        mLlWeatherClick = findViewById(R.id.ll_weather_click);
    }


    @Override
    public void onStart() {
        // Sets the flag before refreshing, so weather stored while stopped is drawn as soon as the
        // widget starts.
        mNeedRefresh = true;
        refreshData();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        // Updates still reach onUpdate and are stored after this, but nothing is drawn until the
        // next onStart.
        mNeedRefresh = false;
    }

    @Override
    public void onDestroy() {
        mTimeReceiver.unregister(getSelfContext());
        ProtocolManager.getInstance().unregisterSubject(CityWeather.class, this);
    }

    @Override
    public void onLatticeChange(int cellSpanX, int cellY, int spanX, int spanY, int lattice_w, int lattice_h) {
    }

    @Override
    public void onUpdate(ProtocolManager.IProtocolObserver observer, IProtocol protocol) {
        // Drops anything that is not current-city CityWeather; every protocol is still logged
        // below.
        if (protocol instanceof CityWeather) {
            if (((CityWeather) protocol).isCurrent) {
                mCityWeather = (CityWeather) protocol;
                refreshData();
            }
        }
        Debug.showLog("IProtocolObserver onUpdate " + protocol);
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Skips the redraw before onStart, after onStop, and before the views are bound.
        if (!mNeedRefresh || mTvDate == null || mTvTime == null)
            return;
        refreshTime();
        refreshWeather();
    }

    /**
     * 刷新时间
     */
    private void refreshTime() {
        // Locale.US fixes English day and month names, for example "Monday, Jan 05". HH gives
        // 24-hour time regardless of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        mTvDate.setText(dateFormat.format(new Date()));

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        mTvTime.setText(timeFormat.format(new Date()));
    }

    public void refreshWeather() {
        // These defaults are shown whenever the weather is missing, not current, or not marked
        // usable.
        String temp = "N/A";
        int tempIconId = R.drawable.wic_unknow;

        if (mCityWeather != null
                && mCityWeather.isCurrent()
                && mCityWeather.weatherData != null
                && mCityWeather.weatherData.canUse) {
            WeatherData.CurrentConditions conditions = mCityWeather.weatherData.currentConditions;
            // The displayed text is the formatted temperature followed by the static
            // WeatherData.sTempUnit suffix.
            temp = conditions.showTemperature(getSelfContext()) + WeatherData.sTempUnit;
            tempIconId = conditions.showWeatherIconRes(getSelfContext());
        }
        mTvTemp.setText(temp);
        mIvWeatherIcon.setImageResource(tempIconId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // setLayoutParams requests a new layout, so resizing only when the bounds changed avoids
        // re-requesting layout on every pass.
        if (changed) {
            //LinearLayout布局适配
            updateHeight(getWidth(), getHeight());
        }
    }

    /**
     * 根据宽高给时间和日期设置大小
     * @param width
     * @param height
     */
    private void updateHeight(int width, int height) {
        // Layout can run before findViews; without the views there is nothing to size.
        if (mTvDate == null || mTvTime == null) {
            return;
        }
        Log.d(TAG, "updateHeight: width=" + width + "       height=" + height);
        // widget 的宽度
        int widgetWidth = width;
        //根据宽度计算图标的大小
        int iconSize = widgetWidth/3;

        //获取图片距离widget的距离，2/3为时间+日期和图标的比例
        int spaceWidth = (widgetWidth /3*2 - ToolUtils.dp2px(getSelfContext(), 35f));

        //刻度，方便等比处理
        int unit = (spaceWidth/2)/16;
        // Worked example, width 300 and 35dp = 70px: spaceWidth = 300/3*2 − 70 = 130, unit =
        // (130/2)/16 = 4, and the time view is 130x65.
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                spaceWidth,
                spaceWidth/2);
        mTvTime.setLayoutParams(timeParams);

        /**
         * 设置日期和天气的位置
         */
        LinearLayout.LayoutParams otherInfoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // In the example, the date/weather row is indented by unit*2 = 8px.
        otherInfoParams.leftMargin = unit * 2;
        mLlOtherInfo.setLayoutParams(otherInfoParams);
        //图标区域的高度是时间高度的2/3
        int iconHeight = (spaceWidth/2)/30*20;
        //图标的具体大小
        int iconDiameter = iconHeight/9*7;

        // Integer division happens before multiplication, which truncates early. In the example,
        // iconHeight = 65/30*20 = 2*20 = 40 and iconDiameter = 40/9*7 = 4*7 = 28.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                iconDiameter,
                iconDiameter);
        // The unit-based margin is offset by a fixed 4px that is not scaled by density; in the
        // example it is −4 + 4 = 0.
        iconParams.leftMargin = -unit + 4;
        mIvWeatherIcon.setLayoutParams(iconParams);

        //设置温度的宽度为高度的6/5
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                iconDiameter*6/5,
                iconDiameter);
        // In the example the temperature box is 28*6/5 = 33 wide by 28 high.
        mTvTemp.setLayoutParams(tempParams);

        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                iconHeight/9*3);
        // In the example the date is 40/9*3 = 12px tall, and a topMargin of −40/9 = −4 pulls it up
        // toward the time view.
        dateParams.topMargin = -iconHeight/9;
        mTvDate.setLayoutParams(dateParams);
    }
}
