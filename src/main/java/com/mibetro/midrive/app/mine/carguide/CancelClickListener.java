/*
 * Handles the Cancel button of the replace dialog from ReplaceDialogCallback: it shows the spinner
 * and still binds the device to the selected car, but passes bind ability 0 instead of the
 * device's own value.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class CancelClickListener implements View.OnClickListener {
    final ReplaceDialogCallback callback;

    CancelClickListener(ReplaceDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.showCircleProgress();
        // The plugin is looked up by the device's plugin key, and the raw plugins map needs the
        // cast.
        FragmentVehicleSelector.bindVehicleDevice(callback.fragment, 0,
                (IPlatformPlugin) callback.plugins.get(FragmentVehicleSelector
                                .getSelectorActivity(callback.fragment).getDevice().getPlugin()),
                FragmentVehicleSelector.getSelectorActivity(callback.fragment).getDevice(),
                FragmentVehicleSelector.getSelectedCarId(callback.fragment));
    }
}
