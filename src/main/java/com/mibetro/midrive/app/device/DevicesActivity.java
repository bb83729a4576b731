/*
 * Hosts the user's device list and refreshes its FragmentDevices whenever a device may have
 * changed. A refresh is triggered either by a local broadcast with the delete-device action or by
 * an add-device or device-detail screen returning RESULT_OK. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it is active only for the activity's lifetime.
 */
package com.mibetro.midrive.app.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class DevicesActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where both
     * lead to the same refresh.
     */
    public static final int REQUEST_ADD_DEVICE = 0;
    public static final int REQUEST_DEVICE_DETAIL = 1;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver deviceDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.app.delete.device".equals(intent.getAction())) {
                // The result is null-checked, so no refresh happens when findFragment gives no
                // list fragment.
                FragmentDevices fg = findFragment(FragmentDevices.class);
                if (null != fg) {
                    fg.requestRefresh();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list as it is, and only an OK result from either
        // request refreshes it.
        if ((requestCode == REQUEST_ADD_DEVICE || requestCode == REQUEST_DEVICE_DETAIL) && resultCode == Activity.RESULT_OK) {
            FragmentDevices fg = findFragment(FragmentDevices.class);
            if (null != fg) {
                fg.requestRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_devices);
        setTitle(R.string.my_device);
        setTitleRightButton(com.mibetro.midrive.base.R.drawable.ic_home_add, v -> openAddDevice());
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.app.delete.device");
        localBroadcastManager.registerReceiver(deviceDeleteReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(deviceDeleteReceiver);
    }

    public void openAddDevice() {
        Analytics.onEvent("Event_add_device_click");
        startActivityForResult(new Intent(DevicesActivity.this, PluginSelecterActivity.class), REQUEST_ADD_DEVICE);
    }

    /**
     * Shows an empty-state page whose action button opens the same add-device flow as the title
     * bar button.
     */
    public void showEmptyView() {
        showEmptyPage(getResources().getDrawable(R.mipmap.ic_devices_empty), getString(com.mibetro.midrive.base.R.string.device_empty), null, getResources().getString(com.mibetro.midrive.base.R.string.add_device),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddDevice();
                    }
                });
    }
}
