/*
 * Mutable holder for the state of an account data export request: a boxed status code, the archive
 * link and the request's creation time.
 */
package com.mibetro.midrive.app.model;

/**
 * An account data download request: status 1 means the archive is ready at downloadUrl.
 */
public class AccountDataDownload {
    /**
     * Boxed, so a status that was never set is null rather than 0.
     */
    private Integer status;
    private String downloadUrl;
    private Long createTime;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
