/*
 * Handles the result of the delete request that SubDeviceDetailsFragment.unBind starts, and
 * reaches the fragment's private host and sub-device through its static accessors. A failure hides
 * the spinner and shows a network error snackbar. A true result posts false on
 * CALL_SUB_DEVICE_LIST so the list reloads without a spinner. It then checks the database for
 * remaining sub-devices of the same offline device: if none remain, a one-button dialog closes the
 * page when tapped; otherwise the page closes at once. Finally it posts "auto_refresh".
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback2;

class UnbindResponseCallback implements ResponseCallback2<Boolean> {
    /**
     * The fragment whose spinner, host and sub-device this callback uses.
     */
    final SubDeviceDetailsFragment fragment;

    UnbindResponseCallback(SubDeviceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String exceptionMessage) {
        fragment.hideCircleProgress();
        SubDeviceDetailsFragment.getHostActivity(fragment).showSnack(fragment.getString(R.string.dc_net_error));
    }

    @Override
    public void onResponse(Boolean result) {
        fragment.hideCircleProgress();
        // The Boolean is unboxed, so a null result throws NullPointerException; a false result
        // only hides the spinner.
        if (result) {
            LiveDataBus.getInstance()
                    .with(SubDeviceListFragment.CALL_SUB_DEVICE_LIST, Boolean.class).postValue(false);

            // Looks up the offline device id of the sub-device just unbound.
            boolean hasSubDevices = DeviceDatabase.getInstance(SubDeviceDetailsFragment.getHostActivity(fragment))
                    .hasSubDevices(SubDeviceDetailsFragment.getSubDevice(fragment).getOfflineDeviceId());
            if (!hasSubDevices) {
                MessageDialog messageDialog = new MessageDialog(SubDeviceDetailsFragment.getHostActivity(fragment));
                messageDialog.setMessage(fragment.getString(R.string.dc_tire_dashcam_unbind_tips));
                messageDialog.setSingleButton(fragment.getString(com.mibetro.midrive.base.R.string.know), this::onKnowClicked);
                messageDialog.show();
            } else {
                SubDeviceDetailsFragment.close(fragment);
            }
            // Posted whether or not the dialog was shown; the key doubles as the value.
            LiveDataBus.getInstance()
                    .with("auto_refresh", String.class).postValue("auto_refresh");

        }
    }

    /**
     * Closing waits for the dialog's button when no sub-devices remain.
     */
    private void onKnowClicked(View it) {
        SubDeviceDetailsFragment.close(fragment);
    }
}
