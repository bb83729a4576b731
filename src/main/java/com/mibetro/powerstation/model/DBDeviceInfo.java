/*
 * Pairs a deviceId with a work mode number and a version string held in FWversion; constructors
 * can set nothing, just the id, or all three.
 */
package com.mibetro.powerstation.model;

public class DBDeviceInfo {

    private Integer workMode;
    /**
     * The name starts with two capitals, so the java.beans decapitalize rule keeps the property
     * derived from getFWversion as FWversion, not fWversion.
     */
    private String FWversion;
    private String deviceId;

    public DBDeviceInfo() {
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFWversion() {
        return this.FWversion;
    }

    public Integer getWorkMode() {
        return this.workMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFWversion(String fwVersion) {
        this.FWversion = fwVersion;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }

    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public DBDeviceInfo(String deviceId, Integer workMode, String fwVersion) {
        this.deviceId = deviceId;
        this.workMode = workMode;
        this.FWversion = fwVersion;
    }
}
