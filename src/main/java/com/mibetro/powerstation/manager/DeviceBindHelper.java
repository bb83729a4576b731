/*
 * A process-wide singleton holding the application context that relaunches the BLE scan screen so
 * device binding starts over from the scan step.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.content.Intent;

import com.mibetro.powerstation.ui.activity.BleScanActivity;

/**
 * Starts the bind flow over again from its first step, the device scan.
 */
public class DeviceBindHelper {
    private static DeviceBindHelper instance;
    private final Context context;

    private DeviceBindHelper(Context context) {
        // Only the application context is kept, so this long-lived singleton never holds on to an
        // Activity passed in.
        this.context = context.getApplicationContext();
    }

    public static DeviceBindHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceBindHelper(context);
        }
        return instance;
    }

    public void restartBind() {
        Intent intent = new Intent(context, BleScanActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
