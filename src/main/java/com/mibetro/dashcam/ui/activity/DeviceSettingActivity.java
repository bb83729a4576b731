/*
 * Device settings screen that picks a list adapter and presenter by plugin name or model category,
 * and passes resume and activity-result events to that presenter. On create it loads the stored
 * device record and sets static key fields on MainActivity, depending on whether the cam supports
 * BLE; for type 3 it also starts connection attempts. Leaving a type-3 screen with back calls
 * onDeviceReady, which either stops the verify scheduler and heartbeat when the phone is not on
 * the device's Wi-Fi, or cancels the check, pauses the heartbeat and resets the Wi-Fi binding
 * after 300 ms.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.adapter.SettingsAdapter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter2;
import com.mibetro.dashcam.ui.presenter.SettingPresenterBase;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;

public class DeviceSettingActivity extends BaseDeviceActivity {

    private static final String TAG = "DeviceSettingActivity";

    public RecyclerView recyclerView;

    /**
     * Read from the intent extra "type" with 0 as the default; 3 selects the connect and prepare
     * path in onCreate, onResume and back handling.
     */
    int settingType = 0;

    private SettingsAdapter defaultAdapter;
    private SettingAdapter optionAdapter;

    private SettingPresenterBase settingPresenter;

    com.mibetro.midrive.base.ui.view.MessageDialog loadingDialog;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // An exact plugin name match wins over the model category; every branch assigns
        // settingPresenter, which onResume and onActivityResult depend on.
        if ("Mai10A04MstarDashCam".equals(getPluginName())) {
            SettingMenuAdapter menuAdapter = new SettingMenuAdapter(this);
            settingPresenter = new DeviceSettingPresenter(this, menuAdapter);
            recyclerView.setAdapter(menuAdapter);
        } else if (DashCamUtils.getModelCategory(getPluginName()) == 1) {
            optionAdapter = new SettingAdapter(this);
            settingPresenter = new DeviceSettingPresenter2(this, optionAdapter);
            recyclerView.setAdapter(optionAdapter);
        } else {
            defaultAdapter = new SettingsAdapter(this);
            settingPresenter = new DeviceSettingPresenterImpl(this, defaultAdapter);
            recyclerView.setAdapter(defaultAdapter);
        }
    }

    // Tries to connect up to three times, two seconds apart.
    private void waitForConnection(int retry) {
        // Attempts stop once the activity is finishing or destroyed, and only model category 1
        // connects; retry counts 0, 1 and 2 connect, so a failure at 2 schedules
        // waitForConnection(3), which does nothing.
        if (!isDestroyed() && !isFinishing()) {
            if (retry < 3 && DashCamUtils.getModelCategory(getPluginName()) == 1) {
                ConnectionHeartbeatManager.getInstance(this).connect(
                        (connected, letRetry) -> {
                                onConnectionChecked(retry, connected, letRetry);
                        });
            }
        }
    }

    /**
     * Drops the process Wi-Fi binding and then refreshes it through DashCamUtils.
     */
    private void resetState() {
        NetworkUtils.unbindProcessFromWifi(this);
        DashCamUtils.refreshWifiBinding(getApplicationContext());
    }

    private void retryWaitForConnection(int retry) {
        waitForConnection(retry + 1);
    }

    private void onConnectionChecked(int retry, Boolean connected, Integer letRetry) throws Exception {
        // Only a failed check schedules another attempt; the delayed retry may run after the
        // activity has closed, which waitForConnection checks.
        if (!connected)
            handler.postDelayed(
                    () -> {
                        retryWaitForConnection(retry);
                    }, 2000);
    }

    @Override
    public void exitActivity() {
        onDeviceReady();
        finish();
    }

    @Override
    public void onDeviceReady() {
        // Not on the device's Wi-Fi: the scheduler and heartbeat are reset and stopped rather than
        // paused.
        if (!NetworkUtils.isConnectedToWifi(this, getDeviceTypeName(), getSsid2())) {
            CardVerifyScheduler.getInstance(this).reset();

            ConnectionHeartbeatManager.getInstance(this).stop();

            NetworkUtils.unbindProcessFromWifi(this);
            return;
        }
        CardVerifyScheduler.getInstance(this).cancelCheck();
        ConnectionHeartbeatManager.getInstance(this).pause();
        // The Wi-Fi rebind waits 300 ms after the heartbeat is paused.
        handler.postDelayed(
                () -> {
                    resetState();
                }, 300);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressedSupport() {
        // Type 3 goes through exitActivity so onDeviceReady runs before finishing.
        if (settingType == 3) {
            exitActivity();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_setting));

        settingType = getIntent().getIntExtra("type", settingType);

        // Both lookups must find a record for deviceId and its type and module; their results are
        // used directly.
        DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        DashCam cam = DashCamRegistry.getInstance(this).findByTypeAndModule(
                device.getType(), device.getModule());
        // BLE devices use the stored Wi-Fi public key and no connect key; other devices use the
        // reverse. These are static fields on MainActivity, shared beyond this screen.
        if (cam.supportBLE()) {
            MainActivity.connectKey = null;
            MainActivity.wifiPublicKey = device.getWifiPublicKey();
        } else {
            MainActivity.connectKey = device.getConnectKey();
            MainActivity.wifiPublicKey = null;
        }
        MainActivity.concurrentHttpEnabled = cam.supportConcurrentHttp();

        if (settingType == 3) {
            waitForConnection(0);
        }

        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: type 3 prepares the presenter, all other types refresh it.
        if (settingType == 3) {
            settingPresenter.onPrepare();
        } else {
            settingPresenter.onRefresh();
        }
    }
}
