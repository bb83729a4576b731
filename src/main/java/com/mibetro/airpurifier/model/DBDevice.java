/*
 * A mutable record of one device row with sixteen boxed fields, so any column can be null instead
 * of a zero default. It has three constructors: an empty one, one that takes only deviceId, and
 * one that takes all sixteen values in declaration order. All other members are getters and
 * setters with no checks. AddUpdateDevice and DeviceWholeDetail embed it, and DBDeviceInfo,
 * DBDeviceOtaInfo and DBDeviceFilterElement each carry a String deviceId of the same form.
 */
package com.mibetro.airpurifier.model;

/**
 * A bound air purifier as stored in the local database (table "device").
 */
public class DBDevice {

    /**
     * The one-argument constructor sets only this field and leaves the other fifteen null.
     */
    private String deviceId;
    private Long userId;
    private Integer type;
    private String nickName;
    private String ssid;
    /**
     * This field has the same name and type as BindNotifyResult.connectKey. This class only holds
     * what a setter or the constructor gives it.
     */
    private String connectKey;
    /**
     * The Long type matches AddUpdateDevice.channel, so a value can pass between the two without
     * conversion.
     */
    private Long channel;
    private Integer module;
    private Integer bindAblity;
    private String bindAblityName;
    private Integer bindType;
    /**
     * The Long type matches CarserviceAccountcar.id, and DeviceWholeDetail carries that object
     * next to this one.
     */
    private Long accountCarId;
    private Long bindTime;
    /**
     * A Boolean wrapper has three states. Unboxing a null value in a condition throws
     * NullPointerException, so compare with Boolean.TRUE.equals when the value may be unset.
     */
    private Boolean localData;
    private Long createTimeStamp;
    private Long updateTimeStamp;

    public DBDevice() {
    }

    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The arguments follow field declaration order. Several neighbours share a type, for example
     * the five Long arguments accountCarId, bindTime, createTimeStamp, updateTimeStamp and
     * channel, so swapped arguments still compile.
     */
    public DBDevice(String deviceId, Long userId, Integer type, String nickName, String ssid, String connectKey, Long channel, Integer module, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData, Long createTimeStamp, Long updateTimeStamp) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.type = type;
        this.nickName = nickName;
        this.ssid = ssid;
        this.connectKey = connectKey;
        this.channel = channel;
        this.module = module;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.localData = localData;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public Integer getBindType() {
        return bindType;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public Boolean getLocalData() {
        return localData;
    }

    public void setLocalData(Boolean localData) {
        this.localData = localData;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
