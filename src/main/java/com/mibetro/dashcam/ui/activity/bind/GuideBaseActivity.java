/*
 * Base class for the device-binding guide activities. It keeps the guide context (category, plugin
 * name, Wi-Fi connect param, device type and module), reading it from saved state or the launching
 * intent and saving it again before recreation. createIntent carries category, plugin and param
 * into the next step, so each step sees the same context. Each instance registers a local receiver
 * for "com.midr.cardvr.exit.guide" in onCreate and unregisters it in onDestroy. exitGuide sends
 * that action, so every registered guide activity finishes together. Back handling branches on the
 * concrete subclass and asks for confirmation while a bind is authenticating, connecting or
 * uploading.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;

public class GuideBaseActivity extends BaseActivity {
    /**
     * These keys serve both the intent extras and the saved-state bundle, so onCreate can read
     * either source with the same names.
     */
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_WIFI_CONNECT_PARAM = "wifi_connect_param";
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_DEVICE_MODULE = "deviceModule";
    private static final String TAG = "GuideBaseActivity";
    /**
     * -1 means no category. onCreate rejects a start that has both this value and an empty plugin.
     */
    private int category = -1;
    private String plugin;
    private WifiConnectParam wifiConnectParam;
    private int deviceType;
    private int deviceModule;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Sent by exitGuide from any guide activity, including this one, so a single call finishes the
     * whole guide.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                //通知finish的
                finish();
            }
        }
    };

    public int getCategory() {
        return category;
    }

    public int getDeviceModule() {
        return deviceModule;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Only category, plugin and the Wi-Fi param are copied. Device type and module are read as -1
     * by the next activity unless the caller adds them.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        return intent;
    }

    public String getPlugin() {
        return plugin;
    }

    public WifiConnectParam getWifiConnectParam() {
        return wifiConnectParam;
    }

    /**
     * Resizes only for three plugin names. Other plugins leave lp unchanged and never apply it.
     * For example, "MAIHisiDashCam2" gets 300 by 180 dp with a 30 dp bottom margin, each converted
     * to pixels and truncated to int.
     */
    public void applyPluginLayout(RelativeLayout.LayoutParams lp, View icon) {
        if ("MAIHisiDashCam2".equals(getPlugin())) {
            lp.width = (int) DensityUtils.dpToPx(getResources(), 300.0f);
            lp.height = (int) DensityUtils.dpToPx(getResources(), 180.0f);
            lp.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 30.0f);
            icon.setLayoutParams(lp);
        } else if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())) {
            lp.width = (int) DensityUtils.dpToPx(getResources(), 201.0f);
            lp.height = (int) DensityUtils.dpToPx(getResources(), 128.0f);
            lp.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40.0f);
            icon.setLayoutParams(lp);
        }
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void showExitDialog(String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(message);
        dialog.setLeftButton(getString(R.string.cancel), null);

        // Confirm first stops the subclass's own work, then exits the guide with monitoring
        // stopped.
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This runs before exitGuide, so binding is stopped or marked exited before the
                // exit broadcast finishes the activities.
                if (GuideBaseActivity.this instanceof BindActivity) {
                    ((BindActivity) GuideBaseActivity.this).stopBinding();
                } else if (GuideBaseActivity.this instanceof BleBindActivity) {
                    ((BleBindActivity) GuideBaseActivity.this).markExited();
                }
                exitGuide(true);
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressedSupport() {
        // The first screens and the category guide use the default back, leaving only this step.
        if (this instanceof StepOneActivity) {
            super.onBackPressedSupport();
        } else if (this instanceof CategoryGuideAcivity) {
            super.onBackPressedSupport();
        } else if (this instanceof BleStepOneActivity) {
            super.onBackPressedSupport();
        } else if (this instanceof ConectErrorActivity) {
            //连接错误页面----点返回键需要销毁引导页返回应用
            exitGuide(true);
        } else if (this instanceof BindActivity) {
            BindActivity bindActivity = (BindActivity) this;
            // The message follows the progress state first. When both states are true, the
            // authentication text is shown.
            if (bindActivity.isProgressState() || bindActivity.isConnectingState()) {
                showExitDialog(bindActivity.isProgressState() ? getString(com.mibetro.dashcam.R.string.dc_guide_exit_auth) : getString(com.mibetro.dashcam.R.string.dc_guide_exit_connect));
            } else {
                exitGuide(true);
            }

        } else if (this instanceof BleBindActivity) {
            BleBindActivity bindActivity = (BleBindActivity) this;
            // When neither state is active, the guide exits with exitGuide(false), which leaves
            // background monitoring and the Wi-Fi binding in place.
            if (bindActivity.isAuthenticating() || bindActivity.isUploading()) {
                showExitDialog(bindActivity.isAuthenticating() ? getString(com.mibetro.dashcam.R.string.dc_guide_exit_auth) : getString(com.mibetro.dashcam.R.string.dc_guide_exit_connect));
            } else {
                //销毁引导页返回应用
                exitGuide(false);
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent. Device type and module are also written in
        // onSaveInstanceState, so they are kept when the activity is recreated.
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt(EXTRA_CATEGORY, -1);
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            wifiConnectParam = savedInstanceState.getParcelable(EXTRA_WIFI_CONNECT_PARAM);
            deviceType = savedInstanceState.getInt(EXTRA_DEVICE_TYPE, -1);
            deviceModule = savedInstanceState.getInt(EXTRA_DEVICE_MODULE, -1);
        } else {
            category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            wifiConnectParam = getIntent().getParcelableExtra(EXTRA_WIFI_CONNECT_PARAM);
            deviceType = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, -1);
            deviceModule = getIntent().getIntExtra(EXTRA_DEVICE_MODULE, -1);

        }
        // Either a non-empty plugin or a category of 0 or more is enough. Having neither throws
        // and aborts creation.
        if ((TextUtils.isEmpty(plugin) && category < 0)) {
            AppLogger.debug(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
        // The receiver is registered only after validation has passed.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CATEGORY, category);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putParcelable(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        outState.putInt(EXTRA_DEVICE_TYPE, deviceType);
        outState.putInt(EXTRA_DEVICE_MODULE, deviceModule);
    }

    /**
     * Passing true also stops background check monitoring, unbinds the process from Wi-Fi and
     * refreshes the Wi-Fi binding. The exit broadcast is sent last.
     * LocalBroadcastManager.sendBroadcast delivers asynchronously, so the receivers finish after
     * the current call returns.
     */
    public void exitGuide(boolean shouldStopMonitoring) {
        if (shouldStopMonitoring) {
            BackgroundCheckManager.getInstance(this).stopMonitoring();
            NetworkUtils.unbindProcessFromWifi(GuideBaseActivity.this);
            DashCamUtils.refreshWifiBinding(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));

    }
}
