// Stands for BluetoothKit's notify callback: onResponse tells whether notifications were switched
// on, onNotify brings each notified value.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
