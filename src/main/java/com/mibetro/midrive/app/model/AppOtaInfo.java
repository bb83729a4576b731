/*
 * Mutable holder for the fields of an app update: the version string and its description, the
 * package location with its MD5 digest and size, and the release time.
 */
package com.mibetro.midrive.app.model;

/**
 * App update check result. newVersion tells whether version is newer than the installed one.
 */
public class AppOtaInfo {
    /**
     * A boxed Boolean, so an unset flag is null. A caller testing it with if (getNewVersion())
     * needs a null check first.
     */
    private Boolean newVersion;
    private String version;
    private String desc;
    private String fileUrl;
    /**
     * fileMd5 and fileSize describe the file at fileUrl, so a downloader can compare them with
     * what it received.
     */
    private String fileMd5;
    private Long fileSize;
    private Long releaseTime;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public Long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }
}
