/*
 * Shows the first step of a Bluetooth pairing guide for one device plugin and category, then asks
 * for Bluetooth permissions before opening the BLE scan screen. launch packs the plugin name and
 * category into a bundle for the router path that the @Route annotation registers. onCreate
 * inflates the layout, and initViews adjusts texts, visibility and the power icon from the values
 * returned by getPlugin and getCategory. The Next button leads to the permission request, and the
 * BLE scan screen opens only from its grant callback.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/dashcam/ble/step/one")
public class BleStepOneActivity extends GuideBaseActivity {
    private ImageView iconView;
    private ImageView iconAnimView;
    private TextView info2View;
    private View text3View;
    private TextView info3View;
    private View dotView;

    /**
     * Fallback lookup from plugin name to power icon resource. It is filled only when the registry
     * gives no icon for the plugin; a plugin missing from it leaves the icon as the layout set it.
     */
    private Map<String, Integer> powerIconMap = new HashMap<>();

    public static void launch(Context context, IPlatformPlugin plugin, int category){
        Bundle bundle = new Bundle();
        bundle.putString("plugin", plugin.getPlugin());
        bundle.putInt("category", category);
        RouterUtils.navigate("/dashcam/ble/step/one", context, bundle);
    }
    private void initViews() {
        iconView = findViewById(R.id.icon);
        iconAnimView = (ImageView) findViewById(R.id.icon_anim);
        info2View = (TextView) findViewById(R.id.info_2);
        info3View = findViewById(R.id.info_3);
        text3View = findViewById(R.id.text3);
        dotView = findViewById(R.id.ivDot);
        String plugin = getPlugin();
        // Categories other than 0, 1, 3 and 5 fall through with no change. For 1, 3 and 5, the dot
        // and the third text block are hidden and the second text is centred instead.
        switch (getCategory()) {
            case 0:
                info3View.setText(R.string.dc_ble_step_one_info_3);
                break;
            case 1:
            case 3:
            case 5:
                dotView.setVisibility(View.GONE);
                info2View.setGravity(Gravity.CENTER);
                text3View.setVisibility(View.GONE);
                break;
        }
        // A plugin not listed here keeps the layout's default second text. Because a Java switch
        // on a null String throws NullPointerException, getPlugin() must return a value by this
        // point.
        switch (plugin) {
            case "Mai2510HisiDashCam":
            case "Mai2410HisiDashCam":
            case "Mai2810HisiDashCamIntl":
            case "Mai2810HisiDashCam":
            case "Mai2510HisiDashCamIntl":
                info2View.setText(R.string.dc_ble_step_one_info_2);
                break;
            case "Mai2840DashCam":
                info2View.setText(R.string.dc_ble_step_one_info_4);
                break;
            case "Mai2820DashCamIntl":
            case "Mai2821DashCamIntl":
            case "Mai1800HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "Mai1800HisiDashCam":
            case "Mai2820DashCam":
            case "Mai5400DashCamIntl":
            case "Mai5800HisiDashCam":
                info2View.setText(R.string.dc_ble_no_screen_guide_step_one_info_4);
                break;
        }
        // The registry's own icon takes priority, and the map is consulted only when the registry
        // has no camera or no icon. Example: for Mai2410HisiDashCam with no registry icon, the map
        // yields the 2510 power icon.
        DashCamRegistry ucRegistry = DashCamRegistry.getInstance(this);
        DashCam dashCam = ucRegistry.getByPlugin(plugin);
        if (dashCam != null && dashCam.devicePowerIcon() != null) {
            iconView.setImageResource(dashCam.devicePowerIcon());
        } else {
            fillPowerIcons();
            Integer iconId = powerIconMap.get(plugin);
            if (iconId != null) {
                iconView.setImageResource(iconId);
            }
        }
        findViewById(R.id.next).setOnClickListener(this::onNextClick);
    }

    /**
     * Several plugin names share one icon. For example, Mai2820DashCam, Mai2820DashCamIntl and
     * Mai2830HisiDashCam all map to the 2820 drawable. Calling this again only overwrites the same
     * keys with the same values.
     */
    private void fillPowerIcons() {
        powerIconMap.put("Mai1500HisiDashCam", R.mipmap.dc_ic_1500_wifi_power);
        powerIconMap.put("Mai1500HisiDashCamIntl", R.mipmap.dc_ic_1500_wifi_power);
        powerIconMap.put("Mai2200HisiDashCam", R.mipmap.dc_ic_2200_wifi_power);
        powerIconMap.put("Mai2200HisiDashCamIntl", R.mipmap.dc_ic_2200_wifi_power);
        powerIconMap.put("Mai2810HisiDashCam", R.mipmap.dc_ic_2810_wifi_power);
        powerIconMap.put("Mai2810HisiDashCamIntl", R.mipmap.dc_ic_2810_wifi_power);
        powerIconMap.put("Mai1800HisiDashCam", R.drawable.dc_ic_1800_wifi_power);
        powerIconMap.put("Mai1800HisiDashCamIntl", R.drawable.dc_ic_1800_wifi_power);
        powerIconMap.put("Mai2510HisiDashCam", R.mipmap.dc_ic_2510_wifi_power);
        powerIconMap.put("Mai2510HisiDashCamIntl", R.mipmap.dc_ic_2510_wifi_power);
        powerIconMap.put("Mai4800HisiDashCam", R.mipmap.dc_ic_4800_wifi_power);
        powerIconMap.put("Mai4800HisiDashCamIntl", R.mipmap.dc_ic_4800_wifi_power);
        powerIconMap.put("Mai5800HisiDashCam", R.mipmap.dc_ic_5800_wifi_power);
        powerIconMap.put("Mai5800HisiDashCamIntl", R.mipmap.dc_ic_5800_wifi_power);
        powerIconMap.put("Mai2410HisiDashCam", R.mipmap.dc_ic_2510_wifi_power);
        powerIconMap.put("Mai2820DashCam", R.drawable.dc_ic_2820_wifi_power);
        powerIconMap.put("Mai2820DashCamIntl", R.drawable.dc_ic_2820_wifi_power);
        powerIconMap.put("Mai2830HisiDashCam", R.drawable.dc_ic_2820_wifi_power);
    }

    private void onNextClick(View view) {
        showBleRequiredDialog();
    }

    /**
     * The permission request runs on every tap of Next. A denial closes this step instead of
     * leaving the user on it, and the scan screen is started only from the grant callback.
     */
    private void showBleRequiredDialog() {
        // 权限检查
        SystemUtils.requestBluetoothPermissions(this, () ->{
            // 拒绝
            finish();
        }, () -> {
            // 同意
            startActivity(createIntent(BleScanActivity.class));
        });
    }

    private void startIconAnimation(@DrawableRes int iconRes) {
        iconAnimView.setImageResource(iconRes);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        iconAnimView.startAnimation(animation); 
    }

    /**
     * setContentView must run before initViews, because every findViewById there reads views from
     * this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.dc_activity_70mai_guide_ble_step_one);
        initViews();
    }


}
