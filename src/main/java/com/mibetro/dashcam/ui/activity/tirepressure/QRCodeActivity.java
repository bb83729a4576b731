/*
 * Hosts a QR scanner fragment as one of three ways to get a tire sensor id. Buttons next to it
 * open the manual-entry screen or, once Bluetooth permissions are granted, the automatic Bluetooth
 * identification screen. A scanned string is accepted only if it is all hex and starts with
 * uppercase A9 or 93. It is then posted on the "sensor_id" bus and this screen finishes. Any other
 * string produces a message that quotes it. The two other screens post on the same channel and
 * send a finish broadcast naming this class.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.zijunlin.zxing.CaptureFragment;
import com.zijunlin.zxing.CaptureCallback;

import java.util.Locale;

public class QRCodeActivity extends BaseActivity {
    private static final String HEX_PATTERN = "^[A-Fa-f0-9]+$";

    private View rootView;
    private CaptureFragment captureFragment;

    private void bindClickListeners() {
        findViewById(R.id.add_act_title_return).setOnClickListener(this::onBackClick);
        findViewById(R.id.layerInput).setOnClickListener(this::onInputClick);
        findViewById(R.id.layerScan).setOnClickListener(this::onScanClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onInputClick(View view) {
        Intent intent = InputSensorIdActivity.createIntent(this);
        startActivity(intent);
    }

    private void startAutoIdentification() throws Exception {
        startActivity(AutoIdentificationActivity.createIntent(this));
    }

    /**
     * The automatic identification screen opens only from the permission callback, never directly
     * from the click.
     */
    private void onScanClick(View view) {
        // 开始获取蓝牙权限
        SystemUtils.requestBluetoothPermissions(this, null, () -> {
            // 蓝牙权限已经开启了，继续执行操作
            startAutoIdentification();
        });
    }

    /**
     * Carries an empty extras Bundle. This activity reads no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        Bundle extras = new Bundle();
        intent.putExtras(extras);
        return intent;
    }

    private void configureWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each call receives false. The generic setLightStatusBar runs only when both
        // vendor-specific calls return false, because && stops at the first true.
        if (!StatusBarUtil.setMiuiDarkIcons(getWindow(), false)
                && !StatusBarUtil.setMeizuDarkIcons(getWindow(), false)) {
            StatusBarUtil.setLightStatusBar(getWindow(), false);
        }
        getWindow().setStatusBarColor(getResources().getColor(com.mibetro.midrive.base.R.color.black_90_transparent));
    }

    private void setupScanner() {
        // A new fragment is made on every onCreate. replace() swaps out any fragment already in
        // the container under the "capture_fragment" tag.
        captureFragment = new CaptureFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();

        captureFragment.setCaptureCallback(new CaptureCallback() {
            @Override
            public void onCameraError(Exception exp) {
                showSnack(getString(com.mibetro.midrive.base.R.string.camera_error_tip));
            }

            @Override
            public void onScanSuccess(String content, Bitmap qrCodeImage) {
                // A null result is ignored with no message.
                if (null != content) {
                    // Unlike manual entry, the prefix check here is case-sensitive. "a91B2C3D" is
                    // rejected from a QR code, while the same text typed by hand is accepted.
                    if (content.matches(HEX_PATTERN) && (content.startsWith("A9") || content.startsWith("93"))) {
                        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(content);
                        finish();
                    } else {
                        showSnack(String.format(Locale.getDefault(), getString(com.mibetro.midrive.base.R.string.illegal_qrcode), content));
                    }
                }
            }

            @Override
            public void onCameraCheckError(Exception exp) {
                showSnack(getString(com.mibetro.midrive.base.R.string.camera_error_check_tip));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(com.mibetro.midrive.base.R.id.root);
        configureWindow();
        hideTitleContainer();
        setContentViewRaw(R.layout.dc_activity_qrcode);

        // Keeps the display awake while the camera is scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindClickListeners();
        setupScanner();
    }
}
