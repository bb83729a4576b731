/*
 * Shows one air purifier as a snapshot card and keeps it in step with an Observable. update()
 * takes either a PlatformDevice, which it stores in the device field and uses to set the name and
 * icon, or a DeviceWholeDetail. Both paths end in refreshDeviceInfo(), which reads the local
 * database record and the application's car JSON to fill the car line. The click handlers wired in
 * onFinishInflate read the same device field, so the connect and car actions rely on update()
 * having delivered a PlatformDevice first. Touch hit tests and dispatch go to a ClickDispatcher
 * that each constructor creates.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.CarserviceAccountcar;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.ClickDispatcher;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.Observable;

import callback.ActionCallback;
import callback.ResultCallback;
import airpurifier.config.PluginUtils;

public class AirpurifierSnapshotView extends DeviceSnapshotView implements TouchDispatcher {
    /**
     * Set only by update(); the connect and car click handlers call methods on it, so they rely on
     * update() having run.
     */
    private PlatformDevice device;
    private ClickDispatcher touchHelper;
    private TextView nameView;
    private ImageView iconView;
    private View carView;
    private TextView carInfoView;

    /**
     * Both touch methods delegate to touchHelper, which all three constructors create through
     * initTouchHelper.
     */
    @Override
    public boolean hasTouchTarget(float screenX, float screenY) {
        return touchHelper.hasTouchTarget(screenX, screenY);
    }

    @Override
    public boolean dispatchTouch(float screenX, float screenY) {
        return touchHelper.dispatchTouch(screenX, screenY);
    }

    /**
     * Given the resumed activity, asks for Bluetooth permissions through SystemUtils and hands it
     * an action that unbinds the current device by its id through PluginUtils.
     */
    private ResultCallback<CustomActivity, Lifecycle.State> resumeCallback = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
            SystemUtils.requestBluetoothPermissions(activity, null, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    PluginUtils.unbindDevice(getContext(), device.getDeviceId());
                }
            });
        }
    };

    private void subscribeToResume() {
        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, resumeCallback);
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, resumeCallback);
    }

    public AirpurifierSnapshotView(Context context) {
        super(context);
        initTouchHelper(context);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper(context);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchHelper(context);
    }

    private void initTouchHelper(Context context) {
        touchHelper = new ClickDispatcher(context, this);
    }

    /**
     * Reloads the database record for the current device on every call, so the name and car text
     * follow changes saved elsewhere. The name keeps its old text when there is no record or no
     * nickname.
     */
    private void refreshDeviceInfo() {
        DBDevice dbDevice = DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId());
        if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
            nameView.setText(dbDevice.getNickName());
        }

        // carInfo stays null unless the record has an account car id and the application returns
        // non-empty JSON for it. In that case fastjson maps the JSON onto CarserviceAccountcar.
        CarserviceAccountcar carInfo = null;
        if (dbDevice != null && dbDevice.getAccountCarId() != null) {
            String json = BaseApplication.fromContext(getContext()).getDeviceNameById(dbDevice.getAccountCarId());
            if (!TextUtils.isEmpty(json)) {
                carInfo = JSON.parseObject(json, CarserviceAccountcar.class);
            }
        }
        // The car text view may be absent from the layout, and then the car line is skipped.
        if (carInfoView != null) {
            if (carInfo != null) {
                // Label choice, for example: with both a name and a plate set, the two-argument
                // ap_snapshot_car_bind_info format is used. If only one of them is set, that one
                // is shown alone.
                if (!TextUtils.isEmpty(carInfo.getCarName()) && !TextUtils.isEmpty(carInfo.getCarLicenseCode())) {
                    carInfoView.setText(getResources().getString(R.string.ap_snapshot_car_bind_info, carInfo.getCarName(), carInfo.getCarLicenseCode()));
                } else {
                    if(!TextUtils.isEmpty(carInfo.getCarName())){
                        carInfoView.setText(carInfo.getCarName());
                    }else if(!TextUtils.isEmpty(carInfo.getCarLicenseCode())){
                        carInfoView.setText(carInfo.getCarLicenseCode());
                    }else{
                        // dbDevice is non-null here because carInfo is only parsed when the record
                        // exists. The account car id, turned into text, is the last fallback.
                        carInfoView.setText(String.valueOf(dbDevice.getAccountCarId()));
                    }
                }
            } else {
                // Reached when there is no record, no car id, or empty JSON: the prompt string
                // ap_bind_car is shown.
                carInfoView.setText(R.string.ap_bind_car);
            }


        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up once after inflation. The connect, details and car views and
        // carInfoView are each null-checked before use.
        nameView = (TextView) findViewById(R.id.name);
        iconView = (ImageView) findViewById(R.id.device_icon);
        carView = findViewById(R.id.device_car);
        carInfoView = (TextView) findViewById(R.id.device_car_info);
        View deviceConnectView = findViewById(R.id.device_connect);
        View ivDeviceDetails = findViewById(R.id.ivDeviceDetails);
        View deviceCarView = findViewById(R.id.device_car);

        if (deviceConnectView != null) {
            deviceConnectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the device has a non-empty id and a database record, that is,
                    // when it is bound locally; otherwise the click does nothing.
                    if (!TextUtils.isEmpty(device.getDeviceId()) && DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                        // 已经绑定 解绑
                        subscribeToResume();
                    }
                }

            });
        }
        if (ivDeviceDetails != null) {
            ivDeviceDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Details open only once a device is known. The device goes to the router as a
                    // Parcelable under the key "device".
                    if (device != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", device);
                        RouterUtils.navigate("/plugin/deviceDetails", getContext(), bundle);
                    }
                }
            });
        }
        if (deviceCarView != null) {
            deviceCarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds a PlatformDevice from the stored record instead of reusing the
                    // field, so the nickname, car id and bind fields come from the database. A
                    // click with no record does nothing.
                    DBDevice dbDevice = DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId());
                    if (dbDevice != null) {
                        PlatformDevice platformDevice = new PlatformDevice();
                        platformDevice.setDeviceId(dbDevice.getDeviceId());
                        platformDevice.setName(dbDevice.getNickName());
                        platformDevice.setAccountCarId(dbDevice.getAccountCarId());
                        // When the live device carries no plugin key, the key is looked up from
                        // PluginUtils by device id.
                        if (TextUtils.isEmpty(device.getPlugin())) {
                            platformDevice.setPlugin(PluginUtils.getPlugin(getContext(), device.getDeviceId()).getPlugin());
                        } else {
                            platformDevice.setPlugin(device.getPlugin());
                        }
                        platformDevice.setBindTime(dbDevice.getBindTime());
                        platformDevice.setBindAblity(dbDevice.getBindAblity());
                        platformDevice.setBindAblityName(dbDevice.getBindAblityName());
                        platformDevice.setBindType(dbDevice.getBindType());
                        BaseApplication.fromContext(getContext()).onDeviceConnected(platformDevice, false);
                    }
                }
            });
        }
        // Without "car" platform support the car view is made INVISIBLE, so it keeps its layout
        // space but is neither seen nor tapped.
        if (!BaseApplication.fromContext(getContext()).isSupportedPlatform("car")) {
            if (deviceCarView != null) {
                deviceCarView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null notifications are ignored, and so is any data type other than the two handled
        // below.
        if (data == null) {
            return;
        }
        String pluginName;
        String pluginType;
        if (data instanceof PlatformDevice) {
            device = (PlatformDevice) data;
            // pluginType is the plugin key and pluginName its display name. With no key on the
            // device, both come from one PluginUtils lookup by id; otherwise the name is looked up
            // from the key.
            if (TextUtils.isEmpty(device.getPlugin())) {
                IPlatformPlugin plugin = PluginUtils.getPlugin(getContext(), device.getDeviceId());
                pluginType = plugin.getPlugin();
                pluginName = plugin.getPluginName();
            } else {
                String plugin = device.getPlugin();
                pluginType = plugin;
                pluginName = PluginUtils.getPluginName(getContext(), plugin);
            }

            DBDevice dbDevice = DatabaseService.getInstance(getContext()).getDevice(device.getDeviceId());
            if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
                nameView.setText(dbDevice.getNickName());
            } else {
                // The fallback name is the plugin name, a dash, the id characters at length-5 and
                // length-4, then the last two, skipping the one at length-3. For the id
                // "0123456789" that gives "56" + "89", so "name-5689". An id shorter than five
                // characters makes substring throw.
                String name = pluginName + "-" + device.getDeviceId().substring(device.getDeviceId().length() - 5, device.getDeviceId().length() - 3) + device.getDeviceId().substring(device.getDeviceId().length() - 2);
                nameView.setText(name);
            }

            // Only these two plugin types set an icon; any other type leaves the icon unchanged.
            if ("MaiAirPurifier".equals(pluginType)) {
                iconView.setImageResource(R.mipmap.ap_ic_mai_snapshot_device);
            } else if ("Mai2AirPurifier".equals(pluginType)) {
                iconView.setImageResource(R.mipmap.ap_ic_mai2_snapshot_device);
            }
            refreshDeviceInfo();
        } else if (data instanceof DeviceWholeDetail) {
            refreshDeviceInfo();
        }
    }
}
