/*
 * Fills a device snapshot card for a tire-pressure device with the display name and the bound-car
 * line, plus click handlers for connecting, re-sending the bound device and opening details.
 * update receives PlatformDevice or DeviceWholeDetail objects from an Observable, stores the
 * device in a shared field, and refreshes the name and car text from the local device database.
 * The click handlers set in onFinishInflate read that same field when clicked, so they rely on
 * update having delivered a device first. Touch queries from outside are answered by a
 * ClickDispatcher built in each constructor.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.ClickDispatcher;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.CarserviceAccountcar;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import java.util.Observable;

import callback.ActionCallback;
import callback.ResultCallback;
import app.tirepressure.TirePressureHelper;

public class TriePressureSnapshotView extends DeviceSnapshotView implements TouchDispatcher {

    private TextView nameView;
    private View carView;
    private TextView carInfoView;
    private ImageView deviceIconView;
    private ClickDispatcher helper;
    /**
     * Set only by update, and null until a PlatformDevice arrives.
     */
    private PlatformDevice device;

    public TriePressureSnapshotView(Context context) {
        super(context);
        initHelper(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(context);
    }

    private void initHelper(Context context) {
        helper = new ClickDispatcher(context, this);
    }

    /**
     * Uses the device set by update and looks its stored record up again on each call.
     */
    private void refreshCarInfo() {
        DBDevice device = DatabaseService.getInstance(getContext()).getDevice(this.device.getDeviceId());
        // The name is only overwritten when a nickname exists. Otherwise the text set earlier
        // stays.
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            nameView.setText(device.getNickName());
        }
        //设备关联的车辆信息
        CarserviceAccountcar accountCar = null;
        if (device != null && device.getAccountCarId() != null) {
            // The car is stored as JSON text keyed by the account car id, and fastjson parses it
            // into CarserviceAccountcar.
            String carJson = BaseApplication.fromContext(getContext()).getDeviceNameById(device.getAccountCarId());
            if (!TextUtils.isEmpty(carJson)) {
                accountCar = JSON.parseObject(carJson, CarserviceAccountcar.class);
            }
        }
        // The car text view is optional in the layout, so all car text is skipped when it isn't
        // found.
        if (carInfoView != null) {
            if (accountCar != null) {
                // Picks the most complete label: name and licence code formatted together, then
                // either one alone, then the raw account car id as a last resort.
                if (!TextUtils.isEmpty(accountCar.getCarName()) && !TextUtils.isEmpty(accountCar.getCarLicenseCode())) {
                    carInfoView.setText(getResources().getString(R.string.tp_snapshot_car_bind_info, accountCar.getCarName(), accountCar.getCarLicenseCode()));
                } else if (!TextUtils.isEmpty(accountCar.getCarName())) {
                    carInfoView.setText(accountCar.getCarName());
                } else if (!TextUtils.isEmpty(accountCar.getCarLicenseCode())) {
                    carInfoView.setText(accountCar.getCarLicenseCode());
                } else {
                    carInfoView.setText(String.valueOf(device.getAccountCarId()));
                }
            } else {
                // No car record, or no JSON for its id, shows the prompt to bind a car.
                carInfoView.setText(R.string.tp_bind_car);
            }
        }
    }

    /**
     * Both touch methods forward to the ClickDispatcher, which was given this view when it was
     * created.
     */
    @Override
    public boolean hasTouchTarget(float x, float y) {
        return helper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return helper.dispatchTouch(x, y);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.name);
        deviceIconView = findViewById(R.id.device_icon);
        // Views are looked up by id, and each listener is attached only if its view exists in the
        // inflated layout.
        View connectView = findViewById(R.id.device_connect);
        carView = findViewById(R.id.device_car);
        carInfoView = findViewById(R.id.device_car_info);
        View viewDetails = findViewById(R.id.ivDeviceDetails);
        if (connectView != null) {
            connectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the permission and open-main flow only for a device that has an id
                    // and is also stored in the local database.
                    if (!TextUtils.isEmpty(device.getDeviceId())
                            && DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                        observeLifecycle();
                    }
                }
            });
        }
        if (carView != null) {
            carView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a fresh PlatformDevice from the stored record rather than passing the
                    // current one, copying the id, nickname, car id and bind fields.
                    DBDevice result = DatabaseService.getInstance(getContext()).getDevice(TriePressureSnapshotView.this.device.getDeviceId());
                    if (result != null) {
                        PlatformDevice device = new PlatformDevice();
                        device.setDeviceId(result.getDeviceId());
                        device.setName(result.getNickName());
                        device.setAccountCarId(result.getAccountCarId());
                        // When the current device carries no plugin name, the plugin is looked up
                        // by device id through TirePressureHelper.
                        if (TextUtils.isEmpty(TriePressureSnapshotView.this.device.getPlugin())) {
                            IPlatformPlugin plugin = TirePressureHelper.findPluginByDevice(getContext(), TriePressureSnapshotView.this.device.getDeviceId());
                            device.setPlugin(plugin.getPlugin());
                        } else {
                            device.setPlugin(TriePressureSnapshotView.this.device.getPlugin());
                        }
                        device.setBindTime(result.getBindTime());
                        device.setBindAblity(result.getBindAblity());
                        device.setBindAblityName(result.getBindAblityName());
                        device.setBindType(result.getBindType());
                        // Hands the rebuilt device to the application as connected, with false as
                        // the second argument.
                        BaseApplication.fromContext(getContext()).onDeviceConnected(device, false);
                    }
                }
            });
        }
        if (viewDetails != null) {
            viewDetails.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The details screen gets the current device as a parcelable under the key
                    // device, through the router path.
                    if (device != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", device);
                        RouterUtils.navigate("/plugin/deviceDetails", getContext(), bundle);
                    }
                }
            });
        }

        // Without the car platform feature the car row is made INVISIBLE, which keeps its space in
        // the layout.
        if (!BaseApplication.fromContext(getContext()).isSupportedPlatform("car")) {
            if (carView != null) {
                carView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Registers lifecycleCallback for the RESUMED state on the ActivityManager, then removes it
     * with the same state and callback.
     */
    private void observeLifecycle() {
        ActivityManager manager = ActivityManager.getInstance();
        Lifecycle.State state = Lifecycle.State.RESUMED;
        manager.addLifecycleListener(state, lifecycleCallback);
        ActivityManager.getInstance().removeLifecycleListener(state, lifecycleCallback);
    }

    /**
     * Observer entry point. A PlatformDevice replaces the stored device and redraws the name and
     * car line. A DeviceWholeDetail only refreshes the car line. Null and other types are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null) return;
        if (data instanceof PlatformDevice) {
            device = (PlatformDevice) data;

            String pluginName;
            String deviceName;
            // Without a plugin name on the device, the plugin found by device id supplies the
            // display name. Otherwise the display name comes from the stored plugin name.
            if (TextUtils.isEmpty(device.getPlugin())) {
                IPlatformPlugin plugin = TirePressureHelper.findPluginByDevice(getContext(), device.getDeviceId());
                pluginName = plugin.getPluginName();
                deviceName = plugin.getPlugin();
            } else {
                pluginName = TirePressureHelper.getPluginDisplayName(getContext(), device.getPlugin());
                deviceName = device.getPlugin();
            }

            // A stored nickname wins over the generated name.
            DBDevice result = DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId());
            if (result != null && !TextUtils.isEmpty(result.getNickName())) {
                nameView.setText(result.getNickName());
            } else {
                // plugin name followed by characters taken from the end of the device id
                deviceName = pluginName + "-" + device.getDeviceId().substring(device.getDeviceId().length() - 5, device.getDeviceId().length() - 3) + device.getDeviceId().substring(device.getDeviceId().length() - 2);
                nameView.setText(deviceName);
            }
            refreshCarInfo();
        } else if (data instanceof DeviceWholeDetail) {
            refreshCarInfo();
        }
    }

    /**
     * Run by ActivityManager with the activity. It asks SystemUtils for Bluetooth permissions and
     * passes an action that opens the tire-pressure main activity for the current device id.
     */
    private ResultCallback lifecycleCallback = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State states) throws Exception {
            SystemUtils.requestBluetoothPermissions(activity, null, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    TirePressureHelper.openMainActivity(getContext(), device.getDeviceId());
                }
            });
        }
    };
}
