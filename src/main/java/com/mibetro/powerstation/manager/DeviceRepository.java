/*
 * Serialises device and OTA database access for the app by wrapping the DeviceDbManager singleton
 * in synchronized methods on one shared instance. Most methods delegate straight to the manager.
 * Removal also deletes the device's OTA info, and saving with a bind time first prunes older
 * records of the same type/module that were bound after the given platform device.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceRepository {
    private static DeviceRepository instance;
    private Context context;

    private DeviceDbManager deviceDb;

    private DeviceRepository(Context context) {
        // The application context is kept and used to get the database manager, so both singletons
        // outlive any Activity.
        this.context = context.getApplicationContext();
        deviceDb = DeviceDbManager.getInstance(this.context);
        initialize();
    }

    public static DeviceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRepository(context);
        }
        return instance;
    }

    private void initialize() {
    }

    /**
     * A null or empty id is ignored. Otherwise the device row and its OTA info row are deleted
     * together.
     */
    private void removeDeviceData(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        deviceDb.deleteDevice(deviceId);
        deviceDb.deleteOtaInfo(deviceId);
    }

    /**
     * Empties the device and OTA tables; device info rows are not touched.
     */
    private void clearAllData() {
        deviceDb.deleteAllDevices();
        deviceDb.deleteAllOtaInfos();
    }

    public synchronized void clear() {
        clearAllData();
    }

    public synchronized DBDevice getDevice(String deviceId) {
        return deviceDb.getDevice(deviceId);
    }

    public synchronized DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return deviceDb.getDeviceOtaInfo(deviceId);
    }

    public synchronized List<DBDevice> getDevicesOfTypes(DeviceType... types) {
        return deviceDb.queryDevicesByTypes(types);
    }

    public synchronized DBDevice getDeviceByBtMac(String btMac) {
        return deviceDb.getDeviceByBtMac(btMac);
    }

    public synchronized void removeDevice(DBDevice device) {
        if (device != null) {
            removeDeviceData(device.getDeviceId());
        }
    }

    public synchronized DBDevice saveDevice(DBDevice device) {
        return deviceDb.saveDevice(device);
    }

    // Removes devices of the same type bound between the platform device and this device, then saves it
    public synchronized DBDevice saveDeviceWithBindTime(DBDevice device, PlatformDevice platformDevice) {
        // A null device returns null without any database access.
        if (device == null) {
            return null;
        }
        // With no bind time, no pruning is done and the device is saved as is.
        if (device.getBindTime() != null) {
            List<DeviceType> types = new ArrayList<>();
            // If type or module is missing, the method returns null and nothing is deleted or
            // saved.
            if (device.getType() != null && device.getModule() != null) {
                DeviceType type = new DeviceType();
                type.setType(device.getType());
                type.setModule(device.getModule());
                types.add(type);
            } else {
                return null;
            }
            // With platform bind time 1000 and device bind time 5000, this selects same-type rows
            // bound from 1001 to 4999. A zero type or module widens the match to rows with a null
            // type or module.
            List<DBDevice> oldDevices = deviceDb.queryDevicesByBindTime(platformDevice != null && platformDevice.getBindTime() != null ? platformDevice.getBindTime() + 1 : 0, device.getBindTime() - 1, types.toArray(new DeviceType[types.size()]));

            if (oldDevices != null && oldDevices.size() > 0) {
                for (DBDevice oldDevice : oldDevices) {
                    // removeDevice also deletes each pruned device's OTA info, unlike
                    // DeviceDbManager.replaceDevicesInRange.
                    removeDevice(oldDevice);
                }
            }
        }
        return deviceDb.saveDevice(device);
    }

    public synchronized DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo otaInfo) {
        return deviceDb.saveDeviceOtaInfo(otaInfo);
    }

}
