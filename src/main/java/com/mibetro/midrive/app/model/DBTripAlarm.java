/*
 * Holds one alarm record tied to a trip, keyed by user and device, with a local video name and
 * several timestamps, as a mutable bean. The no-argument constructor leaves everything null, and
 * the full constructor fills every field except id, which only setId assigns.
 */
package com.mibetro.midrive.app.model;

public class DBTripAlarm {
    /**
     * The full constructor does not take this value, so an object built that way has a null id
     * until setId is called.
     */
    private Long id;
    private String alarmId;
    private Long userId;
    private String deviceId;
    private Long tripStartTs;
    private Long tripEndTs;
    private Integer alramType;
    private String videoLocalName;
    /**
     * createTimestamp and createTime are two separate fields with nothing linking them, so setting
     * one leaves the other unchanged.
     */
    private Long createTimestamp;
    private Long createTime;
    private Long fetchedAt;

    public DBTripAlarm() {
    }

    public String getAlarmId() {
        return alarmId;
    }

    public Integer getAlramType() {
        return alramType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getFetchedAt() {
        return fetchedAt;
    }

    public Long getId() {
        return id;
    }

    public Long getTripEndTs() {
        return tripEndTs;
    }

    public Long getTripStartTs() {
        return tripStartTs;
    }

    public Long getUserId() {
        return userId;
    }

    public String getVideoLocalName() {
        return videoLocalName;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlramType(Integer alramType) {
        this.alramType = alramType;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFetchedAt(Long fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTripEndTs(Long tripEndTs) {
        this.tripEndTs = tripEndTs;
    }

    public void setTripStartTs(Long tripStartTs) {
        this.tripStartTs = tripStartTs;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVideoLocalName(String videoLocalName) {
        this.videoLocalName = videoLocalName;
    }

    /**
     * Parameters are positional and include adjacent Long pairs, tripStartTs with tripEndTs and
     * createTimestamp with createTime, which still compile if swapped, so keep the declared order.
     */
    public DBTripAlarm(String alarmId, Long userId, String deviceId, Long tripStartTs,
            Long tripEndTs, Integer alramType, String videoLocalName, Long createTimestamp,
            Long createTime, Long fetchedAt) {
        this.alarmId = alarmId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.tripStartTs = tripStartTs;
        this.tripEndTs = tripEndTs;
        this.alramType = alramType;
        this.videoLocalName = videoLocalName;
        this.createTimestamp = createTimestamp;
        this.createTime = createTime;
        this.fetchedAt = fetchedAt;
    }


}
