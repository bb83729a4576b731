/*
 * A mutable map point with latitude and longitude in degrees.
 */
package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * A point on the map, latitude and longitude in degrees.
 */
public class Coordinate implements Serializable {
    private double latitude;
    private double longitude;

    /**
     * Both fields stay 0.0 until the setters are called.
     */
    public Coordinate() {
    }

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Latitude comes first, so a point at latitude 52.1 and longitude 4.3 prints as
        // "Coordinate{52.1,4.3}".
        return "Coordinate{" + latitude + "," + longitude + "}";
    }
}
