/*
 * Welcome step of the device binding guide. Next binds the device through a guide presenter,
 * building a minimal device info record first when none was passed in. It then offers a voice
 * language choice if the device reports a language list, and finally opens the next guide screen
 * chosen by plugin. The presenter is picked from the plugin type in onCreate and is then shared by
 * the bind, title, load and language steps. Skip ends the guide at once.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.ui.ClickGuard;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.e.ConfigHelper;
import com.mibetro.dashcam.e.PluginManager;
import com.mibetro.dashcam.h.DeviceHelper;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.activity.bind.guide.dr2200.SelectInstallWayActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.p.DefaultGuidePresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.p.GuidePresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.p.Plugin2GuidePresenter;
import com.mibetro.midrive.base.ui.view.SingleChoiceDialog;

import java.util.Arrays;

public class DeviceGuideWelcomeActivity extends DeviceGuideBaseActivity {

    private ConfigHelper deviceManager;
    private GuidePresenter guidePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_welcome);
        setTitle(getString(R.string.dc_70mai_device_guide_welcome_title, DeviceHelper.getDeviceName(this, getPluginName())));
        initView();
        deviceManager = ConfigHelper.getInstance(this);
        addTextAction(getString(R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip finishes the guide with the flag set to true; deviceManager is assigned
                // just above, so the listener reads a set field.
                completeUserGuide(deviceManager, true);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isRapidClick()) {
                    return;
                }
                showWaitDialog();
                // Without stored device info a minimal record is built from the device:
                // BLE-capable plugins use the Wi-Fi MAC as BSSID, others reuse the device id.
                // guidePresenter is assigned further down in onCreate, before any click can be
                // delivered.
                if (getDeviceInfo() == null && getDevice() != null) {
                    final DBDeviceInfo deviceInfo = new DBDeviceInfo();
                    if (PluginManager.getInstance(DeviceGuideWelcomeActivity.this).getPlugin(getPluginName()).supportBLE()) deviceInfo.setBssid(getDevice().getWifiMac());
                    else deviceInfo.setBssid(getDevice().getDeviceId());
                    deviceInfo.setDeviceId(getDevice().getDeviceId());
                    // Success and error run the same steps, so a failed bind still stores the
                    // built record and moves on to the language choice.
                    addDisposable(guidePresenter.bindDevice(deviceInfo).subscribe(result -> {
                        dismissWaitDialog();
                        setDeviceInfo(deviceInfo);
                        chooseLanguage();
                    }, error -> {
                        dismissWaitDialog();
                        setDeviceInfo(deviceInfo);
                        chooseLanguage();
                    }));
                } else {
                    addDisposable(guidePresenter.bindDevice(getDeviceInfo()).subscribe(result -> {
                        dismissWaitDialog();
                        chooseLanguage();
                    }, error -> {
                        dismissWaitDialog();
                        chooseLanguage();
                    }));
                }
            }
        });

        final ImageView icon = (ImageView) findViewById(R.id.icon);
        final TextView text1View = (TextView) findViewById(R.id.text1);
        adjustLayoutSize((RelativeLayout.LayoutParams) icon.getLayoutParams(), icon);

        // Plugin type 2 gets Plugin2GuidePresenter; every other type falls back to
        // DefaultGuidePresenter.
        if (DeviceHelper.getPluginType(getPluginName()) == 2) {
            guidePresenter = new Plugin2GuidePresenter(this);
        } else {
            guidePresenter = new DefaultGuidePresenter(this);
        }
        icon.setImageResource(PluginManager.getInstance(this).getPlugin(getPluginName()).getPluginIllustration());
        text1View.setText(guidePresenter.getTitle());
    }

    private void chooseLanguage() {
        guidePresenter.load();
        DBDeviceInfo deviceInfo = getDeviceInfo();
        // The dialog appears only when the device reports a non-empty language list; otherwise the
        // flow goes straight to the next screen.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getApkLanguageList())) {
            String[] languageList = DeviceHelper.parseLanguageList(deviceInfo.getApkLanguageList());
            int index = findIndex(languageList, deviceInfo.getApkLanguage());
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
            singleChoiceDialog.setTitle(getString(R.string.dc_voice_language_title));
            singleChoiceDialog.setItems(Arrays.asList(languageList));
            singleChoiceDialog.setOnItemChosenListener(new SingleChoiceDialog.OnItemChosenListener() {
                @Override
                public void onItemChosen(int idx) {
                    // Picking a language other than the current one only asks the presenter to
                    // change it and keeps the user here; picking the current entry advances. For
                    // list [a, b] with current b, index is 1: choosing 0 calls changeLanguage,
                    // choosing 1 calls connectDeviceWifi.
                    if (idx != index) {
                        guidePresenter.changeLanguage(languageList[idx]);
                        return;
                    }
                    connectDeviceWifi();
                }
            });
            singleChoiceDialog.show();
        } else {
            connectDeviceWifi();
        }
    }

    public void connectDeviceWifi() {
        // Order matters: the two named 2200 plugins go to install-way selection before the camera
        // angle check is considered, and the power button screen is the fallback. This method does
        // not finish the activity.
        if ("Mai2200HisiDashCam".equals(getPluginName())
                || "Mai2200HisiDashCamIntl".equals(getPluginName())) {
            startActivity(buildIntent(SelectInstallWayActivity.class));
            return;
        }

        if (DeviceHelper.needsCameraAngleCheck(getPluginName())) {
            startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
            return;
        }

        startActivity(buildIntent(DeviceGuidePowerButtonActivity.class));
    }

    /**
     * Left empty so the back key does nothing here; the user leaves through Skip or Next.
     */
    @Override
    public void onBackPressedSupport() {
    }

    /**
     * Returns the first exact match, or 0 when the value is absent or null, so an unknown current
     * language preselects the first entry.
     */
    public int findIndex(String[] languageList, String currentValue) {
        for (int i = 0; i < languageList.length; i++) {
            if (languageList[i].equals(currentValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Device and optional device info travel as JSON strings under the keys device and deviceinfo;
     * a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launch(Context context, DBDevice device, DBDeviceInfo deviceInfo) {
        Intent intent = new Intent(context, DeviceGuideWelcomeActivity.class);
        intent.putExtra("plugin", DeviceHelper.getPluginInfo(context, device).getPlugin());
        intent.putExtra("device", JSON.toJSONString(device));
        if (deviceInfo != null)
            intent.putExtra("deviceinfo", JSON.toJSONString(deviceInfo));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForPlugin(Context context, String plugin, Bundle bundle) {
        Intent intent = new Intent(context, DeviceGuideWelcomeActivity.class);
        intent.putExtra("plugin", plugin);
        // Extras are merged after the plugin extra, so a plugin key inside the bundle overrides
        // the argument.
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
