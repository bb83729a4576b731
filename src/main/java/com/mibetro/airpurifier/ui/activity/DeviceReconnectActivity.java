/*
 * Reconnects to the current device over BLE. The retry button first asks for Bluetooth
 * permissions, then runs one BLE scan. A scan result whose address matches the device id, or the
 * end of the scan without a match, leads to a connect attempt. The deviceFound flag, reset for
 * each search, keeps a match from being handled twice. A successful connect opens
 * DeviceSettingActivity and closes this screen; a failure only shows a message.
 */
package com.mibetro.airpurifier.ui.activity;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.midrive.base.utils.SystemUtils;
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
     * Reset by searchDevice and set on the first matching result; it stops later results from
     * connecting again and stops the scan end from connecting a second time.
     */
    public boolean deviceFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ap_device_tire_reconnect_title));
        setContentView(R.layout.ap_activity_reconnect);
        retryButton = (TextView) findViewById(R.id.tp_reconnect_retry);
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
            // Results with no device or an empty address are ignored. The address is compared to
            // the device id without regard to case.
            if (!(device == null || TextUtils.isEmpty(device.getAddress()))) {
                if (device.getAddress().equalsIgnoreCase(getCurrentDeviceId())) {
                    deviceFound = true;
                    connectDevice();
                }
            }
        }

        @Override
        public void onSearchStopped() {
            // A connect is still tried when the scan ends with no match.
            if (!deviceFound) {
                connectDevice();
            }
        }

        @Override
        public void onSearchCanceled() {

        }
    };

    private void connectDevice() {
        // The scan is stopped before connecting, since a match can arrive while it is still
        // running.
        BluetoothClientHolder.getClient().stopSearch();
        BluetoothClientHolder.getClient().connect(getCurrentDeviceId(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Loading, shown by searchDevice, is hidden on every connect result.
                hideLoading();
                if (code == REQUEST_SUCCESS) {
                    showSnack(getString(R.string.ap_device_setting_reconnect_success));
                    startActivity(createDeviceIntent(DeviceSettingActivity.class));
                    finish();
                } else {
                    showSnack(getString(R.string.ap_device_setting_reconnect_fail));
                }
            }
        });
    }

    private void searchDevice() {
        deviceFound = false;
        showLoading(getString(R.string.ap_device_setting_reconnectting));
        // A single BLE scan lasting 3000 ms.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientHolder.getClient().search(request, searchCallback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tp_reconnect_retry) {
            // The first callback finishes the activity and the second starts the search.
            SystemUtils.requestBluetoothPermissions(this, new ActionCallback() {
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
    protected void onDestroy() {
        super.onDestroy();
    }

}
