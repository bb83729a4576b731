/*
 * Maps a JSON object through fastjson, each field tied by @JSONField to a key of the same name: a
 * device, its status codes, a SIM plugin detail and a list of sub-devices. Plain getters and
 * setters expose the values, and getGeoFenceEnable reduces geofenceActiveStatus to a boolean.
 */
package com.mibetro.dashcam.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DeviceSnapShot {
    @JSONField(name = "device")
    private DBDevice device;

    @JSONField(name = "deviceStatus")
    private Integer deviceStatus;

    @JSONField(name = "geofenceActiveStatus")
    private Integer geofenceActiveStatus;

    @JSONField(name = "simPlugin")
    private SimPluginDetail simPlugin;

    @JSONField(name = "simPluginActiveStatus")
    private Integer simPluginActiveStatus;

    @JSONField(name = "subdeviceList")
    private List<SubDevice> subdeviceList;

    public DBDevice getDevice() {
        return device;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * True only when geofenceActiveStatus is exactly 1; null, 0 or any other code gives false,
     * while getGeofenceActiveStatus still returns the raw value.
     */
    public boolean getGeoFenceEnable(){
        if (geofenceActiveStatus != null && geofenceActiveStatus == 1){
            return true;
        }
        return false;
    }

    public Integer getGeofenceActiveStatus() {
        return geofenceActiveStatus;
    }

    public SimPluginDetail getSimPlugin() {
        return simPlugin;
    }

    public Integer getSimPluginActiveStatus() {
        return simPluginActiveStatus;
    }

    public List<SubDevice> getSubdeviceList() {
        return subdeviceList;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setGeofenceActiveStatus(Integer geofenceActiveStatus) {
        this.geofenceActiveStatus = geofenceActiveStatus;
    }

    public void setSimPlugin(SimPluginDetail simPlugin) {
        this.simPlugin = simPlugin;
    }

    public void setSimPluginActiveStatus(Integer simPluginActiveStatus) {
        this.simPluginActiveStatus = simPluginActiveStatus;
    }

    public void setSubdeviceList(List<SubDevice> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }
}
