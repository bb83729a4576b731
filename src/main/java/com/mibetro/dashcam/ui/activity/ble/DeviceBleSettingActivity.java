/*
 * Shows a BLE device's settings list and keeps a repeating status command going to that device
 * until the screen closes or hands off to Wi-Fi connection. onCreate builds the list and its
 * presenter, resolves the device model from the stored database record, then posts MSG_POLL to the
 * inherited handler. Each poll creates a fresh command sender and reschedules itself from the send
 * callback. release stops the loop once, guarded by cleanedUp, and runs both before jumping to the
 * Wi-Fi screen and in onDestroy.
 */
package com.mibetro.dashcam.ui.activity.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.CommandCallback;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.DeviceCommandSender;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.presenter.impl.BleSettingPresenterImpl;
import com.mibetro.midrive.base.ui.ClickGuard;

@Deprecated
public class DeviceBleSettingActivity extends BleSettingActivity {

    public RecyclerView recyclerView;
    private SettingAdapter adapter;
    private BleSettingPresenterImpl presenter;
    private static final int MSG_POLL = 1;
    private BleDeviceModel bleDevice;
    private boolean cleanedUp = false;
    private DeviceCommandSender settingPresenter;

    public static void start(Activity activity, String deviceId, int connType) {
        Intent starter = new Intent(activity, DeviceBleSettingActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("con_type", connType);
        activity.startActivity(starter);
    }

    /**
     * Opens the Wi-Fi connect screen in mode 3, then stops polling and closes this screen so the
     * BLE command loop does not keep running behind it.
     */
    private void openWifiConnect() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        WifiConnectActivity.startConnectWithMode(this, 3, getDeviceTypeName(), deviceId, bundle, getSsid2());
        release();
        finish();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter(this);
        // The presenter fills this adapter's rows and also receives the activity results and
        // resume refreshes forwarded below.
        presenter = new BleSettingPresenterImpl(this, adapter, deviceId);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.connect_wifi_ll).setOnClickListener(v -> onConnectWifiClicked(v));
    }

    /**
     * cleanedUp makes a second call a no-op, for example onDestroy after openWifiConnect, so
     * notifyDevice runs at most once.
     */
    private void release() {
        if (!cleanedUp) {
            cleanedUp = true;
            // Dropping the queued poll, together with the cleanedUp checks in the send callbacks,
            // means no new poll is scheduled after release.
            handler.removeMessages(MSG_POLL);
            settingPresenter.notifyDevice();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        if (msg.what == MSG_POLL) {
            startStatusPolling();
        }
    }

    /**
     * Each cycle cancels any queued poll so only one is pending, replaces settingPresenter with a
     * new sender for bleDevice, and lets the callback schedule the next cycle.
     */
    public void startStatusPolling() {
        handler.removeMessages(MSG_POLL);
        settingPresenter = new DeviceCommandSender(bleDevice);
        settingPresenter.send(new CommandCallback() {
            @Override
            public void success() {
                if (!cleanedUp) {
                    // After a success the next poll comes in 4000 ms; after a failure it comes
                    // sooner, in 2000 ms.
                    handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
                }
            }

            @Override
            public void onFailure() {
                if (!cleanedUp) {
                    handler.sendEmptyMessageDelayed(MSG_POLL, 2000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void onConnectWifiClicked(View view) {
        // Rapid repeated taps are ignored so the Wi-Fi screen is not launched twice.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        openWifiConnect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_setting);
        setTitle(getString(R.string.dc_setting));
        initViews();
        DeviceDatabase db = DeviceDatabase.getInstance(this);
        DBDevice device = db.getDeviceById(deviceId);
        // The model must exist before the first MSG_POLL is handled, because startStatusPolling
        // passes it to the sender.
        bleDevice = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, device);
        // Starts the first poll at once; later polls are queued only by the send callbacks.
        handler.sendEmptyMessage(MSG_POLL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded every time the screen returns to the foreground.
        presenter.onRefresh();
    }
}
