/*
 * Describes one media file with boxed fields that stay null until set, plus three derived checks.
 * Download state is read null-safely, and master support is true only for "1". Viewed state is not
 * stored in the object at all but in the shared ViewedFileTracker.INSTANCE, keyed by fileName.
 * Because of that key, items with the same file name share one viewed flag, and fileName must be
 * set before setViewed or isViewed can give meaningful results.
 */
package com.mibetro.dashcam.model;

import com.mibetro.dashcam.utils.ViewedFileTracker;

public class MediaFileItem {
    private String downloadUrl;
    /**
     * Null until setDownloaded is called; isDownloaded reads null as false.
     */
    private Boolean isDownloaded;
    private Long duration;
    private String fileName;
    private String filePath;
    private Long fileSize;
    private Long fileTime;
    private Integer fps;
    private String fpsRaw;
    private Boolean hasRS;
    private Integer height;
    private Boolean hevc;
    private String master;
    private Short mediaType;
    private Integer subscript;
    private String thumUrl;
    private Integer width;

    public MediaFileItem() {
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public Long getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public Long getFileTime() {
        return this.fileTime;
    }

    public Integer getFps() {
        return this.fps;
    }

    public String getFpsRaw() {
        return this.fpsRaw;
    }

    public Boolean getHasRS() {
        return this.hasRS;
    }

    public Integer getHeight() {
        return this.height;
    }

    public Boolean getHevc() {
        return this.hevc;
    }

    public String getMaster() {
        return this.master;
    }

    public Short getMediaType() {
        return this.mediaType;
    }

    public Integer getSubscript() {
        return this.subscript;
    }

    public String getThumUrl() {
        return this.thumUrl;
    }

    public Integer getWidth() {
        return this.width;
    }

    /**
     * Maps null to false, so an unset value and an explicit false look the same to callers.
     */
    public boolean isDownloaded() {
        if (this.isDownloaded == null) {
            return false;
        }
        return this.isDownloaded.booleanValue();
    }

    public boolean isSupportMaster() {
        // Checks for null before equals; "0", "true" or any string other than exactly "1" returns
        // false.
        return master != null && master.equals("1");
    }

    public boolean isViewed() {
        // A null fileName returns false without consulting the tracker, so items with no name
        // never show as viewed.
        return fileName != null && ViewedFileTracker.INSTANCE.isViewed(fileName);
    }

    public void setDownloadUrl(final String val) {
        this.downloadUrl = val;
    }

    /**
     * Passing null puts the item back into the unset state, which isDownloaded reports as false.
     */
    public void setDownloaded(final Boolean val) {
        this.isDownloaded = val;
    }

    public void setDuration(final Long val) {
        this.duration = val;
    }

    public void setFileName(final String val) {
        this.fileName = val;
    }

    public void setFilePath(final String val) {
        this.filePath = val;
    }

    public void setFileSize(final Long val) {
        this.fileSize = val;
    }

    public void setFileTime(final Long val) {
        this.fileTime = val;
    }

    public void setFps(final Integer val) {
        this.fps = val;
    }

    public void setFpsRaw(final String val) {
        this.fpsRaw = val;
    }

    public void setHasRS(final Boolean val) {
        this.hasRS = val;
    }

    public void setHeight(final Integer val) {
        this.height = val;
    }

    public void setHevc(final Boolean val) {
        this.hevc = val;
    }

    public void setMaster(final String val) {
        this.master = val;
    }

    public void setMediaType(final Short val) {
        this.mediaType = val;
    }

    public void setSubscript(final Integer val) {
        this.subscript = val;
    }

    public void setThumUrl(final String val) {
        this.thumUrl = val;
    }

    /**
     * Forwards the current fileName with no null check; renaming the item afterwards leaves the
     * flag stored under the old name.
     */
    public void setViewed(boolean viewed){
        ViewedFileTracker.INSTANCE.setViewed(fileName, viewed);
    }

    public void setWidth(final Integer val) {
        this.width = val;
    }

}
