/*
 * Deprecated prompt shown before a Wi-Fi connection to a dash cam. It finishes at once when the
 * device id is missing or no plugin is found for it. Otherwise it picks an image by the cam's
 * category, an animated GIF for category 3 and a plugin-provided static image for the rest. The
 * Next button closes this page and opens WifiConnectActivity in mode 3 with the bssid and device
 * id.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

@Deprecated
public class BeforeWifiConnectActivity extends BaseActivity {

    public static final String EXTRA_BSSID = "bssid";
    public static final String EXTRA_DEVICE_ID = "deviceid";

    public static void start(Activity context, String bssid, String deviceId) {
        Intent intent = new Intent(context, BeforeWifiConnectActivity.class);
        intent.putExtra(EXTRA_BSSID, bssid);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_wifi_connect);
        setTitle(R.string.dc_setting);

        final String bssid = getIntent().getStringExtra(EXTRA_BSSID);
        final String deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        final ImageView icon = findViewById(R.id.icon);
        final ImageView iconAnim = findViewById(R.id.icon_anim);
        if (deviceId == null) {
            finish();
            return;
        }

        // The plugin found for the device is cast to DashCam, so that lookup is expected to return
        // a DashCam for these ids.
        DashCam mDashCam = (DashCam) DashCamUtils.getPluginByDeviceId(this, deviceId);
        if (mDashCam == null) {
            finish();
            return;
        }

        int dashCamCategory = mDashCam.getDashCamCategory();
        AppLogger.debugTag("===> ", "dashCamCategory::" + dashCamCategory+" mDashCam:"+mDashCam);
        if (dashCamCategory == 3) {
            Glide.with(this)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .load(R.mipmap.dc_ic_ptz_wifi_power)
                    .into(new CustomTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            icon.setImageDrawable(resource);
                            // A loop count of 1 plays the animation once; the icon then shows the
                            // last frame it reached.
                            resource.setLoopCount(1);
                            resource.start();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            icon.setImageResource(mDashCam.getPluginBleOffConnectWifiImageResource());
        }

        iconAnim.setVisibility(View.GONE);
        findViewById(R.id.next).setOnClickListener(v -> {
            // The page finishes before the next one starts, so Back from the Wi-Fi connect screen
            // does not return here.
            finish();
            Bundle bundle = new Bundle();
            // The value 3 is passed twice, as the mode argument and inside the bundle under
            // "type".
            bundle.putInt("type", 3);
            WifiConnectActivity.startConnect(this, 3, bssid, deviceId, bundle);
        });
    }
}
