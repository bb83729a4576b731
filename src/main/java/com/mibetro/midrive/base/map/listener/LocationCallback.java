package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.CarModel;

/**
 * A location fix from a LocationManager2, as a CarModel (latitude, longitude, bearing...).
 */
public interface LocationCallback {
    void onLocation(CarModel carModel);
}
