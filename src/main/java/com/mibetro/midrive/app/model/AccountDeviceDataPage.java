package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One page of the devices bound to the account: the online (car device service) list and the
 * offline device list, each entry kept as raw JSON.
 */
public class AccountDeviceDataPage {
    private List<JSONObject> cardeviceserviceCardeviceList;
    private List<JSONObject> offlinedeviceserviceDeviceList;

    public List<JSONObject> getCardeviceserviceCardeviceList() {
        return cardeviceserviceCardeviceList;
    }

    public void setCardeviceserviceCardeviceList(List<JSONObject> cardeviceserviceCardeviceList) {
        this.cardeviceserviceCardeviceList = cardeviceserviceCardeviceList;
    }

    public List<JSONObject> getOfflinedeviceserviceDeviceList() {
        return offlinedeviceserviceDeviceList;
    }

    public void setOfflinedeviceserviceDeviceList(List<JSONObject> offlinedeviceserviceDeviceList) {
        this.offlinedeviceserviceDeviceList = offlinedeviceserviceDeviceList;
    }
}
