/*
 * Mutable holder for one device's update data: deviceId, version and subVersion strings, fileUrl
 * and fileMd5 strings, a fileSize, a description, a newVersion flag and two Long times. Fields
 * start null; the constructors set none, only deviceId, or all ten, and setters change them
 * afterward without any checks between them.
 */
package com.mibetro.powerstation.model;

public class DBDeviceOtaInfo {

    private String deviceId;
    private String desc;
    private String fileMd5;
    private String fileUrl;
    private String version;
    private String subVersion;

    /**
     * Boolean wrapper; an unset value is null, and testing it directly as a condition throws
     * NullPointerException.
     */
    private Boolean newVersion;
    /**
     * fileSize, queryTime and releaseTime are Long values with no unit stated here, so readers and
     * writers must agree on it.
     */
    private Long fileSize;
    private Long queryTime;
    private Long releaseTime;

    public DBDeviceOtaInfo() {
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

    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments follow this order, not field order: deviceId, newVersion, version, subVersion,
     * fileUrl, fileMd5, fileSize, desc, releaseTime, queryTime. version and subVersion, and
     * fileUrl and fileMd5, are adjacent Strings, and releaseTime and queryTime are adjacent Longs,
     * so swapping either pair compiles and silently stores the wrong data.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version, String subVersion, String fileUrl,
            String fileMd5, Long fileSize, String desc, Long releaseTime, Long queryTime) {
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
}
