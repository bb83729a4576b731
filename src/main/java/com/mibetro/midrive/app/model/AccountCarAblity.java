/*
 * Mutable holder for one device slot: the device id, its numeric type and module codes, and a
 * display name. Each value is boxed, so an absent one stays null.
 */
package com.mibetro.midrive.app.model;

/**
 * A device slot of an account car.
 */
public class AccountCarAblity {
    private String deviceId;
    /**
     * Type and module are Integer rather than int, so callers must check for null before unboxing.
     */
    private Integer deviceType;
    private Integer deviceModule;
    private String name;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
