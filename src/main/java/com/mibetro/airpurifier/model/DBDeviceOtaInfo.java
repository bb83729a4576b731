/*
 * A mutable record of one device's firmware-check result. It has an empty constructor, one that
 * takes only deviceId, and a full constructor, plus plain accessors. Every field is boxed, so a
 * row can hold null for any part that is unset. fileUrl, fileMd5 and fileSize are set
 * independently, so nothing here keeps them consistent with each other.
 */
package com.mibetro.airpurifier.model;

/**
 * Result of the last firmware check of a device (table "deviceOtaInfo").
 */
public class DBDeviceOtaInfo {

    private String deviceId;
    /**
     * This Boolean has three states: true, false and null. Unboxing a null value in a condition
     * throws NullPointerException, so Boolean.TRUE.equals is the safe test.
     */
    private Boolean newVersion;
    private String version;
    private String subVersion;
    private String fileUrl;
    /**
     * The value is stored as given; this class checks no format or length.
     */
    private String fileMd5;
    private Long fileSize;
    private String desc;
    /**
     * releaseTime and queryTime are both Long, and this class enforces no unit. The full
     * constructor takes them last, in that order.
     */
    private Long releaseTime;
    private Long queryTime;

    public DBDeviceOtaInfo() {
    }

    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The arguments follow field order. version, subVersion, fileUrl and fileMd5 are four String
     * arguments in a row, so swapped arguments still compile.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version, String subVersion, String fileUrl, String fileMd5, Long fileSize, String desc, Long releaseTime, Long queryTime) {
        this.deviceId = deviceId;
        this.newVersion = newVersion;
        this.version = version;
        this.subVersion = subVersion;
        this.fileUrl = fileUrl;
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
        this.desc = desc;
        this.releaseTime = releaseTime;
        this.queryTime = queryTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }
}
