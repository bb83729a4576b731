package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * The result of a reverse geocode lookup, under the names its users read: online = the lookup
 * succeeded, enabled = the place is abroad, alias = the formatted place, deviceType = the place
 * name, serialNumber = country, firmwareVersion = province, imei = city, ipAddress = district,
 * bindTime = street.
 */
public class DeviceInfo implements Serializable {
    private boolean online;
    private boolean enabled;
    private String alias;
    private String deviceType;
    private String serialNumber;
    private String firmwareVersion;
    private String imei;
    private String ipAddress;
    private String bindTime;

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public String getBindTime() { return bindTime; }
    public void setBindTime(String bindTime) { this.bindTime = bindTime; }
}
