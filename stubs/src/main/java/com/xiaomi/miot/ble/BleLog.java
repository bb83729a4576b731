// Stands for the BLE library's log facade (com.xiaomi.miot.ble.BleLog): forwards to the logger given
// to BluetoothManager.init, or to android.util.Log when none is set.
package com.xiaomi.miot.ble;

import android.util.Log;

public class BleLog {
    public interface Logger {
        default void d(String tag, String msg) {
        }

        default void w(String tag, String msg) {
        }

        default void e(String tag, String msg) {
        }
    }

    private static volatile Logger sLogger;

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
