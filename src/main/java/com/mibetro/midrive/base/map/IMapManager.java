package com.mibetro.midrive.base.map;

import android.content.Context;

import com.mibetro.midrive.base.map.model.LatLng;

/**
 * The map plug-in: the application loads its implementation from the manifest meta-data
 * mibetro_map_manager (BaseApplication.loadMapManager) and every map user reaches it through
 * BaseApplication.getMapManager().
 */
public interface IMapManager {
    BaseMapFragment getDMapView(Context context);

    GeocodeManager getGeocodeManager(Context context);

    LocationManager2 getLocationManager(Context context);

    /**
     * renderMode 3: the plain map used by players and pickers; others: the trip (wheel path) map.
     */
    BaseWheelFragment getMapView(Context context, int renderMode);

    PoiManager getPoiManager(Context context);

    void setWorldView(String worldView);

    LatLng fromGpsToAmap(Context context, double latitude, double longitude);

    LatLng fromGpsToBDmap(Context context, double latitude, double longitude);

    BaseWheelFragment getRouteMapView(Context context);
}
