package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.LocationCallback;

/**
 * Device location of the map plug-in (IMapManager.getLocationManager). start(callback, true)
 * delivers one fix; start(callback, false) keeps delivering until stop().
 */
public interface LocationManager2 {
    void start(LocationCallback callback, boolean isSingle);

    void stop();

    default void requestLocation(LocationCallback callback) {
        start(callback, true);
    }

    default void requestLocation(LocationCallback callback, boolean isSingle) {
        start(callback, isSingle);
    }

    default void getLocation(LocationCallback callback) {
        start(callback, true);
    }
}
