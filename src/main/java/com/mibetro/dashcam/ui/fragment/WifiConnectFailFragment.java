/*
 * Displays the Wi-Fi network the phone is currently on as a failed-connection step, with a button
 * that sends the host WifiConnectActivity back to step one. updateWifiSsid runs when the view is
 * built and again through refreshIfResumed. If the current SSID matches the device plugin's
 * network but the BSSID is judged invalid, it raises a non-cancelable dialog offering the app
 * settings. Back presses and both dialog buttons tell the activity to pause its observers.
 */
package com.mibetro.dashcam.ui.fragment;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

/**
 * 连接错误的步骤
 */
public class WifiConnectFailFragment extends BaseFragment {
    private static final String TAG = "WifiConnectFailFragment";

    private static final String ARG_DEVICE_ID = "device_id";
    TextView currentWifiView;

    /**
     * Kept so a new dialog is built only when none exists or the previous one is no longer
     * showing.
     */
    MessageDialog wifiDialog;

    private WifiConnectActivity getConnectActivity() {
        return (WifiConnectActivity) _mActivity;
    }

    private void initViews(View view) {
        currentWifiView = view.findViewById(R.id.current_wifi);
        view.findViewById(R.id.goto_connect).setOnClickListener((v) -> onGotoConnectClick(v));
        updateWifiSsid();
    }

    private void onGotoConnectClick(View v) {
        getConnectActivity().goToStepOne();
    }

    public static WifiConnectFailFragment newInstance(final String deviceId) {
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        WifiConnectFailFragment fragment = new WifiConnectFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void updateWifiSsid() {
        // There are three outcomes: when connected, the network name is shown; when Wi-Fi is on
        // but unconnected, dc_connect_nothing is shown; when Wi-Fi is off, dc_connect_no_wifi is
        // shown.
        if (NetworkUtils.hasConnectedWifi(_mActivity)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(_mActivity);
            AppLogger.debugTag(TAG," updateWifiSSid " + (wifiInfo != null ? wifiInfo.getSSID() :
                " wifi info null"));
            String mac = null;
            String ssid = null;
            if(wifiInfo!=null){
                ssid = wifiInfo.getSSID();
            }
            if (wifiInfo != null) {
                // Lowercases a non-empty BSSID; null or empty values pass through unchanged, so
                // toLowerCase is never called on null.
                mac = TextUtils.isEmpty(wifiInfo.getBSSID()) ? wifiInfo.getBSSID() :
                    wifiInfo.getBSSID().toLowerCase();
            }
            // The comparison receives the raw SSID, before the quote stripping and unknown-SSID
            // handling below.
            if (DashCamRegistry.getInstance(_mActivity).getByPlugin(getConnectActivity().getPluginName()).compareWifiSSid(ssid)) {
                if (DashCamUtils.isInvalidMac(mac)
                    && (wifiDialog == null || !wifiDialog.isShowing())) {
                    wifiDialog = new MessageDialog(_mActivity);
                    wifiDialog.setMessage(getString(com.mibetro.midrive.base.R.string.cont_get_mac_may_no_location_permission));
                    // Not cancelable, so the user must pick one of the two buttons, each of which
                    // notifies the activity.
                    wifiDialog.setCancelable(false);
                    wifiDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getConnectActivity().notifyObserverPaused();
                        }
                    });
                    wifiDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.openAppDetailsSettings(_mActivity);
                            getConnectActivity().notifyObserverPaused();
                        }
                    });
                    wifiDialog.show();
                }

            }

            // The placeholder "<unknown ssid>", in any letter case, becomes empty so nothing is
            // shown. Example: the quoted string "Cam_01" loses both quotes to give Cam_01. The
            // length check stops a lone quote from reaching substring with an end index of -1.
            if (TextUtils.isEmpty(ssid) || ssid.equalsIgnoreCase("<unknown ssid>")) {
                ssid = "";
            } else {
                // 适配少数不安卓系统是带引号SSID
                if (ssid.length() >= 2
                    && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
                    ssid = ssid.replaceFirst("\"", "");
                    ssid = ssid.substring(0, ssid.length() - 1);
                }
            }
            // With an empty SSID the view keeps whatever text it already had.
            if (!TextUtils.isEmpty(ssid)) {
                currentWifiView.setText(getString(R.string.dc_wifi_connect_current_wifi, ssid));
            }
        } else if (NetworkUtils.isWifiEnabled(_mActivity)) {
            currentWifiView.setText(R.string.dc_connect_nothing);
        } else {
            currentWifiView.setText(R.string.dc_connect_no_wifi);
        }
    }

    /**
     * Skips the update until the view exists and the fragment is resumed.
     */
    public void refreshIfResumed() {
        if (isResumed() && currentWifiView != null) {
            updateWifiSsid();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so initViews searches within it.
        initViews(inflater.inflate(R.layout.dc_wifi_connect_err, container, true));
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true without calling the superclass, after notifying the activity.
        getConnectActivity().notifyObserverPaused();
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
