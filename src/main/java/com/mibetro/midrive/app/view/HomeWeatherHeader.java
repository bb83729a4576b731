/*
 * Shows weather in a home-screen header view. When setActivity is called it shows the last
 * forecast cached in shared preferences, asks the activity for storage and location permissions,
 * then locates through the app's LocationManager2 and requests a forecast from WeatherService for
 * the resulting coordinates. The status area switches between a spinning refresh icon, a location
 * error and a network or server error, and each error state sets a click handler that retries. A
 * successful response is stamped with the current time and cached as JSON under
 * "saved.last.weather", which later loads and refreshIfDayChanged rely on. Double taps on the
 * weather block are passed to an optional listener.
 */
package com.mibetro.midrive.app.view;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Weather;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import app.services.WeatherService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import callback.ResponseCallback2;
import callback.ActionCallback;
import com.mibetro.midrive.base.map.listener.LocationCallback;

public class HomeWeatherHeader extends RelativeLayout {
    private CustomActivity activity;
    private View weatherContainer;
    private TextView weatherDegree;
    private TextView weatherDegreeUnit;
    private TextView weatherDesc;
    private TextView weatherDate;
    private TextView weatherPm2;
    private View statusContainer;
    private ImageView weatherIcon;
    private TextView weatherStatus;
    /**
     * The pattern comes from a string resource; its output becomes dateText, so
     * refreshIfDayChanged can only notice changes that this pattern prints.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format_MMdd));
    /**
     * Set only in locate from the CarModel callback and reused by every fetchWeather call,
     * including retries from showWeatherError that do not locate again.
     */
    private double latitude;
    private double longitude;
    /**
     * Formatted date of the weather currently shown; it stays null until showWeather runs, and
     * while null refreshIfDayChanged does nothing.
     */
    private String dateText;
    private TextView weatherWeek;
    private GestureDetector gestureDetector;
    public interface DoubleClickListener {
        void onDoubleClick(View view);
    }
    /**
     * Optional; when null, a double tap falls through to the default detector handling.
     */
    public DoubleClickListener doubleClickListener;
    public HomeWeatherHeader(Context context) {
        super(context);
    }

    public HomeWeatherHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeWeatherHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the rotation started by showRefreshing; locate and fetchWeather call it on each
     * outcome so the icon does not keep spinning.
     */
    private void stopRefreshAnimation() {
        weatherIcon.clearAnimation();
    }

    /**
     * Any cached weather is shown first so the header is filled while a new location and forecast
     * are pending; activity must already be set because it is dereferenced here. The granted
     * callback starts locate, and the denied callback shows the location error.
     */
    private void loadWeather() {
        String weatherStr = (String) SharedPrefsUtil.getDefault(getContext(), "saved.last.weather", "");
        if (!TextUtils.isEmpty(weatherStr)) {
            Weather weather = JSON.parseObject(weatherStr, Weather.class);
            showWeather(weather);
        }
        activity.requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                locate();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                showLocateError();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    /**
     * The weather text fields start hidden and become visible only in showWeather, so before any
     * data arrives only the status area shows.
     */
    private void bindViews() {
        weatherContainer = findViewById(com.mibetro.midrive.app.R.id.weather);
        weatherDegree = findViewById(com.mibetro.midrive.app.R.id.weather_degree);
        weatherDegreeUnit = findViewById(com.mibetro.midrive.app.R.id.weather_degree_unit);
        weatherDesc = findViewById(com.mibetro.midrive.app.R.id.weather_desc);
        weatherDate = findViewById(com.mibetro.midrive.app.R.id.weather_date);
        weatherWeek = findViewById(com.mibetro.midrive.app.R.id.weather_week);
        weatherPm2 = findViewById(com.mibetro.midrive.app.R.id.weather_pm2);
        statusContainer = findViewById(com.mibetro.midrive.app.R.id.status_container);
        weatherIcon = findViewById(com.mibetro.midrive.app.R.id.weather_icon);
        weatherStatus = findViewById(com.mibetro.midrive.app.R.id.weather_status);

        weatherDegree.setVisibility(GONE);
        weatherDegreeUnit.setVisibility(GONE);
        weatherDesc.setVisibility(GONE);
        weatherDate.setVisibility(GONE);
        weatherWeek.setVisibility(GONE);
        weatherPm2.setVisibility(GONE);

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the gesture; without it the
                // second tap of a double tap is never seen.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Consumes the double tap only when a listener is set, and passes the weather
                // block view rather than the header itself.
                if(doubleClickListener != null){
                    doubleClickListener.onDoubleClick(weatherContainer);
                    return true;
                }
                return super.onDoubleTap(e);
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
            @Override
            public void onLongPress(MotionEvent e) {

            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings and scrolls are reported as not handled.
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {

            }
        });
        weatherContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the weather block consumes the touch; with
                // onDown returning true, every down event is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * The spinner starts before the location request; the success path continues into
     * fetchWeather, and both failure paths stop the spinner and show the location error.
     */
    private void locate() {
        showRefreshing();
        LocationManager2 mapLocationManager =
                BaseApplication.fromContext(getContext()).getMapManager().getLocationManager(getContext());
        try {
            mapLocationManager.start(new LocationCallback() {
                @Override
                public void onLocation(CarModel car) {
                    // A null car, or one whose getFuelLevel() and getMileage() are both zero or
                    // below, counts as no position; the error appears after a 1000 ms delay, so
                    // the spinner keeps turning that long after the callback.
                    if (car == null || (car.getFuelLevel() <= 0d && car.getMileage() <= 0d)) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRefreshAnimation();
                                showLocateError();
                            }
                        }, 1000);
                        return;
                    }
                    // getMileage() is stored as latitude and getFuelLevel() as longitude;
                    // fetchWeather sends them in that order.
                    latitude = car.getMileage();
                    longitude = car.getFuelLevel();
                    fetchWeather();
                }
            }, true);
        } catch (Exception e) {
            AppLogger.error("HomeWeatherHeader locate fail", e);
            stopRefreshAnimation();
            showLocateError();
        }
    }

    /**
     * Sends latitude and longitude as strings; both callbacks stop the spinner, and the
     * network-error path does so after a 1000 ms delay.
     */
    private void fetchWeather() {
        new WeatherService(getContext(), new ResponseCallback2<Weather>() {
            @Override
            public void onError(int ret, String msg) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRefreshAnimation();
                        showWeatherError(false);
                    }
                }, 1000);
            }

            @Override
            public void onResponse(Weather response) {
                stopRefreshAnimation();
                // A response that lacks a temperature or a description is treated as a server
                // error (parse true) and is neither cached nor shown.
                if (response == null || response.getTemperature() == null || response.getDesc() == null) {
                    showWeatherError(true);
                    return;
                }
                // The create time is overwritten with the current time before caching, so the date
                // and weekday shown are those of the fetch.
                response.setCreateTime(System.currentTimeMillis());
                SharedPrefsUtil.putDefault(getContext(), "saved.last.weather", JSON.toJSONString(response));
                showWeather(response);
            }
        }).requestForecast(String.valueOf(latitude), String.valueOf(longitude));
    }

    /**
     * Tapping the status area repeats the full permission request and locate, the same flow
     * loadWeather starts, but does not show the cache again.
     */
    private void showLocateError() {
        weatherDesc.setVisibility(GONE);
        weatherPm2.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        weatherIcon.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_weather_error);
        weatherStatus.setText(com.mibetro.midrive.app.R.string.home_weather_locate_error);
        statusContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestPermissions(new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        locate();
                    }
                }, new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        showLocateError();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    /**
     * Removes the click handler so the status area cannot start a second request while one is
     * running.
     */
    private void showRefreshing() {
        weatherDesc.setVisibility(GONE);
        weatherPm2.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        weatherIcon.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_weather_refresh);
        weatherStatus.setText(com.mibetro.midrive.app.R.string.home_weather_refresh);
        statusContainer.setOnClickListener(null);
        weatherIcon.clearAnimation();
        weatherIcon.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_weather_refresh);
        // The rotation pivots on the icon's centre (0.5, 0.5 relative to itself), takes 1000 ms
        // per turn and repeats until stopRefreshAnimation clears it.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        //设置动画重复次数
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        weatherIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * parse true selects the server-error text and false the network-error text; the retry skips
     * location and fetches again with the stored coordinates.
     */
    private void showWeatherError(boolean parse) {
        weatherDesc.setVisibility(GONE);
        weatherPm2.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        weatherIcon.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_weather_error);
        weatherStatus.setText(parse ? com.mibetro.midrive.app.R.string.home_weather_server_error : com.mibetro.midrive.app.R.string.home_weather_net_error);
        statusContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshing();
                fetchWeather();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated into this view and the views are bound right after, so every view
        // field is null until this has run.
        LayoutInflater.from(getContext()).inflate(com.mibetro.midrive.app.R.layout.activity_main_weather_header, this);
        bindViews();
    }

    /**
     * Reloads only after some weather has been shown and the current date formats differently. For
     * example, if the shown weather formatted as "0612" and today formats as "0613", it calls
     * loadWeather, which shows the cache again and fetches anew.
     */
    public void refreshIfDayChanged() {
        if (TextUtils.isEmpty(dateText)) {
            return;
        }
        Date now = new Date();
        String newDateStr = dateFormat.format(now);
        if (!dateText.equals(newDateStr)) {
            loadWeather();
        }
    }

    /**
     * Must be called after inflation, because loadWeather uses the bound views as well as the
     * activity set here.
     */
    public void setActivity(CustomActivity browsableActivity) {
        activity = browsableActivity;
        loadWeather();
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the weather block fades; the header's own alpha is left unchanged.
        weatherContainer.setAlpha(alpha);
    }

    /**
     * Makes all weather fields visible and hides the status area. If getPm25() is null, the PM
     * text keeps whatever it held before, even though it is now shown.
     */
    private void showWeather(Weather weather) {
        weatherDegree.setVisibility(VISIBLE);
        weatherDegreeUnit.setVisibility(VISIBLE);
        weatherDesc.setVisibility(VISIBLE);
        weatherDate.setVisibility(VISIBLE);
        weatherWeek.setVisibility(VISIBLE);
        weatherPm2.setVisibility(VISIBLE);
        statusContainer.setVisibility(GONE);
        weatherDegree.setText(weather.getTemperature() + "");
        weatherDesc.setText(weather.getDesc());
        if (weather.getPm25() != null) {
            weatherPm2.setText(getResources().getString(com.mibetro.midrive.app.R.string.home_weather_pm, weather.getPm25() + ""));
        }
        // The dateText set here is what refreshIfDayChanged compares against.
        Date date = new Date(weather.getCreateTime());
        dateText = dateFormat.format(date);
        weatherDate.setText(dateText);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday; for example, a create
        // time on a Wednesday gives 4 and shows the wednesday string.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weatherWeek.setText(getResources().getString(R.string.sunday));
                break;
            case 2:
                weatherWeek.setText(getResources().getString(R.string.monday));
                break;
            case 3:
                weatherWeek.setText(getResources().getString(R.string.tuesday));
                break;
            case 4:
                weatherWeek.setText(getResources().getString(R.string.wednesday));
                break;
            case 5:
                weatherWeek.setText(getResources().getString(R.string.thursday));
                break;
            case 6:
                weatherWeek.setText(getResources().getString(R.string.friday));
                break;
            case 7:
                weatherWeek.setText(getResources().getString(R.string.saturday));
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns double-tap forwarding off.
     */
    public void setOnDoubleClickListener(DoubleClickListener l) {
        doubleClickListener = l;
    }
}
