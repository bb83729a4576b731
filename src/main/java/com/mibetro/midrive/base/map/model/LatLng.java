package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * A latitude/longitude pair in degrees, read as fields or through getters.
 */
public class LatLng implements Serializable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
