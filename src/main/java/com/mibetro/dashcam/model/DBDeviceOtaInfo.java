/*
 * Holds one set of update details for a device (version strings, a file location with its checksum
 * and size, a description, times and a channel) as plain mutable fields with matching accessors
 * and no logic. Every field is a String or a boxed type and starts null until set. Because of
 * this, the Boolean flags newVersion and forced can be true, false or null.
 */
package com.mibetro.dashcam.model;

public class DBDeviceOtaInfo {
    private String deviceId;
    /**
     * Testing this Boolean directly in an if unboxes it and throws NullPointerException when it is
     * unset. Callers need a null check or Boolean.TRUE.equals.
     */
    private Boolean newVersion;
    private String version;
    private String subVersion;
    private String fileUrl;
    private String fileMd5;
    private Long fileSize;
    private String desc;
    private Long releaseTime;
    private Long queryTime;
    private Boolean forced;
    private Long channel;

    public Long getChannel() {
        return this.channel;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public Boolean getForced() {
        return this.forced;
    }

    public Boolean getNewVersion() {
        return this.newVersion;
    }

    public Long getQueryTime() {
        return this.queryTime;
    }

    public Long getReleaseTime() {
        return this.releaseTime;
    }

    public String getSubVersion() {
        return this.subVersion;
    }

    public String getVersion() {
        return this.version;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public DBDeviceOtaInfo() {
    }

    /**
     * Sets only deviceId and leaves the other eleven fields null.
     */
    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Takes all twelve values in declaration order. Positions 3 to 6 are adjacent Strings
     * (version, subVersion, fileUrl, fileMd5), and releaseTime and queryTime are adjacent Longs.
     * Passing either pair in the wrong order still compiles and goes unnoticed.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version, String subVersion, String fileUrl, String fileMd5, Long fileSize, String desc, Long releaseTime, Long queryTime, Boolean forced, Long channel) {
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
        this.forced = forced;
        this.channel = channel;
    }
}
