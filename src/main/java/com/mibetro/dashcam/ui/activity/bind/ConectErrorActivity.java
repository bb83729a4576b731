/*
 * Polls the phone's Wi-Fi state after a failed connection and decides where the guide goes next,
 * while the user can open system Wi-Fi settings to fix the connection. onCreate runs
 * checkWifiConnection at once. Each showWifiStatus call updates the status text and reposts
 * MSG_CHECK_WIFI, whose handler reruns the check, so polling loops until the screen pauses or
 * leaves. With a WifiConnectParam, a matching BSSID opens the screen chosen by the param type.
 * Without one, a stored device opens the main screen; otherwise a redirection query decides
 * between showing the status and leaving. waitingResult, saved across recreation, brings up a
 * loading dialog and a check on return.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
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

public class ConectErrorActivity extends GuideBaseActivity {

    private static final String TAG = "ConectErrorActivity";
    /**
     * The only message code this class handles itself. It always means: hide the dialog, then
     * rerun checkWifiConnection.
     */
    private static final int MSG_CHECK_WIFI = 1;
    /**
     * At most one dialog is kept. showProgressDialog dismisses any previous one first, and
     * hideProgressDialog nulls the field, so calling it again does nothing.
     */
    ProgressDialog loadingDialog;
    private TextView gotoConnectButton;
    private DeviceDatabase deviceManager;
    /**
     * Set when the user is sent to Wi-Fi settings and never cleared in this class, so every later
     * resume shows the dialog and schedules a check. It is saved in onSaveInstanceState and read
     * back in onCreate, so a recreated screen keeps it.
     */
    private boolean waitingResult;
    private TextView currentWifiText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mibetro.dashcam.R.layout.dc_wifi_connect_err);
        setTitle(com.mibetro.dashcam.R.string.dc_guide_connect_error);
        gotoConnectButton = (TextView) findViewById(com.mibetro.dashcam.R.id.goto_connect);
        deviceManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            waitingResult = savedInstanceState.getBoolean("WaitResult");
        }
        currentWifiText = (TextView) findViewById(com.mibetro.dashcam.R.id.current_wifi);
        gotoConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingResult = true;
                SystemUtils.openWifiSettings(ConectErrorActivity.this);
            }
        });
        // The first check runs immediately. Each of its paths either schedules the next check
        // through showWifiStatus or leaves the guide; the redirection-query path does so only once
        // its callback runs.
        checkWifiConnection();
    }

    /**
     * Removing pending checks stops the polling loop while the screen is hidden. onResume restarts
     * it only when waitingResult is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
        handler.removeMessages(MSG_CHECK_WIFI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog covers the 3000 ms wait, and handleCustomMessage hides it just before the
        // check runs. Removing any pending message first keeps a single check queued.
        if (waitingResult) {
            showProgressDialog();
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WaitResult", waitingResult);
    }

    private void resolveConnection(String ssid, String mac) {
        boolean gotoBind = false;
        DashCam matchedCam = null;
        if (!TextUtils.isEmpty(ssid)) {
            int category = getCategory();
            if (category >= 0){
                List<DashCam> tmp = DashCamRegistry.getInstance(getApplicationContext()).findByWifiSsid(ssid);
                for (DashCam dashCam : tmp) {
                    if (BaseApplication.fromContext(this).isPluginEnabled(dashCam)) {
                        matchedCam = dashCam;
                        break;
                    }
                }
                if (matchedCam != null) {
                    if (matchedCam.supportBLE()){
                        DashCamUtils.refreshWifiBinding(BaseApplication.getInstance());
                        Bundle bundle = new Bundle();
                        bundle.putString("plugin", matchedCam.getPlugin());
                        bundle.putInt("category", matchedCam.getDashCamCategory());
                        RouterUtils.navigate("/dashcam/ble/step/one", this, bundle);
                        finish();
                        return;
                    }
                    gotoBind = true;
                }
            } else {
                gotoBind = DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).compareWifiSSid(ssid);
            }
        }
        if (gotoBind) {
            if (DashCamUtils.isInvalidMac(mac)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                dialog.setCancelable(false);
                dialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGuide(true);
                    }
                });
                dialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.openAppDetailsSettings(ConectErrorActivity.this);
                        exitGuide(true);
                    }
                });
                dialog.show();
            } else {
                if (matchedCam != null) {
                    setPlugin(matchedCam.getPlugin());
                }
                startActivity(createIntent(BindActivity.class));
            }
        }
    }

    public void checkWifiConnection() {
        // Wi-Fi being off is tested first. An enabled radio with no connection is reported
        // separately by the last else branch.
        if (!NetworkUtils.isWifiEnabled(this)) {
            showWifiStatus(false, false, null);
            return;
        }
        if (NetworkUtils.hasConnectedWifi(this)) {
            WifiInfo info = NetworkUtils.getConnectionInfo(this);
            // A null WifiInfo leaves both ssid and bssid null, and those nulls are passed on to
            // getDeviceByMac and to the redirection query unchanged.
            String ssid = info != null ? info.getSSID() : null;
            String bssid = info != null ? info.getBSSID() : null;
            AppLogger.debugTag(TAG, "===> ssid :" + ssid + "  bssid :" + bssid);
            // Without a connect param, a BSSID that DeviceDatabase already knows opens the main
            // screen for that device and ends the guide before any query is made.
            if (getWifiConnectParam() == null) {
                if (deviceManager.getDeviceByMac(bssid) != null) {
                    DashCamUtils.startMainActivity(this, bssid);
                    exitGuide(false);
                    return;
                }
                String finalSsid = ssid;
                // The query answers through a callback. A false result shows the SSID and resumes
                // polling through showWifiStatus; a true result ends the guide. This path posts no
                // next check until the callback runs.
                RouterUtils.getService(IDashCamBridgeProvide.class).queryWifiRedirection(ssid, bssid, new callback.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean basedOnWiFiRedirectionN2F) throws Exception {
                        AppLogger.debug("===> ConnectError basedOnWiFiRedirectionN2F " + basedOnWiFiRedirectionN2F);
                        if (!basedOnWiFiRedirectionN2F) {
                            showWifiStatus(true, true, finalSsid);
                        } else {
                            exitGuide(false);
                        }
                    }
                });
            } else {
                if (getWifiConnectParam().getMac() != null) {
                    AppLogger.debug("===> mac:" + getWifiConnectParam().getMac());
                }
                // The param MAC is compared to the BSSID ignoring letter case. On a match, the
                // finish broadcast naming WifiConnectActivity is sent first, then the param type
                // picks the next screen: 1 the device guide, 2 tire pressure, 3 common settings,
                // and any other value the main screen for the param's device id.
                if (getWifiConnectParam().getMac() != null && getWifiConnectParam().getMac().equalsIgnoreCase(bssid)) {
                    BaseProjectActivity.sendFinishBroadcast(this, true, WifiConnectActivity.class.getName());
                    switch (getWifiConnectParam().getType()) {
                        case 1:
                            DeviceGuideActivity.start(this, getWifiConnectParam().getData());
                            break;
                        case 2:
                            TirePressureMainActivity.start(this, getWifiConnectParam().getData());
                            break;
                        case 3:
                            CommonRedesignSettingActivity.launch(new ComRdnIntentData(this, getWifiConnectParam().getDeviceId(), true, DashCamConstants.VersionFlagOneBis, 0));
                            break;
                        default:
                            DashCamUtils.startMainActivity(this, getWifiConnectParam().getDeviceId());
                            break;
                    }

                    exitGuide(false);
                    return;
                }
                // A BSSID that is null or does not match shows the current SSID and keeps polling.
                showWifiStatus(true, true, ssid);
            }
        } else {
            showWifiStatus(true, false, null);
        }
    }

    /**
     * Reports one of three states: radio off, on but not connected, or connected with an SSID.
     * Whatever the state, every call replaces any pending check with one due 3000 ms later, which
     * keeps the poll loop at a single queued message.
     */
    public void showWifiStatus(boolean wifiOpen, boolean wifiConnect, String ssid) {
        if (!wifiOpen) {
            currentWifiText.setText(com.mibetro.dashcam.R.string.dc_connect_no_wifi);
        } else if (!wifiConnect) {
            currentWifiText.setText(com.mibetro.dashcam.R.string.dc_connect_nothing);
        } else {
            if (!TextUtils.isEmpty(ssid)) {
                // strip the surrounding quotes of the SSID
                if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.replaceFirst("\"", "");
                    ssid = ssid.substring(0, ssid.length() - 1);
                }
            } else {
                // A connection with an empty or null SSID still shows the current-Wi-Fi text, with
                // an empty name.
                ssid = "";
            }
            currentWifiText.setText(getString(com.mibetro.dashcam.R.string.dc_wifi_connect_current_wifi, ssid));
        }
        handler.removeMessages(MSG_CHECK_WIFI);
        handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
    }

    /**
     * super runs first for every message, and only MSG_CHECK_WIFI gets extra handling here. Hiding
     * the dialog before the check keeps it from staying up across polls.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_WIFI:
                hideProgressDialog();
                checkWifiConnection();
                break;
        }
    }

    /**
     * The dialog is not cancellable, so it goes away only through hideProgressDialog: on pause or
     * when the next check runs.
     */
    @Override
    public void showProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(ConectErrorActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
