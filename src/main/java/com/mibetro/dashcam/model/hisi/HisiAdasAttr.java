/*
 * Holds seven attribute values as raw strings, one field per setting, each with a plain getter and
 * setter. Nothing here parses, defaults or checks a value. Every field is null until its setter
 * runs, and each getter returns exactly what was stored, so callers decide what the text means.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiAdasAttr {

    private String adas_environment_lable;
    private String adas_lane_departure;
    private String adas_limber_crash;
    private String adas_limber_launch;
    private String adas_nonmotor_vehicle;
    private String adas_on;
    private String adas_people_crash;

    public String getAdas_environment_lable() {
        return adas_environment_lable;
    }

    public String getAdas_lane_departure() {
        return adas_lane_departure;
    }

    public String getAdas_limber_crash() {
        return adas_limber_crash;
    }

    public String getAdas_limber_launch() {
        return adas_limber_launch;
    }

    public String getAdas_nonmotor_vehicle() {
        return adas_nonmotor_vehicle;
    }

    public String getAdas_on() {
        return adas_on;
    }

    public String getAdas_people_crash() {
        return adas_people_crash;
    }

    /**
     * Setters accept any string, including null or empty, and overwrite the previous value without
     * checks.
     */
    public void setAdas_environment_lable(String adas_environment_lable) {
        this.adas_environment_lable = adas_environment_lable;
    }

    public void setAdas_lane_departure(String adas_lane_departure) {
        this.adas_lane_departure = adas_lane_departure;
    }

    public void setAdas_limber_crash(String adas_limber_crash) {
        this.adas_limber_crash = adas_limber_crash;
    }

    public void setAdas_limber_launch(String adas_limber_launch) {
        this.adas_limber_launch = adas_limber_launch;
    }

    public void setAdas_nonmotor_vehicle(String adas_nonmotor_vehicle) {
        this.adas_nonmotor_vehicle = adas_nonmotor_vehicle;
    }

    public void setAdas_on(String adas_on) {
        this.adas_on = adas_on;
    }

    public void setAdas_people_crash(String adas_people_crash) {
        this.adas_people_crash = adas_people_crash;
    }
}
