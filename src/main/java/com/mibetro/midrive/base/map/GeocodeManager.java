/*
 * Two reverse-geocoding entry points for the map plug-in, both answering through a
 * GeocodeCallback, plus geocode, which forwards to the first.
 */
package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.GeocodeCallback;

/**
 * Reverse geocoding of the map plug-in (IMapManager.getGeocodeManager).
 */
public interface GeocodeManager {
    void reverseGeocode(double latitude, double longitude, GeocodeCallback callback);

    void reverseGeocodeDefault(double latitude, double longitude, GeocodeCallback callback);

    /**
     * Takes a coordinate like the others and delegates to reverseGeocode, not to
     * reverseGeocodeDefault.
     */
    default void geocode(double latitude, double longitude, GeocodeCallback callback) {
        reverseGeocode(latitude, longitude, callback);
    }
}
