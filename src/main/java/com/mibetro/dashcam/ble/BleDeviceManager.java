package com.mibetro.dashcam.ble;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Centralized BLE device management.
 */
public class BleDeviceManager {
    /**
     * Keyed by BleDeviceModel device id; a plain HashMap with no locking, so only getInstance is
     * synchronized.
     */
    private Map<String, BleDeviceModel> deviceModels;

    /**
     * Id of the one model allowed to hold a session (state 2 or higher); null when none has been
     * seen.
     */
    private volatile String activeDeviceId;

    // === Singleton ===

    private static BleDeviceManager instance;

    private BleDeviceManager() {
        deviceModels = new HashMap<>();
    }

    public static synchronized BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    // === Public API ===

    /**
     * Add a new device and register its model.
     */
    public BleDeviceModel addDevice(DBDevice device) {
        BleDeviceModel deviceModel = new BleDeviceModel(device);
        registerDeviceModel(deviceModel);
        return deviceModel;
    }

    /**
     * Register an existing BleDeviceModel.
     */
    public void registerDeviceModel(BleDeviceModel model) {
        // Replaces any model already stored under the same id before the active check runs.
        deviceModels.put(model.getDeviceIdValue(), model);
        // Only a model that is already authenticating or authenticated can take over as active;
        // states 0 and 1 are only stored.
        if (model.getConnectStateValue() >= 2) {
            if (activeDeviceId == null) {
                activeDeviceId = model.getDeviceIdValue();
            } else if (!activeDeviceId.equals(model.getDeviceIdValue())) {
                // Another model is active: destroy it and make this one active
                BleDeviceModel active = deviceModels.get(activeDeviceId);
                if (active != null) {
                    AppLogger.debug("addDeviceModel ===> BleDeviceModel destroy()");
                    active.disconnect();
                }
                activeDeviceId = model.getDeviceIdValue();
            }
        }
    }

    /**
     * Get BleDeviceModel by device id.
     */
    public BleDeviceModel getDeviceModel(String deviceId) {
        return deviceModels.get(deviceId);
    }

    /**
     * Get existing BleDeviceModel or create a new one if not found.
     */
    public BleDeviceModel getOrUpdateDevice(String deviceId, DBDevice device) {
        // Lookup uses deviceId, but a newly created model is keyed by device.getDeviceId().
        BleDeviceModel model = deviceModels.get(deviceId);
        if (model != null) {
            model.updateDevice(device);
            return model;
        }
        return addDevice(device);
    }

    /**
     * Called by BleDeviceModel when BLE connection is established.
     * Enforces single-active constraint.
     */
    public void onDeviceConnected(BleDeviceModel model) {
        // Whichever model connects last wins; the previous active model is torn down first.
        if (activeDeviceId != null && !activeDeviceId.equals(model.getDeviceIdValue())) {
            BleDeviceModel active = deviceModels.get(activeDeviceId);
            if (active != null) {
                AppLogger.debug("onDeviceConnected ===> BleDeviceModel destroy()");
                active.disconnect();
            }
        }
        // An unregistered model still disconnects the previous active one but does not become
        // active itself.
        if (deviceModels.containsKey(model.getDeviceIdValue())) {
            activeDeviceId = model.getDeviceIdValue();
        }
    }

    /**
     * Remove and destroy a device model.
     */
    public void removeDeviceModel(String deviceId) {
        // activeDeviceId is left unchanged here, even when it names the removed model.
        BleDeviceModel model = deviceModels.remove(deviceId);
        if (model != null) {
            AppLogger.debug("removeDeviceModel ===> BleDeviceModel destroy()");
            model.disconnect();
        }
    }
}
