/*
 * Parses a scanned QR payload and, when it is a bind request for a device the given plugin
 * supports, sends the user on to Bluetooth binding. handleQrCode validates the JSON and checks its
 * env field against whether logging is enabled. A mismatch shows a retry dialog; a match calls
 * bindWithPermission, which requests Bluetooth permissions and then runs bindBleDevice.
 * bindBleDevice either opens the main screen for an already stored device or starts
 * BleBindActivity, and finishes the host activity in both cases. The constructor casts its
 * context, so the helper must be built with a BaseProjectActivity.
 */
package com.mibetro.dashcam.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;

import org.json.JSONObject;

import callback.ActionCallback;

public class QrBindHelper {

    private static final String TAG = "v";

    /**
     * Only payloads whose "action" equals this value count as bind requests. Any other value, or a
     * missing key (read as -1), makes handleQrCode return false.
     */
    private static final int ACTION_BIND = 100;

    private BaseProjectActivity activity;

    public QrBindHelper(Context context) {
        // Throws ClassCastException for any other context type. Every later dialog, string lookup,
        // intent and finish call goes through this activity.
        this.activity = (BaseProjectActivity) context;
    }

    public void bindWithPermission(IPlatformPlugin plugin, String deviceMac, int deviceType, int deviceModel, int deviceChannel, ActionCallback cancelCallback) {
        // The first callback closes the activity and the second runs the bind, so binding starts
        // only from the second path.
        SystemUtils.requestBluetoothPermissions(activity, new ActionCallback() {
            @Override
            public void run() throws Exception {
                activity.finish();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                bindBleDevice(plugin, deviceMac, deviceType, deviceModel, deviceChannel);
            }
        });
    }

    private void bindBleDevice(IPlatformPlugin plugin, String deviceMac, int deviceType, int deviceModel, int deviceChannel) {
        // The lookup by Bluetooth MAC keeps a known device from being bound again: a stored match
        // goes straight to its main screen.
        DBDevice exist = DeviceDatabase.getInstance(activity).getDeviceByBtMac(deviceMac);
        if (exist != null) {
            DashCamUtils.startMainActivity(activity, exist.getDeviceId());
            activity.finish();
        } else {
            Intent intent = new Intent(activity, BleBindActivity.class);
            intent.putExtra("plugin", plugin.getPlugin());
            intent.putExtra("ble_device_type", deviceType);
            intent.putExtra("ble_device_model", deviceModel);
            // The channel is widened to long before it is stored, so the receiving activity must
            // read it as a long extra. Reading it as an int would give the default value.
            intent.putExtra("ble_device_channel", (long) deviceChannel);
            intent.putExtra("ble_device_mac", deviceMac);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Returns true when the payload was consumed, meaning a dialog was shown or binding began. It
     * returns false for a null plugin, a non-bind or malformed payload, or an unsupported device.
     * For example,
     * {"action":100,"content":{"env":"user","mac":"m"},"deviceType":"1","deviceModel":"2","channel":"3"}
     * with logging off and a supported type, model and channel reaches bindWithPermission.
     */
    public boolean handleQrCode(IPlatformPlugin plugin, String rawResult, ActionCallback cancelCallback) {
        if (plugin == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(rawResult);
            int action = json.optInt("action", -1);
            if (action != ACTION_BIND) {
                return false;
            }
            // A missing "content" object throws, which ends in the catch below and returns false.
            // env and mac are read inside content, while the three numbers below are read from the
            // top level.
            JSONObject c = json.getJSONObject("content");
            String env = c.optString("env");
            String mac = c.optString("mac");
            // A missing or non-numeric value makes parseInt throw, and the catch turns that into
            // false.
            int deviceType = Integer.parseInt(json.optString("deviceType"));
            int deviceModel = Integer.parseInt(json.optString("deviceModel"));
            int deviceChannelId = Integer.parseInt(json.optString("channel"));
            // All three checks must pass: the type/model pair is in the plugin's support list, the
            // plugin is enabled in the application, and the plugin supports the channel.
            if (!plugin.supportList().contains(new DeviceType(deviceType, deviceModel)) || !BaseApplication.fromContext(BaseApplication.getAppContext()).isPluginEnabled(plugin) ||
                    !DashCamUtils.isSupportedByPlugin(deviceChannelId, plugin)) {
                return false;
            }
            AppLogger.debug("QRCode bind: " + mac + " " + env);
            // The payload's env must match the logging mode. "user" is refused when logging is on,
            // and any other env, including none, is refused when logging is off. A refusal still
            // returns true because the dialog now handles the code.
            if ("user".equals(env)) {
                if (BaseApplication.fromContext(activity).isLogEnabled()) {
                    showRetryDialog(activity.getString(R.string.dc_add_device_env_produce), cancelCallback);
                    return true;
                }
            } else {
                if (!BaseApplication.fromContext(activity).isLogEnabled()) {
                    showRetryDialog(activity.getString(R.string.dc_add_device_env_debug), cancelCallback);
                    return true;
                }
            }
            bindWithPermission(plugin, mac, deviceType, deviceModel, deviceChannelId, cancelCallback);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * "Go back" finishes the activity. "Retry" and cancelling the dialog both run cancelCallback,
     * and any exception it throws is printed, not rethrown.
     */
    public void showRetryDialog(String message, ActionCallback cancelCallback) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setMessage(message);
        messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.goback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    cancelCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageDialog.show();
    }
}
