/*
 * Holds shared Bluetooth LE settings: service and characteristic UUIDs, device type and state
 * codes, network names, limits and offsets. DashcamBleDevice returns these UUIDs from its
 * overrides, and ConnectionWaiter checks connection states against DEVICE_STATE_CONNECTED. The
 * other values are plain constants here.
 */
package com.mibetro.dashcam.ble;

import android.os.Build;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleConstants {
    public static final int COMMAND_TIMEOUT_SECONDS = 22;
    public static final int FRAME_HEADER_LENGTH = 8;
    public static final int MAX_RETRY_COUNT = 19;
    public static final int CONNECT_MODE_DEFAULT = 1;
    public static final int DEVICE_TYPE_DASHCAM = 1;
    public static final int DEVICE_TYPE_SENSOR = 3;
    public static final int DEVICE_TYPE_CAMERA = 2;
    public static final int DEVICE_TYPE_NONE = 0;
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("0000FD4E-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");
    public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("00000010-0000-1000-8000-00805F9B34FB");
    public static final UUID INDICATE_CHARACTERISTIC_UUID = UUID.fromString("00000011-0000-1000-8000-00805F9B34FB");
    public static final int DEVICE_STATE_CONNECTED = 4;
    public static final String DEVICE_NAME_PREFIX = "BHSENS";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_BLUETOOTH = "bluetooth";
    public static final String NETWORK_4G = "4G";
    public static final int INVALID_BYTE_VALUE = 0xFF;
    public static final int DEFAULT_PAYLOAD_OFFSET = 14;

    /**
     * Each pair puts the same primary service with one of its four characteristics, in write,
     * read, indicate, notify order. Arrays.asList makes the list fixed-size, so add or remove
     * throws.
     */
    public static final List<Pair<UUID, UUID>> CHARACTERISTIC_PAIRS = Arrays.asList(
            new Pair<>(PRIMARY_SERVICE_UUID, WRITE_CHARACTERISTIC_UUID),
            new Pair<>(PRIMARY_SERVICE_UUID, READ_CHARACTERISTIC_UUID),
            new Pair<>(PRIMARY_SERVICE_UUID, INDICATE_CHARACTERISTIC_UUID),
            new Pair<>(PRIMARY_SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID)

    );

    public static final List<String> SPECIAL_MODELS = Arrays.asList("Mi-4c");

    /**
     * This is an exact, case-sensitive match of the running phone's Build.MODEL against
     * SPECIAL_MODELS. Any other model, including one that differs only in letter case, returns
     * false.
     */
    public static boolean isSpecialModel() {
        return SPECIAL_MODELS.contains(Build.MODEL);
    }

}
