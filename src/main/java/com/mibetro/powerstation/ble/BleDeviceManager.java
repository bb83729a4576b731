/*
 * Singleton registry of BleDeviceModel objects keyed by device id, with one current device at a
 * time. register and switchTo both disconnect the previous current model when a different id
 * becomes current. register also drops the previous model from the map. BleDeviceModel calls
 * switchTo itself once its link is up. Only getInstance is synchronized; the map and other methods
 * have no locking of their own.
 */
package com.mibetro.powerstation.ble;

import com.mibetro.powerstation.model.DBDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 暂时只维持当前的 BleDeviceModel
 */
public class BleDeviceManager {

    private Map<String, BleDeviceModel> devices = new HashMap<>();
    private volatile String currentAddress;
    private static BleDeviceManager instance;

    public static synchronized BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    private BleDeviceManager() {
    }

    public BleDeviceModel addDevice(DBDevice device) {
        BleDeviceModel model = new BleDeviceModel(device);
        register(model);
        return model;
    }

    public void register(BleDeviceModel model) {
        devices.put(model.getDeviceId(), model);
        // The first model ever registered becomes current without disconnecting anything.
        if (currentAddress == null) {
            currentAddress = model.getDeviceId();
        } else if (!currentAddress.equals(model.getDeviceId())) {
            final BleDeviceModel oldModel = devices.get(currentAddress);
            if (oldModel != null) {
                oldModel.disconnect();
            }

            // removeDevice removes the old entry from the map and calls disconnect on it, which
            // the line above has already done.
            removeDevice(currentAddress);

            currentAddress = model.getDeviceId();
        }
    }

    public BleDeviceModel getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    public void switchTo(BleDeviceModel model) {
        // The old model is disconnected even when the new model is not registered, and in that
        // case the current id stays unchanged.
        if (currentAddress != null && !currentAddress.equals(model.getDeviceId())) {
            final BleDeviceModel oldModel = devices.get(currentAddress);
            if (oldModel != null) {
                oldModel.disconnect();
            }
        }
        if (devices.containsKey(model.getDeviceId())) {
            currentAddress = model.getDeviceId();
        }
    }

    public void removeDevice(String deviceId) {
        BleDeviceModel model = devices.remove(deviceId);
        if (model != null) {
            model.disconnect();
        }
    }

}
