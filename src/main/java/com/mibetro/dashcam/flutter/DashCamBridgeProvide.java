/*
 * Implements the routed bridge interface that the Flutter side reaches through ARouter at
 * /flutter_dashcam/provide. Queries and sign-out pass straight to DashcamBridge static methods,
 * and device storage work goes to DeviceDatabase. init must be called first, because context stays
 * null until then and every database, tip-flag and thumbnail call uses it. updateDeviceDetail is
 * the one method with its own logic: it parses a Flutter JSON snapshot, folds its status and
 * plugin fields into the device record, saves that record with any plugin OTA info and
 * sub-devices, then posts an auto_refresh event on LiveDataBus.
 */
package com.mibetro.dashcam.flutter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DeviceSnapShot;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide;
import com.mibetro.midrive.base.utils.AppLogger;

import callback.Consumer;

@Route(path = "/flutter_dashcam/provide")
public class DashCamBridgeProvide implements IDashCamBridgeProvide {
    /**
     * Set only by init and shared by every DeviceDatabase, tip-flag and thumbnail-cache call
     * below, so those calls need init to have run.
     */
    private android.content.Context context;

    @Override
    public void init(android.content.Context context) {
        this.context = context;
    }

    @Override
    public void queryBleDeviceBound(Consumer<String> consumer) {
        DashcamBridge.queryBleDeviceBound(consumer);
    }

    @Override
    public void queryFlutterBindDevice(int type, int module, Consumer<Boolean> consumer) {
        DashcamBridge.queryFlutterBindDevice(type, module, consumer);
    }

    /**
     * Merges a Flutter device snapshot into local storage; isOnline, type and module are not read
     * here, and deviceId only keys the sub-device update. Any exception from parsing or the
     * database is caught and logged, so a bad payload never reaches the caller, and in that case
     * no refresh event is posted.
     */
    @Override
    public void updateDeviceDetail(boolean isOnline, int type, int module, String deviceId, String detailJson) {
        try {
            AppLogger.debug("updateDeviceDetail ===> flutter 原始数据 detailJson " + detailJson);
            // fastjson returns null for a null or empty detailJson. That skips the database work, but the
            // refresh event is still posted.
            DeviceSnapShot deviceSnapShot = JSON.parseObject(detailJson, DeviceSnapShot.class);
            if (deviceSnapShot != null) {
                DBDevice newDevice = deviceSnapShot.getDevice();
                if (newDevice != null) {
                    // The snapshot carries these status fields beside its device object; copying
                    // them onto the device makes the save below store them with it.
                    newDevice.setDeviceStatus(deviceSnapShot.getDeviceStatus());
                    newDevice.setSimPluginActiveStatus(deviceSnapShot.getSimPluginActiveStatus());
                    newDevice.setGeofenceActiveStatus(deviceSnapShot.getGeofenceActiveStatus());
                    SimPluginDetail plugin = deviceSnapShot.getSimPlugin();
                    // Plugin OTA info is loaded, or created when absent, under the plugin's id, so
                    // a known plugin keeps its stored record and only its version is replaced, and
                    // only when the snapshot has one.
                    if (plugin != null && plugin.getPluginDeviceId() != null) {
                        DBDeviceOtaInfo info = DeviceDatabase.getInstance(context).getDeviceOtaInfo(plugin.getPluginDeviceId());
                        if (info == null) {
                            info = new DBDeviceOtaInfo(plugin.getPluginDeviceId());
                        }
                        newDevice.setPluginDeviceId(plugin.getPluginDeviceId());
                        if (plugin.getPluginSoftWareVersion() != null) {
                            info.setVersion(plugin.getPluginSoftWareVersion());
                        }
                        DeviceDatabase.getInstance(context).saveDeviceOtaInfo(info);
                    }
                    AppLogger.debug("===> 更新数据库之前 newDevice.channel=" + newDevice.getChannel() + " btmac:" + newDevice.getBtMac() + "  SimPluginActiveStatus:" + newDevice.getSimPluginActiveStatus());
                    // saveDevice returns a record, and the log after it reads that returned
                    // record's channel and BT MAC rather than those of newDevice.
                    DBDevice device = DeviceDatabase.getInstance(context).saveDevice(newDevice);
                    AppLogger.debug("===> 更新数据库之后 (合并) device.channel=" + device.getChannel() + "btMac: " + device.getBtMac() + "  SimPluginActiveStatus:" + newDevice.getSimPluginActiveStatus());
                }

                // A missing or empty sub-device list leaves the stored sub-devices untouched
                // rather than clearing them.
                if (deviceSnapShot.getSubdeviceList() != null && !deviceSnapShot.getSubdeviceList().isEmpty()) {
                    DeviceDatabase.getInstance(context).updateSubDevices(deviceId, deviceSnapShot.getSubdeviceList());
                }
            }
            //发送刷新的事件
            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        } catch (Exception e) {
            AppLogger.debug("===>updateDeviceDetailN2F 转换数据失败 " + e.getMessage());
        }
    }

    @Override
    public void signOutApp() {
        DashcamBridge.signOutApp();
    }

    @Override
    public void queryWifiRedirection(String ssid, String bssid, Consumer<Boolean> consumer) {
        DashcamBridge.queryWifiRedirection(ssid, bssid, consumer);
    }

    @Override
    public void deleteLocalDevices(int userId) {
        DeviceDatabase.getInstance(context).deleteLocalDevices(userId);
    }

    @Override
    public void deleteDevicesInBindTimeRange(long startTime, long endTime) {
        DeviceDatabase.getInstance(context).deleteDevicesInBindTimeRange(startTime, endTime);
    }

    @Override
    public void deleteDevice(int type, int module, String deviceId) {
        // deviceId keys all three cleanups.
        DeviceDatabase.getInstance(context).deleteDevice(deviceId);
        com.mibetro.dashcam.utils.DashCamUtils.clearTipFlags(context, deviceId);
        com.mibetro.dashcam.manager.AlbumThumbCacheManager.getInstance(context).clearDevice(type, module, deviceId);
    }
}
