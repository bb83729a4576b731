/*
 * Plain holder for one stored history page: an id, the device it came from, a start time and the
 * page's raw bytes. It is set through a constructor or setters and read back through getters, and
 * it does no parsing or checking of its own.
 */
package com.mibetro.tirepressure.model;

/**
 * One page of tire history records read from the monitor (table "deviceHistory").
 */
public class DBDeviceHistory {

    private Long id;
    private String deviceId;
    private Long startTs;
    /**
     * The getter and setter hand out and take this same array reference without copying, so a
     * change made to the array through either is seen by this object.
     */
    private byte[] data;

    public DBDeviceHistory() {
    }

    public DBDeviceHistory(Long id) {
        this.id = id;
    }

    public DBDeviceHistory(Long id, String deviceId, Long startTs, byte[] data) {
        this.id = id;
        this.deviceId = deviceId;
        this.startTs = startTs;
        this.data = data;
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

    public Long getStartTs() {
        return startTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
