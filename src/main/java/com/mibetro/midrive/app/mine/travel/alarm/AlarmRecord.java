/*
 * Plain serializable holder for an alarm's ids, type, local video file name and two creation
 * times, filled through setters and read through getters.
 */
package com.mibetro.midrive.app.mine.travel.alarm;

import java.io.Serializable;

/**
 * A device alarm as a trip shows it (from the alarm list endpoint or the local trip-alarm store).
 * createTimestamp is in milliseconds, createTime in seconds.
 */
public class AlarmRecord implements Serializable {
    private String alarmId;
    private String deviceId;
    /**
     * The field keeps the alramType spelling. getAlramType and getAlarmType both read it, and only
     * setAlramType writes it.
     */
    private Integer alramType;
    private String videoLocalName;
    private Long createTime;
    private Long createTimestamp;

    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public Integer getAlramType() { return alramType; }
    public void setAlramType(Integer alramType) { this.alramType = alramType; }
    public Integer getAlarmType() { return alramType; }
    public String getVideoLocalName() { return videoLocalName; }
    public void setVideoLocalName(String videoLocalName) { this.videoLocalName = videoLocalName; }
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) { this.createTime = createTime; }
    public Long getCreateTimestamp() { return createTimestamp; }
    public void setCreateTimestamp(Long createTimestamp) { this.createTimestamp = createTimestamp; }
    /**
     * getTimestampMillis and getTimestampSeconds are aliases: they return the same objects as
     * getCreateTimestamp and getCreateTime, null included.
     */
    public Long getTimestampMillis() { return createTimestamp; }
    public Long getTimestampSeconds() { return createTime; }
}
