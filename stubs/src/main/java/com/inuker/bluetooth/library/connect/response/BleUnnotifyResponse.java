// Stands for BluetoothKit's BleUnnotifyResponse: code is Constants.REQUEST_SUCCESS or an error.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
