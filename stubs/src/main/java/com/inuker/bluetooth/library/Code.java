// Stands for BluetoothKit's result codes.
package com.inuker.bluetooth.library;

public class Code {
    public static final int REQUEST_SUCCESS = Constants.REQUEST_SUCCESS;
    public static final int REQUEST_FAILED = Constants.REQUEST_FAILED;
    public static final int REQUEST_TIMEDOUT = Constants.REQUEST_TIMEDOUT;
}
