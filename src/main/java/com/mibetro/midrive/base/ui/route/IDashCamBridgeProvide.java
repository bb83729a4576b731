package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;

import callback.Consumer;

/**
 * Bridge to a dash cam found through ARouter. Most calls name the target device by its MAC string.
 */
public interface IDashCamBridgeProvide extends IProvider {
    void notifyStatus(boolean recording, int opType, int resultType, String message, String macString);

    void deleteDevice(int type, int module, String deviceId);

    /**
     * The answer arrives through the consumer, not as a return value.
     */
    void queryFlutterBindDevice(int type, int module, final Consumer<Boolean> consumer);

    void queryWifiRedirection(String ssid, String bssid, final Consumer<Boolean> consumer);

    void deleteLocalDevices(int userId);

    void deleteDevicesInBindTimeRange(long startTime, long endTime);

    void queryBleDeviceBound(Consumer<String> consumer);

    void signOutApp();

}
