/*
 * Mutable record of one device: owner and account car ids, string identifiers such as deviceId,
 * ssid, btMac and wifiMac, key strings, a channel, bind settings, a localData flag and timestamps.
 * It has no logic of its own; the three constructors set nothing, only deviceId, or every field,
 * and the setters change fields one at a time afterward. Every field is a boxed type or a String,
 * so any of them can be null, and code that reads them must handle that.
 */
package com.mibetro.powerstation.model;

public class DBDevice {

    private String bindAblityName;
    private String connectKey;
    private String btAesKey;
    private String btMac;
    private String deviceId;
    private String nickName;
    private String ssid;
    private String wifiMac;
    private String wifiPublicKey;
    /**
     * The ids, bindTime, channel and timestamps are Long objects, so null means unset and
     * comparing two of them with == compares references, not numeric values.
     */
    private Long accountCarId;
    private Long bindTime;
    private Long channel;
    private Long createTimeStamp;
    private Long updateTimeStamp;
    private Long userId;
    /**
     * Boolean wrapper: using it directly in an if or with ! unboxes it and throws
     * NullPointerException when it was never set.
     */
    private Boolean localData;
    /**
     * bindAblity holds a number and bindAblityName a separate string; nothing in this class keeps
     * the two consistent.
     */
    private Integer bindAblity;
    private Integer bindType;
    private Integer module;
    private Integer type;

    /**
     * Leaves every field null; setters fill it in later.
     */
    public DBDevice() {
    }

    public Long getAccountCarId() {
        return this.accountCarId;
    }

    public Integer getBindAblity() {
        return this.bindAblity;
    }

    public String getBindAblityName() {
        return this.bindAblityName;
    }

    public Long getBindTime() {
        return this.bindTime;
    }

    public Integer getBindType() {
        return this.bindType;
    }

    public String getBtAesKey() {
        return this.btAesKey;
    }

    public String getBtMac() {
        return this.btMac;
    }

    public Long getChannel() {
        return this.channel;
    }

    public String getConnectKey() {
        return this.connectKey;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * May return null, not false, when localData was never set.
     */
    public Boolean getLocalData() {
        return this.localData;
    }

    public Integer getModule() {
        return this.module;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getSsid() {
        return this.ssid;
    }

    public Integer getType() {
        return this.type;
    }

    public Long getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public Long getUserId() {
        return this.userId;
    }

    public String getWifiMac() {
        return this.wifiMac;
    }

    public String getWifiPublicKey() {
        return this.wifiPublicKey;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocalData(Boolean localData) {
        this.localData = localData;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }

    /**
     * Sets only deviceId; every other field stays null.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    
    /**
     * Parameter order differs from field declaration order, and many neighbours share a type, such
     * as the run of String keys or channel and accountCarId, so swapped arguments still compile
     * and silently land in the wrong field; pass them exactly in this order. For example, new
     * DBDevice(1L, 2, ...) puts 1 in userId and 2 in type, not in accountCarId or bindAblity.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName, String ssid, String btMac,
            String btAesKey, String connectKey, Long channel, Integer module, Integer bindAblity,
            String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData,
            Long createTimeStamp, Long updateTimeStamp, String wifiMac, String wifiPublicKey) {
        // Explicit call to the Object constructor; removing it changes nothing.
        super();
        this.userId = userId;
        this.type = type;
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.ssid = ssid;
        this.btMac = btMac;
        this.btAesKey = btAesKey;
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
        // wifiMac and wifiPublicKey are the last two parameters, after the timestamps, even though
        // they are declared among the other strings.
        this.wifiMac = wifiMac;
        this.wifiPublicKey = wifiPublicKey;
    }
}
