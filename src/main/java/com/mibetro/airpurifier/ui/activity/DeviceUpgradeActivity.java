/*
 * Checks a server for firmware newer than the version stored for the Bluetooth air purifier at
 * deviceId, downloads the firmware file and pushes it to the device with the Nordic DFU library.
 * onCreate restores deviceId and calls checkUpgrade, whose callback shows either an up-to-date
 * state or, through onOtaInfoReceived and showUpgradeInfo, the release details plus a bottom
 * button set by refreshDownloadState. That button either starts a download, whose downloadCallback
 * calls refreshDownloadState again, or goes through PushClickListener to startPush. startPush
 * first stops any DfuService that is already running by sending broadcasts and polling with
 * MSG_CHECK_SERVICE, then MSG_START_DFU starts the service. The paused and pendingStart fields let
 * the push-cancel dialog hold back a start that is still queued, and dfuProgressListener drives
 * the progress dialog and the final dialogs.
 */
package com.mibetro.airpurifier.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import callback.ResponseCallback2;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.manager.DfuService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.BaseActivity;
import com.mibetro.airpurifier.ui.adapter.DeviceOtaInfoAdapter;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import callback.Consumer2;
import airpurifier.ota.DeviceOtaInfoService;
import airpurifier.config.PluginUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DeviceUpgradeActivity extends BaseActivity {

    private static final String TAG = DeviceUpgradeActivity.class.getSimpleName();
    /**
     * Holds stateIcon and stateInfo; showUpgradeInfo hides it and nothing in this class shows it
     * again, so a later up-to-date or error state is not visible once upgrade info has been shown.
     */
    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView retryButton;
    private View infoView;

    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView detailList;
    private View bottomContainer;
    private TextView downloadButton;
    private View downloadSuccess;

    /**
     * Maps a firmware URL to its local file and runs the download; refreshDownloadState uses the
     * existence of that file to choose between download and push.
     */
    private CloudDownloadHelper fileDownloader;
    /**
     * Shared by the download and the push: startDownload and startPush each replace it with a new
     * dialog, and the download callbacks and the DFU listener update whichever one is current.
     */
    private HorizontalProgressDialog progressDialog;
    private MessageDialog alertDialog;

    /**
     * Set only in onOtaInfoReceived; showUpgradeInfo, refreshDownloadState, the download code and
     * onDfuCompleted all read it, so none of them may run before a newer version has been
     * received.
     */
    private DBDeviceOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private DatabaseService deviceManager;
    /**
     * Bluetooth address of the device, passed to getRemoteDevice and DfuServiceInitiator, and also
     * the key for every database lookup; onSaveInstanceState keeps it across recreation.
     */
    private String deviceId;

    /**
     * Poll message: while an earlier DfuService is still running, check again every 200 ms before
     * starting a new one.
     */
    private static final int MSG_CHECK_SERVICE = 0;
    /**
     * Starts the DFU service, unless the push-cancel dialog has set paused.
     */
    private static final int MSG_START_DFU = 1;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * True while the push-cancel dialog is open; a MSG_START_DFU handled during that time is
     * deferred instead of starting DFU.
     */
    private boolean paused = false;
    /**
     * Records that MSG_START_DFU was deferred because of paused, so the dialog's cancel choice can
     * post a fresh start instead of resuming a service that never began.
     */
    private boolean pendingStart = false;

    /**
     * Zip path stored by startPush for MSG_START_DFU, which may run later from the handler after
     * the old service has stopped.
     */
    private String firmwarePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_device_upgrade);
        setTitle(com.mibetro.midrive.base.R.string.fw_version);

        // A recreated activity takes deviceId from the saved state; a fresh one takes it from the
        // extra of the intent that started it.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        deviceManager = DatabaseService.getInstance(this);
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
        fileDownloader = new CloudDownloadHelper(this, PluginUtils.getSavePath(), 5);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // initViews must come before checkUpgrade, because showChecking and the retry button use
        // the views it looks up.
        initViews();
        checkUpgrade();
    }

    /**
     * Asks DeviceOtaInfoService for firmware newer than the stored version while the spinner runs.
     * Each callback posts its result so that it appears no earlier than 500 ms after the request
     * started, which keeps the check animation on screen for at least that long.
     */
    private void checkUpgrade() {
        showChecking();
        retryButton.setVisibility(View.GONE);
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(this).getDeviceInfo(deviceId);
        DBDevice dbDevice = DatabaseService.getInstance(this).getDevice(deviceId);
        // Falls back to "0.0.1" when there is no device info or no stored version, so the request
        // always carries a version string.
        String deviceFW = dbDeviceInfo == null || TextUtils.isEmpty(dbDeviceInfo.getFWversion()) ? "0.0.1" : dbDeviceInfo.getFWversion();
        final DeviceOtaInfoService service = new DeviceOtaInfoService(this, new ResponseCallback2<DBDeviceOtaInfo>() {
            @Override
            public void onError(int errorCode, String message) {
                // Delay until the 500 ms minimum: an answer after 120 ms is shown 380 ms later,
                // while an answer after 700 ms is shown at once with a delay of 0.
                final long loadingTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckAnimation();
                        showCheckError();
                    }
                }, loadingTime < 500 ? (500 - loadingTime) : 0);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo response) {
                final long loadingTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckAnimation();
                        // A null response, or one whose getNewVersion is false, counts as up to
                        // date; otherwise onOtaInfoReceived compares the versions again against
                        // the stored device info.
                        if (response != null && response.getNewVersion()) {
                            onOtaInfoReceived(response);
                        } else {
                            showUpToDate();
                        }
                    }
                }, loadingTime < 500 ? (500 - loadingTime) : 0);
            }
        });
        // Sends the device's channel, type and module with its address and current firmware; one
        // of the two callbacks above handles the answer.
        service.requestOtaInfo(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId, deviceFW, "a");
    }

    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        retryButton = (TextView) findViewById(R.id.retry);
        infoView = findViewById(R.id.info);

        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        // Chooses the OTA image by plugin name; any other plugin name keeps the image the layout
        // defines.
        IPlatformPlugin plugin = PluginUtils.getPlugin(this, deviceId);
        if ("MaiAirPurifier".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.ap_ic_mai_device_ota);
        } else if ("Mai2AirPurifier".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.ap_ic_mai2_device_ota);
        }
        lastVersion = (TextView) findViewById(R.id.last_version);
        lastVersionDate = (TextView) findViewById(R.id.last_version_date);
        lastVersionSize = (TextView) findViewById(R.id.last_version_size);
        detailList = (RecyclerView) findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);

        detailList.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        detailList.setItemAnimator(animator);
        detailList.setHasFixedSize(true);

        // Retry reruns the whole check, and checkUpgrade hides this button again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpgrade();
            }
        });
    }

    /**
     * Stops the rotation started by showChecking, so a later showChecking attaches a new animation
     * instead of returning early.
     */
    public void stopCheckAnimation() {
        stateIcon.clearAnimation();
    }

    /**
     * Final state when no newer firmware applies: success icon and message, with the retry button,
     * info block, details list and bottom bar hidden.
     */
    public void showUpToDate() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_success);
        stateInfo.setText(com.mibetro.midrive.base.R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        detailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Shown when the version request fails; only the retry button stays available.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_warn);
        stateInfo.setText(R.string.ap_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        detailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_refresh);
        stateInfo.setText(R.string.ap_device_upgrade_checking);
        // Returns early when an animation is already attached, so a second call does not start a
        // new rotation on top of the running one.
        if (stateIcon.getAnimation() != null) {
            return;
        }
        // One full turn about the icon's centre every 1000 ms, repeating until stopCheckAnimation
        // clears it.
        Animation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Replaces the status area with the release details and the change list built from otaInfo,
     * then sets up the bottom button.
     */
    public void showUpgradeInfo() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        detailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        lastVersion.setText(getString(com.mibetro.midrive.base.R.string.version_new, otaInfo.getVersion()));
        // When there is no release time, today's date is shown instead.
        if (otaInfo.getReleaseTime() != null) {
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        // When the file size is missing, the size shows as 0 B.
        if (otaInfo.getFileSize() != null) {
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(otaInfo.getFileSize(), "B", 1));
        } else {
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(0, "B", 1));
        }
        detailList.setAdapter(new DeviceOtaInfoAdapter(this, otaInfo));
        refreshDownloadState();
    }

    /**
     * Sets the bottom button from whether the file for otaInfo's URL already exists locally. An
     * existing file gives a push button and a delete icon in the title bar; otherwise the button
     * downloads and the icon is hidden. It is called again after each download and each delete, so
     * the button always matches what is on disk.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        final File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getString(com.mibetro.midrive.base.R.string.push_now));
            downloadSuccess.setVisibility(View.GONE);
            // The listener asks for Bluetooth permissions and then calls startPush with this
            // file's absolute path.
            downloadButton.setOnClickListener(new PushClickListener(this, file));
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
                    dialog.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                    dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // File.delete signals failure by returning false, so the snack
                                // appears only when an exception is thrown; in either case the
                                // refresh below re-reads whether the file still exists.
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
                            }
                            refreshDownloadState();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(com.mibetro.midrive.base.R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();
                }
            });
            downloadSuccess.setVisibility(View.GONE);
            hideMore();
        }
    }

    /**
     * Stores the info, then shows the upgrade view unless the stored firmware is not older than
     * the offered version according to VersionUtils.isOlderVersion; with no stored device info the
     * upgrade is always offered.
     */
    public void onOtaInfoReceived(DBDeviceOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        DBDeviceInfo trucoDeviceInfo = DatabaseService.getInstance(this).getDeviceInfo(deviceId);
        if (trucoDeviceInfo != null && !VersionUtils.isOlderVersion(trucoDeviceInfo.getFWversion(), this.otaInfo.getVersion())) {
            showUpToDate();
        } else {
            showUpgradeInfo();
        }
    }

    /**
     * Reports a download-start event ("0"), ignoring any failure to read the device or to report,
     * and then downloads with a cancellable progress dialog.
     */
    private void startDownload() {
        try {
            DBDevice dbDevice = DatabaseService.getInstance(this).getDevice(deviceId);
            Analytics.reportUpgradeEvent("0", otaInfo.getVersion(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel());
        } catch (Exception exception) {
        }

        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ap_device_ota_downloading));
        progressDialog.setPercent("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //手动关闭进度条，下次可以继续
                fileDownloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // Closing the dialog stops the download at once and asks for confirmation. Declining or
        // dismissing the question restarts checkAndDownloadSingle with the same progress dialog
        // and callback. Confirming cancels the progress dialog, whose cancel listener cancels the
        // download again.
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                //停止下载
                fileDownloader.cancelDownload(otaInfo.getFileUrl());
                alertDialog = new MessageDialog(DeviceUpgradeActivity.this);
                alertDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
                alertDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fileDownloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                alertDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.cancel();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        fileDownloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                alertDialog.show();
            }
        });
        progressDialog.show();
        // Progress is shown in progressDialog, and downloadCallback receives the result.
        fileDownloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
    }

    /**
     * On a true result it reports a download-finished event ("1"), again ignoring failures. In
     * both cases refreshDownloadState checks the file again, so a completed file turns the button
     * into push.
     */
    Consumer2<Boolean> downloadCallback = new Consumer2<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            if (aBoolean) {
                try {
                    DBDevice dbDevice = DatabaseService.getInstance(DeviceUpgradeActivity.this).getDevice(deviceId);
                    Analytics.reportUpgradeEvent("1", otaInfo.getVersion(), dbDevice.getType(),
                            dbDevice.getModule(), dbDevice.getChannel());
                } catch (Exception exception) {
                }
            }
            refreshDownloadState();
        }
    };

    /**
     * Removes any bond with the device, sets up the push progress dialog and starts DFU with the
     * zip at firmwarePath. If a DfuService is already running, it first sends that service action
     * 2, the value the cancel path below logs as PUSH CANCELED, and then polls with
     * MSG_CHECK_SERVICE until the service has stopped.
     */
    @TargetApi(18)
    void startPush(String firmwarePath) {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(deviceId);
                PluginUtils.removeBond(device);
            }
        }

        this.firmwarePath = firmwarePath;
        // Clears the pause state left by any earlier push, so the next MSG_START_DFU is not
        // deferred.
        paused = false;
        pendingStart = false;
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ap_device_ota_pushing));
        progressDialog.setPercent("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Three cases: a start that is still queued is dropped so DFU never begins; a DFU
                // that is under way gets action 2 through the local broadcast; a start already
                // deferred by paused is forgotten by clearing pendingStart.
                if (handler.hasMessages(MSG_CHECK_SERVICE) || handler.hasMessages(MSG_START_DFU)) {
                    handler.removeMessages(MSG_CHECK_SERVICE);
                    handler.removeMessages(MSG_START_DFU);
                } else if (!pendingStart) {
                    //发送给service，终止dfu
                    Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
                    localBroadcastManager.sendBroadcast(pauseAction);
                    AppLogger.debugTag(TAG, "PUSH CANCELED");
                } else {
                    pendingStart = false;
                }
            }
        });
        // Closing does not stop at once; it pauses and asks, see showPushCancelDialog.
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                //暂停dfu，询问是否取消
                showPushCancelDialog();
            }
        });
        progressDialog.show();
        // Keeps the screen on through the button's view during the push; it is cleared on
        // completion, on error and on a confirmed cancel.
        downloadButton.setKeepScreenOn(true);
        if (isDfuServiceRunning()) {
            //停止现在的
            Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
            pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
            localBroadcastManager.sendBroadcast(pauseAction);
            // 200 ms later MSG_CHECK_SERVICE checks whether the old service is gone, and it keeps
            // polling at that interval.
            handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
        } else {
            handler.sendEmptyMessage(MSG_START_DFU);
        }
    }

    /**
     * Looks for DfuService by class name among the services that ActivityManager reports as
     * running.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                AppLogger.debugTag(TAG, "DfuServiceRunning");
                return true;
            }
        }
        return false;
    }

    /**
     * Sets paused, then pauses a DFU that is really under way with action 0, which is logged as
     * PUSH PAUSED. While a start is still queued nothing is sent, because MSG_START_DFU will see
     * paused and set pendingStart instead.
     */
    private void showPushCancelDialog() {
        paused = true;
        if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
            Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
            pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
            localBroadcastManager.sendBroadcast(pauseAction);
            AppLogger.debugTag(TAG, "PUSH PAUSED");
        }
        alertDialog = new MessageDialog(this);
        alertDialog.setMessage(getString(R.string.ap_device_ota_push_cancel));
        // Clears paused, then: a queued start goes ahead by itself; a deferred start is posted
        // now; otherwise the running DFU gets action 1, which is logged as PUSH RESUMED.
        alertDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = false;
                if (handler.hasMessages(MSG_CHECK_SERVICE) || handler.hasMessages(MSG_START_DFU)) {
                    //如果要开始，恢复开始
                } else if (pendingStart) {
                    pendingStart = false;
                    handler.sendEmptyMessage(MSG_START_DFU);
                } else {
                    //把暂停停止掉
                    Intent resumeAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    resumeAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 1);
                    localBroadcastManager.sendBroadcast(resumeAction);
                    AppLogger.debugTag(TAG, "PUSH RESUMED");
                }
            }
        });
        // Stops listening for DFU events before cancelling the progress dialog, whose cancel
        // listener decides whether to drop the queued start, abort the service or clear
        // pendingStart.
        alertDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
                progressDialog.cancel();
                downloadButton.setKeepScreenOn(false);
            }
        });
        // Dismissing the question behaves the same as its cancel button.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                paused = false;
                if (handler.hasMessages(MSG_CHECK_SERVICE) || handler.hasMessages(MSG_START_DFU)) {
                } else if (pendingStart) {
                    pendingStart = false;
                    handler.sendEmptyMessage(MSG_START_DFU);
                } else {
                    //把暂停停止掉
                    Intent resumeAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    resumeAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 1);
                    localBroadcastManager.sendBroadcast(resumeAction);
                    AppLogger.debugTag(TAG, "PUSH RESUMED");
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Runs the two push messages that startPush and this method post to handler.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_SERVICE:
                // While the old service still runs, this repeats the abort broadcast and checks
                // again in 200 ms; once it is gone, the start follows 200 ms later. For example,
                // if the service is first seen stopped at the second check (400 ms), DFU starts at
                // about 600 ms.
                if (isDfuServiceRunning()) {
                    //继续调用
                    Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
                    localBroadcastManager.sendBroadcast(pauseAction);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_START_DFU, 200);

                }
                break;
            case MSG_START_DFU:
                // With the cancel dialog open, the start is deferred through pendingStart and
                // posted later by the dialog's cancel choice.
                if (!paused) {
                    // Registered for this device's address before the service starts, so the
                    // listener is in place for the service's first events.
                    DfuServiceListenerHelper.registerProgressListener(DeviceUpgradeActivity.this, dfuProgressListener, deviceId);
                    // No notification and not a foreground service; the zip at firmwarePath is the
                    // image to send.
                    final DfuServiceInitiator starter = new DfuServiceInitiator(deviceId)
                            .setDisableNotification(true)
                            .setForeground(false)
                            .setZip(firmwarePath);
                    starter.start(DeviceUpgradeActivity.this, DfuService.class);
                } else {
                    pendingStart = true;
                }
                break;
        }
    }

    /**
     * Receives DFU events for deviceId; only progress, completion, abort and error do anything,
     * and the other callbacks are empty.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // The percent drives both the label and the bar; for example, 42 gives "42%" and a bar
            // value of 42.
            progressDialog.setPercent(percent + "%", percent);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Unregisters first, so no later event reaches the dialog after it is dismissed.
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.setPercent("100%", 100);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLogger.debugTag(TAG, "PUSH COMPLETE");
            MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
            dialog.setMessage(getString(R.string.ap_device_ota_push_success));
            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The single button closes the activity 100 ms after the click instead of
                    // inside it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
            dialog.show();
            setKeptResult(2);
            // Sets the offered version on the device info object returned by deviceManager, if
            // there is one.
            DBDeviceInfo device = deviceManager.getDeviceInfo(deviceId);
            if (device != null) {
                device.setFWversion(otaInfo.getVersion());
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // A user cancel or an external abort ends here; the dialog closes without any message.
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            AppLogger.debugTag(TAG, "PUSH ABORT");
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLogger.debugTag(TAG, "PUSH ERROR" + error + "message" + message);
            MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
            dialog.setMessage(getString(R.string.ap_device_ota_push_fail));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry clicks the push button again, which goes through PushClickListener and
                    // startPush once more.
                    downloadButton.performClick();
                }
            });
            dialog.show();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putString("deviceId", deviceId);
    }
}
