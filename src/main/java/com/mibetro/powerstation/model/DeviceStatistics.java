/*
 * A mutable value holder for one power station's statistics, filled through its constructors or
 * setters; it does not compute or check any value.
 */
package com.mibetro.powerstation.model;

/**
 * Statistics of one power station: the last fault code reported, when the statistics were last
 * updated (ms), and the solar charging totals (minutes, Wh).
 */
public class DeviceStatistics {
    private int faultCode;
    /**
     * Boxed so it stays null when the no-argument constructor is used; the other constructors take
     * a primitive long, which is autoboxed.
     */
    private Long updateTime;
    /**
     * Left at 0 unless the setter is called, because no constructor sets the two charging totals.
     */
    private long sunChargingTotalTime;
    private long sunChargingTotalCount;
    /**
     * Set only by the three-argument constructor or setStatus; otherwise 0.
     */
    private int status;

    public DeviceStatistics() {
    }

    public DeviceStatistics(int faultCode, long updateTime) {
        this.faultCode = faultCode;
        this.updateTime = updateTime;
    }

    public DeviceStatistics(int faultCode, long updateTime, int status) {
        this(faultCode, updateTime);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSunChargingTotalTime() {
        return sunChargingTotalTime;
    }

    public void setSunChargingTotalTime(long sunChargingTotalTime) {
        this.sunChargingTotalTime = sunChargingTotalTime;
    }

    public long getSunChargingTotalCount() {
        return sunChargingTotalCount;
    }

    public void setSunChargingTotalCount(long sunChargingTotalCount) {
        this.sunChargingTotalCount = sunChargingTotalCount;
    }
}
