package com.mibetro.powerstation.ble;

import android.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * GATT layout of the power station: one service with a data channel (write + notify) and a
 * characteristic that takes firmware segments. CHARACTERISTIC_PAIRS is the notify list handed to
 * BluetoothManager.connectBle, which enables those notifications on every connection.
 */
public class BleConstants {
    public static final UUID SERVICE_UUID = UUID.fromString("0000AF00-0000-1000-8000-00805F9B34FB");
    public static final UUID DATA_WRITE_UUID = UUID.fromString("0000AF01-0000-1000-8000-00805F9B34FB");
    public static final UUID DATA_READ_UUID = UUID.fromString("0000AF02-0000-1000-8000-00805F9B34FB");
    public static final UUID READ_UUID = UUID.fromString("0000AF03-0000-1000-8000-00805F9B34FB");

    public static final List<Pair<UUID, UUID>> CHARACTERISTIC_PAIRS =
            Collections.singletonList(new Pair<>(SERVICE_UUID, DATA_READ_UUID));
}
