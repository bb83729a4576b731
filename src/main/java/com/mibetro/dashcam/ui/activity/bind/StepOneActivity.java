/*
 * First guide step for a dash cam, routed at "/dashcam/step/one". It shows an instruction fragment
 * chosen by the camera's category. On "next" it confirms turning on Wi-Fi, asks for Bluetooth
 * permission when BLE is supported, asks for location permission, and opens the system Wi-Fi
 * settings. On return, onResume shows a progress dialog and posts MSG_CHECK_WIFI after 3 seconds.
 * The handler reads the connected SSID and BSSID and decides where to go. Without a
 * WifiConnectParam, it opens a stored device matched by BSSID or asks the bridge provider about
 * redirection. With a param, a matching MAC opens the screen for the param's type. Everything else
 * falls to connectOrShowError.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.List;

import callback.Consumer2;

@Route(path = "/dashcam/step/one")
public class StepOneActivity extends GuideBaseActivity {
    private static final String TAG = "StepOneActivity";
    /**
     * The only message id handled in handleCustomMessage.
     */
    private static final int MSG_CHECK_WIFI = 1;
    /**
     * Set when Wi-Fi settings are opened and saved as "WaitResult", so the check still runs after
     * the activity is recreated. It is cleared when the check runs, so later resumes do not
     * schedule the check again.
     */
    private boolean waitingResult;
    private DeviceDatabase deviceManager;
    /**
     * Only one dialog is kept. showProgressDialog dismisses any previous dialog before creating a
     * new one.
     */
    ProgressDialog loadingDialog;

    private void showFragment(int type) {
        // Category 2 passes 1 and category 4 passes 2 to MirrorStepOneFragment.
        replaceFragment(R.id.fragment_content, MirrorStepOneFragment.newInstance(type));
    }

    /**
     * Location permission is needed to read the connected SSID and BSSID later. Below API 27, both
     * callbacks open Wi-Fi settings, so settings open whether or not permission is granted. From
     * 27 up, extra texts cover the location service and a single callback opens settings.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < 27) {
            checkAndRequestPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    () -> StepOneActivity.this.openSettingsAndWait(),
                    () -> StepOneActivity.this.openSettingsAndWait(),
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
        } else {
            requestLocationPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                    getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect),
                    () -> StepOneActivity.this.openSettingsAndWait(),
                    null);

        }
    }

    private void checkBleSupport() {
        // Dereferences the registry entry for the current plugin, which is assumed to be
        // registered.
        boolean isSupportBLE = DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).supportBLE();
        if (isSupportBLE) {
            // Bluetooth permission is requested first, and location is requested only from its
            // completion callback.
            SystemUtils.requestBluetoothPermissionsQuietly(this, null, () -> StepOneActivity.this.requestLocationPermission());
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Device type and module are copied only when the param has a data bundle. Bundle.getInt
     * returns 0 for an absent key, so a bundle without them yields 0, not the -1 default.
     */
    public static void startWithParam(Context context, String plugin, WifiConnectParam param) {

        Bundle args = new Bundle();
        args.putString(EXTRA_PLUGIN, plugin);
        args.putParcelable(EXTRA_WIFI_CONNECT_PARAM, param);
        if (param.getData() != null) {
            args.putInt(EXTRA_DEVICE_TYPE, param.getData().getInt(EXTRA_DEVICE_TYPE));
            args.putInt(EXTRA_DEVICE_MODULE, param.getData().getInt(EXTRA_DEVICE_MODULE));
        }
        RouterUtils.navigate("/dashcam/step/one", context, args);
    }

    /**
     * With an empty SSID, no match is possible and the error screen opens. With a category, the
     * first camera for that SSID whose plugin is enabled is taken, and it counts only if it does
     * not support BLE. Without a category, the SSID is compared against the current plugin. A
     * match with an unusable MAC shows a dialog whose buttons both end the guide.
     */
    private void checkDeviceAndBind(String ssid, String mac) {
        //判断wifi类型
        boolean isHasDashCamWifi = false;
        DashCam dashCam = null;
        if (!TextUtils.isEmpty(ssid)) {
            if (getCategory() >= 0) {
                List<DashCam> list = DashCamRegistry.getInstance(getApplicationContext()).findByWifiSsid(ssid);
                for (DashCam cam : list) {
                    if (BaseApplication.fromContext(this).isPluginEnabled(cam)) {
                        dashCam = cam;
                        break;
                    }
                }
                isHasDashCamWifi = dashCam != null && !dashCam.supportBLE();
            } else {
                isHasDashCamWifi = DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).compareWifiSSid(ssid);

            }
        }

        if (isHasDashCamWifi) {

            if (DashCamUtils.isInvalidMac(mac)) {
                MessageDialog messageDialog = new MessageDialog(StepOneActivity.this);
                messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.cont_get_mac_may_no_location_permission));
                messageDialog.setCancelable(false);
                messageDialog.setLeftButton(
                        getString(com.mibetro.midrive.base.R.string.permission_denied_cancel),
                        this::onPermissionCancelled);
                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.goto_set),
                        this::onOpenSettingsClicked);
                messageDialog.show();
                return;
            } else {
                if (dashCam != null) {
                    // Switching the plugin before createIntent makes BindActivity receive the
                    // matched camera's plugin.
                    this.setPlugin(dashCam.getPlugin());
                }
                startActivity(createIntent(BindActivity.class));
            }
        } else {

            startActivity(createIntent(ConectErrorActivity.class));
        }
    }

    private void onPermissionCancelled(View v) {
        exitGuide(true);
    }

    /**
     * Opens the app's details settings and ends the guide with monitoring stopped.
     */
    private void onOpenSettingsClicked(View v) {
        SystemUtils.openAppDetailsSettings(this);
        exitGuide(true);
    }

    private void onNextClick(View view) {
        showWifiOpenDialog();
    }

    private void onWifiOpenConfirmed(View v) {
        checkBleSupport();
    }


    public static void startWithCategory(Context context, IPlatformPlugin plugin, int type) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PLUGIN, plugin.getPlugin());
        args.putInt(EXTRA_CATEGORY, type);
        RouterUtils.navigate("/dashcam/step/one", context, args);
    }

    /**
     * Like startWithCategory, but also passes device type and module, which connectOrShowError
     * uses to choose the help page.
     */
    public static void startWithDevice(Context context, IPlatformPlugin plugin, int type, int deviceType, int deviceModule) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PLUGIN, plugin.getPlugin());
        args.putInt(EXTRA_CATEGORY, type);
        args.putInt(EXTRA_DEVICE_TYPE, deviceType);
        args.putInt(EXTRA_DEVICE_MODULE, deviceModule);
        RouterUtils.navigate("/dashcam/step/one", context, args);
    }

    private void openSettingsAndWait() {
        // Set before leaving for settings, so the onResume on return schedules the Wi-Fi check.
        waitingResult = true;
        SystemUtils.openWifiSettings(StepOneActivity.this);
    }

    public static void setTextWithWifiIcon(TextView tv, String content) {
        // A marker at index 0 is not replaced, because only positive indexes pass. For "Tap %x
        // now", index is 3 and the span covers characters 4 to 6, the "%x", so both spaces stay.
        int index = content.indexOf(" %x ");
        if (index > 0) {
            SpannableString spanString = new SpannableString(content);
            Drawable d = tv.getResources().getDrawable(R.mipmap.dc_stream_media_wifi);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            spanString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), index + 1, index + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spanString);
        } else {
            tv.setText(content);
        }
    }

    /**
     * For a supported type and module pair, opens the Wi-Fi help page and ends the guide without
     * stopping monitoring. Otherwise it opens the connection error screen.
     */
    private void connectOrShowError() {

        if (DashCamUtils.isSupportedSize(getDeviceType(), getDeviceModule())) {
            DashCamUtils.openWifiHelpPageWithParam(StepOneActivity.this,getWifiConnectParam(), getDeviceType(), getDeviceModule(), null,null);
            exitGuide(false);
        } else {
            startActivity(createIntent(ConectErrorActivity.class));
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_WIFI: {
                hideProgressDialog();
                // Cleared so that later resumes do not run the check again.
                waitingResult = false;
                if (NetworkUtils.hasConnectedWifi(StepOneActivity.this)) {
                    WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(StepOneActivity.this);
                    // Both values stay null when no connection info is available.
                    String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
                    String bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
                    AppLogger.debugTag(TAG, " ssid :" + ssid + "  bssid :" + bssid);
                    if (getWifiConnectParam() == null) {

                        // An already stored device with this BSSID opens its main screen directly
                        // and ends the guide.
                        DBDevice dbDevice = deviceManager.getDeviceByMac(bssid);
                        if (dbDevice != null) {
                            DashCamUtils.startMainActivity(this, dbDevice.getDeviceId());
                            exitGuide(false);
                            return;
                        }
                        // WifiInfo.getSSID returns the name in double quotes, so it is unquoted
                        // before the query. A true result ends the guide and false goes to
                        // connectOrShowError.
                        RouterUtils.getProvider(IDashCamBridgeProvide.class).queryWifiRedirection(DashCamUtils.unquote(ssid), bssid, new callback.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                AppLogger.debug("===> 原生接收 basedOnWiFiRedirectionN2F 结果  " + aBoolean);
                                if (aBoolean) {
                                    exitGuide(false);
                                } else {
                                    connectOrShowError();
                                }
                            }
                        });
                    } else {
                        if(getWifiConnectParam().getMac() != null){
                            AppLogger.debug("===> mac:"+getWifiConnectParam().getMac());
                        }
                        // The match is case-insensitive. A missing MAC never matches.
                        if(getWifiConnectParam().getMac() != null && getWifiConnectParam().getMac().equalsIgnoreCase(bssid)){
                            // Sends BaseProjectActivity's finish broadcast naming
                            // WifiConnectActivity before opening the target.
                            BaseProjectActivity.sendFinishBroadcast(this, true, WifiConnectActivity.class.getName());
                            // Type 1 opens the device guide and type 2 the tire pressure screen,
                            // both with the param's data bundle. Type 3 opens redesigned settings
                            // for the device id. Any other type opens the main screen.
                            switch (getWifiConnectParam().getType()) {
                                case 1:
                                    DeviceGuideActivity.start(this, getWifiConnectParam().getData());
                                    break;
                                case 2:
                                    TirePressureMainActivity.start(this, getWifiConnectParam().getData());
                                    break;
                                case 3:
                                    ComRdnIntentData comRdnIntentData = new ComRdnIntentData(this, getWifiConnectParam().getDeviceId(), true, DashCamConstants.VersionFlagOneBis, 0);
                                    CommonRedesignSettingActivity.launch(comRdnIntentData);
                                    break;
                                default:
                                    DashCamUtils.startMainActivity(this, getWifiConnectParam().getDeviceId());
                                    break;
                            }
                            exitGuide(false);
                            return;
                        }

                        connectOrShowError();
                    }
                } else {
                    // Having no connected Wi-Fi at all also ends in connectOrShowError.
                    connectOrShowError();
                }
                break;
            }
            default:
                break;
        }
    }

    public void showWifiOpenDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.dc_confirm_open_wifi), 1);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onWifiOpenConfirmed);
        messageDialog.show();
    }

    @Override
    public void showProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);
        setContentView(R.layout.dc_activity_guide_step_one);
        deviceManager = DeviceDatabase.getInstance(this);
        NetworkUtils.unbindProcessFromWifi(this);
        if (savedInstanceState != null) {
            // Restores the flag, so a recreation while settings are open still runs the check.
            waitingResult = savedInstanceState.getBoolean("WaitResult");
        }
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(getPlugin());
        AppLogger.debugTag("sss", "===> : DashCamCategory()   " + dashCam.getDashCamCategory());
        // Category 0 shows the screen fragment, 1, 3 and 5 the no-screen fragment, and 2 and 4 the
        // mirror fragment. Any other category leaves the container empty.
        switch (dashCam.getDashCamCategory()) {
            case 0:
                replaceFragment(R.id.fragment_content, new ScreenStepOneFragment());
                break;
            case 1:
            case 3:
            case 5:
                replaceFragment(R.id.fragment_content, new NoScreenStepOneFragment());
                break;
            case 2:
                showFragment(1);
                break;
            case 4:
                showFragment(2);
                break;
            default:
                break;
        }
        ((TextView) findViewById(R.id.next)).setOnClickListener(this::onNextClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingResult) {
            showProgressDialog();
            // Removing any pending check first keeps a single check, due 3000 ms after the latest
            // resume.
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore a pending check after recreation.
        outState.putBoolean("WaitResult", waitingResult);
    }

    @Override
    public void hideProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
