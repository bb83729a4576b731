/*
 * Test screen that connects to a BLE device named by a MAC extra and pushes a firmware file to it.
 * The connect button runs connectDevice; success disables that button and enables start. Start
 * asks for storage read permission below API 34, then prompts for a file path, which is remembered
 * in shared preferences. pushFirmware shows a progress dialog that sendMassData's callbacks update
 * and dismiss. The MAC survives recreation through the saved state, and onDestroy clears the
 * client and asks the manager to disconnect.
 */
package com.mibetro.powerstation;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibetro.ble.mass.MassDataSender;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.powerstation.ble.BleGattClient;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.io.File;
import java.util.Arrays;

import callback.ActionCallback;
import com.mibetro.powerstation.ble.BleConstants;
import callback.SendCallback;

public class OtaTestActivity extends BaseProjectActivity {
    private static final String TAG = "OtaTestActivity";
    /**
     * Used both as the intent extra name and as the saved-state key for the device MAC.
     */
    public static final String BLE_MAC_EXTRA = "bledevicemac";

    private String bleMac;
    /**
     * Created on the first connect and reused while the MAC matches; pushFirmware hands it to
     * MassDataSender.
     */
    private BleGattClient bleDevice;

    private View connectButton;
    private View startButton;

    /**
     * Progress dialog of the running push; replaced on each push and updated by the send
     * callbacks.
     */
    private HorizontalProgressDialog pushDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_ota_test);
        // Saved state takes priority, so a recreated activity restores the MAC it saved rather
        // than reading the intent again.
        if (savedInstanceState != null) {
            bleMac = savedInstanceState.getString(BLE_MAC_EXTRA);
        } else {
            bleMac = getIntent().getStringExtra(BLE_MAC_EXTRA);
        }
        connectButton = findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 34 the picker opens directly; below that it opens only from the
                // permission callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    showFilePicker();
                } else {
                    requestPermissions(new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            showFilePicker();
                        }
                    }, null, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        // Start stays disabled until a connection succeeds, so a push cannot begin before
        // bleDevice is set up.
        startButton.setEnabled(false);
    }

    private void connectDevice() {
        showProgressDialog();
        // Same reuse rule as elsewhere: an existing client is kept only when its address equals
        // bleMac ignoring case.
        if (bleDevice != null && !bleDevice.getDeviceAddress().equalsIgnoreCase(bleMac)) {
            bleDevice.clear();
            bleDevice = null;
        }
        if (bleDevice == null) {
            bleDevice = new BleGattClient(bleMac);
        }
        BluetoothManager.get().connectBle(bleMac.toUpperCase(), false, BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt code) {
                showSnack("connect success");
                hideProgressDialog();
                connectButton.setEnabled(false);
                startButton.setEnabled(true);
                bleDevice.onSetup();
            }

            @Override
            public void onFailed(int code) {
                showSnack("connect fail");
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BLE_MAC_EXTRA, bleMac);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleDevice != null) {
            bleDevice.clear();
        }
        // Disconnect results are ignored; both callbacks are empty.
        BluetoothManager.get().disconnect(bleMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void code) {
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    private void showSourceDialog() {
        String[] source = new String[] {"强制刷入线上最新版本", "手动输入"};
        SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.setTitle("请选择升级文件来源");
        selectDialog.setOptions(Arrays.asList(source));
        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Only a position other than 0 opens the file picker.
                if (position != 0) {
                    showFilePicker();
                }
            }
        });
        selectDialog.show();
    }

    private void pushFirmware(File file) {
        // Dismisses any dialog still showing before replacing the reference, so no earlier dialog
        // is left on screen.
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = new HorizontalProgressDialog(this);
        pushDialog.setMessage("推送...");
        pushDialog.setPercent("", 0);
        pushDialog.hideCloseButton();
        // Not cancelable and without a close button, so the dialog goes away only through
        // onFailure or onComplete.
        pushDialog.setCancelable(false);
        pushDialog.show();
        // MassDataSender is given the connected client, and the file is passed by absolute path.
        sendMassData(new MassDataSender(2048, 4, bleDevice), 5, file.getAbsolutePath());
    }

    private void sendMassData(MassDataSender dataSender, int fileType, String path) {
        dataSender.send(fileType, 0, path, new SendCallback() {
            @Override
            public void onProgress(int sentCount, int totalCount) {
                Log.i(TAG, "sendMassData -- sentCount = " + sentCount + ", totalCount = " + totalCount);
                // Integer percent: sentCount 512 of totalCount 2048 gives 25, shown as "25%".
                int percent = sentCount * 100 / totalCount;
                pushDialog.setPercent(percent + "%", percent);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.i(TAG, "sendMassData -- onFail: errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                showSnack("push fail");
                pushDialog.dismiss();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "sendMassData -- onComplete");
                showSnack("push success");
                pushDialog.dismiss();
            }
        });
    }

    private void showFilePicker() {
        String path = (String) SharedPrefsUtil.getDefault(this, "sdcardOtaDefaultFile", "");
        if (TextUtils.isEmpty(path)) {
            path = "/sdcard/*.bin";
        }
        TextInputDialog dialog = new TextInputDialog(this);
        dialog.setTitle("Please input OTA file");
        dialog.setInitialText(path);
        dialog.setListener(new TextInputDialog.TextInputListener() {
            @Override
            public void onTextInput(String text) {
                // The path is stored only when it is non-empty and exists, so only an accepted
                // file is prefilled next time.
                if(!TextUtils.isEmpty(text) & new File(text).exists()) {
                    SharedPrefsUtil.putDefault(OtaTestActivity.this, "sdcardOtaDefaultFile", text);
                    pushFirmware(new File(text));

                } else {
                    showSnack("Invalid file");
                }
            }
        });
        dialog.show();
    }
}
