/*
 * A mutable record of one filter element. It holds its own Long id, the deviceId of its purifier,
 * a filter type and three per-mode times, all boxed. The constructors follow DBDevice's pattern:
 * empty, id only, and every field in declaration order. The accessors do no checking, so a row may
 * hold null in any field.
 */
package com.mibetro.airpurifier.model;

/**
 * A filter element fitted to an air purifier and its run times per mode (table "filterElement").
 */
public class DBDeviceFilterElement {

    /**
     * DBDeviceInfo.filterId is also a Long, so it can hold this id.
     */
    private Long id;
    private String deviceId;
    private Integer filterType;
    private Long lastUpdateTime;
    /**
     * speedTime, standardTime and silentTime match AirPurifierRunTime's speed_op_time,
     * standard_op_time and silent_op_time. Because they are Integer here, a row can leave them
     * null where the int source would read 0.
     */
    private Integer speedTime;
    private Integer standardTime;
    private Integer silentTime;
    private Double airCache;

    public DBDeviceFilterElement() {
    }

    public DBDeviceFilterElement(Long id) {
        this.id = id;
    }

    /**
     * The time arguments come in the order speed, standard, silent, which reverses
     * AirPurifierRunTime's field order of silent, standard, speed. These three Integer arguments
     * sit next to each other, so swapping them still compiles.
     */
    public DBDeviceFilterElement(Long id, String deviceId, Integer filterType, Long lastUpdateTime, Integer speedTime, Integer standardTime, Integer silentTime, Double airCache) {
        this.id = id;
        this.deviceId = deviceId;
        this.filterType = filterType;
        this.lastUpdateTime = lastUpdateTime;
        this.speedTime = speedTime;
        this.standardTime = standardTime;
        this.silentTime = silentTime;
        this.airCache = airCache;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Integer getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(Integer speedTime) {
        this.speedTime = speedTime;
    }

    public Integer getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(Integer standardTime) {
        this.standardTime = standardTime;
    }

    public Integer getSilentTime() {
        return silentTime;
    }

    public void setSilentTime(Integer silentTime) {
        this.silentTime = silentTime;
    }

    public Double getAirCache() {
        return airCache;
    }

    public void setAirCache(Double airCache) {
        this.airCache = airCache;
    }
}
