/*
 * Runs the first Wi-Fi binding step of the category guide. createView loads a child content
 * fragment chosen by the host's category number. Next leads through a confirm dialog and a
 * location-permission request to the system Wi-Fi settings, and sets waitResult before leaving.
 * When the fragment resumes with waitResult set, it shows a blocking progress dialog and posts
 * MSG_CHECK_WIFI three seconds later. handleMessage then routes by the connected network: a device
 * already stored under that BSSID, a plugin-enabled camera matched by SSID (BLE route or
 * BindActivity), or the connect-error screen. waitResult is saved in the instance state, so the
 * pending check survives recreation of the fragment.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.Manifest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.List;

public class CategoryStepOneFragment extends BaseFragment {
    private static final String TAG = "CategoryStepOneFragment";
    private static final int MSG_CHECK_WIFI = 1;
    private boolean waitResult;
    private DeviceDatabase deviceManager;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // waitResult is restored here, before onResume, so a fragment recreated while the user was
        // in the settings screen still runs the Wi-Fi check when it resumes.
        if (savedInstanceState != null) {
            waitResult = savedInstanceState.getBoolean("WaitResult");
        }
        View view = inflater.inflate(R.layout.dc_activity_guide_step_one_category, container);
        // Category 0 loads the screen layout, 2 and 4 load the mirror layout (normal and
        // touchscreen), and 1 and 5 share the no-screen layout. Any other value leaves
        // content_container empty.
        switch (getGuideActivity().getCategory()) {
            case 0:
                loadRootFragment(R.id.content_container, new ScreenStepOneFragment());
                break;
            case 2:
                loadMirrorStep(MirrorStepOneFragment.TYPE_NORMAL);
                break;
            case 4:
                loadMirrorStep(MirrorStepOneFragment.TYPE_TOUCHSCREEN);
                break;
            case 1:
            case 5:
                loadRootFragment(R.id.content_container, new CategoryStepOneNoScreenFragment());
                break;
            default:
                break;
        }

        ((TextView) view.findViewById(R.id.next)).setOnClickListener(v -> onNextClick(v));
    }

    private void loadMirrorStep(int type) {
        loadRootFragment(R.id.content_container, MirrorStepOneFragment.newInstance(type));
    }

    /**
     * Shared by showCircleProgress and hideCircleProgress, which keep at most one dialog open.
     */
    ProgressDialog progressDialog;


    /**
     * Below API 27 (O_MR1), only the coarse and fine location permissions are checked, and both
     * callbacks passed go on to openLocationSettings. From API 27 up, the helper also takes texts
     * about the location service, and a null is passed for its second callback.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            getGuideActivity().checkAndRequestPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), () -> {
                openLocationSettings();
            }, () -> {
                openLocationSettings();
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            getGuideActivity().requestLocationPermissions(
                    getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                    getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect), () -> {
                        openLocationSettings();
                    }, null);
        }
    }

    private CategoryGuideAcivity getGuideActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    private void onNextClick(View view) {
        getGuideActivity().resultsPaused = true;
        showOpenWifiDialog();
    }

    /**
     * exitGuide(true) is the cancel path of the invalid-MAC dialog.
     */
    private void onPermissionCancelClick(View view) {
        getGuideActivity().exitGuide(true);
    }

    /**
     * Opens the app's details page so the user can grant location access, then leaves the guide.
     * The user starts over after returning.
     */
    private void onGotoSettingsClick(View view) {
        SystemUtils.openAppDetailsSettings(_mActivity);
        getGuideActivity().exitGuide(true);
    }

    private void onWifiDialogConfirm(View view) {
        requestLocationPermission();
    }

    /**
     * waitResult must be set before Wi-Fi settings open; onResume uses it to decide whether to
     * schedule the network check on return.
     */
    private void openLocationSettings() {
        waitResult = true;
        SystemUtils.openWifiSettings(_mActivity);
    }

    /**
     * The cancel button has no listener and only closes the dialog. Only confirm moves on to the
     * permission request.
     */
    public void showOpenWifiDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.dc_confirm_open_wifi), 1);
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> onWifiDialogConfirm(v));
        dialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Clearing waitResult first means that any route below, including the early returns,
            // stops a later resume from checking again.
            case MSG_CHECK_WIFI:
                hideCircleProgress();
                waitResult = false;
                if (NetworkUtils.hasConnectedWifi(_mActivity)) {
                    WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(_mActivity);
                    // With no WifiInfo, both SSID and BSSID are null. The SSID lookup is then
                    // skipped, and the BSSID is passed to the MAC lookup as null.
                    String SSID = wifiInfo != null ? wifiInfo.getSSID() : null;
                    String BSSID = wifiInfo != null ? wifiInfo.getBSSID() : null;
                    AppLogger.debugTag(TAG, " ssid :" + SSID + "  bssid :" + BSSID);

                    // A device already stored under this BSSID goes straight to its main screen
                    // and skips plugin matching entirely.
                    DBDevice dbDevice = deviceManager.getDeviceByMac(BSSID);
                    if (dbDevice != null) {
                        DashCamUtils.startMainActivity(_mActivity, dbDevice.getDeviceId());
                        getGuideActivity().exitGuide(false);
                        return;
                    }
                    DashCam dashCam = null;
                    // An empty SSID skips the registry. Otherwise the first camera in
                    // findByWifiSsid order whose plugin is enabled wins, and disabled matches are
                    // passed over.
                    if (!TextUtils.isEmpty(SSID)) {
                        List<DashCam> dashCams = DashCamRegistry.getInstance(_mActivity).findByWifiSsid(SSID);
                        for (DashCam dc : dashCams) {
                            if (BaseApplication.fromContext(_mActivity).isPluginEnabled(dc)) {
                                dashCam = dc;
                                break;
                            }
                        }
                    }

                    if (dashCam != null) {
                        // BLE cameras refresh the Wi-Fi binding and continue on the BLE route,
                        // with the plugin name and category in a Bundle. The guide activity is
                        // finished, so Back does not return to this step.
                        if (dashCam.supportBLE()) {
                            DashCamUtils.refreshWifiBinding(BaseApplication.getAppContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("plugin", dashCam.getPlugin());
                            bundle.putInt("category", dashCam.getDashCamCategory());
                            RouterUtils.navigate("/dashcam/ble/step/one", _mActivity, bundle);
                            getGuideActivity().finish();

                            return;
                        } else {
                            // Non-BLE binding needs a usable MAC. When BSSID is invalid, a dialog
                            // that cannot be cancelled offers only two ways out, cancel or
                            // settings, and both exit the guide.
                            if (DashCamUtils.isInvalidMac(BSSID)) {
                                MessageDialog dialog = new MessageDialog(_mActivity);
                                dialog.setMessage(getString(com.mibetro.midrive.base.R.string.cont_get_mac_may_no_location_permission));
                                dialog.setCancelable(false);
                                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.permission_denied_cancel), v -> onPermissionCancelClick(v));
                                dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.goto_set), v -> onGotoSettingsClick(v));
                                dialog.show();
                                return;
                            }
                            // The matched plugin is stored on the guide activity before the
                            // BindActivity intent is built from it.
                            getGuideActivity().setPlugin(dashCam.getPlugin());
                            startActivity(getGuideActivity().createIntent(BindActivity.class));
                            return;
                        }
                    }
                }
                // Reached when no Wi-Fi is connected or no enabled plugin matched. waitResult
                // is already cleared, so a later resume does not repeat the check.
                startActivity(getGuideActivity().createIntent(ConectErrorActivity.class));
                break;
        }
    }

    @Override
    public void showCircleProgress() {
        // Any dialog already open is dismissed first, so repeated calls never stack two progress
        // dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(_mActivity);
        // Not cancellable, so the dialog stays up until handleMessage hides it when the check
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void hideCircleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleMessage reads deviceManager to look up the BSSID, so it must be set before any
        // MSG_CHECK_WIFI can arrive. onResume runs after onCreate, which guarantees this.
        deviceManager = DeviceDatabase.getInstance(_mActivity);
        NetworkUtils.unbindProcessFromWifi(_mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_guide_step_two_title);
        // The pending message is removed before a new one is posted, so quick repeated resumes
        // leave only one check. For example, resumes at 0 s and 2 s produce a single check at 5 s.
        if (waitResult) {
            showCircleProgress();
            mSafeHandler.removeMessages(MSG_CHECK_WIFI);
            mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3 * 1000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that createView reads back.
        outState.putBoolean("WaitResult", waitResult);
    }
}
