/*
 * Holds one media file record as a mutable bean with one getter and setter per field: its name,
 * path, type, size, device details, location, picture metadata and several master-logo values. It
 * has no logic. Instances are built empty, from a name alone, or from every value through the long
 * constructor, and are then read or changed field by field. Every field is a wrapper or a String,
 * so any of them may be null, and unboxing a null getter result, as in if (item.getHevc()), throws
 * NullPointerException.
 */
package com.mibetro.midrive.app.model;

public class DBLocalMediaItem {
    private String name;

    private String path;

    /**
     * Wrapper types keep null distinct from zero or false, so a reader can tell an unset value
     * from a real one.
     */
    private Short type;
    private Long size;
    private Long createTimeStamp;
    private Long channel;
    private Integer deviceModule;
    private Integer deviceType;
    private Boolean hevc;
    private String deviceId;
    private Integer from;
    private Boolean hasExtInfo;
    /**
     * Width, height, latitude and longitude are kept as Strings, so callers must parse them before
     * any arithmetic and handle text that does not parse.
     */
    private String width;
    private String height;
    private String latitude;
    private String longitude;
    private String poiName;
    private String poiAddress;
    private String photoDateTime;
    private String extFile;
    /**
     * fps is a Float and duration is a Long; neither is checked for range or sign when set.
     */
    private Float fps;
    private Long duration;
    /**
     * The four master-logo fields are stored independently, and nothing here keeps them
     * consistent, so a caller that sets one must also set any of the others it relies on.
     */
    private Boolean masterLogoDataResolved;
    private String masterLogoData;
    private String masterLogoPicDate;
    private Boolean isMasterLogoPic;
    private String nickName;

    /**
     * Leaves every field null, so all values must come from the setters.
     */
    public DBLocalMediaItem() {
    }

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

    public Float getFps() {
        return fps;
    }

    public Integer getFrom() {
        return from;
    }

    public Boolean getHasExtInfo() {
        return hasExtInfo;
    }

    public String getHeight() {
        return height;
    }

    public Boolean getHevc() {
        return hevc;
    }

    /**
     * The getter and setter keep the field's is prefix, giving getIsMasterLogoPic and
     * setIsMasterLogoPic.
     */
    public Boolean getIsMasterLogoPic() {
        return this.isMasterLogoPic;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMasterLogoData() {
        return masterLogoData;
    }

    public Boolean getMasterLogoDataResolved() {
        return masterLogoDataResolved;
    }

    public String getMasterLogoPicDate() {
        return masterLogoPicDate;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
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

    public Short getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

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

    public void setFrom(Integer from) {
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

    public void setIsMasterLogoPic(Boolean isMasterLogoPic) {
        this.isMasterLogoPic = isMasterLogoPic;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMasterLogoData(String masterLogoData) {
        this.masterLogoData = masterLogoData;
    }

    public void setMasterLogoDataResolved(Boolean masterLogoDataResolved) {
        this.masterLogoDataResolved = masterLogoDataResolved;
    }

    public void setMasterLogoPicDate(String masterLogoPicDate) {
        this.masterLogoPicDate = masterLogoPicDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    /**
     * Sets only name; every other field stays null.
     */
    public DBLocalMediaItem(String name) {
        this.name = name;
    }

    /**
     * Takes all 27 fields in their declaration order and assigns each one directly, with no checks
     * or defaults. Eight String parameters in a row, width through extFile, and same-typed runs
     * such as size, createTimeStamp and channel still compile if swapped, so match each argument
     * to its position with care.
     */
    public DBLocalMediaItem(String name, String path, Short type, Long size,
            Long createTimeStamp, Long channel, Integer deviceModule,
            Integer deviceType, Boolean hevc, String deviceId, Integer from,
            Boolean hasExtInfo, String width, String height, String latitude,
            String longitude, String poiName, String poiAddress,
            String photoDateTime, String extFile, Float fps, Long duration,
            Boolean masterLogoDataResolved, String masterLogoData,
            String masterLogoPicDate, Boolean isMasterLogoPic, String nickName) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.createTimeStamp = createTimeStamp;
        this.channel = channel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.hevc = hevc;
        this.deviceId = deviceId;
        this.from = from;
        this.hasExtInfo = hasExtInfo;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiName = poiName;
        this.poiAddress = poiAddress;
        this.photoDateTime = photoDateTime;
        this.extFile = extFile;
        this.fps = fps;
        this.duration = duration;
        this.masterLogoDataResolved = masterLogoDataResolved;
        this.masterLogoData = masterLogoData;
        this.masterLogoPicDate = masterLogoPicDate;
        this.isMasterLogoPic = isMasterLogoPic;
        this.nickName = nickName;
    }
}
