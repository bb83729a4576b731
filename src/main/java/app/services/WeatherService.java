/*
 * Requests a weather forecast for a coordinate and parses the reply into a Weather object.
 * requestForecast builds a JSON body with the channel id, coordinates, a locale language tag, a
 * shifted timestamp, a signature and the app UUID. It posts that body with this object as the
 * callback. parseResponse then maps the resultBodyObject string onto Weather with
 * JSON.parseObject.
 */
package app.services;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.Weather;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import analytics.AppConstants;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback2;

public class WeatherService extends ResponseCallback<Weather> {
    private static final String TAG = "b";

    public WeatherService(Context context, ResponseCallback2<Weather> callback) {
        super(context, callback);
    }

    @Override
    public Weather parseResponse(JSONObject responseValue) {
        return JSON.parseObject(responseValue.optString("resultBodyObject"), Weather.class);
    }

    public void requestForecast(String lng, String lat) {
        // Local time shifted by AppConstants.cloudTimeDelta. The same ts is sent in the body and
        // passed to the signature call, so the two must stay identical.
        long ts = System.currentTimeMillis()  - AppConstants.cloudTimeDelta;
        // Channel id, longitude and latitude concatenated with no separator. For example, channel
        // "c1", lng "116.4" and lat "39.9" give "c1116.439.9". This string is signed but not sent
        // itself.
        String clear = MiDrive.getInstanceFrom(context).getChannelId() + lng + lat;
        StringBuilder langTag = new StringBuilder();
        Locale currentLocale = LanguageManager.INSTANCE.getCurrentLocale();
        // Joins language, script and country with underscores and skips any empty part. For
        // example, zh, Hans and CN give "zh_Hans_CN", and en with country US gives "en_US".
        langTag.append(currentLocale.getLanguage());
        if (!TextUtils.isEmpty(currentLocale.getScript())) {
            langTag.append("_").append(currentLocale.getScript());
        }
        if (!TextUtils.isEmpty(currentLocale.getCountry())) {
            langTag.append("_").append(currentLocale.getCountry());
        }
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonBody.put("lng", lng);
            jsonBody.put("lat", lat);
            jsonBody.put("lang", langTag.toString());
            jsonBody.put("ts", String.valueOf(ts));
            MibetroKeyUtils mibetroKeyUtils = new MibetroKeyUtils();
            jsonBody.put("sig", mibetroKeyUtils.b(MiDrive.getInstanceFrom(context).getChannelId(), ts, clear));
            jsonBody.put("uuid", SecureManager.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            // The exception is only logged, so the request is still posted with whatever fields
            // were added before the failure.
            AppLogger.error(TAG, e);
        }
        getHttpClient().post(AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getWeatherForecastInt", jsonBody.toString(), this);
    }
}
