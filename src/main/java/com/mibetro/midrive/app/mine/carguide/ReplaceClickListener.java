/*
 * Handles the Replace button of the dialog from ReplaceDialogCallback: it shows the spinner and
 * binds the device to the selected car, passing the device's own bind ability where Cancel passes
 * 0. The bind callback in FragmentVehicleSelector hides the spinner and reports the result.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class ReplaceClickListener implements View.OnClickListener {
    final ReplaceDialogCallback callback;

    ReplaceClickListener(ReplaceDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.showCircleProgress();
        FragmentVehicleSelector.bindVehicleDevice(callback.fragment, FragmentVehicleSelector.getSelectorActivity(callback.fragment).getDevice()
                        .getBindAblity(),
                (IPlatformPlugin) callback.plugins.get(FragmentVehicleSelector.getSelectorActivity(callback.fragment).getDevice()
                        .getPlugin()),
                FragmentVehicleSelector.getSelectorActivity(callback.fragment).getDevice(),
                FragmentVehicleSelector.getSelectedCarId(callback.fragment));
    }
}
