/*
 * Main screen for one tire-pressure sub-device of a dash cam. onCreate reads the device id and
 * sub-device id from the intent and loads the sub-device's stored JSON list. If no list is loaded,
 * the screen finishes at once. Otherwise it sets static connection fields on MainActivity from the
 * device's registry entry. It then attaches a WifiConnectionMonitor whose disconnect callback
 * sends the user to the Wi-Fi connect screen, and finally shows TirePressureMainFragment.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.ui.helper.WifiConnectionMonitor;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class TirePressureMainActivity extends BaseActivity {
    private static final String TAG = "TirePressureMainActivity";

    /**
     * The extra keys used by start() callers and onCreate. WifiChangePresenter uses them for the
     * bundle it hands to WifiConnectActivity.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_SUB_DEVICE_ID = "subDeviceId";

    public String deviceId;
    /**
     * Public, so WifiChangePresenter can read it from its host activity.
     */
    public String subDeviceId;
    /**
     * Stays null when there is no sub-device id, no stored record or empty content, or when
     * parsing yields null. In every one of those cases onCreate finishes.
     */
    public List<SubDevice.ContentBean> contentBeans;

    private void openWifiConnect(String deviceIdentifier) {
        // Unbinds the process from Wi-Fi, then passes both ids in a bundle to WifiConnectActivity.
        // It then sends a finish broadcast naming this screen and the settings screen.
        NetworkUtils.unbindProcessFromWifi(this);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DEVICE_ID, this.deviceId);
        bundle.putString(EXTRA_SUB_DEVICE_ID, this.subDeviceId);
        WifiConnectActivity.startWifiConnect(this, 2, deviceIdentifier, this.deviceId, bundle);
        BaseProjectActivity.sendFinishBroadcast(this, true, TirePressureMainActivity.class.getName(), TirePressureSettingActivity.class.getName());
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TirePressureMainActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).fullScreen(true).fitsSystemWindows(false).navigationBarColor(R.color.dc_bg_tp_main).statusBarDarkFont(false).init();

        setContentViewRaw(R.layout.dc_activity_tire_pressure);
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);

        deviceId = getIntent().getStringExtra(TirePressureMainActivity.EXTRA_DEVICE_ID);
        subDeviceId = getIntent().getStringExtra(TirePressureMainActivity.EXTRA_SUB_DEVICE_ID);

        DBDevice device = deviceDatabase.getDeviceById(deviceId);

        if (null != subDeviceId) {
            // The record key is the MD5 hex of deviceId and subDeviceId joined as one string. For
            // example, "d1" and "s7" are looked up as md5Hex("d1s7").
            DBSubDeviceInfo subDeviceInfo = deviceDatabase.getSubDeviceInfo(CryptoUtils.md5Hex(deviceId + subDeviceId));
            if (null != subDeviceInfo && !TextUtils.isEmpty(subDeviceInfo.getContent())) {
                // The TypeToken carries the generic List<SubDevice.ContentBean> type to the JSON
                // parser, so the cast matches what was requested.
                contentBeans = (List<SubDevice.ContentBean>) JsonUtils.fromStringType(subDeviceInfo.getContent(), new TypeToken<List<SubDevice.ContentBean>>(){}.getType());
                if (null != contentBeans && !contentBeans.isEmpty()) {
                    AppLogger.debugTag(TAG, "mContentBeanList  size====" + contentBeans.size());
                }
            }
        }
        // Returning here ends onCreate before device is used, so the registry lookups and the
        // monitor run only for a sub-device that has stored content.
        if (null == contentBeans) {
            AppLogger.debug("===> mContentBeanList is null finish()");
            finish();
            return;
        }

        // Bluetooth-capable models use the Wi-Fi public key and clear connectKey. Other models use
        // connectKey and clear the public key. These are static fields shared by every screen that
        // reads MainActivity.
        if (DashCamRegistry.getInstance(this).findByTypeAndModule(device.getType(),
                device.getModule()).supportBLE()) {
            MainActivity.connectKey = null;
            MainActivity.wifiPublicKey = device.getWifiPublicKey();
        } else {
            MainActivity.connectKey = device.getConnectKey();
            MainActivity.wifiPublicKey = null;
        }
        MainActivity.concurrentHttpEnabled =
                DashCamRegistry.getInstance(this).findByTypeAndModule(device.getType(),
                        device.getModule()).supportConcurrentHttp();

        // start wifi check & connect lifecycle observer
        String deviceIdentifier = DashCamUtils.getDeviceIdentifier(
                DeviceDatabase.getInstance(this).getDeviceById(deviceId));
        // A null SSID is passed to the monitor as an empty string.
        String deviceSsid = ((device.getSsid() != null) ? device.getSsid() : "");
        WifiConnectionMonitor monitor = new WifiConnectionMonitor.Builder(this, deviceIdentifier, deviceSsid)
                .setDelayMillis(0)
                .setStrictMode(true)
                .setDisconnectCallback(() -> openWifiConnect(deviceIdentifier))
                .build();
        // Binds the monitor to this activity's lifecycle, so it stops with the activity and needs
        // no manual removal.
        getLifecycle().addObserver(monitor);

        // Reuses a fragment the fragment manager already holds, for example after recreation,
        // instead of adding a second copy.
        TirePressureMainFragment mainFragment = findFragment(TirePressureMainFragment.class);
        if(mainFragment == null) {
            mainFragment = TirePressureMainFragment.newInstance();
        }
        showFragment(R.id.container, mainFragment);
    }
}
