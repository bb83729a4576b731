/*
 * Plain mutable record of one device: 25 fields, each a boxed number, Boolean or String, each with
 * a getter and a setter and no validation. Three constructors give an empty record, one holding
 * only deviceId, and one that sets every field.
 */
package com.mibetro.dashcam.model;

/**
 * There is no equals or hashCode, so two records with the same deviceId are distinct keys in sets
 * and maps.
 */
public class DBDevice {
    /**
     * Boxed types let null stand for a value never set; unboxing a null into a primitive, as in
     * int t = device.getType(), throws NullPointerException.
     */
    private Long userId;
    private Integer type;
    private String deviceId;
    private String nickName;
    private String ssid;
    private String connectKey;
    private Long channel;
    private Integer module;
    private Integer bindAblity;// 绑定能力
    private String bindAblityName;
    private Integer bindType;
    private Long accountCarId;
    private Long bindTime;
    private Boolean localData;
    private Long createTimeStamp;
    private Long updateTimeStamp;
    private String btMac;
    private String wifiMac;
    private String btAesKey;
    private String wifiPublicKey;
    private Integer deviceStatus;
    private Integer simPluginActiveStatus;
    private String pluginDeviceId;
    private Integer geofenceActiveStatus;
    private Long channel4G;

    /**
     * Every field starts null and is filled through the setters.
     */
    public DBDevice() {
    }

    /**
     * Only deviceId is set; all other getters return null until their setters run.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Parameters follow field declaration order. Neighbours often share a type, such as
     * createTimeStamp and updateTimeStamp (both Long) or btMac, wifiMac and btAesKey (all String).
     * Swapping two arguments therefore still compiles and silently stores values in the wrong
     * fields.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName, String ssid,
            String connectKey, Long channel, Integer module, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime,
            Boolean localData, Long createTimeStamp, Long updateTimeStamp, String btMac, String wifiMac, String btAesKey,
            String wifiPublicKey, Integer deviceStatus, Integer simPluginActiveStatus, String pluginDeviceId, Integer geofenceActiveStatus, Long channel4G) {
        this.userId = userId;
        this.type = type;
        this.deviceId = deviceId;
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
        this.btMac = btMac;
        this.wifiMac = wifiMac;
        this.btAesKey = btAesKey;
        this.wifiPublicKey = wifiPublicKey;
        this.deviceStatus = deviceStatus;
        this.simPluginActiveStatus = simPluginActiveStatus;
        this.pluginDeviceId = pluginDeviceId;
        this.geofenceActiveStatus = geofenceActiveStatus;
        this.channel4G = channel4G;
    }

    /**
     * Getters hand back the stored reference as is, null included.
     */
    public Long getAccountCarId() {
        return accountCarId;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public Integer getBindType() {
        return bindType;
    }

    public String getBtAesKey() {
        return btAesKey;
    }

    public String getBtMac() {
        return btMac;
    }

    public Long getChannel() {
        return channel;
    }

    public Long getChannel4G() {
        return channel4G;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public Integer getGeofenceActiveStatus() {
        return geofenceActiveStatus;
    }

    /**
     * Boolean, not boolean: if (device.getLocalData()) throws NullPointerException when the field
     * was never set.
     */
    public Boolean getLocalData() {
        return localData;
    }

    public Integer getModule() {
        return module;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPluginDeviceId() {
        return pluginDeviceId;
    }

    public Integer getSimPluginActiveStatus() {
        return simPluginActiveStatus;
    }

    public String getSsid() {
        return ssid;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    /**
     * Setters store their argument unchecked; passing null clears the field, and no other field
     * changes.
     */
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

    public void setChannel4G(Long channel4G) {
        this.channel4G = channel4G;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    /**
     * Timestamps are plain Long values that change only when their own setters are called.
     */
    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    /**
     * Changing deviceId replaces the value any constructor set; no other field is derived from it.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setGeofenceActiveStatus(Integer geofenceActiveStatus) {
        this.geofenceActiveStatus = geofenceActiveStatus;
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

    public void setPluginDeviceId(String pluginDeviceId) {
        this.pluginDeviceId = pluginDeviceId;
    }

    /**
     * Status fields such as simPluginActiveStatus are Integer, so compare them with equals or
     * unbox them after a null check; == between two Integer objects compares references.
     */
    public void setSimPluginActiveStatus(Integer simPluginActiveStatus) {
        this.simPluginActiveStatus = simPluginActiveStatus;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * No other setter touches updateTimeStamp, so changing any other field leaves it as it was.
     */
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
}
