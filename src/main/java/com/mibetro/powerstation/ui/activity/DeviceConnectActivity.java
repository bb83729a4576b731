/*
 * Connects to a stored device over BLE and shows the connection state. The device ID comes from
 * the saved state when the activity is recreated, otherwise from the launch intent, and
 * onSaveInstanceState stores it again. connectDevice loads the database record, reuses the BLE
 * model that BleDeviceManager already holds for that ID or registers a new one, starts the
 * connection and attaches a state listener. onDestroy detaches that listener.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.BleStateListener;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;

public class DeviceConnectActivity extends BaseProjectActivity implements View.OnClickListener {
    private static final String TAG="DeviceConnectActivity";
    private TextView stateInfoView;
    private ImageView stateIconView;
    private TextView retryView;

    private String deviceId;


    /**
     * Shared connection object held by BleDeviceManager; this activity only connects it and adds
     * or removes its own listener.
     */
    BleDeviceModel bleConnection;
    /**
     * Kept as a field so onDestroy can remove the same listener instance that connectDevice added.
     */
    private BleStateListener stateListener;

    public boolean connecting;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so a recreated activity reuses the ID
        // stored in onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId=getIntent().getStringExtra("deviceId");
        }
        setTitle(getString(R.string.ps_ble_guide_bind_connecting));
        setContentView(R.layout.ps_activity_connect);

        retryView=(TextView)findViewById(R.id.retry);
        stateInfoView=(TextView)findViewById(R.id.state_info);
        stateIconView=(ImageView)findViewById(R.id.state_icon);

        retryView.setOnClickListener(this);

        // Runs after the views are found, because the state listener writes to them.
        connectDevice();
    }



    private void connectDevice(){
        DBDevice dbDevice= DeviceDbManager.getInstance(this).getDevice(deviceId);
        // Looks up by the stored record's device ID so an existing model is reused instead of a
        // second one being created.
        bleConnection=BleDeviceManager.getInstance().getDevice(dbDevice.getDeviceId());
        if(bleConnection==null){
            bleConnection = BleDeviceManager.getInstance().addDevice(dbDevice);
        }
        bleConnection.connect();
        stateListener = new BleStateListener() {
            @Override
            public void onStateChanged(int state) {
                AppLogger.debug("ble:"+state);
                // Any state other than 2 shows the warning icon, hides the info text and sets the
                // retry label; state 2 leaves the views as they are.
                if(state != 2){
                    stateIconView.setVisibility(View.VISIBLE);
                    stateInfoView.setVisibility(View.GONE);
                    stateIconView.setImageResource(R.mipmap.ps_ic_status_warn);
                    stateInfoView.setText(R.string.ps_ble_guide_bind_connecting);
                    retryView.setText(R.string.ps_guide_bind_auth_retry);
                }
            }
        };
        bleConnection.addStateListener(stateListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the shared model from calling back into the views of a
        // destroyed activity.
        bleConnection.removeStateListener(stateListener);
    }

    @Override
    public void onClick(View v) {

    }
}
