/*
 * Runs one Bluetooth LE scan at a time through the Nordic scanner compat library and ends it after
 * a timeout. startScan stops any earlier scan, builds a ScanCallback that forwards results to the
 * caller's ScanListener, and posts a timeout on a main-thread handler. stopScan undoes both steps
 * and is called on timeout, on scan failure, or by the caller.
 */
package com.mibetro.dashcam.manager;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.BluetoothUtil;

import java.util.Collections;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScanManager{

    /**
     * Volatile together with the double-checked lock in getInstance, so only one instance is
     * created across threads.
     */
    private static volatile BleScanManager instance;

    private ScanCallback scanCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable;

    public interface ScanListener {
        void onScanResult(int callbackType, @NonNull ScanResult result);
        void onScanFailed(int errorCode);
        void onStop();
    }

    public static BleScanManager getInstance() {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    instance = new BleScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one scan runs at a time: any previous scan is stopped first without calling its onStop.
     * With Bluetooth off, the listener gets onScanFailed(-1) and nothing starts. duration is in
     * milliseconds.
     */
    public void startScan(ScanFilter filter, @NonNull ScanListener listener, int duration) {
        stopScan();
        if(!BluetoothUtil.isBluetoothEnabled()) {
            listener.onScanFailed(-1);
            return;
        }
        // Runs on the main thread. The reference is cleared first, so stopScan skips removing it.
        timeoutRunnable = () -> {
            timeoutRunnable = null;
            listener.onStop();
            stopScan();
        };
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, @NonNull ScanResult result) {
                listener.onScanResult(callbackType, result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // The listener is told about the failure before the scan is torn down; onStop is
                // not called on this path.
                listener.onScanFailed(errorCode);
                stopScan();
            }
        };
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Non-legacy mode lets the scan report extended advertisements as well, and low-latency
        // mode scans with the highest duty cycle.
        ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        // Example: a duration of 10000 ends the scan 10 seconds after it starts, unless stopScan
        // runs first.
        handler.postDelayed(timeoutRunnable, duration);
    }

    public void stopScan() {
        if (scanCallback != null) {
            // When Bluetooth is already off, the scanner's stop call is skipped. The callback
            // reference is still dropped, so a repeated stopScan does nothing.
            if(BluetoothUtil.isBluetoothEnabled()) {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            }
            scanCallback = null;
        }
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
}
