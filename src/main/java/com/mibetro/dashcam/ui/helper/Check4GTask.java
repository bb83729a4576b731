/*
 * Checks a dashcam's SIM plugin status over Bluetooth and a server call, then asks the user to act
 * on the result. start gates on the static checkStatus. checkSimStatus waits for the BLE
 * connection and chains fetchDeviceInfo to read the WWAN id. requestSimStatus sends that id, with
 * the device id, to SimPluginActivateCheckService. Status 2 or 3 leads to showPluginDialog, whose
 * confirm button reaches openActivePlugin and ActivePluginActivity. Each failure before the server
 * answers sets checkStatus back to IDLE, so a later start can retry.
 */
package com.mibetro.dashcam.ui.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateCheckService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginStatus;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.protobuf.nano.MessageNano;

import callback.ResponseCallback2;

import callback.ResultCallback;
import callback.Consumer;
import callback.Function;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;

public class Check4GTask {

    private static final String TAG = "Check4GTask";

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CHECKING = 1;
    private static final int STATUS_DONE = 2;

    /**
     * Holds the Rx subscription created in checkSimStatus.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DBDevice device;

    /**
     * Static, so it is shared by every Check4GTask in the process. CHECKING blocks a second check
     * while one runs. DONE is set only after the server answers, and nothing in this class resets
     * it after that, so later start calls return early.
     */
    private static int checkStatus = STATUS_IDLE;

    public Check4GTask(DBDevice device) {
        AppLogger.debug("===> Check4GTask start");
        this.device = device;
    }

    public void start() {
        // The device id and the Bluetooth MAC must both be non-empty; otherwise the call does
        // nothing and checkStatus is left untouched.
        if (device == null || TextUtils.isEmpty(device.getDeviceId()) ||
                TextUtils.isEmpty(device.getBtMac())) {
            return;
        }
        AppLogger.debugTag(TAG,
                "start  device " + device.getDeviceId() + " CHECK_STATUS " + checkStatus);

        //check plugin status of current device
        if (checkStatus == STATUS_CHECKING || checkStatus == STATUS_DONE) {
            return;
        }
        // Set before the async chain starts, so a second start on this or any other instance
        // returns early until the chain resets or finishes the check.
        checkStatus = STATUS_CHECKING;
        checkSimStatus();

    }

    private void openActivePlugin(DBDevice pendingDevice) {

        // The dialog's confirm button leads here; with no resumed activity the intent is dropped
        // and the plugin screen does not open.
        CustomActivity customActivity = ActivityManager.getInstance().getResumedActivityRef().get();
        if (customActivity == null) {
            return;
        }

        Intent intent = new Intent(customActivity, ActivePluginActivity.class);
        intent.putExtra("deviceId", pendingDevice.getDeviceId());
        customActivity.startActivity(intent);
    }

    /**
     * Does not show the dialog directly: it registers a RESUMED lifecycle listener with
     * ActivityManager, and the dialog is built inside that listener with the activity it receives.
     * isIn true selects the connect title and message, false the change ones.
     */
    private void showPluginDialog(DBDevice pendingDevice, boolean isIn) {
        ResultCallback listener = new ResultCallback<CustomActivity, Lifecycle.State>() {

            @Override
            public void onResult(CustomActivity activity, Lifecycle.State object) throws Exception {

                // Unregisters first, so this listener shows at most one dialog even if more
                // activities resume later.
                ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, this);

                //reload the device by device id
                DBDevice dbDevice = DeviceDatabase.getInstance(activity)
                        .getDeviceById(pendingDevice.getDeviceId());
                if (dbDevice == null) {
                    return;
                }
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setDialogTitle(
                        activity.getString(isIn ? R.string.dc_4g_check_connect : R.string.dc_4g_check_change));
                String name = DashCamUtils.getDeviceDisplayName(dbDevice);
                messageDialog.setMessage(
                        activity.getString(isIn ? R.string.dc_4g_check_connect_des : R.string.dc_4g_check_change_des, name));
                // Cancel gets no click listener; only confirm opens the plugin screen.
                messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivePlugin(dbDevice);
                    }
                });
                messageDialog.show();
            }
        };

        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, listener);
    }

    private void requestSimStatus(final DBDevice model, String wwanId) {
        SimPluginActivateCheckService simPluginActivateCheckService = new SimPluginActivateCheckService(
                BaseApplication.getAppContext(), new ResponseCallback2<SimPluginStatus>() {
            @Override
            public void onError(int errorCode, String msg) {
                // A server error resets the gate, so the next start retries the whole check,
                // Bluetooth step included.
                checkStatus = STATUS_IDLE;
            }

            @Override
            public void onResponse(SimPluginStatus response) {
                // Acts only while a check is in progress. DONE is set whatever the status, so a
                // null response or a status other than 2 or 3 ends the check without a dialog.
                // Example: status 3 sets DONE and shows the dialog with isIn false.
                if (checkStatus == STATUS_CHECKING) {
                    checkStatus = STATUS_DONE;
                    if (response != null && 2
                            == response.getStatus()) {
                        showPluginDialog(model, true);
                    } else if (response != null && 3
                            == response.getStatus()) {
                        showPluginDialog(model, false);
                    }
                }
            }

        });
        simPluginActivateCheckService.checkSimPluginActivation(model.getDeviceId(), wwanId);
    }

    private void checkSimStatus() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        // Gets the BLE model for this device id; null means there is nothing to talk to over
        // Bluetooth, so the gate is released and the check ends.
        BleDeviceModel bleModel = manager.getOrUpdateDevice(device.getDeviceId(), device);
        if (bleModel == null) {
            checkStatus = STATUS_IDLE;
            return;
        }
        disposables.add(
                Observable.create(new ConnectionWaiter(bleModel))
                        .flatMap(new Function<Boolean, ObservableSource<WwanProtos.Wwan.DeviceInfo>>() {
                            @Override
                            public ObservableSource<WwanProtos.Wwan.DeviceInfo> apply(Boolean success)
                                    throws Exception {
                                if (success) {
                                    return fetchDeviceInfo(bleModel);
                                }
                                return Observable.just(new WwanProtos.Wwan.DeviceInfo());
                            }
                        })
                        .subscribe(new Consumer<WwanProtos.Wwan.DeviceInfo>() {
                            @Override
                            public void accept(WwanProtos.Wwan.DeviceInfo deviceInfo) throws Exception {
                                AppLogger.debugTag(TAG,
                                        " connectDevice check status " + checkStatus);
                                // The server query needs a WWAN id, and the status must still be
                                // CHECKING; otherwise the gate returns to IDLE.
                                if (deviceInfo != null && !TextUtils
                                        .isEmpty(deviceInfo.wwanDid)
                                        && checkStatus == STATUS_CHECKING) {
                                    requestSimStatus(device, deviceInfo.wwanDid);
                                } else {
                                    checkStatus = STATUS_IDLE;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Reached on any error in the chain, such as fetchDeviceInfo
                                // failing to send or getting a reply without WWAN info; the gate
                                // is released for a later retry.
                                checkStatus = STATUS_IDLE;
                            }
                        }));
    }

    /**
     * Wraps one Bluetooth request and its callback in an Observable. It emits the reply's WWAN
     * DeviceInfo once and completes, or it errors on failure or when the reply lacks WWAN info.
     * The packet is sent on subscribe, so each subscription sends a new request.
     */
    private Observable<WwanProtos.Wwan.DeviceInfo> fetchDeviceInfo(final BleDeviceModel bleModel) {
        return Observable.create(new ObservableOnSubscribe<WwanProtos.Wwan.DeviceInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<WwanProtos.Wwan.DeviceInfo> emitter) throws Exception {
                DashcamProtos.DashcamPacket packetCmd = new DashcamProtos.DashcamPacket();
                packetCmd.type = 2;
                packetCmd.id = 0;

                bleModel.getBleClient()
                        .send(packetCmd.type, MessageNano.toByteArray(packetCmd), true,
                                new DashcamPacketCallback(packetCmd.type, packetCmd.id) {
                                    @Override
                                    public void onFailure(int code, DashcamProtos.DashcamPacket p) {
                                        AppLogger.errorTag(TAG,
                                                "getDeviceInfo fail:" + code + " packet : " + (p != null ? " p:" + p : ""));
                                        emitter.onError(new Exception());

                                    }

                                    @Override
                                    public void onSuccess(DashcamProtos.DashcamPacket p) {
                                        AppLogger.infoTag(TAG, "getDeviceInfo:" + p);
                                        if (p.getWwan() != null &&
                                                p.getWwan().getDeviceInfo() != null) {
                                            emitter.onNext(p.getWwan().getDeviceInfo());
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new Exception());
                                        }
                                    }
                                });
            }
        });
    }
}
