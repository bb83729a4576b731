/*
 * Records one file name against a device id, a device type and a pk string, together with a
 * nullable isDownload flag, as plain mutable fields behind getters and setters.
 */
package com.mibetro.dashcam.model;

public class DBDownloadMarker {
    private String deviceId;
    private Integer deviceType;
    private String fileName;
    private String pk;
    /**
     * The accessors are named getIsDownload/setIsDownload, so bean-style tools see the property as
     * isDownload. A null value is a third state alongside true and false.
     */
    private Boolean isDownload;

    public String getDeviceId() {
        return this.deviceId;
    }

    public Integer getDeviceType() {
        return this.deviceType;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Boolean getIsDownload() {
        return this.isDownload;
    }

    public String getPk() {
        return this.pk;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsDownload(Boolean isDownload) {
        this.isDownload = isDownload;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public DBDownloadMarker() {
    }

    /**
     * Fills only pk and leaves the other four fields null.
     */
    public DBDownloadMarker(String pk) {
        this.pk = pk;
    }

    public DBDownloadMarker(String deviceId, Integer deviceType, String fileName, String pk, Boolean isDownload) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.fileName = fileName;
        this.pk = pk;
        this.isDownload = isDownload;
    }
}
