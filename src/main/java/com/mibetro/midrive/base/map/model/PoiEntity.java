/*
 * A place found by a POI search, with its name, address and position in degrees, all set through
 * setters.
 */
package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * A place found by a POI search.
 */
public class PoiEntity implements Serializable {
    /**
     * Name and address stay null until set, and toString then prints the word "null" in their
     * place.
     */
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    @Override
    public String toString() {
        // The output is comma-separated, for example "PoiEntity{Cafe, Main St, 52.1,4.3}".
        return "PoiEntity{" + name + ", " + address + ", " + latitude + "," + longitude + "}";
    }
}
