/*
 * Receives the device list of the chosen car, which confirmSelection fetches when the device has a
 * positive bind ability. If the car already holds any car devices or offline devices, it hides the
 * spinner and offers Replace and Cancel, whose listeners use this object's fragment and plugins.
 * Otherwise it binds at once with the device's bind ability.
 */
package com.mibetro.midrive.app.mine.carguide;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback2;

import java.util.Map;

// asks to replace the vehicle's existing devices before binding
class ReplaceDialogCallback implements ResponseCallback2<AccountDeviceDataPage> {
    final FragmentVehicleSelector fragment;
    /**
     * Raw map from plugin key to IPlatformPlugin, hence the casts in this class and its listeners.
     */
    final Map plugins;

    ReplaceDialogCallback(FragmentVehicleSelector fragment, Map map) {
        this.fragment = fragment;
        this.plugins = map;
    }

    @Override
    public void onError(int code, String message) {
        // The spinner was started by confirmSelection and must be hidden here, since no bind
        // callback will run.
        fragment.hideCircleProgress();
        FragmentVehicleSelector.getSelectorActivity(fragment).showSnack(message);
    }

    @Override
    public void onResponse(AccountDeviceDataPage result) {
        if (result != null
                && ((result.getCardeviceserviceCardeviceList() != null && result.getCardeviceserviceCardeviceList().size() > 0)
                || result.getOfflinedeviceserviceDeviceList() != null && result.getOfflinedeviceserviceDeviceList().size() > 0)) {
            fragment.hideCircleProgress();
            MessageDialog dialog = new MessageDialog(fragment.getContext());
            dialog.setMessage(fragment.getString(R.string.vehicle_selector_bind_replace));
            dialog.setRightButton(fragment.getString(com.mibetro.midrive.base.R.string.replace), new ReplaceClickListener(this));
            dialog.setLeftButton(fragment.getString(com.mibetro.midrive.base.R.string.cancel), new CancelClickListener(this));
            dialog.show();
        } else {
            // No dialog here: the spinner stays up until the bind callback hides it.
            FragmentVehicleSelector.bindVehicleDevice(fragment, FragmentVehicleSelector.getSelectorActivity(fragment).getDevice().getBindAblity(),
                    (IPlatformPlugin) this.plugins.get(FragmentVehicleSelector
                            .getSelectorActivity(fragment).getDevice().getPlugin()), FragmentVehicleSelector
                            .getSelectorActivity(fragment).getDevice(),
                    FragmentVehicleSelector.getSelectedCarId(fragment));
        }
    }
}
