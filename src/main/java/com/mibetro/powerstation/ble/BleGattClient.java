/*
 * Configures BleDevice2 for this station. Only the data write, data read, read and service UUIDs
 * come from BleConstants, and every other channel getter returns null. Encryption is switched on
 * and MTU updates are allowed.
 */
package com.mibetro.powerstation.ble;

import com.mibetro.ble.core.BleDevice2;


import java.util.UUID;

public class BleGattClient extends BleDevice2 {

    public BleGattClient(String btMac) {
        super(btMac);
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
        return BleConstants.DATA_WRITE_UUID;
    }

    @Override
    protected UUID getDataReadUuid() {
        return BleConstants.DATA_READ_UUID;
    }

    @Override
    public boolean useEncryption() {
        // The key itself arrives later, through the enableAesEncryption calls in BleDeviceModel.
        return true;
    }

    @Override
    protected boolean supportsMtuUpdate() {
        return true;
    }

    @Override
    protected UUID getEventReadUuid() {
        return null;
    }

    @Override
    protected UUID getEventWriteUuid() {
        return null;
    }

    @Override
    protected UUID getReadUuid() {
        return BleConstants.READ_UUID;
    }

    @Override
    protected UUID getServiceUuid() {
        return BleConstants.SERVICE_UUID;
    }
}
