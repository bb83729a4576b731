/*
 * Holds one cloud video's ids, owning car id, channel, module, type, codec, cover and video urls,
 * time span, event status and a sync flag, all as boxed values exposed by getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A parking monitor video held in the cloud.
 */
public class ParkMonitorVideo {
    private String videoId;
    private String deviceId;
    private Long accountCarId;
    /**
     * A Long, while the related module and type are Integers; each setter takes exactly its
     * field's type.
     */
    private Long channel;
    private Integer module;
    private Integer type;
    /**
     * A plain string; nothing here normalises its case or checks its value.
     */
    private String codec;
    private String coverUrl;
    private String videoUrl;
    /**
     * startTime and endTime are separate boxed Longs, and nothing here relates one to the other.
     */
    private Long startTime;
    private Long endTime;
    /**
     * Boxed Short, so it may be null; unboxing it into a short throws NullPointerException when it
     * is null.
     */
    private Short eventStatus;
    /**
     * An Integer rather than a Boolean, so callers compare numeric values, and null is possible.
     */
    private Integer qiniuSychronized;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Short getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Short eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Integer getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(Integer qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }
}
