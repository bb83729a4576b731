/*
 * Holds one picture's origin url, creation timestamp and three device descriptors as boxed values
 * with getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A picture a user published, with the device that took it.
 */
public class FeedPic {
    /**
     * Every field starts null, since no constructor sets any of them.
     */
    private String originUrl;
    private Long createTimeStamp;
    /**
     * deviceChannel is a Long while deviceModule and deviceType are Integers; each setter takes
     * exactly its field's type.
     */
    private Long deviceChannel;
    private Integer deviceModule;
    private Integer deviceType;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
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
}
