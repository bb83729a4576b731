/*
 * Describes one media item: picture size, capture time and place, camera channel, type, duration,
 * source device, coordinates, logo data, frame rate, and file details such as name, path and size.
 * It is a mutable bean with one getter and one setter per field and no validation or derived
 * values. Callers fill and read each field on their own, and nothing ties one field to another.
 */
package com.mibetro.midrive.base.model;

/**
 * No equals, hashCode or toString is overridden. Two items with identical fields therefore compare
 * unequal, and an item prints as its class name followed by a hash.
 */
public class LocalMediaItem {
    /**
     * 图片宽
     */
    private String width;
    /**
     * 图片高
     */
    private String height;
    /**
     * 拍摄时间
     */
    private String photoDateTime;
    /**
     * 拍摄时归属poi
     */
    private String poiName;
    /**
     * 拍摄时归属poi地址
     */
    private String poiAddress;
    /**
     * 此条记录创建日期
     */
    private Long createTimeStamp;
    /**
     * 镜头
     */
    private Long channel;
    /**
     * 类型
     */
    private Short type;
    /**
     * 视频时长
     */
    private Long duration;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备型号
     */
    private Integer deviceType;
    /**
     * 设备mcu
     */
    private Integer deviceModule;
    /**
     * 经度
     */
    private String longitude;
    /**
     * 纬度
     */
    private String latitude;
    /**
     * 视频logo数据
     */
    private String logoData;
    /**
     * 视频帧率
     */
    private Float fps;
    /**
     * Every field is a boxed or reference type, so an unset value stays null. Unboxing it, as in
     * boolean b = item.getHasExtInfo(), throws NullPointerException.
     */
    private Boolean hasExtInfo;

    /**
     * name, path, size, hevc, from and extFile are set independently. Nothing checks that size
     * matches the file at path or that name appears in path.
     */
    private String name;
    private String path;
    private Long size;
    private Boolean hevc;
    private Short from;
    private String extFile;

    public Long getChannel() {
        return channel;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Long getDuration() {
        return duration;
    }

    public String getExtFile() {
        return extFile;
    }

    /**
     * fps is a Float, so reading it into a float unboxes it and fails with NullPointerException if
     * it was never set.
     */
    public Float getFps() {
        return fps;
    }

    public Short getFrom() {
        return from;
    }

    public Boolean getHasExtInfo() {
        return hasExtInfo;
    }

    /**
     * Width and height are kept as strings. A caller that needs numbers must parse them and handle
     * null or non-numeric text.
     */
    public String getHeight() {
        return height;
    }

    public Boolean getHevc() {
        return hevc;
    }

    /**
     * Latitude and longitude are also strings, and no format or range is enforced when they are
     * set.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLogoData() {
        return logoData;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPhotoDateTime() {
        return photoDateTime;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public String getPoiName() {
        return poiName;
    }

    public Long getSize() {
        return size;
    }

    /**
     * type and from are Short and channel is Long; any value is accepted, including null.
     */
    public Short getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    /**
     * createTimeStamp is independent of photoDateTime; setting one never updates the other.
     */
    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setExtFile(String extFile) {
        this.extFile = extFile;
    }

    public void setFps(Float fps) {
        this.fps = fps;
    }

    public void setFrom(Short from) {
        this.from = from;
    }

    public void setHasExtInfo(Boolean hasExtInfo) {
        this.hasExtInfo = hasExtInfo;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHevc(Boolean hevc) {
        this.hevc = hevc;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLogoData(String logoData) {
        this.logoData = logoData;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoDateTime(String photoDateTime) {
        this.photoDateTime = photoDateTime;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
