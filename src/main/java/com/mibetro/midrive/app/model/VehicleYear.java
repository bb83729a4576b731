package com.mibetro.midrive.app.model;

/**
 * Model years of a series and capacity; years is a JSON array text.
 */
public class VehicleYear {
    private String id;
    private String years;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }
}
