/*
 * Plain holder for one cloud gallery file record: name, user id, type and status, object sizes,
 * start and end times, the type, module and channel of both the generating and the uploading
 * device, and a few extra fields. It has no logic and no explicit constructor, so a new instance
 * starts with every field null and is filled only through setters. Every field is a boxed type or
 * a String, so an absent value stays null instead of defaulting to 0.
 */
package com.mibetro.midrive.base.model;

/**
 * Unlike CloudGalleryDevice it implements neither Parcelable nor Serializable, so it has no parcel
 * support of its own.
 */
public class CloudGalleryFile {

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * Boxed Integer with no range check; any int or null is stored as given.
     */
    private Integer fileType;

    /**
     * 文件信息
     */
    private Integer fileStatus;
    /**
     * 主文件大小
     */
    private Long mainObjSize;

    /**
     * 子文件大小
     */
    private Long subObjSize;

    /**
     * 文件开始时间
     */
    private Long fileStartTs;

    /**
     * 文件结束时间
     */
    private Long fileEndTs;

    /**
     * 生成文件设备类型
     */
    private Integer genDeviceType;
    /**
     * 生成文件设备模块
     */
    private Integer genDeviceModule;

    /**
     * 生成文件设备通道
     */
    private Long genDeviceChannel;

    /**
     * 创建时间
     */
    private Long createTimestamp;

    /**
     * 更新时间
     */
    private Long updateTimestamp;

    /**
     * fileId and deviceId are plain strings with no format or null check here.
     */
    private String fileId;

    private String deviceId;

    /**
     * Upload time is kept apart from createTimestamp and updateTimestamp, and nothing here keeps
     * the three in any order.
     */
    private Long uploadTimestamp;

    /**
     * The upload device uses the same Integer, Integer, Long trio as the generating device above,
     * so the two may differ for one file.
     */
    private Integer uploadDeviceType;

    private Integer uploadDeviceModule;

    private Long uploadDeviceChannel;
    private String iconUrl;

    /**
     * Integer rather than Boolean, stored with no check on which values it holds.
     */
    private Integer inSafecase;

    private Integer fileSubType;

    private Integer userSized;

    /**
     * Every getter returns the boxed field as stored, so unboxing an unset value into an int or
     * long throws NullPointerException.
     */
    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getFileEndTs() {
        return fileEndTs;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileStartTs() {
        return fileStartTs;
    }

    public Integer getFileStatus() {
        return fileStatus;
    }

    public Integer getFileSubType() {
        return fileSubType;
    }

    public Integer getFileType() {
        return fileType;
    }

    public Long getGenDeviceChannel() {
        return genDeviceChannel;
    }

    public Integer getGenDeviceModule() {
        return genDeviceModule;
    }

    public Integer getGenDeviceType() {
        return genDeviceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getInSafecase() {
        return inSafecase;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public Long getSubObjSize() {
        return subObjSize;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Long getUploadDeviceChannel() {
        return uploadDeviceChannel;
    }

    public Integer getUploadDeviceModule() {
        return uploadDeviceModule;
    }

    public Integer getUploadDeviceType() {
        return uploadDeviceType;
    }

    public Long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getUserSized() {
        return userSized;
    }

    /**
     * Setters assign without validation; nothing ties fileStartTs to fileEndTs or mainObjSize to
     * subObjSize.
     */
    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileEndTs(Long fileEndTs) {
        this.fileEndTs = fileEndTs;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileStartTs(Long fileStartTs) {
        this.fileStartTs = fileStartTs;
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileSubType(Integer fileSubType) {
        this.fileSubType = fileSubType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setGenDeviceChannel(Long genDeviceChannel) {
        this.genDeviceChannel = genDeviceChannel;
    }

    public void setGenDeviceModule(Integer genDeviceModule) {
        this.genDeviceModule = genDeviceModule;
    }

    public void setGenDeviceType(Integer genDeviceType) {
        this.genDeviceType = genDeviceType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInSafecase(Integer inSafecase) {
        this.inSafecase = inSafecase;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public void setSubObjSize(Long subObjSize) {
        this.subObjSize = subObjSize;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUploadDeviceChannel(Long uploadDeviceChannel) {
        this.uploadDeviceChannel = uploadDeviceChannel;
    }

    public void setUploadDeviceModule(Integer uploadDeviceModule) {
        this.uploadDeviceModule = uploadDeviceModule;
    }

    public void setUploadDeviceType(Integer uploadDeviceType) {
        this.uploadDeviceType = uploadDeviceType;
    }

    public void setUploadTimestamp(Long uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserSized(Integer userSized) {
        this.userSized = userSized;
    }
}
