package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.LatLng;

/**
 * GPS (WGS-84) position -> the map's coordinate system, through the app's map manager. Without a
 * map manager or a conversion, the raw values are kept.
 */
public class CoordinateConverter {

    public static Coordinate convert(double latitude, double longitude) {
        BaseApplication app = BaseApplication.getInstance();
        IMapManager mapManager = app == null ? null : app.getMapManager();
        LatLng latLng = mapManager == null ? null : mapManager.fromGpsToAmap(app, latitude, longitude);
        if (latLng != null) {
            return new Coordinate(latLng.getLatitude(), latLng.getLongitude());
        }
        return new Coordinate(latitude, longitude);
    }
}
