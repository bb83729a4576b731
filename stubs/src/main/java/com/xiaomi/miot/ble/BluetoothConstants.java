// Stands for the BLE library's constants (com.xiaomi.miot.ble.BluetoothConstants): the login service
// and its characteristics used by the connectors and MiBleManager.
package com.xiaomi.miot.ble;

import java.util.UUID;

public class BluetoothConstants {
    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    public static final UUID MISERVICE = uuid16(0xFE95);
    public static final UUID CHARACTERISTIC_TOKEN = uuid16(0x0001);
    public static final UUID CHARACTERISTIC_FIRMWARE_VERSION = uuid16(0x0004);
    public static final UUID CHARACTERISTIC_AUTH = uuid16(0x0010);
}
