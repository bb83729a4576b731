/*
 * Connects locally stored tire-pressure device records to the platform's plugin interface, so the
 * host app can list, name, bind, delete, report and upgrade these devices. Lookups read a DBDevice
 * or its separate info row through DatabaseService using the shared mContext, and convertDevice
 * turns rows into PlatformDevice objects, building a fallback name from the device id when no
 * nickname is set. Server operations wrap request objects whose response and failure callbacks are
 * translated into the caller's ResultCallback, catching any exception that callback throws. Batch
 * work such as OTA checks and offline reporting walks the device list one request at a time,
 * starting the next only when the previous one answers and stopping at the first failure.
 */
package com.mibetro.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.AddUpdateDeviceRequest;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.BindAccountCarRequest;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.DebindAccountCarRequest;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.DeleteDeviceRequest;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.ReportStatisticsRequest;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;
import com.mibetro.tirepressure.ui.fragment.DeviceDetailFragment;
import com.mibetro.tirepressure.ui.helper.DeviceDetailRefreshTask;
import com.mibetro.tirepressure.ui.view.TriePressureSnapshotView;

import java.util.ArrayList;
import java.util.List;

import app.tirepressure.TirePressureHelper;
import ota.DeviceOtaInfoRequest;

import callback.ResponseCallback2;

import callback.Consumer2;
import callback.ResultCallback;

/**
 * Each per-type database query here (getDevices, getLocalDevices, deleteDevicesByType) is scoped
 * by the getPlugin key, and that same key is handed to the setup screens, so all records handled
 * belong to one plugin type.
 */
public abstract class TirePressure extends IPlatformPlugin {

    /**
     * Context passed to every DatabaseService lookup and every request built here; the
     * database-backed methods need it set before they run.
     */
    Context mContext;

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // An unknown id gives null, because convertDevice maps a null row to null.
        DBDevice device = DatabaseService.getInstance(mContext).getDevice(deviceId);
        return convertDevice(device);
    }

    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        // Null rather than a default when no record exists; type and module below follow the same
        // rule.
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        // The firmware version lives in the separate device-info record, not the device row, so a
        // device with no info record yields null.
        return dbDeviceInfo != null ? dbDeviceInfo.getFWversion() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Only devices stored under this plugin key are returned; if none are stored the result is
        // an empty list.
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).getDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices
        ) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // A fresh profile is built on each call; it only describes the category and starts setup,
        // so the device code is 0 and setDevice keeps nothing.
        return new DeviceProfile() {
            @Override
            public String getDeviceName() {
                return getCategoryName();
            }

            @Override
            public int getIconRes() {
                return getCategoryIcon();
            }

            @Override
            public int getDeviceCode() {
                return 0;
            }

            @Override
            public void setDevice(DeviceType device) {

            }

            @Override
            public void init(Context context) {
                Bundle bundle = new Bundle();
                bundle.putString("plugin", TirePressure.this.getPlugin());
                // Category 0 is added only on this path; addDevice opens the same first setup step
                // with just the plugin key.
                bundle.putInt("category",0);
                SystemUtils.openActivity(context, StepOneActivity.class, bundle);
            }
        };
    }

    public String getCategoryName() {
        // Reads through the application context, so it does not depend on mContext being set.
        return BaseApplication.getAppContext().getString(R.string.tp_mai_catagory_name);
    }

    public int getCategoryIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    @Override
    public void addDevice(final Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", getPlugin());
        SystemUtils.openActivity(context, StepOneActivity.class, bundle);
    }

    @Override
    public void startH5Helper(Context context) {}
    @Override
    public void disconnectDeviceIfneed() {

    }

    @Override
    public void clearCache(Context context) {
        // Delegates to TirePressureHelper with this plugin key; the stored database records are
        // removed separately by deleteDevices.
        TirePressureHelper.removeDevice(context, getPlugin());
    }

    @Override
    public void deleteDevices() {
        // Removes every stored device of this plugin type in one call, without any server request.
        DatabaseService.getInstance(mContext)
                .deleteDevicesByType(getPlugin());
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        // The device travels as a Parcelable under the "device" argument key, the key
        // DeviceDetailFragment has to read.
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getDeviceNameById(Long accountCarId, String deviceId) {
        // With no id there is nothing to look up, so the bare plugin name is returned.
        if (TextUtils.isEmpty(deviceId)) return getPluginName();

        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(deviceId);
        if (dbDevice == null || TextUtils.isEmpty(dbDevice.getNickName())) {
            // The suffix is the two characters ending three before the end plus the last two: for
            // "0123456789" this is "56" + "89" = "5689"; an id shorter than five characters throws
            // here.
            String name_suffix = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return getPluginName() + "-" + name_suffix;
        }
        return dbDevice.getNickName();
    }

    @Override
    public PlatformDevice updateDevice(String deviceBeanJson) {
        // When parsing yields null nothing is saved and null is returned.
        DBDevice dbDevice = JSON.parseObject(deviceBeanJson, DBDevice.class);
        if (dbDevice != null) {
            // The record returned by saveDevice is converted rather than the parsed one, so
            // whatever the save stores is what the platform sees.
            dbDevice = DatabaseService.getInstance(mContext).saveDevice(dbDevice);
            return convertDevice(dbDevice);
        }
        return null;
    }

    @Override
    public PlatformDevice updateDevice(String deviceBeanJson, PlatformDevice originDevice) {
        DBDevice dbDevice = JSON.parseObject(deviceBeanJson, DBDevice.class);
        // The parsed device is saved and DatabaseService is given the previous platform device and
        // plugin key to prune against in the same call.
        dbDevice = DatabaseService.getInstance(mContext).saveDeviceAndPrune(dbDevice, originDevice, getPlugin());
        return convertDevice(dbDevice);
    }

    @Override
    public void deleteDevice(PlatformDevice deviceBean, ResultCallback<Boolean, String> resultCallback) {
        // Three outcomes: an unknown id counts as already deleted, a local-only record is removed
        // without the server, and any other device is deleted on the server first.
        DBDevice device = DatabaseService.getInstance(mContext).getDevice(deviceBean.getDeviceId());
        if (device == null) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // getLocalData returns a Boolean, so the null check keeps a missing flag from being
        // unboxed.
        if (device.getLocalData() != null && device.getLocalData()) {
            DatabaseService.getInstance(mContext).deleteDevice(device.getDeviceId());
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        DeleteDeviceRequest request = new DeleteDeviceRequest(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // The local row is removed whatever Boolean the server returns, and the
                // delete_fail text is passed even when result is true, so callers must check the
                // Boolean before showing the message.
                DatabaseService.getInstance(mContext).deleteDevice(device.getDeviceId());
                try {
                    resultCallback.onResult(result, mContext.getString(com.mibetro.midrive.base.R.string.delete_fail));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int error, String message) {
                try {
                    // On failure the local row is kept, so the deletion can be retried later.
                    resultCallback.onResult(false, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        request.deleteDevice(device);
    }

    @Override
    public boolean deviceBindVehicle(long id, PlatformDevice deviceBean, int bindType, ResultCallback<Boolean, String> resultCallback) {
        // The device must already be stored: its row is dereferenced without a null check.
        DBDevice device = DatabaseService.getInstance(mContext).getDevice(deviceBean.getDeviceId());
        String deviceId = device.getDeviceId();
        BindAccountCarRequest request = new BindAccountCarRequest(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                try {
                    // The returned Boolean is not inspected; any response is reported to the
                    // caller as success.
                    resultCallback.onResult(true, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int error, String message) {
                try {
                    resultCallback.onResult(false, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        request.bindAccountCar(deviceId, id, bindType);
        // True only means the request was started; the bind outcome arrives later through
        // resultCallback.
        return true;
    }

    @Override
    public void debindDeviceAccountCar(long id, PlatformDevice deviceBean, ResultCallback<Boolean, String> resultCallback) {
        // As with binding, the device must already be stored for this lookup to be dereferenced.
        DBDevice device = DatabaseService.getInstance(mContext).getDevice(deviceBean.getDeviceId());
        String deviceId = device.getDeviceId();

        DebindAccountCarRequest request = new DebindAccountCarRequest(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                try {
                    resultCallback.onResult(true, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int error, String message) {
                try {
                    resultCallback.onResult(false, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Like binding, the outcome is delivered only through resultCallback, with any response
        // counted as success.
        request.debindAccountCar(deviceId, id);
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice deviceBean) {
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(mContext).getDeviceInfo(deviceBean.getDeviceId());
        if (dbDeviceInfo != null) {
            DBDeviceOtaInfo otaInfo = DatabaseService.getInstance(mContext).getDeviceOtaInfo(deviceBean.getDeviceId());
            // All three must hold: a stored info record, an OTA record flagged as new, and
            // VersionUtils judging the stored firmware older than the offered version; a missing
            // record on either side gives false.
            if (otaInfo != null && otaInfo.getNewVersion() && VersionUtils.isOlderVersion(dbDeviceInfo.getFWversion(), otaInfo.getVersion())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        // The upgrade screen receives only the id, under the "deviceId" extra.
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    public void checkDeviceOta(Consumer2<Boolean> completeConsumer) {
        // Starts the sequential check at index 0 over this plugin's stored devices.
        checkDeviceOta(DatabaseService.getInstance(mContext)
                        .getDevices(getPlugin()), 0,
                completeConsumer);
    }

    private void checkDeviceOta(final List<DBDevice> devices, final int index,
                                final Consumer2<Boolean> completeConsumer) {
        // Running past the last device, including an empty list at index 0, reports true.
        if (index >= devices.size()) {
            try {
                completeConsumer.accept(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo info = DatabaseService.getInstance(mContext)
                .getDeviceInfo(device.getDeviceId());
        // This baseline is sent when the device has no info record or its firmware version is
        // empty.
        String version = "0.0.1";
        if (info != null) {
            String fwVersion = info.getFWversion();
            if (!TextUtils.isEmpty(fwVersion)) {
                version = fwVersion;
            }
        }

        DeviceOtaInfoRequest request = new DeviceOtaInfoRequest(mContext,
                new ResponseCallback2<DBDeviceOtaInfo>() {
                    @Override
                    public void onResponse(DBDeviceOtaInfo result) {
                        // The returned OTA info is not used here; the chain only advances to the
                        // next device.
                        checkDeviceOta(devices, index + 1, completeConsumer);
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        try {
                            // One failure ends the whole check with false, and the remaining
                            // devices are never queried.
                            completeConsumer.accept(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        // Channel, type and module are taken from the stored device row, alongside the id and the
        // chosen version.
        request.requestNewRomCheck(device.getChannel(), device.getType(),
                device.getModule(), device.getDeviceId(), version, "a");
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        // Only rows DatabaseService returns as local for this plugin are converted.
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).getLocalDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices
        ) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> resultCallback) {
        List<DBDevice> devices = DatabaseService.getInstance(mContext)
                .getDevices(getPlugin());
        // False means nothing was started and no callback will fire; true means the result arrives
        // later through resultCallback.
        if (devices != null && devices.size() > 0) {
            reportOfflineDeviceStatus(0, devices, resultCallback);
            return true;
        }
        return false;
    }

    private void reportOfflineDeviceStatus(final int index,
                                           final List<DBDevice> devices,
                                           final ResultCallback<Boolean, String> resultCallback) {
        if (index >= devices.size()) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo info = DatabaseService.getInstance(mContext)
                .getDeviceInfo(device.getDeviceId());
        // A device without an info record is skipped without a request, and the chain moves
        // straight on.
        if (info != null) {
            ReportStatisticsRequest request = new ReportStatisticsRequest(mContext,
                    new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            reportOfflineDeviceStatus(index + 1, devices,
                                    resultCallback);
                        }

                        @Override
                        public void onFailure(int error, String message) {
                            try {
                                resultCallback.onResult(false, message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            // The whole info record is sent as its JSON text together with the device.
            request.reportStatistics(device, JSON.toJSONString(info));
        } else {
            reportOfflineDeviceStatus(index + 1, devices, resultCallback);
        }
    }

    @Override
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String> resultCallback) {
        List<DBDevice> devices = DatabaseService.getInstance(mContext)
                .getLocalDevices(getPlugin());
        // Same contract as reportOfflineDeviceStatus: false means no callback will follow.
        if (devices != null && devices.size() > 0) {
            reportOfflineLocalDevice(0, devices, resultCallback);
            return true;
        }
        return false;
    }

    private void reportOfflineLocalDevice(final int index,
                                          final List<DBDevice> devices,
                                          final ResultCallback<Boolean, String> resultCallback) {
        if (index >= devices.size()) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        AddUpdateDeviceRequest addUpdateDeviceRequest = new AddUpdateDeviceRequest(
                mContext, new ResponseCallback2<DBDevice>() {
            @Override
            public void onResponse(DBDevice dev) {
                // The device object the server returns is stored, so the local row takes the
                // server's copy before the next device is sent.
                DatabaseService.getInstance(mContext).saveDevice(dev);
                reportOfflineLocalDevice(index + 1, devices,
                        resultCallback);
            }

            @Override
            public void onFailure(int error, String message) {
                // the server no longer knows this device: drop the local copy and go on
                if (error == 502002) {
                    DatabaseService.getInstance(mContext)
                            .deleteDevice(device.getDeviceId());
                    reportOfflineLocalDevice(index + 1, devices,
                            resultCallback);
                } else {
                    // Any other error stops the upload, leaving the remaining local devices
                    // unsent, and reports false with the server message.
                    try {
                        resultCallback.onResult(false, message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        addUpdateDeviceRequest.addUpdateDevice(device);
    }

    @Override
    public void updateOfflineDeviceLocalData(int channel, int importWay,
                                             String deviceId, boolean localData) {
        // Only the local-only flag is changed and saved; an id with no stored row is ignored.
        DBDevice dbDevice = DatabaseService.getInstance(mContext).getDevice(deviceId);
        if (dbDevice != null) {
            dbDevice.setLocalData(localData);
            DatabaseService.getInstance(mContext).saveDevice(dbDevice);
        }
    }

    /**
     * Maps a stored row to the platform model, copying id, name, account car and bind fields; a
     * null row maps to null.
     */
    public PlatformDevice convertDevice(DBDevice dbDevice) {
        if (dbDevice == null) return null;

        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            device.setName(dbDevice.getNickName());
        } else {
            String deviceId = dbDevice.getDeviceId();
            // Same fallback rule as getDeviceNameById, so a listed device and a name lookup agree
            // for unnamed devices.
            String name_suffix = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            device.setName(getPluginName() + "-" + name_suffix);
        }
        device.setAccountCarId(dbDevice.getAccountCarId());
        // The plugin key comes from this plugin, not from the row.
        device.setPlugin(getPlugin());
        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());
        return device;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater layoutInflater) {
        // Inflated without a parent; the layout's root must be a TriePressureSnapshotView or this
        // cast throws.
        return (TriePressureSnapshotView) layoutInflater.inflate(R.layout.tp_item_snapshot_view, null);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater layoutInflater) {
        // Same cast rule, applied to the alternate snapshot layout.
        return (TriePressureSnapshotView) layoutInflater.inflate(R.layout.tp_item_snapshot_view_r, null);
    }

    @Override
    public ObservableTask getDeviceSnapshotObservable(Context context, TaskQueue taskQueue, PlatformDevice deviceBean) {
        // A new refresh task is created on each call, tied to the given queue and device.
        return new DeviceDetailRefreshTask(context, taskQueue, deviceBean);
    }
}
