package com.mibetro.powerstation.model;

/**
 * A device as the server's getDeviceDetail returns it.
 */
public class DeviceWholeDetail {
    private DBDevice dbDevice;

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }
}
