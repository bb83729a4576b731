/*
 * Holds one record of device settings and status readings as plain mutable fields, read and
 * written through paired getters and setters with no logic between them. Every field is a String
 * or a boxed Long, so each can be null, and a field that no setter or constructor filled stays
 * null. Three constructors build an empty record, one holding only bssid, or a fully populated
 * one. Nothing checks or converts values on the way in or out.
 */
package com.mibetro.dashcam.model;

public class DBDeviceInfo {
    /**
     * This is the only field the single-argument constructor fills.
     */
    private String bssid;
    /**
     * Reflection sees this field by its capitalized name, while bean-style accessors expose it as
     * getTimestamp/setTimestamp. Renaming the field and renaming the accessors are therefore
     * separate changes, and the same holds for LCDPower, GSensor, FWversion and the Apk fields.
     */
    private Long Timestamp;
    private String LCDPower;
    private String GSensor;
    private String FWversion;
    private Long FWversionDate;
    private String ApkPwrOnWifi;
    private String ApkLanguage;
    private String ApkTFStatus;
    private String ApkEventStorageAvailable;
    private String ApkNormalStorageAvailable;
    private String ApkLanguageList;
    private String ApkGetSpeechSens;
    private String ApkParkMonitor;
    private String deviceId;
    private String ssid;
    private String wifiPwd;
    private String rear4kCameraVersion;
    private String rear4kCameraChannel;
    private String edogDataVersion;
    /**
     * This is one of three Long fields, with Timestamp and FWversionDate. Unboxing a getter result
     * into a primitive long throws NullPointerException while the field is unset.
     */
    private Long edogChannel;

    public String getApkEventStorageAvailable() {
        return this.ApkEventStorageAvailable;
    }

    public String getApkGetSpeechSens() {
        return this.ApkGetSpeechSens;
    }

    public String getApkLanguage() {
        return this.ApkLanguage;
    }

    public String getApkLanguageList() {
        return this.ApkLanguageList;
    }

    public String getApkNormalStorageAvailable() {
        return this.ApkNormalStorageAvailable;
    }

    public String getApkParkMonitor() {
        return this.ApkParkMonitor;
    }

    public String getApkPwrOnWifi() {
        return this.ApkPwrOnWifi;
    }

    public String getApkTFStatus() {
        return this.ApkTFStatus;
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Long getEdogChannel() {
        return this.edogChannel;
    }

    public String getEdogDataVersion() {
        return this.edogDataVersion;
    }

    public String getFWversion() {
        return this.FWversion;
    }

    public Long getFWversionDate() {
        return this.FWversionDate;
    }

    public String getGSensor() {
        return this.GSensor;
    }

    public String getLCDPower() {
        return this.LCDPower;
    }

    public String getRear4kCameraChannel() {
        return this.rear4kCameraChannel;
    }

    public String getRear4kCameraVersion() {
        return this.rear4kCameraVersion;
    }

    public String getSsid() {
        return this.ssid;
    }

    public Long getTimestamp() {
        return this.Timestamp;
    }

    public String getWifiPwd() {
        return this.wifiPwd;
    }

    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        this.ApkEventStorageAvailable = apkEventStorageAvailable;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        this.ApkGetSpeechSens = apkGetSpeechSens;
    }

    public void setApkLanguage(String apkLanguage) {
        this.ApkLanguage = apkLanguage;
    }

    public void setApkLanguageList(String apkLanguageList) {
        this.ApkLanguageList = apkLanguageList;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        this.ApkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public void setApkParkMonitor(String apkParkMonitor) {
        this.ApkParkMonitor = apkParkMonitor;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        this.ApkPwrOnWifi = apkPwrOnWifi;
    }

    public void setApkTFStatus(String apkTFStatus) {
        this.ApkTFStatus = apkTFStatus;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEdogChannel(Long edogChannel) {
        this.edogChannel = edogChannel;
    }

    public void setEdogDataVersion(String edogDataVersion) {
        this.edogDataVersion = edogDataVersion;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public void setFWversionDate(Long FWversionDate) {
        this.FWversionDate = FWversionDate;
    }

    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public void setRear4kCameraChannel(String rear4kCameraChannel) {
        this.rear4kCameraChannel = rear4kCameraChannel;
    }

    public void setRear4kCameraVersion(String rear4kCameraVersion) {
        this.rear4kCameraVersion = rear4kCameraVersion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    /**
     * Leaves every field null, so the setters can fill the record piece by piece.
     */
    public DBDeviceInfo() {
    }

    /**
     * Fills only bssid and leaves the other twenty fields null.
     */
    public DBDeviceInfo(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Takes all 21 values positionally, in field-declaration order. Only positions 2, 6 and 21 are
     * Long, so swapping two neighbouring String arguments, for example ssid and wifiPwd, still
     * compiles and quietly stores each value in the other's field. Adding a field means adding a
     * parameter here and updating every caller.
     */
    public DBDeviceInfo(String bssid, Long Timestamp, String LCDPower, String GSensor, String FWversion, Long FWversionDate, String ApkPwrOnWifi, String ApkLanguage, String ApkTFStatus, String ApkEventStorageAvailable, String ApkNormalStorageAvailable, String ApkLanguageList, String ApkGetSpeechSens, String ApkParkMonitor, String deviceId, String ssid, String wifiPwd, String rear4kCameraVersion, String rear4kCameraChannel, String edogDataVersion, Long edogChannel) {
        this.bssid = bssid;
        this.Timestamp = Timestamp;
        this.LCDPower = LCDPower;
        this.GSensor = GSensor;
        this.FWversion = FWversion;
        this.FWversionDate = FWversionDate;
        this.ApkPwrOnWifi = ApkPwrOnWifi;
        this.ApkLanguage = ApkLanguage;
        this.ApkTFStatus = ApkTFStatus;
        this.ApkEventStorageAvailable = ApkEventStorageAvailable;
        this.ApkNormalStorageAvailable = ApkNormalStorageAvailable;
        this.ApkLanguageList = ApkLanguageList;
        this.ApkGetSpeechSens = ApkGetSpeechSens;
        this.ApkParkMonitor = ApkParkMonitor;
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.rear4kCameraVersion = rear4kCameraVersion;
        this.rear4kCameraChannel = rear4kCameraChannel;
        this.edogDataVersion = edogDataVersion;
        this.edogChannel = edogChannel;
    }
}
