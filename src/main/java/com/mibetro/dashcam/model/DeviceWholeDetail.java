package com.mibetro.dashcam.model;

import java.util.List;

/**
 * A dash camera as the server's device-detail call returns it ("resultBodyObject"): the device
 * record, the account car it is bound to, its sub-devices and its SIM plugin.
 */
public class DeviceWholeDetail {
    private DBDevice dbDevice;
    private CarserviceAccountcar carserviceAccountcar;
    private List<SubDevice> subdeviceList;
    private SimPluginDetail simPlugin;
    private Integer deviceStatus;

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }

    public CarserviceAccountcar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public void setCarserviceAccountcar(CarserviceAccountcar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }

    public List<SubDevice> getSubdeviceList() {
        return subdeviceList;
    }

    public void setSubdeviceList(List<SubDevice> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    public SimPluginDetail getSimPlugin() {
        return simPlugin;
    }

    public void setSimPlugin(SimPluginDetail simPlugin) {
        this.simPlugin = simPlugin;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
