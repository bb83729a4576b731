/*
 * Scans QR codes with a camera capture fragment and routes each decoded text. Text that is not an
 * http or https URL gets a retry-or-leave dialog. A URL has its "data" query parameter parsed as
 * JSON for a device type and model and offered to each platform plugin supporting that pair. If
 * none handles it, the user is asked whether to open the URL in a browser. Only one dialog is kept
 * in messageDialog, and dismissing or cancelling one restarts the camera preview after 500 ms.
 */
package com.mibetro.midrive.app.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.gyf.immersionbar.ImmersionBar;
import com.zijunlin.zxing.CaptureCallback;
import com.zijunlin.zxing.CaptureFragment;

import java.util.Map;

import org.json.JSONObject;

import callback.ActionCallback;

@Route(path = "/app_second/qrcode", group = "app_second", extras = 1)
public class QRCodeActivity extends BaseActivity {

    private static final String TAG = "QRCodeActivity";

    /**
     * Null after onDestroy, which restartCapture checks so late callbacks do nothing.
     */
    private CaptureFragment captureFragment;

    private MessageDialog messageDialog;

    private void showCaptureHint() {
        captureFragment.setTipText(getString(R.string.scan_qc_info));
    }

    /**
     * Missing or empty fields become 0: data {"deviceType":"5"} gives type 5, model 0. A
     * non-numeric field or data that is not JSON throws into the empty catch and the result stays
     * false. Plugins are tried in map order; one that supports the type but returns false lets the
     * next try, and the first true stops the loop.
     */
    private boolean tryHandlePluginQr(String content, String data) {
        boolean handlePluginQr = false;
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        try {
            DeviceType deviceType = new DeviceType();
            JSONObject dataJson = new JSONObject(data);
            int type = TextUtils.isEmpty(dataJson.optString("deviceType")) ? 0 : Integer.parseInt(dataJson.optString("deviceType"));
            int module = TextUtils.isEmpty(dataJson.optString("deviceModel")) ? 0 : Integer.parseInt(dataJson.optString("deviceModel"));
            deviceType.setModule(module	);
            deviceType.setType(type);
            if (plugins != null && plugins.size() > 0) {
                for (IPlatformPlugin plugin : plugins.values()) {
                    if (plugin.supportList().contains(deviceType)) {
                        // The callback lets the plugin restart the preview when it is done with
                        // the code.
                        handlePluginQr = plugin.handleQRCode(this, data, new ActionCallback() {
                            @Override
                            public void run() throws Exception {
                                restartCapture(500);
                            }
                        });
                        if (handlePluginQr) break;
                    }
                }
            }
        } catch (Exception e) {}
        return handlePluginQr;
    }

    private void setupImmersiveBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();
    }

    private void setupTitleBar(String title) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) findViewById(R.id.add_act_title_content).getLayoutParams();
        // The status bar is made transparent in onCreate, so the title is pushed down by its
        // height to avoid drawing under it.
        params.topMargin = ImmersionBar.getStatusBarHeight(this);

        ImageView bt = (ImageView) findViewById(R.id.add_act_title_return);
        TextView t = (TextView) findViewById(R.id.add_act_title);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void handleScanResult(final String content) {
        AppLogger.debug("qrcode:" + content);
        if (!content.startsWith("http://") && !content.startsWith("https://")) {
            showIllegalQrDialog(content);
        } else {
            Uri parse = Uri.parse(content);
            String data = parse.getQueryParameter("data");

            boolean hasPlugin = tryHandlePluginQr(content, data);

            if (!hasPlugin) {
                String c = getString(com.mibetro.midrive.base.R.string.web_access_address) + "\n" + content;
                // An earlier dialog is dismissed first so only one is open and messageDialog
                // refers to it.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }

                messageDialog = new MessageDialog(this);
                messageDialog.setMessage(c);

                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.web_access), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                        // The activity closes only if a browser activity was started; if none can
                        // handle the intent the exception is printed and the screen stays open.
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling, by button or by back, resumes scanning after a 500 ms delay.
                        restartCapture(500);
                    }
                });
                messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        restartCapture(500);
                    }
                });

                messageDialog.show();
            }
        }
    }

    public void restartCapture(long delay) {
        if (captureFragment != null) {
            captureFragment.restartPreviewAfterDelay(delay);
        }
    }

    public void setupCapture() {
        captureFragment = new CaptureFragment();
        // The fragment replaces whatever is in the capture container, tagged "capture_fragment";
        // the callback and tip are set on the same instance right after the commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();
        captureFragment.setCaptureCallback(new CaptureCallback() {

            @Override
            public void onCameraError(Exception e) {
                showSnack(getString(com.mibetro.midrive.base.R.string.camera_error_tip));
            }

            @Override
            public void onScanSuccess(String content, Bitmap bitmap) {
                // Surrounding whitespace is trimmed so the URL prefix test and parsing see the
                // bare text.
                handleScanResult(content.trim());
            }

            @Override
            public void onCameraCheckError(Exception e) {
                showSnack(getString(com.mibetro.midrive.base.R.string.camera_error_check_tip));
            }
        });
        showCaptureHint();
    }

    public void showIllegalQrDialog(final String msg) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }

        messageDialog = new MessageDialog(this);
        // The raw scanned text is inserted into the illegal-code message by String.format.
        messageDialog.setMessage(String.format(getString(com.mibetro.midrive.base.R.string.illegal_qrcode), msg));
        String cancel = getString(com.mibetro.midrive.base.R.string.goback);
        messageDialog.setLeftButton(cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back leaves the screen; retry and cancel both restart the preview after
                // 500 ms.
                finish();
            }
        });

        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartCapture(500);
            }
        });
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartCapture(500);
            }
        });

        messageDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive bar is set up before the layout, and setupTitleBar and setupCapture run
        // only after setContentLayout because they look up views in it.
        setupImmersiveBar();

        hideTitleBar();

        setContentLayout(R.layout.activity_qrcode);

        setupTitleBar(getString(R.string.scan_qc));


        setupCapture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog left showing while paused is dismissed; the field still points to it, and the
        // next dialog dismisses it again before replacing it.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }
}
