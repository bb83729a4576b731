package com.mibetro.tirepressure.manager;

import android.app.Activity;

import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU firmware update; its notification opens the upgrade screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return FWUpgradeActivity.class;
    }
}
