/*
 * Holds a per-user summary of cloud gallery storage: totals and counts for all files, videos,
 * pictures, the recycle area and the safecase videos and pictures, plus a list of CloudGalleryFile
 * entries. It is a plain mutable bean with one getter and one setter per field and no logic that
 * links fields. Nothing keeps the totals in step with fileList or with each other, so whoever
 * fills it must set each value.
 */
package com.mibetro.midrive.base.model;

import java.util.List;

public class CloudGalleryOverView {
    /**
     * Every field uses a boxed type, so a value that was never set stays null. Unboxing it, as in
     * long s = overview.getDiskSize(), throws NullPointerException.
     */
    private Long userId;
    /**
     * 文件总大小
     */
    private Long diskSize;
    /**
     * 视频总大小
     */
    private Long videoSize;
    /**
     * 视频总数
     */
    private Integer videoCount;
    /**
     * 图片总大小
     */
    private Long picSize;
    /**
     * 图片总数
     */
    private Integer picCount;
    /**
     * 垃圾回收总大小
     */
    private Long recycleSize;
    /**
     * 垃圾回收总数
     */
    private Integer recycleCount;

    /**
     * 保险箱视频总大小
     */
    private Long safecaseVideoSize;
    /**
     * 保险箱视频总数
     */
    private Integer safecaseVideoCount;
    /**
     * 保险箱图片总大小
     */
    private Long safecasePicSize;
    /**
     * 保险箱图片总数
     */
    private Integer safecasePicCount;

    /**
     * 照片列表
     */
    private List<CloudGalleryFile> fileList;

    public Long getDiskSize() {
        return diskSize;
    }

    /**
     * Returns the same list reference that setFileList stored, so changes made through it show up
     * both in this object and in the caller's list.
     */
    public List<CloudGalleryFile> getFileList() {
        return fileList;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public Long getPicSize() {
        return picSize;
    }

    public Integer getRecycleCount() {
        return recycleCount;
    }

    public Long getRecycleSize() {
        return recycleSize;
    }

    public Integer getSafecasePicCount() {
        return safecasePicCount;
    }

    public Long getSafecasePicSize() {
        return safecasePicSize;
    }

    public Integer getSafecaseVideoCount() {
        return safecaseVideoCount;
    }

    public Long getSafecaseVideoSize() {
        return safecaseVideoSize;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setDiskSize(Long diskSize) {
        this.diskSize = diskSize;
    }

    /**
     * Stores the given list itself without copying it. Passing null is accepted, and getFileList
     * then returns null.
     */
    public void setFileList(List<CloudGalleryFile> fileList) {
        this.fileList = fileList;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public void setRecycleCount(Integer recycleCount) {
        this.recycleCount = recycleCount;
    }

    public void setRecycleSize(Long recycleSize) {
        this.recycleSize = recycleSize;
    }

    public void setSafecasePicCount(Integer safecasePicCount) {
        this.safecasePicCount = safecasePicCount;
    }

    public void setSafecasePicSize(Long safecasePicSize) {
        this.safecasePicSize = safecasePicSize;
    }

    public void setSafecaseVideoCount(Integer safecaseVideoCount) {
        this.safecaseVideoCount = safecaseVideoCount;
    }

    public void setSafecaseVideoSize(Long safecaseVideoSize) {
        this.safecaseVideoSize = safecaseVideoSize;
    }

    /**
     * userId is stored as given; any value, including null, is accepted.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }

    @Override
    public String toString() {
        // Writes every field. fileList is printed through the list's own toString under the label
        // filelist, so a large list gives a long string.
        return "CloudGalleryOverView{" + "userId=" + userId + ", diskSize=" + diskSize + ", videoSize=" + videoSize
                + ", videoCount=" + videoCount + ", picSize=" + picSize + ", picCount=" + picCount + ", recycleSize="
                + recycleSize + ", recycleCount=" + recycleCount + ", safecaseVideoSize=" + safecaseVideoSize
                + ", safecaseVideoCount=" + safecaseVideoCount + ", safecasePicSize=" + safecasePicSize
                + ", safecasePicCount=" + safecasePicCount + ", filelist=" + fileList + '}';
    }
}
