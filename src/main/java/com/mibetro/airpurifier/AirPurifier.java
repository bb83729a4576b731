/*
 * Abstract base for air purifier plugins. It turns the stored DBDevice rows that DatabaseService
 * returns for this plugin's key into PlatformDevice objects, supplies the views, fragment and
 * activities the platform shows, and sends server requests for binding, unbinding, deleting,
 * reporting and firmware checks. The reporting and firmware checks walk a device list one entry at
 * a time. Each entry's response starts the call for index + 1, the first error ends the walk with
 * a failure, and passing the last index reports success. Subclasses supply the plugin key and the
 * category code, icon and name, and must set mContext before any database call.
 */
package com.mibetro.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.AddUpdateDeviceRequest;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.BindAccountCarRequest;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DebindAccountCarRequest;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DeleteDeviceRequest;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.ReportStatisticsRequest;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.airpurifier.ui.fragment.DeviceDetailFragment;
import com.mibetro.airpurifier.ui.helper.DeviceDetailLoader;
import com.mibetro.airpurifier.ui.view.AirpurifierSnapshotView;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

import callback.ResultCallback;
import callback.Consumer2;

import airpurifier.config.PluginUtils;
import airpurifier.ota.DeviceOtaInfoService;

public abstract class AirPurifier extends IPlatformPlugin {

    /**
     * Application context set by the subclass constructor. Every DatabaseService lookup and server
     * request in this class passes it.
     */
    Context mContext;

    @Override
    public void deleteDevices() {
        // Removes every stored device filed under this plugin's key, as returned by getPlugin().
        DatabaseService.getInstance(mContext).deleteAllDevices(getPlugin());
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Reads all stored devices for this plugin key and converts each one with convertDevice,
        // keeping the query's order.
        List<DBDevice> devices = DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        // Same conversion as getDevices, but over the DatabaseService local-device query for this
        // plugin key.
        List<DBDevice> devices = DatabaseService.getInstance(mContext).queryLocalDevicesByType(getPlugin());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        // Returns true only when an info row exists, an OTA row exists and is flagged as a new
        // version, and VersionUtils finds the stored firmware older than the OTA version. Every
        // other case returns false.
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (dbDeviceInfo != null) {
            DBDeviceOtaInfo dbDeviceOtaInfo = DatabaseService.getInstance(mContext).getDeviceOtaInfo(device.getDeviceId());
            if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getNewVersion()) {
                return VersionUtils.isOlderVersion(dbDeviceInfo.getFWversion(), dbDeviceOtaInfo.getVersion());
            }
        }
        return false;
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        // Returns a boxed Integer so that a device with no stored row gives null rather than a
        // default number.
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    @Override
    public String getDeviceNameById(Long accountCarId, String deviceId) {
        // A null or empty ID skips the lookup and returns the bare plugin name.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice device = DatabaseService.getInstance(mContext).getDevice(deviceId);
            if (device != null && !TextUtils.isEmpty(device.getNickName())) {
                return device.getNickName();
            }
            // Builds the short suffix from two two-character slices near the end of the ID. For
            // example, "ABCDEFGHIJ" (length 10) gives substring(5, 7) = "FG" plus substring(8) =
            // "IJ", so the name is plugin name + "-FGIJ". IDs shorter than five characters make
            // substring throw.
            String shortId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return getPluginName() + "-" + shortId;
        }
        return getPluginName();
    }

    @Override
    public ObservableTask getDeviceSnapshotObservable(Context context, TaskQueue taskQueue, PlatformDevice device) {
        return new DeviceDetailLoader(context, taskQueue, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // Inflates with no parent. The cast requires the layout's root view to be an
        // AirpurifierSnapshotView.
        AirpurifierSnapshotView snapshotView = (AirpurifierSnapshotView) inflater.inflate(R.layout.ap_item_snapshot_view, null);
        return snapshotView;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater inflater) {
        // Same as getDeviceSnapshotView but inflates the alternate layout.
        AirpurifierSnapshotView snapshotView = (AirpurifierSnapshotView) inflater.inflate(R.layout.ap_item_snapshot_view_r, null);
        return snapshotView;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo info = DatabaseService.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        return info != null ? info.getFWversion() : null;
    }

    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        // The device is passed under the "device" key, so the detail fragment must read its
        // arguments with that same key.
        args.putParcelable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // Profile handed to the platform. init opens the add-device flow, setDevice does nothing,
        // and the icon, name and code come from the subclass's abstract category methods.
        return new DeviceProfile() {
            @Override
            public void init(Context context) {
                addDevice(context);
            }

            @Override
            public void setDevice(DeviceType deviceType) {

            }

            @Override
            public int getIconRes() {
                return getCategoryIcon();
            }

            @Override
            public String getDeviceName() {
                return getCategoryName();
            }

            @Override
            public int getDeviceCode() {
                return getAirPurifierCategory();
            }
        };
    }

    @Override
    public void clearCache(Context context) {
        PluginUtils.clearCache(context, getPlugin());
    }

    /**
     * Null input gives null output, so lookups for unknown IDs pass null through. The name follows
     * the same nickname-or-short-ID rule as getDeviceNameById.
     */
    public PlatformDevice convertDevice(DBDevice dbDevice) {
        if (dbDevice == null) {
            return null;
        }
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            device.setName(dbDevice.getNickName());
        } else {
            String deviceId = dbDevice.getDeviceId();
            String shortId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            device.setName(getPluginName() + "-" + shortId);
        }
        device.setAccountCarId(dbDevice.getAccountCarId());
        device.setPlugin(getPlugin());
        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());
        return device;
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(deviceId);
        return convertDevice(dbDevice);
    }

    @Override
    public PlatformDevice updateDevice(String deviceStr) {
        // Parses the JSON with fastjson, stores the result through saveDevice and converts the row
        // that saveDevice returns. Input that parses to null returns null and stores nothing.
        DBDevice dbDevice = JSON.parseObject(deviceStr, DBDevice.class);
        if (dbDevice != null) {
            DBDevice newDevice = DatabaseService.getInstance(mContext).saveDevice(dbDevice);
            return convertDevice(newDevice);
        }
        return null;
    }

    @Override
    public PlatformDevice updateDevice(String deviceStr, PlatformDevice platformDevice) {
        DBDevice alidaDevice = JSON.parseObject(deviceStr, DBDevice.class);
        // DatabaseService chooses and replaces the stored row using the bind time of the given
        // platform device and this plugin key. The method only converts the row it returns.
        DBDevice dbDevice = DatabaseService.getInstance(mContext).replaceDeviceByBindTime(alidaDevice, platformDevice, getPlugin());
        return convertDevice(dbDevice);
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        // The upgrade activity receives the device ID under the "deviceId" extra key.
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    public void startH5Helper(Context context) {
    }

    @Override
    public void disconnectDeviceIfneed() {
    }

    @Override
    public void addDevice(Context context) {
        Bundle bundle = new Bundle();
        // The plugin key goes into the bundle under "plugin", so StepOneActivity can tell which
        // plugin started the add flow.
        bundle.putString("plugin", getPlugin());
        SystemUtils.openActivity(context, StepOneActivity.class, bundle);
    }

    @Override
    public void checkDeviceOta(final Consumer2<Boolean> callback) {
        // Starts the sequential firmware check at index 0 over every stored device of this plugin.
        checkDeviceOta(DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin()), 0, callback);
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, final int bindType, final ResultCallback<Boolean, String> callback) {
        // Reads the ID from the stored row for the platform device. The method returns true as
        // soon as the request is issued, and the real outcome arrives later through the callback.
        String deviceId = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId()).getDeviceId();
        // 绑定车辆
        new BindAccountCarRequest(mContext, new ResponseCallback2<Boolean>(){

            @Override
            public void onResponse(Boolean response) {
                try {
                    // Exceptions thrown by the caller's callback are caught and printed, so they
                    // do not escape into the request's response handling. The same pattern appears
                    // in every callback call in this class.
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    callback.onResult(false, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).bindAccountCar(deviceId, accountCarId, bindType);
        return true;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, final ResultCallback<Boolean, String> callback) {
        // Reads the ID from the stored row just as deviceBindVehicle does. The result arrives only
        // through the callback.
        String deviceId = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId()).getDeviceId();
        // 解绑车辆
        new DebindAccountCarRequest(mContext, new ResponseCallback2<Boolean>(){

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    callback.onResult(false, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).debindAccountCar(deviceId, accountCarId);
    }

    @Override
    public void deleteDevice(PlatformDevice device, final ResultCallback<Boolean, String> callback) {
        final DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        // A device with no stored row counts as already deleted and reports success without any
        // server call.
        if (dbDevice == null) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Rows flagged as local data are deleted locally and reported as success without a server
        // call. All other rows go through DeleteDeviceRequest.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new DeleteDeviceRequest(mContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // The local row is deleted only after the server responds. The callback then
                    // receives the server's Boolean together with the delete_fail string.
                    DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    try {
                        callback.onResult(response, mContext.getString(com.mibetro.midrive.base.R.string.delete_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On a server error the local row is kept and the error message is passed on.
                    try {
                        callback.onResult(false, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).deleteDevice(dbDevice);
        }
    }

    @Override
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> callback) {
        List<DBDevice> devices = DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin());
        // Returns false, and never calls the callback, when there are no devices. True only means
        // the sequential report has started.
        if (devices != null && devices.size() > 0) {
            reportOfflineDeviceStatus(0, devices, callback);
            return true;
        }
        return false;
    }

    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> callback) {
        // Passing the last index means every device was reported or skipped, so success is
        // delivered exactly once here.
        if (index >= devices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice dbDevice = devices.get(index);
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(mContext).getDeviceInfo(dbDevice.getDeviceId());
        // Devices without an info row are skipped immediately, and the walk moves on to the next
        // index.
        if (dbDeviceInfo == null) {
            reportOfflineDeviceStatus(index + 1, devices, callback);
            return;
        } else {
            List<DBDeviceFilterElement> dbDeviceFilterElements = DatabaseService.getInstance(mContext).getFilterElements(dbDeviceInfo.getDeviceId());
            // The payload is the info row converted to a JSON object, plus a "filterElements"
            // array added only when filter rows exist.
            JSONObject jsonObject = (JSONObject) JSON.toJSON(dbDeviceInfo);
            if (dbDeviceFilterElements != null && dbDeviceFilterElements.size() > 0) {
                jsonObject.put("filterElements", JSON.toJSON(dbDeviceFilterElements));
            }
            new ReportStatisticsRequest(mContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // The next device is reported only after this one succeeds. An error from any
                    // device ends the walk with false and that error message.
                    reportOfflineDeviceStatus(index + 1, devices, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    try {
                        callback.onResult(false, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).reportStatistics(dbDevice, jsonObject.toString());
        }
    }

    @Override
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String> callback) {
        // Same contract as reportOfflineDeviceStatus, but over the local-device query: false means
        // nothing to send and the callback is not called.
        List<DBDevice> devices = DatabaseService.getInstance(mContext).queryLocalDevicesByType(getPlugin());
        if (devices != null && devices.size() > 0) {
            reportOfflineLocalDevice(0, devices, callback);
            return true;
        }
        return false;
    }

    private void reportOfflineLocalDevice(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice offlineDevice = devices.get(index);
        new AddUpdateDeviceRequest(mContext, new ResponseCallback2<DBDevice>() {
            @Override
            public void onResponse(DBDevice response) {
                // The server's returned device replaces the stored row before the walk moves on to
                // the next entry.
                DatabaseService.getInstance(mContext).saveDevice(response);
                reportOfflineLocalDevice(index + 1, devices, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Error code 502002 deletes the local row and continues with the next device. Any
                // other error stops the walk and reports false.
                if (errorCode == 502002) {
                    DatabaseService.getInstance(mContext).deleteDevice(offlineDevice.getDeviceId());
                    reportOfflineLocalDevice(index + 1, devices, callback);
                } else {
                    try {
                        callback.onResult(false, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).addUpdateDevice(offlineDevice);
    }

    @Override
    public void updateOfflineDeviceLocalData(int accountCarId, int module, String deviceId, boolean isLocalData) {
        DBDevice updateLocalDataDevice = DatabaseService.getInstance(mContext).getDevice(deviceId);
        // Only the localData flag of an existing row is changed and saved. An unknown ID does
        // nothing.
        if (updateLocalDataDevice != null) {
            updateLocalDataDevice.setLocalData(isLocalData);
            DatabaseService.getInstance(mContext).saveDevice(updateLocalDataDevice);
        }
    }

    private void checkDeviceOta(final List<DBDevice> devices, final int index, final Consumer2<Boolean> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        // Firmware version sent when the device has no info row or an empty stored version.
        String version = "0.0.1";
        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            version = dbDeviceInfo.getFWversion();
        }
        // 判断是否有新固件
        DeviceOtaInfoService deviceOtaInfoService = new DeviceOtaInfoService(mContext, new ResponseCallback2<DBDeviceOtaInfo>(){

            @Override
            public void onResponse(DBDeviceOtaInfo response) {
                // The OTA response is not read here. A successful response only advances to the
                // next device.
                checkDeviceOta(devices, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The first device whose check fails ends the walk with false, and later devices
                // are not checked.
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the device's channel, type, module and ID together with the chosen firmware
        // version and the fixed "a" argument.
        deviceOtaInfoService.requestOtaInfo(device.getChannel(), device.getType(), device.getModule(), device.getDeviceId(), version, "a");
    }

    /**
     * Category code returned by the platform profile's getDeviceCode.
     */
    public abstract int getAirPurifierCategory();

    /**
     * Icon resource returned by the platform profile's getIconRes.
     */
    public abstract int getCategoryIcon();

    /**
     * Display name returned by the platform profile's getDeviceName.
     */
    public abstract String getCategoryName();
}
