package com.mibetro.powerstation.model;

/**
 * Statistics of one power station: the last fault code reported, when the statistics were last
 * updated (ms), and the solar charging totals (minutes, Wh).
 */
public class DeviceStatistics {
    private int faultCode;
    private Long updateTime;
    private long sunChargingTotalTime;
    private long sunChargingTotalCount;

    public DeviceStatistics() {
    }

    public DeviceStatistics(int faultCode, long updateTime) {
        this.faultCode = faultCode;
        this.updateTime = updateTime;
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
