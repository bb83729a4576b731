/*
 * Mutable trip record with a Long id plus start and end times, average and maximum speed,
 * distance, a duration held as text, the owning user, the track path, the device's id, channel,
 * module and type, an upload flag and a path version.
 */
package com.mibetro.midrive.app.model;

/**
 * A recorded trip: its times, speeds and distance, the track file path and the device.
 */
public class DBGpsInfo {
    /**
     * The fourteen-argument constructor sets every field except id, so a record built through it
     * has no id until setId is called.
     */
    private Long id;
    private Long startTime;
    /**
     * Speeds and distance are boxed Doubles, and this class fixes no unit for them.
     */
    private Double avgSpeed;
    private Double maxSpeed;
    private Long endTime;
    private Long userId;
    /**
     * duration is a String while startTime and endTime are Longs. Nothing here recomputes it from
     * them, so it can differ from endTime minus startTime.
     */
    private String duration;
    private Double distance;
    private String path;
    private String deviceId;
    private Long deviceChannel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * upload is a boxed Boolean, so an unset flag is null; test it with Boolean.TRUE.equals rather
     * than unboxing it.
     */
    private Boolean upload;
    private String pathVersion;

    public DBGpsInfo() {
    }

    /**
     * The arguments follow the field order after id. Several neighbours share a type: avgSpeed and
     * maxSpeed are both Double, and deviceModule and deviceType are both Integer, so swapping them
     * still compiles.
     */
    public DBGpsInfo(Long startTime, Double avgSpeed, Double maxSpeed, Long endTime, Long userId, String duration, Double distance, String path, String deviceId, Long deviceChannel, Integer deviceModule, Integer deviceType, Boolean upload, String pathVersion) {
        this.startTime = startTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.endTime = endTime;
        this.userId = userId;
        this.duration = duration;
        this.distance = distance;
        this.path = path;
        this.deviceId = deviceId;
        this.deviceChannel = deviceChannel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.upload = upload;
        this.pathVersion = pathVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public String getPathVersion() {
        return pathVersion;
    }

    public void setPathVersion(String pathVersion) {
        this.pathVersion = pathVersion;
    }
}
