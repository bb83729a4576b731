/*
 * Runs the stationary-car guide step. On first creation it queries the device's parking-wire
 * status and loads one page into the container, chosen by the answer and the plugin name. After
 * recreation the fragment manager has already restored the page, so the activity finds it in the
 * container and sends no query. Each page receives hisiMenu.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.ui.activity.bind.guide.dr2200.Dr2200StationaryHelper;
import callback.ResponseCallback2;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

/**
 * 绑定设备 静止车辆设置
 */
public class DeviceGuideSetStationaryCarActivity extends DeviceGuideBaseActivity {

    /**
     * The field initializer runs when the activity is constructed, before onCreate.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    private Fragment stationaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_device_guide_set_sationary_car);
        setTitle(R.string.dc_70mai_device_guide_set_stationary_car_title);
        // This is non-null only when the fragment manager restored a fragment into the container.
        stationaryFragment = fragmentManager.findFragmentById(R.id.device_guide_set_stationary_car_fl);
        initViews();
        if (stationaryFragment == null) {
            connectDeviceWifi();
        }
    }

    private void initViews() {

    }

    private void connectDeviceWifi() {
        requestStationaryCarSetting();
    }

    private void requestStationaryCarSetting() {
        ParkingWireStatusRequest api = new ParkingWireStatusRequest(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean on) {
                // The reply can arrive after the activity has finished. Returning early keeps it
                // from touching the views or fragments of a dead activity.
                if (DeviceGuideSetStationaryCarActivity.this.isFinishing() || DeviceGuideSetStationaryCarActivity.this.isDestroyed()) {
                    return;
                }
                hideLoading();
                // When the wire is on, the two Mai2200 plugin names get the Dr2200 helper page and
                // every other name gets the default page. When it is off, the off page is shown.
                if (on) {
                    if ("Mai2200HisiDashCam".equals(getPluginName()) || "Mai2200HisiDashCamIntl".equals(getPluginName())) {
                        showFragment(Dr2200StationaryHelper.newInstance(hisiMenu));
                    } else {
                        showFragment(StationaryCarDefaultPage.newInstance(hisiMenu));
                    }
                } else {
                    showFragment(StationaryCarOffPage.newInstance(hisiMenu));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (DeviceGuideSetStationaryCarActivity.this.isFinishing() || DeviceGuideSetStationaryCarActivity.this.isDestroyed()) {
                    return;
                }
                hideLoading();
                // On error no page is loaded and only the failure snack is shown.
                showSnack(getString(R.string.modify_fail));
            }
        });
        api.sendQuery();
    }

    /**
     * A root fragment is loaded only when none was restored, so the container never gets a second
     * root page.
     */
    private void showFragment(SupportFragment fragment) {
        if (stationaryFragment == null) {
            loadRootFragment(R.id.device_guide_set_stationary_car_fl, fragment);
        }
    }
}
