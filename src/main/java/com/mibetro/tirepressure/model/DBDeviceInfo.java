/*
 * Holds one monitor's stored settings keyed by device id: a firmware version, front and rear
 * pressure and temperature values, and a sensor id for each wheel. It is filled either whole
 * through the ten-argument constructor or field by field through setters, and it converts and
 * validates nothing.
 */
package com.mibetro.tirepressure.model;

/**
 * Settings last read from a tire pressure monitor (table "deviceInfo").
 */
public class DBDeviceInfo {

    /**
     * This is the only field the one-argument constructor sets; every other field stays null until
     * it is set.
     */
    private String deviceId;
    private String FWversion;
    /**
     * These are boxed Integers rather than ints, so a value never read stays null instead of
     * reading as 0; unboxing a null into an int throws NullPointerException, so callers must check
     * first.
     */
    private Integer frontPressure;
    private Integer rearPressure;
    private Integer frontTemperature;
    private Integer rearTemperature;
    /**
     * The sensor ids are plain strings with no format enforced here, and they are declared in the
     * order LF, RF, RR, LR, which the full constructor follows. A caller must pass RR before LR.
     */
    private String LFSensorId;
    private String RFSensorId;
    private String RRSensorId;
    private String LRSensorId;

    public DBDeviceInfo() {
    }

    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments are assigned in order with no checks. Swapping two same-typed arguments, such as
     * the two pressures or two sensor ids, still compiles and silently stores each value in the
     * wrong field.
     */
    public DBDeviceInfo(String deviceId, String FWversion, Integer frontPressure, Integer rearPressure, Integer frontTemperature, Integer rearTemperature, String LFSensorId, String RFSensorId, String RRSensorId, String LRSensorId) {
        this.deviceId = deviceId;
        this.FWversion = FWversion;
        this.frontPressure = frontPressure;
        this.rearPressure = rearPressure;
        this.frontTemperature = frontTemperature;
        this.rearTemperature = rearTemperature;
        this.LFSensorId = LFSensorId;
        this.RFSensorId = RFSensorId;
        this.RRSensorId = RRSensorId;
        this.LRSensorId = LRSensorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public Integer getFrontPressure() {
        return frontPressure;
    }

    public void setFrontPressure(Integer frontPressure) {
        this.frontPressure = frontPressure;
    }

    public Integer getRearPressure() {
        return rearPressure;
    }

    public void setRearPressure(Integer rearPressure) {
        this.rearPressure = rearPressure;
    }

    public Integer getFrontTemperature() {
        return frontTemperature;
    }

    public void setFrontTemperature(Integer frontTemperature) {
        this.frontTemperature = frontTemperature;
    }

    public Integer getRearTemperature() {
        return rearTemperature;
    }

    public void setRearTemperature(Integer rearTemperature) {
        this.rearTemperature = rearTemperature;
    }

    public String getLFSensorId() {
        return LFSensorId;
    }

    public void setLFSensorId(String LFSensorId) {
        this.LFSensorId = LFSensorId;
    }

    public String getRFSensorId() {
        return RFSensorId;
    }

    public void setRFSensorId(String RFSensorId) {
        this.RFSensorId = RFSensorId;
    }

    public String getRRSensorId() {
        return RRSensorId;
    }

    public void setRRSensorId(String RRSensorId) {
        this.RRSensorId = RRSensorId;
    }

    public String getLRSensorId() {
        return LRSensorId;
    }

    public void setLRSensorId(String LRSensorId) {
        this.LRSensorId = LRSensorId;
    }
}
