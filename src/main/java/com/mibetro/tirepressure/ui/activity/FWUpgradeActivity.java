/*
 * Shows the newest firmware record stored for the current device and, once that firmware file is
 * already in the download cache, pushes it to the device over Bluetooth through the Nordic DFU
 * service. onCreate loads the device and OTA records from DatabaseService, and bindUpgradeInfo
 * fills the views and wires the push button. A click asks for Bluetooth permissions and then calls
 * startPush, which aborts any DFU service still running and posts handler messages that
 * handleCustomMessage turns into a DFU start. dfuProgressListener then drives the progress dialog.
 * The flags pushPaused and resumeRequested are shared by the dialogs and the message handler, so a
 * start that falls due while the cancel prompt is open waits until the prompt closes.
 */
package com.mibetro.tirepressure.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.adapter.OtaRemarkAdapter;

import callback.ActionCallback;
import app.tirepressure.TirePressureHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FWUpgradeActivity extends BaseDeviceActivity {
    private static final String TAG = "FWUpgradeActivity";
    /**
     * Message code for polling until a previous DFU service has stopped; handled in
     * handleCustomMessage.
     */
    private static final int MSG_CHECK_SERVICE = 0;
    /**
     * Message code that starts the DFU transfer, unless a push is paused at that moment.
     */
    private static final int MSG_START_DFU = 1;
    private LocalBroadcastManager localBroadcastManager;
    private DBDeviceInfo deviceInfo;
    private DBDeviceOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private CloudDownloadHelper fileCache;
    private DatabaseService deviceManager;
    private View infoView;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView motaDetailList;
    private View bottomContainer;
    private TextView downloadButton;
    /**
     * Zip path of the firmware being pushed, kept so a delayed MSG_START_DFU can still hand it to
     * DfuServiceInitiator.
     */
    private String firmwarePath;
    /**
     * True while the cancel prompt is open; a MSG_START_DFU arriving then is held back instead of
     * starting the transfer.
     */
    private boolean pushPaused = false;
    /**
     * Set when MSG_START_DFU arrived during a pause, so closing the prompt without confirming
     * sends a fresh start rather than a resume broadcast.
     */
    private boolean resumeRequested = false;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_fw_upgrade);
        setTitle(R.string.tp_device_upgrade_title);
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
        // Cache in the OTA directory in which bindUpgradeInfo looks up the already downloaded
        // firmware file by its URL.
        fileCache = new CloudDownloadHelper(this, TirePressureHelper.getOtaDirectory(), 5);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        deviceManager = DatabaseService.getInstance(this);
        initViews();
        // Both records are loaded before bindUpgradeInfo, which reads otaInfo, and before a
        // finished push writes the new version into deviceInfo.
        otaInfo = deviceManager.getDeviceOtaInfo(getCurrentDeviceId());
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        bindUpgradeInfo();
    }

    private void initViews() {
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // Devices whose plugin is MaiTirePressure get their own OTA icon; all others keep the
        // layout's default image.
        if ("MaiTirePressure".equals(TirePressureHelper.findPluginByDevice(this, getCurrentDeviceId()).getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        }
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        motaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = findViewById(R.id.download);
        motaDetailList.setLayoutManager(new LinearLayoutManager(this));
        motaDetailList.setItemAnimator(new DefaultItemAnimator());
        motaDetailList.setHasFixedSize(true);
    }

    /**
     * Checks whether DfuService is among the running services reported by ActivityManager by
     * comparing class names.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                AppLogger.debugTag(TAG, "DfuServiceRunning");
                return true;
            }
        }
        return false;
    }

    private void showCancelDialog() {
        // Set first, so that a MSG_START_DFU firing while the prompt is open becomes
        // resumeRequested instead of a start.
        pushPaused = true;
        // A pending check or start message means this push has not started the service yet, so
        // there is nothing to pause; otherwise the running transfer is paused by broadcast.
        if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
            final Intent pauseAction = new Intent(DfuService.BROADCAST_ACTION);
            pauseAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
            localBroadcastManager.sendBroadcast(pauseAction);
            AppLogger.debugTag(TAG, "PUSH PAUSED");
        }
        cancelDialog = new MessageDialog(this);
        cancelDialog.setMessage(getString(R.string.tp_device_ota_push_cancel));
        // Dismiss: clears the pause and, if no message is still pending, either sends the start
        // that was held back or resumes the paused transfer.
        cancelDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushPaused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (resumeRequested) {
                        resumeRequested = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        final Intent resumeAction = new Intent(DfuService.BROADCAST_ACTION);
                        resumeAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_RESUME);
                        localBroadcastManager.sendBroadcast(resumeAction);
                        AppLogger.debugTag(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        // Confirm: stops listening for progress and cancels the progress dialog, which leads to
        // that dialog's cancel listener set in startPush to abort or drop the pending start.
        cancelDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
                progressDialog.cancel();
                downloadButton.setKeepScreenOn(false);
            }
        });
        // Closing the prompt any other way behaves exactly like the dismiss button.
        cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pushPaused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (resumeRequested) {
                        resumeRequested = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        final Intent resumeAction = new Intent(DfuService.BROADCAST_ACTION);
                        resumeAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_RESUME);
                        localBroadcastManager.sendBroadcast(resumeAction);
                        AppLogger.debugTag(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        cancelDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startPush(String firmwarePath) {
        final BluetoothManager sBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (sBluetoothManager != null) {
            final BluetoothAdapter sBluetoothAdapter = sBluetoothManager.getAdapter();
            if (sBluetoothAdapter != null) {
                // getCurrentDeviceId serves as the Bluetooth address here and as the DFU target in
                // handleCustomMessage.
                BluetoothDevice device = sBluetoothAdapter.getRemoteDevice(getCurrentDeviceId());
                TirePressureHelper.removeBond(device);
            }
        }
        this.firmwarePath = firmwarePath;
        pushPaused = false;
        resumeRequested = false;
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tp_device_ota_pushing));
        progressDialog.setPercent("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // While the start is still pending in the handler, no DFU service was started, so
                // removing the messages is enough.
                if (handler.hasMessages(MSG_CHECK_SERVICE) || handler.hasMessages(MSG_START_DFU)) {
                    handler.removeMessages(MSG_CHECK_SERVICE);
                    handler.removeMessages(MSG_START_DFU);
                } else {
                    // A start that was held back during a pause never reached the service, so
                    // clearing the flag takes the place of the abort broadcast.
                    if (resumeRequested) {
                        resumeRequested = false;
                    } else {
                        final Intent cancelAction = new Intent(DfuService.BROADCAST_ACTION);
                        cancelAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
                        localBroadcastManager.sendBroadcast(cancelAction);
                        AppLogger.debugTag(TAG, "PUSH CANCELED");
                    }
                }
            }
        });
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // The close control does not stop the push directly; it pauses and asks for
                // confirmation.
                showCancelDialog();
            }
        });
        progressDialog.show();

        downloadButton.setKeepScreenOn(true);

        // An earlier DFU run is aborted first; the start is retried until the service has stopped
        if (isDfuServiceRunning()) {
            final Intent cancelAction = new Intent(DfuService.BROADCAST_ACTION);
            cancelAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
            localBroadcastManager.sendBroadcast(cancelAction);
            // Example: if the old service takes 300 ms to stop, checks run at 200 and 400 ms, and
            // the start is sent 200 ms after the check that finds it gone, about 600 ms after this
            // call.
            handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
        } else {
            // Sending the start as a message keeps it visible to the hasMessages checks in the
            // dialogs until it runs.
            handler.sendEmptyMessage(MSG_START_DFU);
        }
    }

    /**
     * Registered just before each DFU start and unregistered on completion, abort, error or
     * confirmed cancel; only progress and those end states are acted on.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {

        }

        @Override
        public void onDeviceConnected(String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {

        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Example: percent 42 shows the label "42%" with the bar at 42.
            progressDialog.setPercent(percent + "%", percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {

        }

        // Success: forces the bar to 100, releases the screen and shows a one-button notice whose
        // button finishes the activity after 100 ms.
        @Override
        public void onDfuCompleted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.setPercent("100%", 100);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLogger.debugTag(TAG, "PUSH COMPLETE");
            final MessageDialog dialog = new MessageDialog(FWUpgradeActivity.this);
            dialog.setMessage(getString(R.string.tp_device_ota_push_success));
            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100l);
                }
            });
            dialog.show();
            // The stored device record takes otaInfo's version, so the device is recorded as
            // running the version just pushed.
            deviceInfo.setFWversion(otaInfo.getVersion());
            deviceManager.saveDeviceInfo(deviceInfo);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // An abort just closes the progress dialog, with no message to the user.
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            AppLogger.debugTag(TAG, "PUSH ABORT");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLogger.debugTag(TAG, "PUSH ERROR" + error + "message" + message);
            final MessageDialog dialog = new MessageDialog(FWUpgradeActivity.this);
            dialog.setMessage(getString(R.string.tp_device_ota_push_fail));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadButton.performClick();
                }
            });
            dialog.show();
        }
    };

    /**
     * Fills the version, date, size and remark views from otaInfo, then enables pushing only when
     * the firmware file is in the download cache.
     */
    public void bindUpgradeInfo() {
        infoView.setVisibility(View.VISIBLE);
        motaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        lastVersion.setText(getString(com.mibetro.midrive.base.R.string.version_new, otaInfo.getVersion()));
        // A missing release time shows today's date instead.
        if (otaInfo.getReleaseTime() != null){
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        }else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            // A missing size is formatted as 0 with the same suffix.
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(otaInfo.getFileSize(), "B", 1));
        } else {
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(0, "B", 1));
        }
        motaDetailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        bottomContainer.setVisibility(View.VISIBLE);
        File file = fileCache.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            downloadButton.setText(com.mibetro.midrive.base.R.string.push_now);
            downloadButton.setOnClickListener(new PushClickListener(file));
        } else {
            // Without a downloaded file there is nothing to push, so the screen closes.
            finish();
        }
    }

    /**
     * Click handler bound to one cached firmware file; the push starts only through the permission
     * request's callbacks.
     */
    class PushClickListener implements View.OnClickListener {
        private final File file;

        PushClickListener(File file) {
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            // EmptyAction does nothing; StartPushAction starts the push with this file's absolute
            // path.
            SystemUtils.requestBluetoothPermissions(FWUpgradeActivity.this, new EmptyAction(), new StartPushAction());
        }

        class EmptyAction implements ActionCallback {
            @Override
            public void run() throws Exception {
            }
        }

        class StartPushAction implements ActionCallback {
            @Override
            public void run() throws Exception {
                startPush(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_SERVICE:
                // Still running: abort again and re-check in 200 ms, looping until the old service
                // has gone.
                if (isDfuServiceRunning()) {
                    final Intent cancelAction = new Intent(DfuService.BROADCAST_ACTION);
                    cancelAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
                    localBroadcastManager.sendBroadcast(cancelAction);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
                } else {
                    // Once it has stopped, the start follows 200 ms later.
                    handler.sendEmptyMessageDelayed(MSG_START_DFU, 200);
                }
                break;
            case MSG_START_DFU:
                // The listener is registered for this device's address before the service starts,
                // so events from the start on reach it.
                if (!pushPaused) {
                    DfuServiceListenerHelper.registerProgressListener(FWUpgradeActivity.this, dfuProgressListener, getCurrentDeviceId());
                    // Notification off and not in the foreground; the firmware is passed as a zip
                    // file path.
                    final DfuServiceInitiator starter = new DfuServiceInitiator(getCurrentDeviceId())
                            .setDisableNotification(true)
                            .setForeground(false)
                            .setZip(firmwarePath);
                    starter.start(FWUpgradeActivity.this, DfuService.class);
                } else {
                    // Paused by the cancel prompt: the start is deferred, and the prompt's dismiss
                    // or cancel handler sends it again.
                    resumeRequested = true;
                }
                break;
            default:
                break;
        }
    }
}
