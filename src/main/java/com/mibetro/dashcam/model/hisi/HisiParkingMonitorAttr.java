/*
 * Holds three parking-monitor settings as strings, stored and returned unchanged, with no parsing
 * or range checks.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * Parking monitor switch, threshold and enter time.
 */
public class HisiParkingMonitorAttr {
    /**
     * Accessor names copy these field names with their capitals and underscores, such as
     * getParking_on, so renaming a field means renaming its pair.
     */
    private String Parking_on;
    private String Parking_threshold;
    private String Parking_entertime;

    public String getParking_on() {
        return Parking_on;
    }

    public void setParking_on(String Parking_on) {
        this.Parking_on = Parking_on;
    }

    public String getParking_threshold() {
        return Parking_threshold;
    }

    public void setParking_threshold(String Parking_threshold) {
        this.Parking_threshold = Parking_threshold;
    }

    public String getParking_entertime() {
        return Parking_entertime;
    }

    public void setParking_entertime(String Parking_entertime) {
        this.Parking_entertime = Parking_entertime;
    }
}
