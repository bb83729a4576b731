package com.mibetro.airpurifier.manager;

import android.app.Activity;

import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU firmware update; its notification opens the upgrade screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DeviceUpgradeActivity.class;
    }
}
