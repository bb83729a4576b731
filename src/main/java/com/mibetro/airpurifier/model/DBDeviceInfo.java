/*
 * A mutable record of a device's last known state, with the same three-constructor pattern as
 * DBDevice: empty, deviceId only, and all fields. pm25, pmStatus, switchStatus and workMode are
 * the boxed forms of AirPurifierAdvertsingData's int fields. Here null can stand for "not yet
 * recorded", whereas the int source defaults to 0. filterId is a Long, like
 * DBDeviceFilterElement.id.
 */
package com.mibetro.airpurifier.model;

/**
 * Last known state of an air purifier (table "deviceInfo").
 */
public class DBDeviceInfo {

    private String deviceId;
    /**
     * The capitalised name yields the accessor names getFWversion and setFWversion.
     */
    private String FWversion;
    private Long filterId;
    private Integer pm25;
    private Integer pmStatus;
    private Integer switchStatus;
    private Integer workMode;

    public DBDeviceInfo() {
    }

    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The arguments follow declaration order. pm25, pmStatus, switchStatus and workMode are four
     * Integer arguments in a row, so mixing them up still compiles.
     */
    public DBDeviceInfo(String deviceId, String FWversion, Long filterId, Integer pm25, Integer pmStatus, Integer switchStatus, Integer workMode) {
        this.deviceId = deviceId;
        this.FWversion = FWversion;
        this.filterId = filterId;
        this.pm25 = pm25;
        this.pmStatus = pmStatus;
        this.switchStatus = switchStatus;
        this.workMode = workMode;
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

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public Integer getPm25() {
        return pm25;
    }

    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }

    public Integer getPmStatus() {
        return pmStatus;
    }

    public void setPmStatus(Integer pmStatus) {
        this.pmStatus = pmStatus;
    }

    public Integer getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }

    public Integer getWorkMode() {
        return workMode;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }
}
