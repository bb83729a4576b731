/*
 * Lets the user retry the connection to the current device. Tapping retry asks for Bluetooth
 * permissions: the first callback closes the screen and the second starts a short BLE scan for the
 * device's address. A connect attempt follows whether or not the scan sees the device. On success
 * it opens the device settings screen and closes itself; on failure it stays open for another
 * retry.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import callback.ActionCallback;

public class DeviceReconnectActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = "DeviceReconnectActivity";
    private TextView retryButton;
    /**
     * Set by the first scan result whose address matches. It keeps later results and the stop
     * callback from starting a second connect.
     */
    private boolean deviceFound;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tp_reconnect_retry) {
            SystemUtils.requestBluetoothPermissions(DeviceReconnectActivity.this, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    finish();
                }
            }, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    searchDevice();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tp_device_tire_reconnect_title));
        setContentView(R.layout.tp_activity_reconnect);
        retryButton = findViewById(R.id.tp_reconnect_retry);
        retryButton.setOnClickListener(this);
    }

    private SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if (deviceFound) {
                return;
            }
            // Addresses are compared with the current device id ignoring case.
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equalsIgnoreCase(getCurrentDeviceId())) {
                deviceFound = true;
                reconnectDevice();
            }
        }

        @Override
        public void onSearchStopped() {
            // The device does not have to appear in the scan; if it was not matched, a connect is
            // still tried once the scan stops.
            if (!deviceFound) {
                reconnectDevice();
            }
        }

        @Override
        public void onSearchCanceled() {

        }

    };

    private void reconnectDevice() {
        // The scan is stopped before connecting. If the stop callback then fires after a match,
        // deviceFound blocks a second connect.
        BluetoothClientHolder.getClient().stopSearch();
        BluetoothClientHolder.getClient().connect(getCurrentDeviceId(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                hideLoading();
                // Code 0 means the connection succeeded.
                if (code == 0) {
                    showSnack(getString(R.string.tp_device_setting_reconnect_success));
                    startActivity(newIntent(DeviceSettingActivity.class));
                    finish();
                } else {
                    // reconnect fail
                    showSnack(getString(R.string.tp_device_setting_reconnect_fail));
                }
            }
        });
    }

    private void searchDevice() {
        showLoading(getString(R.string.tp_device_setting_reconnectting));
        // Reset so each retry starts with no match.
        deviceFound = false;
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1)
                .build();
        BluetoothClientHolder.getClient().search(request, searchCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
