/*
 * Searches for places through the Mapbox v6 geocoding API. searchNearby makes a reverse lookup
 * around a coordinate and searchPoiPaged makes a forward text search; both go through requestPoi,
 * which runs the HTTP call in an RxJava Observable and parses the GeoJSON with parsePoiFeatures.
 * Results and errors reach a PoiSearchCallback tagged with a key naming the search. The
 * constructor subscribes to SystemLocationProvider and keeps the last reported coordinates, which
 * steer forward searches through a proximity parameter. Each new request disposes the previous one
 * held in the shared CompositeDisposable.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.map.location.SystemLocationProvider;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.mibetro.midrive.base.map.listener.LocationCallback;
import com.mibetro.midrive.base.map.listener.PoiSearchCallback;
import callback.Consumer2;

public class MapBoxPoiManager implements PoiManager {
    private Context context;
    private static MapBoxPoiManager instance;
    /**
     * Zero means no position is known yet, and forward search leaves out proximity until both
     * values are nonzero.
     */
    private double lastLatitude = 0;
    private double lastLongitude = 0;
    /**
     * Holds at most the current request; it is cleared before each new one and by clearRequests
     * and release.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MapBoxPoiManager(Context context) {
        this.context = context.getApplicationContext();

        // Each construction registers its own listener, so creating instances directly adds
        // listeners beyond the shared one from getInstance.
        SystemLocationProvider.getInstance().startUpdates(new LocationCallback() {
            @Override
            public void onLocation(CarModel info) {
                AppLogger.debug(" 定位结果 " + JsonUtils.toJson(info));
                // A reading with either value zero is skipped and the previous coordinates stay.
                // Otherwise getFuelLevel is stored as lastLatitude and getMileage as
                // lastLongitude.
                if (info != null && info.getFuelLevel() != 0 && info.getMileage() != 0) {
                    lastLatitude = info.getFuelLevel();
                    lastLongitude = info.getMileage();
                }
            }
        }, true);
    }

    public static MapBoxPoiManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapBoxPoiManager(context);
        }
        return instance;
    }

    /**
     * Never returns null. An empty collection gives an empty list, and a body that fails to parse
     * is logged and gives the list built so far, which is empty when fromJson fails.
     */
    private List<PoiEntity> parsePoiFeatures(String responseJson) {

        List<PoiEntity> resultList =
                new ArrayList<>();

        try {

            FeatureCollection featureCollection =
                    FeatureCollection.fromJson(responseJson);

            List<Feature> features =
                    featureCollection.features();

            if (features == null || features.isEmpty()) {
                return resultList;
            }

            for (Feature feature : features) {

                // Each feature is parsed in its own try, so one bad feature is logged and skipped
                // without losing the rest.
                try {

                    PoiEntity poiEntity =
                            new PoiEntity();

                    // A non-point geometry throws ClassCastException here and drops that feature;
                    // a null geometry leaves the coordinates unset.
                    Point point =
                            (Point) feature.geometry();

                    if (point != null) {
                        poiEntity.setLongitude(
                                point.longitude()
                        );

                        poiEntity.setLatitude(
                                point.latitude()
                        );
                    }

                    JsonObject props =
                            feature.properties();

                    if (props != null) {

                        if (props.has("name")
                                && !props.get("name").isJsonNull()) {

                            poiEntity.setName(
                                    props.get("name")
                                            .getAsString()
                            );
                        }

                        // place_formatted is preferred for the address, with full_address as the
                        // fallback when the former is absent or JSON null.
                        if (props.has("place_formatted")
                                && !props.get("place_formatted")
                                .isJsonNull()) {

                            poiEntity.setAddress(
                                    props.get("place_formatted")
                                            .getAsString()
                            );

                        } else if (props.has("full_address")
                                && !props.get("full_address")
                                .isJsonNull()) {

                            poiEntity.setAddress(
                                    props.get("full_address")
                                            .getAsString()
                            );
                        }
                    }

                    // An entry is kept when it has a name or an address; coordinates alone are not
                    // enough.
                    if (!TextUtils.isEmpty(poiEntity.getName())
                            || !TextUtils.isEmpty(poiEntity.getAddress())) {

                        resultList.add(poiEntity);
                    }

                } catch (Exception inner) {

                    AppLogger.warnTag(
                            "MapBoxPoiManager",
                            "parse poi error: "
                                    + inner.getMessage()
                    );
                }
            }

        } catch (Exception e) {

            AppLogger.errorTag(
                    "MapBoxPoiManager",
                    "parse json error: "
                            + e.getMessage()
            );
        }

        return resultList;
    }

    private void requestPoi(String url, String key, PoiSearchCallback callback) {
        // Disposing the previous subscription stops an earlier unfinished search from reaching its
        // callback, so only the latest search reports.
        disposables.clear();
        Disposable disposable = Observable.create(
                new ObservableOnSubscribe<List<PoiEntity>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<PoiEntity>> emitter) throws Exception {
                        OkHttpClient client = new OkHttpClient()
                                .newBuilder().build();

                        Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .build();

                        try (Response response = client.newCall(request).execute()) {
                            // Success needs a 2xx status and a body. Any other outcome becomes an
                            // IOException carrying the status as "http:<code>", for example
                            // "http:401".
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    String json = body.string();
                                    List<PoiEntity> results =
                                            parsePoiFeatures(json);
                                    emitter.onNext(results);
                                    emitter.onComplete();
                                    return;
                                }
                            }
                            emitter.onError(new IOException("http:" +response.code()));
                        } catch (IOException e) {
                            emitter.onError(e);
                        }
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer2<List<PoiEntity>>() {
                    @Override
                    public void accept(List<PoiEntity> results) throws Exception {
                        // Exceptions thrown by the callback are swallowed so they do not reach the
                        // Rx error path.
                        try {
                            if (callback != null) {
                                callback.onPoiResult(key, results);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }, new Consumer2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            if (callback != null) {
                                int code = -1;

                                // HTTP failures carry their status as "http:<code>"
                                String msg = throwable.getMessage();
                                if (!TextUtils.isEmpty(msg)
                                        && msg.startsWith("http:")) {
                                    try {
                                        // Skips the five characters of "http:", so "http:404"
                                        // yields 404. Network errors without that prefix keep -1.
                                        code = Integer.parseInt(msg.substring(5));
                                    } catch (Exception ignore) {
                                    }
                                }

                                callback.onPoiError(key, code);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });

        // Added after subscribing so the next requestPoi or clearRequests can dispose it.
        disposables.add(disposable);
    }

    @Override
    public void searchNearby(double latitude, double longitude, int radius, int pageSize, int currentPage, PoiSearchCallback callback) throws Exception {
        if (callback == null) return;

        String lang = Locale.getDefault().getLanguage();
        String token = context.getString(R.string.mapbox_access_token);

        // Reverse lookup around the point, limited to pageSize results.
        final String url = MapBoxGeocoder.searchApi() + "/search/geocode/v6/reverse?" +
                "longitude=" + longitude +
                "&latitude=" + latitude +
                "&language=" + lang +
                "&limit=" + pageSize +
                "&access_token=" + token;

        // Formatted with Locale.US so the decimal separator does not vary with locale: 31.2304,
        // 121.4737 becomes "31.230400,121.473700".
        String key = String.format(Locale.US, "%f,%f", latitude, longitude);

        requestPoi(url, key, callback);
    }

    @Override
    public void searchNearbyDefault(double latitude, double longitude, PoiSearchCallback callback) throws Exception {
        // Defaults are radius 0, 10 results and the first page.
        searchNearby(latitude, longitude, 0, 10, 1, callback);
    }

    @Override
    public void searchPoi(String query, PoiSearchCallback callback) throws Exception {
        searchPoiPaged(query, 10, 1, callback);
    }

    @Override
    public void searchPoiPaged(String query, int pageSize, int currentPage, PoiSearchCallback callback) throws Exception {
        if (callback == null) return;

        // An empty or null query is reported at once as error -1, with the query as key, and no
        // request is made.
        if (TextUtils.isEmpty(query)) {
            callback.onPoiError(query, -1);
            return;
        }

        String lang = Locale.getDefault().getLanguage();
        String token = context.getString(R.string.mapbox_access_token);

        String encodedQuery = query;
        try {
            // Falls back to the raw query if encoding throws.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (Exception ignore) {
        }

        StringBuilder sb = new StringBuilder();
        sb.append(MapBoxGeocoder.searchApi()).append("/search/geocode/v6/forward");
        sb.append("?q=").append(encodedQuery);
        sb.append("&language=").append(lang);
        sb.append("&limit=").append(pageSize);

        // Proximity is written longitude first, then latitude, reversing the order of the stored
        // pair.
        if (lastLatitude != 0 && lastLongitude != 0) {
            sb.append("&proximity=")
                    .append(lastLongitude)
                    .append(",")
                    .append(lastLatitude);
        }

        sb.append("&access_token=").append(token);

        final String url = sb.toString();

        // the access token is left out of the log
        AppLogger.debug("===> search url " + url.substring(0, url.indexOf("&access_token=")));

        // Forward searches use the raw, unencoded query as the callback key.
        requestPoi(url, query, callback);
    }

    @Override
    public void searchPoiDefault(String query, PoiSearchCallback callback) throws Exception {
        searchPoi(query, callback);
    }

    /**
     * Disposes the in-flight search, if any, so its callback is not invoked.
     */
    public void clearRequests() {
        disposables.clear();
    }

    public void release() {
        clearRequests();
    }
}
