/*
 * Sets up a BleDevice2 subclass for the dashcam's GATT layout by returning BleConstants UUIDs from
 * its overrides. The data read and write, event read and write, and service lookups get the
 * primary service and its characteristics. The command, plain write and status lookups return
 * null, and MTU update is reported as supported.
 */
package com.mibetro.dashcam.ble;

import com.mibetro.ble.core.BleDevice2;

import java.util.UUID;

public class DashcamBleDevice extends BleDevice2 {
    public DashcamBleDevice(String deviceAddress) {
        super(deviceAddress);
    }

    public DashcamBleDevice(String deviceAddress, String deviceName) {
        super(deviceAddress, deviceName);
    }

    @Override
    protected UUID getCommandWriteUuid() {
        return null;
    }

    @Override
    protected UUID getCommandReadUuid() {
        return null;
    }

    @Override
    protected UUID getWriteUuid() {
        return null;
    }

    @Override
    protected UUID getStatusWriteUuid() {
        return null;
    }

    @Override
    protected UUID getStatusReadUuid() {
        return null;
    }

    @Override
    protected UUID getDataWriteUuid() {
        return BleConstants.WRITE_CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getDataReadUuid() {
        return BleConstants.READ_CHARACTERISTIC_UUID;
    }

    @Override
    protected boolean supportsMtuUpdate() {
        return true;
    }

    /**
     * Event reads map to the indicate characteristic and event writes map to the notify
     * characteristic, so the two event UUIDs differ.
     */
    @Override
    protected UUID getEventReadUuid() {
        return BleConstants.INDICATE_CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getEventWriteUuid() {
        return BleConstants.NOTIFY_CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getServiceUuid() {
        return BleConstants.PRIMARY_SERVICE_UUID;
    }
}
