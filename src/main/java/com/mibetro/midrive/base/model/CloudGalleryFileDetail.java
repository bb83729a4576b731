/*
 * Plain holder for the full details of one gallery file: it repeats most fields of
 * CloudGalleryFile and adds URLs, sizes and dimensions for a main copy and a compressed copy, a
 * video codec, a video cover and an extra URL. It has only a no-argument constructor and pairs of
 * getters and setters that store and return fields unchanged, so each field holds whatever the
 * caller or a parser last set. Numeric fields are boxed and the cover dimensions are strings, so
 * callers must handle null and, for the cover, parse text.
 */
package com.mibetro.midrive.base.model;

/**
 * Not a subclass of CloudGalleryFile; the shared fields are declared again, and updateTimestamp,
 * inSafecase and userSized are absent here.
 */
public class CloudGalleryFileDetail {

    private String fileId;

    private String deviceId;

    private Integer fileType;

    private Long uploadTimestamp;

    private Integer fileSubType;

    private Long createTimestamp;

    /**
     * mainUrl, mainSize, mainWidth and mainHeight describe one copy and the compressed fields the
     * other; the class does not check that a URL comes with its size or dimensions.
     */
    private String mainUrl;

    private Long mainSize;

    private String compressedUrl;

    private Long compressedSize;

    private String fileOrigName;

    private String fileName;

    private Long userId;

    /**
     * mainObjSize and subObjSize sit beside mainSize with no link between them in this class, so
     * each must be set on its own.
     */
    private Long mainObjSize;
    private Long subObjSize;
    /**
     * Dimensions are boxed Integers; a null width or height means unset rather than 0.
     */
    private Integer mainWidth;
    private Integer mainHeight;
    private Integer compressedWidth;
    private Integer compressedHeight;

    /**
     * Free-form codec string stored as given.
     */
    private String videoCodec;
    /**
     * Start and end times are independent fields; nothing here keeps fileEndTs at or after
     * fileStartTs.
     */
    private Long fileStartTs;
    private Long fileEndTs;

    /**
     * Same type, module and channel trio as in CloudGalleryFile, first for the generating device
     * and then for the uploading device.
     */
    private Integer genDeviceType;
    private Integer genDeviceModule;
    private Long genDeviceChannel;

    private Integer uploadDeviceType;
    private Integer uploadDeviceModule;
    private Long uploadDeviceChannel;

    private String iconUrl;

    private Integer fileStatus;

    /**
     * Unlike the main and compressed dimensions, the cover width, height and size are Strings, so
     * numeric use needs parsing and can fail on non-numeric text.
     */
    private String videoCoverUrl;
    private String videoCoverWidth;
    private String videoCoverHeight;
    private String videoCoverSize;

    /**
     * Stored and returned unchanged, with no format check.
     */
    private String rsUrl;

    /**
     * Leaves every field null until a setter fills it.
     */
    public CloudGalleryFileDetail() {

    }

    /**
     * Getters return the stored boxed value, so unboxing an unset numeric field throws
     * NullPointerException.
     */
    public Integer getCompressedHeight() {
        return compressedHeight;
    }

    public Long getCompressedSize() {
        return compressedSize;
    }

    public String getCompressedUrl() {
        return compressedUrl;
    }

    public Integer getCompressedWidth() {
        return compressedWidth;
    }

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

    public String getFileOrigName() {
        return fileOrigName;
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

    public Integer getMainHeight() {
        return mainHeight;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public Long getMainSize() {
        return mainSize;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public Integer getMainWidth() {
        return mainWidth;
    }

    public String getRsUrl() {
        return rsUrl;
    }

    public Long getSubObjSize() {
        return subObjSize;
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

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoCoverHeight() {
        return videoCoverHeight;
    }

    public String getVideoCoverSize() {
        return videoCoverSize;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    /**
     * Returns text, not a number, unlike getCompressedWidth and getMainWidth.
     */
    public String getVideoCoverWidth() {
        return videoCoverWidth;
    }

    /**
     * Setters store the argument without validation, so null and out-of-range values are kept as
     * given.
     */
    public void setCompressedHeight(Integer compressedHeight) {
        this.compressedHeight = compressedHeight;
    }

    public void setCompressedSize(Long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setCompressedUrl(String compressedUrl) {
        this.compressedUrl = compressedUrl;
    }

    public void setCompressedWidth(Integer compressedWidth) {
        this.compressedWidth = compressedWidth;
    }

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

    public void setFileOrigName(String fileOrigName) {
        this.fileOrigName = fileOrigName;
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

    public void setMainHeight(Integer mainHeight) {
        this.mainHeight = mainHeight;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public void setMainSize(Long mainSize) {
        this.mainSize = mainSize;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setMainWidth(Integer mainWidth) {
        this.mainWidth = mainWidth;
    }

    public void setRsUrl(String rsUrl) {
        this.rsUrl = rsUrl;
    }

    public void setSubObjSize(Long subObjSize) {
        this.subObjSize = subObjSize;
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

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoCoverHeight(String videoCoverHeight) {
        this.videoCoverHeight = videoCoverHeight;
    }

    public void setVideoCoverSize(String videoCoverSize) {
        this.videoCoverSize = videoCoverSize;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setVideoCoverWidth(String videoCoverWidth) {
        this.videoCoverWidth = videoCoverWidth;
    }
}
