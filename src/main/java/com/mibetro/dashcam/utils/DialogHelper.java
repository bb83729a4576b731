/*
 * Static helpers that build and show MessageDialog alerts for parking-wire, temperature,
 * park-monitor and timelapse conditions. Each helper creates a new dialog, sets its message and
 * buttons, and shows it at once. The two-button alerts share bindDialogButtons, which adds a
 * cancel button on the left and an open button on the right. The single-button alerts have an
 * acknowledge button with no listener.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import callback.ActionCallback;

public class DialogHelper {

    /**
     * Both callbacks are optional. An exception thrown by one is printed and swallowed, so it does
     * not escape the click handler.
     */
    private static void bindDialogButtons(Context context, ActionCallback onCancel, ActionCallback onOpen, MessageDialog dialog) {
        // The cancel label comes from the base module's resources, while the open label at 526
        // comes from the dashcam module's.
        dialog.setLeftButton(context.getString(R.string.cancel), view -> {
            if (onCancel != null) {
                try {
                    onCancel.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setRightButton(context.getString(com.mibetro.dashcam.R.string.dc_open), (View v) -> {
            if (onOpen != null) {
                try {
                    onOpen.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showWireOpenAlert(Context context, ActionCallback onClose
            , ActionCallback onOpen, String dcDeviceHardwareModel) {
        MessageDialog dialog = new MessageDialog(context);
        String message = context.getString(com.mibetro.dashcam.R.string.dc_parking_wire_open_alert);
        // For either of these two hardware model strings, the wire-open message is replaced by the
        // low-battery alert directly followed by the high-temperature tip, with no separator
        // added. A null model keeps the default message.
        if ("Mai2810HisiDashCam".equals(dcDeviceHardwareModel)
                || "Mai2810HisiDashCamIntl".equals(dcDeviceHardwareModel)) {
            message = context.getString(com.mibetro.dashcam.R.string.dc_parking_wire_low_battery_alert)
                    + context.getString(com.mibetro.dashcam.R.string.dc_event_detection_high_temperature_off_tip);
        }
        dialog.setMessage(message);
        bindDialogButtons(context, onClose, onOpen, dialog);
        dialog.show();
    }

    public static void showOverHighTempAlert(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(com.mibetro.dashcam.R.string.dc_event_detection_over_high_tip));
        // The listener is null, so the button only closes the dialog as MessageDialog handles it.
        dialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    public static void showParkMonitorFailAlert(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(com.mibetro.dashcam.R.string.dc_park_monitor_fail));
        dialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    /**
     * Same buttons as showWireOpenAlert, but the message is always the plain wire-open alert.
     */
    public static void showWireOpenConfirm(Context context, ActionCallback onCancel, ActionCallback onOK, String dcDeviceHardwareModel) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(com.mibetro.dashcam.R.string.dc_parking_wire_open_alert));
        bindDialogButtons(context, onCancel, onOK, dialog);
        dialog.show();
    }

    public static void showTimelapseNotConnectedAlert(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(com.mibetro.dashcam.R.string.dc_parking_wire_not_connect_timelapse_alert));
        dialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }
}
