/*
 * A compact card for one power-station device, showing its name, product image and Bluetooth
 * connection status, with tap targets that open statistics, the main screen or device details. As
 * an observer, update takes a PlatformDevice to set the shown device and to redraw its name and
 * icon from the local database and the device's plugin. On every non-null notification after a
 * device is set, it also refreshes the connection label from BleDeviceManager. The click handlers
 * read the device field at tap time. Touches forwarded by coordinates go through a ClickDispatcher
 * built for this view.
 */
package com.mibetro.powerstation.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.helper.ClickDispatcher;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DeviceWholeDetail;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.activity.StatisticsActivity;
import com.mibetro.powerstation.ui.helper.DeviceDetailRefresher;

import app.helper.PowerStationHelper;

import java.util.Observable;

/**
 * 电站快照
 */
public class PowerStationSnapshotView extends DeviceSnapshotView<DeviceDetailRefresher> implements TouchDispatcher {

    /**
     * Holds the last device passed to update and stays null until the first PlatformDevice
     * notification arrives.
     */
    PlatformDevice device;

    TextView nameView;
    TextView connectStatusView;
    ImageView deviceImageView;
    /**
     * Built in the constructor, before inflation, so that hasTouchTarget and dispatchTouch can
     * answer for coordinates handed in from outside.
     */
    private ClickDispatcher gestureHelper;
    private Context context;

    public PowerStationSnapshotView(Context context) {
        this(context, null);
    }

    public PowerStationSnapshotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerStationSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGestureHelper();
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return gestureHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return gestureHelper.dispatchTouch(x, y);
    }

    void initGestureHelper() {
        gestureHelper = new ClickDispatcher(context, this);
    }

    private ConstraintLayout connectContainer;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        nameView = findViewById(R.id.tv_device_name);
        deviceImageView = findViewById(R.id.ps_image_device);

        connectContainer = findViewById(R.id.ps_tv_connect_device);
        connectStatusView = findViewById(R.id.tvConnectStatus);

        View tvUsingCountView = findViewById(R.id.ps_tv_using_count);
        View deviceInfoView = findViewById(R.id.ps_image_device_info);

        // Each tap target is optional in the layout, and the null checks let a layout leave any of
        // them out.
        if (tvUsingCountView != null) {
            tvUsingCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard drops a tap that follows another too quickly, so one gesture does
                    // not launch the screen twice.
                    if (ClickGuard.isRapidClick()) return;

                    StatisticsActivity.launch(context, device.getDeviceId());
                }
            });
        }

        if (connectContainer != null) {
            connectContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) return;

                    PowerStationMainActivity.start(context, device.getDeviceId());
                }
            });
        }

        if (deviceInfoView != null) {
            deviceInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) return;

                    // The detail route is used only when the device has an id and a database
                    // record. It passes the PlatformDevice under the "device" key, which is the
                    // key DeviceDetailFragment.loadDevice reads.
                    if (!TextUtils.isEmpty(device.getDeviceId())) {
                        DBDevice cacheDevice = DeviceDbManager.getInstance(getContext()).getDevice(device.getDeviceId());

                        if (cacheDevice != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("device", device);
                            RouterUtils.navigate("/plugin/deviceDetails", getContext(), bundle);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void update(Observable observable, Object arg) {
        // A null argument leaves the whole card unchanged, including the connection label.
        if (arg == null) {
            return;
        }
        if (arg instanceof PlatformDevice) {
            device = (PlatformDevice) arg;

            // The name is read from the database record so that a saved nickname shows. Without a
            // record, the name and image keep their previous values.
            DBDevice dbDevice = DeviceDbManager.getInstance(getContext()).getDevice(device.getDeviceId());

            if (dbDevice != null) {
                nameView.setText(PowerStationHelper.getDeviceName(dbDevice));

                PowerStationPlugin plugin = (PowerStationPlugin) PowerStationHelper.getPluginForDevice(getContext(), device.getDeviceId());
                if (plugin != null) {
                    deviceImageView.setImageResource(plugin.getSnapShotDeviceIcon());
                }
            }
        }

        if (arg instanceof DeviceWholeDetail) {
            // whole-detail updates change nothing in this view
        }

        // This runs for any non-null argument once a device has been set, including a
        // DeviceWholeDetail, so every notification refreshes the connection label.
        if (device != null) {
            BleDeviceModel bleDeviceModel = BleDeviceManager.getInstance().getDevice(device.getDeviceId());

            // state 4 means the device is connected
            if (bleDeviceModel != null && bleDeviceModel.getState() == 4) {
                connectStatusView.setText(getContext().getString(R.string.ps_connected));
            } else {
                connectStatusView.setText(getContext().getString(R.string.ps_disconnected));
            }
        }
    }

}
