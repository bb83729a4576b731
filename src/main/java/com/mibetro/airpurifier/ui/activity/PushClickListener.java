/*
 * Push button handler: it requests Bluetooth permissions with NoopAction and StartPushAction, each
 * of which holds this listener so it can reach the activity and the firmware file.
 */
package com.mibetro.airpurifier.ui.activity;

import android.view.View;

import com.mibetro.midrive.base.utils.SystemUtils;

import java.io.File;

class PushClickListener implements View.OnClickListener {
    final DeviceUpgradeActivity activity;
    final File file;

    PushClickListener(DeviceUpgradeActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View TV) {
        SystemUtils.requestBluetoothPermissions(activity, new NoopAction(this), new StartPushAction(this));
    }
}
