/*
 * Plain holder of three identifier strings, iccid, imsi and deviceId, each set and read through a
 * matching setter and getter with no checks or derived values.
 */
package com.mibetro.midrive.app.model;

/**
 * A SIM card known to the account.
 */
public class SimCardInfo {
    private String iccid;
    private String imsi;
    private String deviceId;

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
