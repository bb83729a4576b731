/*
 * Declares device operations keyed by type, module and device id: update, delete, bulk removal and
 * sign-out. The queries answer through a Consumer callback instead of a return value.
 */
package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;

import callback.Consumer;

/**
 * Bridge to a dash cam found through ARouter.
 */
public interface IDashCamBridgeProvide extends IProvider {
    void updateDeviceDetail(boolean isOnline, int type, int module, String deviceId, String detailJson);

    void deleteDevice(int type, int module, String deviceId);

    void queryFlutterBindDevice(int type, int module, final Consumer<Boolean> consumer);

    void queryWifiRedirection(String ssid, String bssid, final Consumer<Boolean> consumer);

    void deleteLocalDevices(int userId);

    void deleteDevicesInBindTimeRange(long startTime, long endTime);

    void queryBleDeviceBound(Consumer<String> consumer);

    void signOutApp();

}
