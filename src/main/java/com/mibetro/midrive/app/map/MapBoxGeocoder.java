/*
 * Turns a latitude/longitude pair into a place description by calling the Mapbox v6 reverse
 * geocoding endpoint over OkHttp. It hands the outcome to a GeocodeCallback as a DeviceInfo. One
 * shared instance holds the application context so the access token string resource can be read.
 * The request runs inside an RxJava Observable composed with the project's scheduler transformer,
 * and both success and failure end in a DeviceInfo whose online flag tells whether the HTTP call
 * succeeded. searchApi also builds the URLs used by MapBoxPoiManager.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.mibetro.midrive.base.map.listener.GeocodeCallback;

public class MapBoxGeocoder implements GeocodeManager {
    private Context context;
    private static MapBoxGeocoder instance;

    private MapBoxGeocoder(Context context) {
        // Keeping only the application context avoids holding on to whatever activity or other
        // context was passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazy singleton: the context from the first call is the one kept, and contexts passed later
     * are ignored.
     */
    public static MapBoxGeocoder getInstance(Context context) {
        if (instance == null) {
            instance = new MapBoxGeocoder(context);
        }
        return instance;
    }

    /**
     * The geocoding service's address: the setting "mapbox.search.host" (host:port, plain HTTP)
     * where one is given, else Mapbox's own.
     */
    static String searchApi() {
        String host = System.getProperty("mapbox.search.host");
        return host == null ? "https://api.mapbox.com" : "http://" + host;
    }

    @Override
    public void reverseGeocode(double latitude, double longitude, GeocodeCallback callback) {
        // The device locale's language code selects the language of the returned names.
        String lang = Locale.getDefault().getLanguage();
        String token = context.getString(R.string.mapbox_access_token);

        final String url = searchApi() + "/search/geocode/v6/reverse?" +
                "longitude=" + longitude +
                "&latitude=" + latitude +
                "&language=" + lang +
                "&access_token=" + token;

        Observable.create(new ObservableOnSubscribe<DeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceInfo> emitter) throws Exception {
                // A new client is built for each request. The blocking execute call below runs
                // here, when the Observable is subscribed.
                OkHttpClient client = new OkHttpClient()
                        .newBuilder().build();
                Request request = new Request.Builder().url(url).get().build();
                // the access token is left out of the log
                AppLogger.infoTag("MapBoxGeocode", "start query url " + url.substring(0, url.indexOf("&access_token=")));
                try (Response response = client.newCall(request).execute()) {
                    AppLogger.infoTag("MapBoxGeocode", " success " + response.isSuccessful());
                    // Starts offline and only turns online on a 2xx status, so a non-success reply
                    // still emits a result rather than an error.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setOnline(false);
                    if (response.isSuccessful()) {
                        deviceInfo.setOnline(true);
                        ResponseBody body = response.body();
                        if (body != null) {
                            String bodyStr = body.string();
                            try {
                                // Any parsing problem, including a missing name or place_formatted
                                // property, lands in the catch below and leaves the DeviceInfo
                                // online with no names set.
                                FeatureCollection featureCollection =
                                        FeatureCollection.fromJson(bodyStr);

                                List<Feature> features = featureCollection.features();
                                if (features != null && !features.isEmpty()) {
                                    // Only the first feature is used.
                                    Feature feature = features.get(0);

                                    AppLogger.infoTag("MapBoxGeocode", " result " + feature.toJson());

                                    JsonObject properties =
                                            feature.properties();

                                    if (properties != null) {

                                        String name =
                                                properties
                                                        .get("name")
                                                        .getAsString();

                                        String placeFormatted =
                                                properties
                                                        .get("place_formatted")
                                                        .getAsString();

                                        if (!TextUtils.isEmpty(name)) {
                                            // The feature's name goes into the device-type field
                                            // and place_formatted into the alias, each only when
                                            // nonempty.
                                            deviceInfo.setDeviceType(name);
                                        }

                                        if (!TextUtils.isEmpty(placeFormatted)) {
                                            deviceInfo.setAlias(placeFormatted);
                                        }
                                    }
                                }

                            } catch (Exception e1) {
                                e1.fillInStackTrace();
                            }
                        }
                    }
                    emitter.onNext(deviceInfo);
                    emitter.onComplete();
                } catch (IOException e) {
                    // Network failures become an error signal. The error consumer below still
                    // reports an offline DeviceInfo, so a non-null callback gets a result either
                    // way.
                    emitter.onError(e);
                    e.fillInStackTrace();
                    AppLogger.warnTag("MapBoxGeocode", e.toString());
                }
            }
        })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new callback.Consumer2<DeviceInfo>() {
                    @Override
                    public void accept(DeviceInfo deviceInfo) throws Exception {
                        if (callback != null) {
                            callback.onGeocodeResult(deviceInfo);
                        }
                    }
                }, new callback.Consumer2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setOnline(false);
                            callback.onGeocodeResult(deviceInfo);
                        }
                    }
                });
    }

    @Override
    public void reverseGeocodeDefault(double latitude, double longitude, GeocodeCallback callback) {
        // Same request as reverseGeocode, with no separate default behaviour.
        reverseGeocode(latitude, longitude, callback);
    }
}
