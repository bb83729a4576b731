package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.DeviceInfo;

/**
 * Result of a reverse geocode lookup.
 */
public interface GeocodeCallback {
    void onResult(DeviceInfo deviceInfo);

    default void onGeocodeResult(DeviceInfo deviceInfo) {
        onResult(deviceInfo);
    }
}
