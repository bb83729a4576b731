// Stands for BluetoothKit's BleWriteResponse: code is Constants.REQUEST_SUCCESS or an error.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
