/*
 * Plain holder of a series id, a car name and a brand type string, set and read through accessors;
 * it implements Serializable, so an instance can be passed as a Serializable extra.
 */
package com.mibetro.midrive.app.model;

/**
 * A vehicle series (model) of a brand.
 */
public class VehicleSeries implements java.io.Serializable {
    private String id;
    private String carName;
    private String brandType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }
}
