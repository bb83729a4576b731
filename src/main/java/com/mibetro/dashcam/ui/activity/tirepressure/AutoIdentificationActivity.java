/*
 * Scans over Bluetooth LE for tire-pressure sensors that advertise the device name "BHSENS" and
 * posts each matching sensor id on the "sensor_id" bus channel. onResume first checks Bluetooth.
 * If it is off, a dialog offers either to close this screen or to open Bluetooth settings. If it
 * is on, a spinning status image and a 30-second filtered scan start. The scan callback reads the
 * activity only through a weak reference, parses each advertisement into beacon items and ends the
 * flow with a finish broadcast naming QRCodeActivity and this screen. onPause undoes both the
 * animation and the scan, so each resume starts them again from scratch.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.BleScanManager;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.xiaomi.miot.ble.beacon.Beacon;
import com.xiaomi.miot.ble.beacon.BeaconItem;

import java.lang.ref.WeakReference;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class AutoIdentificationActivity extends BaseActivity {
    private ImageView statusImage;
    private ObjectAnimator rotateAnimator;

    private void initStatusView() {
        statusImage = findViewById(R.id.ivStatus);
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onOpenBluetoothSettings(MessageDialog dialog, View v) {
        SystemUtils.openBluetoothSettings(this);
        dialog.dismiss();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AutoIdentificationActivity.class);
    }

    private void startRotateAnimation() {
        // The animator is built once per resume. onPause sets it to null, so the next resume
        // builds a new one for the same image view.
        if(rotateAnimator == null) {
            // A full 0 to 360 degree turn every 1000 ms, repeated with no end until it is
            // cancelled.
            rotateAnimator = ObjectAnimator.ofFloat(statusImage, "rotation", 0, 360);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        rotateAnimator.start();
    }

    private void startScan() {
        ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName("BHSENS").build();
        // The last argument is the scan timeout in milliseconds: 30 * 1000 = 30,000 ms. Every call
        // creates a new callback, so a resume never reuses the listener from an earlier scan.
        BleScanManager.getInstance().startScan(scanFilter, new SensorScanCallback(this), 30 * 1000);
    }

    /**
     * Static and holding only a WeakReference, so a scan still in progress does not keep a closed
     * activity reachable. Each callback checks for null before touching the screen.
     */
    private static final class SensorScanCallback implements BleScanManager.ScanListener {
        private final WeakReference<AutoIdentificationActivity> activityRef;

        public SensorScanCallback(AutoIdentificationActivity activity) {
            activityRef = new WeakReference<AutoIdentificationActivity>(activity);
        }

        private void handleScanRecord(ScanRecord record) {
            byte[] scanData = record.getBytes();
            Beacon beacon = new Beacon(scanData);
            for (BeaconItem item : beacon.mItems) {
                // Only an item with len 0x0E and type 255 is examined. Its bytes[0] must be 0x03
                // and bytes[1] must be 0x06. bytes[4], formatted as two uppercase hex digits, must
                // read "A9" or "93".
                if (item.len == 0x0E && item.type == 255) {
                    String mName = String.format("%02X", item.bytes[4]);
                    if (item.bytes[0] == (byte) 0x03 && item.bytes[1] == (byte) 0x06 &&
                            (mName.equals("A9") || mName.equals("93"))) {
                        // Bytes 4 to 7 become eight uppercase hex digits. For example, 0x93, 0x0A,
                        // 0xFF, 0x01 gives "930AFF01". The id therefore always begins with A9 or
                        // 93, the same prefixes that the QR and manual-entry screens accept.
                        String mac = String.format("%02X%02X%02X%02X", item.bytes[4],
                                item.bytes[5], item.bytes[6], item.bytes[7]);
                        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(mac);

                        // 扫描到时跳转到添加页面并且finish
                        AutoIdentificationActivity activity = activityRef.get();
                        // The id is posted before the activity is checked, so it reaches the bus
                        // even after this screen has gone. Only the finish broadcast needs the
                        // activity.
                        if (activity != null) {
                            BaseProjectActivity.sendFinishBroadcast(activity, true, QRCodeActivity.class.getName(), AutoIdentificationActivity.class.getName());
                        }
                    }
                }
            }
        }

        /**
         * 新扫描结果
         */
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            // Results with no scan record are dropped without any message.
            final ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                return;
            }
            handleScanRecord(scanRecord);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan only shows a hint and leaves this screen open, unlike onStop, which
            // also closes it.
            AutoIdentificationActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSnackById(R.string.dc_make_sure_the_bluetooth_is_on);
            }
        }

        @Override
        public void onStop() {
            // Shows the timeout message and then sends the same finish broadcast that a successful
            // match sends. If the activity has already been collected, nothing happens.
            AutoIdentificationActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSnackById(R.string.dc_scan_timeout);

                BaseProjectActivity.sendFinishBroadcast(activity, true, QRCodeActivity.class.getName(), AutoIdentificationActivity.class.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_auto_identification);
        setTitle(getString(R.string.dc_automatic_identification));
        initStatusView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops the infinite repeat. Nulling the field makes startRotateAnimation build
        // a fresh animator on the next resume.
        if(rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // Stopping here means the scan only runs while the screen is in the foreground. onResume
        // starts a new scan with a full 30-second window.
        BleScanManager.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, no scan starts. Cancel finishes this screen, and confirm opens
        // Bluetooth settings and dismisses the dialog. Coming back from settings calls onResume
        // again, which checks the adapter once more.
        if(!bluetoothAdapter.isEnabled()) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(com.mibetro.midrive.base.R.string.bluetooth_closed));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> onCancelClick(v));
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> onOpenBluetoothSettings(dialog, v));
            dialog.show();
        } else {
            startRotateAnimation();
            startScan();
        }
    }
}
