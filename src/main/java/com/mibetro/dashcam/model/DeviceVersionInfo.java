/*
 * Public-field holder pairing a deviceId and currentVersion string with a DBDeviceOtaInfo.
 */
package com.mibetro.dashcam.model;

public class DeviceVersionInfo {
    public String deviceId;
    public String currentVersion;
    public DBDeviceOtaInfo info;
}
