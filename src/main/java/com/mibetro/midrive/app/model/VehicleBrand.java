/*
 * Plain holder of a brand's id, name and logo URL, set and read through accessors; it implements
 * Serializable, so an instance can be passed as a Serializable extra.
 */
package com.mibetro.midrive.app.model;

/**
 * A vehicle brand of the catalogue.
 */
public class VehicleBrand implements java.io.Serializable {
    private String id;
    private String brand;
    private String logoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
