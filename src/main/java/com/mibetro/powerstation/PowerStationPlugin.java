/*
 * Connects the host platform's plugin interface to this power-station module's local device
 * database, and DeviceDbManager is the shared store behind every lookup, save and delete here.
 * Stored DBDevice records become PlatformDevice objects through convertDevice, and list queries
 * are filtered to the device types from supportList. The OTA check walks the stored devices one at
 * a time through server requests. Deletion either removes a local-only record directly or calls
 * the server first and then clears local state. Subclasses supply the snapshot icon and can
 * override the capability flags at the end to describe a particular model.
 */
package com.mibetro.powerstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.interactor.offlineDeviceApi.DeleteDevice;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.ConfigModel;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.interactor.versionApi.DeviceOtaInfoRequest;
import com.mibetro.powerstation.model.DeviceWholeDetail;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.GuideActivity;
import com.mibetro.powerstation.ui.fragment.DeviceDetailFragment;
import com.mibetro.powerstation.ui.helper.DeviceDetailRefresher;
import com.mibetro.powerstation.ui.view.PowerStationSnapshotView;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

import callback.Consumer2;

/**
 * getSnapShotDeviceIcon is the only abstract method declared here; everything else is a shared
 * default that subclasses inherit or override.
 */
public abstract class PowerStationPlugin extends IPlatformPlugin {

    private static final String TAG = "PowerStationPlugin";

    private Context mContext;
    /**
     * Stays null until parseConfigJson finds a parsable entry under getConfigKey; getConfigModel
     * returns whatever is current.
     */
    private ConfigModel mConfigModel;

    public PowerStationPlugin(Context context) {
        mContext = context;
        // Registers BLE logging with the Bluetooth layer, routing its debug, error and warning
        // lines to AppLogger; any exception from init is swallowed so that constructing the plugin
        // does not fail on it.
        try {
            BluetoothManager.init(context, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }
            });
        } catch (Exception e) {
        }
    }

    @DrawableRes
    public abstract int getSnapShotDeviceIcon();

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // Returns null when no record with that id is stored, because convertDevice maps null to
        // null.
        return convertDevice(DeviceDbManager.getInstance(mContext).getDevice(deviceId));
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Only records whose type is in supportList are returned, so devices of other plugins in
        // the same database are left out.
        List<DBDevice> dbDevices = DeviceDbManager.getInstance(mContext).queryDevicesMatchingTypes(supportList());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice d : dbDevices) {
            devices.add(convertDevice(d));
        }
        return devices;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        return new MaiPowerStationCategory(mContext);
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }

    public PlatformDevice convertDevice(DBDevice dbDevice) {
        if (dbDevice == null) {
            return null;
        }
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        // A stored nickname wins; otherwise the name is built from the Bluetooth MAC.
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            device.setName(dbDevice.getNickName());
        } else {
            String mac = dbDevice.getBtMac();
            // Takes the last two hex pairs without the colon: for "AA:BB:CC:DD:EE:FF" (length 17),
            // substring(12, 14) is "EE" and substring(15) is "FF", giving "<plugin name>-EEFF";
            // the MAC must be colon-separated and at least five characters long.
            String macName = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
            device.setName(getPluginName() + "-" + macName);
        }
        device.setPlugin(getPlugin());
        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());
        return device;
    }

    @Override
    public PlatformDevice updateDevice(String snDevice, PlatformDevice platformDevice) {
        // The JSON string is parsed straight into a DBDevice, and replaceDevicesInRange receives
        // supportList as the set of types it works within.
        DBDevice dbDevice = JSON.parseObject(snDevice, DBDevice.class);
        return convertDevice(DeviceDbManager.getInstance(mContext).replaceDevicesInRange(dbDevice, platformDevice, supportList()));
    }

    @Override
    public PlatformDevice updateDevice(String snDevice) {
        DBDevice dbDevice = JSON.parseObject(snDevice, DBDevice.class);
        // When parsing yields null, nothing is saved and null is returned.
        if (dbDevice != null) {
            return convertDevice(DeviceDbManager.getInstance(mContext).saveDevice(dbDevice));
        }
        return null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice platformDevice) {
        // Returns null rather than a default when the device is not stored, and getDeviceModule
        // below does the same.
        DBDevice deviceDetail = DeviceDbManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return deviceDetail != null ? deviceDetail.getType() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice platformDevice) {
        DBDevice deviceDetail = DeviceDbManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return deviceDetail != null ? deviceDetail.getModule() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice platformDevice) {
        return null;
    }

    @Override
    public Long getDeviceChannel(PlatformDevice platformDevice) {
        return DeviceDbManager.getInstance(mContext).getDevice(platformDevice.getDeviceId()).getChannel();
    }

    @Override
    public void deleteDevices() {
        DeviceDbManager.getInstance(mContext).deleteDevicesOfTypes(supportList());
    }

    @Override
    public boolean deviceBindVehicle(long vehicleId, PlatformDevice platformDevice, int type, callback.ResultCallback<Boolean, String> callback) {
        return false;
    }

    @Override
    public void debindDeviceAccountCar(long vehicleId, PlatformDevice platformDevice, callback.ResultCallback<Boolean, String> callback) {

    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbDevice = DeviceDbManager.getInstance(mContext).getDevice(deviceId);
            if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
                return dbDevice.getNickName();
            } else {
                // With no stored record, the device id itself is used as the MAC source, so it
                // needs the same colon-separated shape; the suffix is then built as in
                // convertDevice.
                String mac = dbDevice != null ? dbDevice.getBtMac() : deviceId;
                String macName = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
                return getPluginName() + "-" + macName;
            }
        } else {
            // An empty or null id falls back to the bare plugin name.
            return getPluginName();
        }
    }

    @Override
    public ObservableTask getDeviceSnapshotObservable(Context context, TaskQueue taskQueue, PlatformDevice platformDevice) {
        // Each call returns a new refresher bound to the given queue and device.
        return new DeviceDetailRefresher(context, taskQueue, platformDevice);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // The layout's root view must be a PowerStationSnapshotView, or this cast throws.
        return (PowerStationSnapshotView) inflater.inflate(R.layout.ps_item_snapshot_view, null);
    }

    @Override
    public int getPluginIcon() {
        return com.mibetro.midrive.base.R.mipmap.ic_base_add_normal;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ps_ic_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ps_ic_simple;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.ps_mai_plugin_name);
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice platformDevice) {
        // Missing device info means the firmware version is unknown, and in that case an update is
        // reported as available.
        DBDeviceInfo deviceInfo = DeviceDbManager.getInstance(mContext).getDeviceInfo(platformDevice.getDeviceId());
        if (deviceInfo != null) {
            DBDeviceOtaInfo deviceOtaInfo = DeviceDbManager.getInstance(mContext).getDeviceOtaInfo(platformDevice.getDeviceId());
            // Otherwise an update is offered only when OTA info is stored, its new-version flag is
            // set, and VersionUtils finds the installed FWversion older than the offered version.
            return deviceOtaInfo != null && deviceOtaInfo.getNewVersion()
                    && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion());
        } else {
            return true;
        }
    }

    @Override
    public void updateDeviceDetail(boolean include, int type, int module, String deviceId, String deviceDetail) {
        try {
            // Only the DBDevice part of the parsed detail is saved, and include, type, module and
            // deviceId are not used; parse or save failures are logged as warnings and dropped.
            DeviceWholeDetail detail = JsonUtils.fromJson(deviceDetail, DeviceWholeDetail.class);
            DeviceDbManager.getInstance(mContext).saveDevice(detail.getDbDevice());
        } catch (Exception e) {
            AppLogger.warn(e.getMessage());
        }
    }

    @Override
    public void checkDeviceOta(Consumer2<Boolean> callback) {
        List<DBDevice> dbDevices = DeviceDbManager.getInstance(mContext).queryDevicesMatchingTypes(supportList());
        // Starts the chain at index 0 over the supported devices.
        checkDeviceOta(dbDevices, 0, callback);
    }

    // Checks the devices one after another, starting at index
    private void checkDeviceOta(final List<DBDevice> dbDevices, final int index, final Consumer2<Boolean> callback) {
        // Reaching the end of the list reports true; with an empty list this happens on the first
        // call.
        if (index >= dbDevices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = dbDevices.get(index);
        DBDeviceInfo dbDeviceInfo = DeviceDbManager.getInstance(mContext).getDeviceInfo(dbDevice.getDeviceId());
        // A device with no stored or empty firmware version is checked as "0.0.1".
        String version = "0.0.1";
        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            version = dbDeviceInfo.getFWversion();
        }
        DeviceOtaInfoRequest getOtaInfo = new DeviceOtaInfoRequest(mContext, new ResponseCallback2<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo result) {
                // Each success moves on to the next device, so requests run strictly one after
                // another, whatever the response contains.
                checkDeviceOta(dbDevices, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    // The first error ends the chain with false, and later devices are not
                    // checked.
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the device's channel, type, module, id and the chosen version, and the callback
        // above then either continues or ends the chain.
        getOtaInfo.requestNewRomCheck(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), version, "a");
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        super.setDeviceChannel(deviceType, channel);
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list is built on every call; all five entries share the first value 46 and differ
        // in the second.
        List<DeviceType> supportList = new ArrayList<>();
        supportList.add(new DeviceType(46, 46001));
        supportList.add(new DeviceType(46, 46002));
        supportList.add(new DeviceType(46, 46003));
        supportList.add(new DeviceType(46, 46004));
        supportList.add(new DeviceType(46, 46005));

        return supportList;
    }

    @Override
    public void addDevice(Context context) {
        Bundle bundle = new Bundle();
        // Opens the same guide as MaiPowerStationCategory.init, but with this plugin's getPlugin
        // value instead of a fixed name.
        bundle.putString("plugin", getPlugin());
        bundle.putInt("type", 0);
        SystemUtils.openActivity(context, GuideActivity.class, bundle);
    }

    @Override
    public void clearCache(Context context) {
        // Removes stored devices by the plugin key, using the given context rather than mContext.
        DeviceDbManager.getInstance(context).deleteDevicesOfType(getPlugin());
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String id) {
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        // The id travels under the extra key "deviceId".
        intent.putExtra("deviceId", id);
        context.startActivity(intent);

    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        // The device is handed to DeviceDetailFragment as a Parcelable argument under "device".
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateOfflineDeviceLocalData(int type, int module, String deviceId, boolean localData) {
        // Unknown ids are ignored; only the localData flag of an existing record is changed and
        // then saved back.
        DBDevice dbDevice = DeviceDbManager.getInstance(mContext).getDevice(deviceId);
        if (dbDevice != null) {
            dbDevice.setLocalData(localData);
            DeviceDbManager.getInstance(mContext).saveDevice(dbDevice);
        }
    }

    @Override
    public void deleteDevice(PlatformDevice device, callback.ResultCallback<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDbManager.getInstance(mContext).getDevice(device.getDeviceId());
        // A device already gone from the database counts as deleted.
        if (dbDevice == null) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Devices flagged as local-only data are removed from the database without any server
        // call; a null flag is treated as not local.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            DeviceDbManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Any other device is deleted on the server first, and local state is cleared only in
        // onResponse.
        new DeleteDevice(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // 删除成功
                // 清除缓存数据
                BleDeviceManager.getInstance().removeDevice(dbDevice.getDeviceId());
                // The BLE manager entry and the stored record are both dropped before the caller
                // is notified, so a caller that queries again sees the device gone.
                DeviceDbManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                try {
                    callback.onResult(result, mContext.getString(com.mibetro.midrive.base.R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    // On failure the stored record and BLE entry stay as they were, and the
                    // server's message is passed back.
                    callback.onResult(false, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).deleteDevice(dbDevice);
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void parseConfigJson(JSONObject jsonObject) {
        AppLogger.debugTag(getPlugin(), String.format("parsePluginConfigJson  %s", JsonUtils.toJson(jsonObject)));
        // Without a config key there is nothing to look up, so the current model is kept.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        String config = jsonObject.optString(getConfigKey());
        // A missing key gives an empty string from optString, which leads to null here.
        ConfigModel model = !TextUtils.isEmpty(config) ? JSON.parseObject(config, ConfigModel.class) : null;
        // Only a successfully parsed model replaces mConfigModel; otherwise the previous one
        // stays.
        if (model != null) {
            AppLogger.debugTag(getPlugin(), String.format("parsePluginConfigJson  %s", model.toString()));
            mConfigModel = model;
        }
    }

    /**
     * 是否支持 Eco模式
     */
    public boolean hasEcoTime() {
        return false;
    }

    /**
     * 是否支持 电池温度
     */
    public boolean hasBatteryTemperature() {
        return false;
    }

    /**
     * 是否支持 LED 灯
     */
    public boolean isLedLight() {
        return false;
    }

    /**
     * 是否支持  太阳能充放电趋势
     */
    public boolean hasSolarTrend() {
        return false;
    }

    /**
     * 是否支持 极速充
     */
    public boolean hasSupperCharge() {
        // Super charge and second AC input default to on in this base class, while the other
        // capability flags default to off; a subclass overrides whichever differ for its model.
        return true;
    }

    /***
     * 是否支持 第二路 交流输入
     */
    public boolean hasACInput() {
        return true;
    }

    /***
     * 是否支持 typec  直流输入
     */
    public boolean hasTypcInput() {
        return false;
    }
}
