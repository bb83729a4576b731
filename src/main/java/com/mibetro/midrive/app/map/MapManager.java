/*
 * Supplies the map module's implementations behind IMapManager: map fragments, a geocoder, a POI
 * manager and a location provider, backed by Mapbox or system location. It also stores the Mapbox
 * worldview setting. One instance is created lazily on the application context. The fragment
 * getters return a new fragment on each call, while the geocoder, POI and location getters
 * delegate to their own getInstance. Both coordinate conversion methods return null.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.map.location.SystemLocationProvider;
import com.mibetro.midrive.app.map.view.DMapFragment;
import com.mibetro.midrive.app.map.view.MapboxMapFragment;
import com.mibetro.midrive.app.map.view.WheelMapFragment;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.model.LatLng;
import com.mapbox.bindgen.Value;
import com.mapbox.common.SettingsService;
import com.mapbox.common.SettingsServiceFactory;
import com.mapbox.common.SettingsServiceStorageType;

/**
 * @Desc 地图相关
 */
public class MapManager implements IMapManager {
    private static MapManager sInstance;
    private Context mContext;

    public MapManager(Context context) {
        this.mContext = context;
    }

    public synchronized static MapManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public BaseMapFragment getDMapView(Context context) {
        // The context is not used, and each call gets a new fragment.
        return new DMapFragment();
    }

    @Override
    public GeocodeManager getGeocodeManager(Context context) {
        return MapBoxGeocoder.getInstance(context);
    }

    @Override
    public LocationManager2 getLocationManager(Context context) {
        return  SystemLocationProvider.getInstance();
    }

    /**
     * Only renderMode 3 selects the Mapbox fragment; every other value, including 0, gets
     * WheelMapFragment.
     */
    @Override
    public BaseWheelFragment getMapView(Context context, int renderMode) {
        if (renderMode == 3) {
            return new MapboxMapFragment();
        } else {
            return new WheelMapFragment();
        }
    }

    @Override
    public PoiManager getPoiManager(Context context) {
        return MapBoxPoiManager.getInstance(context);
    }

    @Override
    public void setWorldView(String worldView) {
        // A null or empty worldview falls back to "US".
        if (TextUtils.isEmpty(worldView)) {
            worldView = "US";
        }
        // PERSISTENT storage keeps the worldview across app restarts, not just for this session.
        SettingsService settingsService =
                SettingsServiceFactory.getInstance(SettingsServiceStorageType.PERSISTENT);

        final String worldviewSettings = "com.mapbox.common.i18n.worldview";
        settingsService.set(worldviewSettings, new Value(worldView));
    }

    @Override
    public LatLng fromGpsToAmap(Context context, double latitude, double longitude) {
        return null;
    }

    @Override
    public LatLng fromGpsToBDmap(Context context, double latitude, double longitude) {
        return null;
    }

    @Override
    public BaseWheelFragment getRouteMapView(Context context) {
        // The route screen always gets a Mapbox fragment, whatever renderMode the other getter
        // uses.
        return new MapboxMapFragment();
    }
}
