/*
 * An Android screen that sends a firmware image from a path the user types to a power-station
 * device over BLE, showing progress as it goes. onCreate reads the device id, binds the views,
 * loads the stored and BLE device records, and shows the push view. Pushing follows a fixed chain:
 * showPushFileSelect sets otaFile, then connectAndPush, then sendOTAPrepare and, on a zero range
 * reply, pushToDevice and sendMassData. A cloud version check (showDetailView) and download path
 * (checkDownloadState, startDownload) share the state views, otaFile and otaInfo; the download
 * path needs otaInfo, which showNewVersionView sets.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.mass.MassDataSender;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleConnectOnSubscribe;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.BleSyncCallback;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.protobuf.nano.NanoMessages;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2;
import com.google.protobuf.nano.MessageNano;

import app.helper.PowerStationHelper;
import com.mibetro.powerstation.interactor.versionApi.DeviceOtaInfoRequest;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import callback.SendCallback;
import callback.ResponseCallback2;
import callback.Consumer2;

import java.io.File;
import java.text.SimpleDateFormat;

public class DeviceManualPushActivity extends BaseProjectActivity {
    private static final String TAG = "DeviceManualPushActivity";

    private String deviceId;
    private DeviceDbManager deviceManager;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView otaDetailList;
    private TextView downloadButton;
    private DBDeviceOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private HorizontalProgressDialog downloadingDialog;
    private MessageDialog confirmDialog;
    private CloudDownloadHelper downloadHelper;
    /**
     * Folder handed to CloudDownloadHelper; with the Android separator it reads ota/power_station.
     */
    private static final String OTA_DIR = "ota" + File.separator + "power_station";
    /**
     * Set either from the typed path in showPushFileSelect or from the helper in
     * checkDownloadState; sendOTAPrepare pushes whatever it holds when the device's reply arrives.
     */
    private File otaFile;
    private DBDevice dbDevice;
    private BleDeviceModel bleDevice;
    private boolean ready;
    private HorizontalProgressDialog pushingDialog;
    private TextView retryButton;
    private View infoView;
    private View pushButton;
    private View downloadSuccessView;
    private View bottomContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private View stateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_device_upgrade);
        setTitle(com.mibetro.midrive.base.R.string.fw_version);
        // The id is restored under the same key that onSaveInstanceState writes, so a recreated
        // activity keeps its device instead of reading a stale intent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
        deviceManager = DeviceDbManager.getInstance(this);
        downloadHelper = new CloudDownloadHelper(this, OTA_DIR, 5);
        // Order matters: initView needs deviceId for the plugin icon, loadDeviceInfo must run
        // before any push because connectAndPush uses bleDevice, and showPushView changes views
        // that initView has just found.
        initView();
        loadDeviceInfo();
        showPushView();
    }

    private void initView() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        retryButton = findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // The plugin is cast directly, so a plugin of another class for this device throws
        // ClassCastException here.
        PowerStationPlugin plugin = (PowerStationPlugin) PowerStationHelper.getPluginForDevice(this, deviceId);
        deviceIcon.setImageResource(plugin.getSnapShotDeviceIcon());
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        otaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        pushButton = findViewById(R.id.push);
        downloadButton = findViewById(R.id.download);
        downloadSuccessView = findViewById(R.id.download_success);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAndPush();
            }
        });
        otaDetailList.setLayoutManager(new LinearLayoutManager(this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);
        // The retry button is the only trigger of the cloud version check shown here.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailView();
            }
        });
    }

    /**
     * Any earlier push dialog is dismissed first so only one is on screen; the new one cannot be
     * cancelled and hides its close button, and onBackPressedSupport also ignores back while it
     * shows, so the user stays until the transfer reports back. The ota argument must not be null,
     * since its path is read directly.
     */
    private void pushToDevice(File ota) {
        if (this.pushingDialog != null && this.pushingDialog.isShowing()) {
            this.pushingDialog.dismiss();
        }
        this.pushingDialog = new HorizontalProgressDialog(this);
        this.pushingDialog.setMessage(getString(com.mibetro.midrive.base.R.string.pushing));
        this.pushingDialog.setPercent("", 0);
        this.pushingDialog.setCancelable(false);
        this.pushingDialog.show();
        this.pushingDialog.hideCloseButton();
        int dataType = 5;
        int channel = 5;
        MassDataSender sender = new MassDataSender(2052, channel, bleDevice.getGattClient());
        sendMassData(sender, dataType, ota.getAbsolutePath());
    }

    /**
     * Both terminal callbacks dismiss the push dialog and the general progress dialog, so the
     * screen is free again whether the transfer completes or fails.
     */
    private void sendMassData(MassDataSender sender, int dataType, String dataPath) {
        sender.send(dataType, 5, dataPath, new SendCallback() {
            @Override
            public void onProgress(int sentCount, int totalCount) {
                Log.i(TAG, "sendMassData -- sentCount = " + sentCount + ", totalCount = " + totalCount);
                // Integer percent of chunks sent; for example 37 of 120 gives 3700 / 120 = 30, so
                // the bar moves in whole steps and reaches 100 only when sentCount equals
                // totalCount. totalCount must be above zero.
                int progress = sentCount * 100 / totalCount;
                pushingDialog.setPercent(progress + "%", progress);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.i(TAG, "sendMassData -- onFail: errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                pushingDialog.dismiss();
                hideProgressDialog();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "sendMassData -- onComplete");
                showSnack(getString(com.mibetro.midrive.base.R.string.push_success));
                pushingDialog.dismiss();
                hideProgressDialog();
            }
        });
    }

    /**
     * Reuses the BLE model already held by BleDeviceManager; only when none exists is one
     * registered from the stored record, so repeated calls keep the same connection object.
     */
    void loadDeviceInfo() {
        dbDevice = DeviceDbManager.getInstance(this).getDevice(deviceId);
        bleDevice = BleDeviceManager.getInstance().getDevice(deviceId);
        if (bleDevice == null)
            bleDevice = BleDeviceManager.getInstance().addDevice(dbDevice);
    }

    /**
     * The connecting dialog shown first stays up through the prepare request and is hidden by
     * sendOTAPrepare's callbacks or by a failed connect here.
     */
    public void connectAndPush() {
        showProgressDialog(getString(R.string.ps_ble_guide_bind_connecting));
        Observable.create(new BleConnectOnSubscribe(bleDevice)).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean success) {
                // A false emission means the connect finished without linking, and it gets the
                // same message as an error.
                if (success) {
                    sendOTAPrepare();
                } else {
                    hideProgressDialog();
                    showSnack(getString(R.string.ps_guide_bind_connect_fail));
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                AppLogger.infoTag(TAG, "connect failed:" + e.getMessage());
                showSnack(getString(R.string.ps_guide_bind_connect_fail));
            }

            // Nothing is needed on completion, since every outcome is handled in onNext or
            // onError.
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Asks the device to prepare for OTA and pushes only when the reply carries a range message
     * with result 0. A null reply, a reply whose type differs from the request's, or one
     * without info returns silently after clearing the progress, with no snack shown.
     */
    void sendOTAPrepare() {
        if (bleDevice == null) {
            return;
        }
        AppLogger.debug("sendOTAPrepare");
        // The outer message's type and status identify the request, and the nested info of type 1
        // is what the device answers with a range value.
        PowerStationProto2.StationMessage msg = new PowerStationProto2.StationMessage();
        msg.type = 2;
        msg.status = 4;
        NanoMessages.PayloadMessage payload = new NanoMessages.PayloadMessage();

        NanoMessages.EmptyMessage.InfoMessage info = new NanoMessages.EmptyMessage.InfoMessage();
        info.type = 1;
        payload.setInfo(info);
        msg.setInfo(payload);
        // The callback is built with the request's type and status, so the reply is matched
        // against the same pair.
        bleDevice.getGattClient().send(2, MessageNano.toByteArray(msg), true, new BleSyncCallback(msg.type, msg.status) {
            @Override
            public void onError(int errorCode, PowerStationProto2.StationMessage response) {
                showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                hideProgressDialog();
            }

            @Override
            public void onSuccess(PowerStationProto2.StationMessage response) {
                hideProgressDialog();
                if (response == null || response.type != 2 || response.getInfo() == null)
                    return;
                NanoMessages.EmptyMessage.RangeMessage range = response.getInfo().getRange();
                if (range != null) {
                    // Zero is the only value that starts the transfer; any other value, or a reply
                    // with no range, shows the push failure message.
                    if (range.value == 0) {
                        pushToDevice(otaFile);
                    } else {
                        showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                    }
                } else {
                    showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                }
            }
        });
    }

    /**
     * Builds the cloud check request from stored data. When there is no device info or its
     * firmware version is empty, 0.0.1 is sent, so the server compares against a very low version.
     * The stored device record must exist, because its channel, type and module are read without a
     * null check.
     */
    private void showDetailView() {
        String currentVersion;
        long startTime = System.currentTimeMillis();

        DBDeviceInfo deviceInfo = DeviceDbManager.getInstance(this).getDeviceInfo(deviceId);
        DBDevice dbDevice = DeviceDbManager.getInstance(this).getDevice(deviceId);

        if (null == deviceInfo || TextUtils.isEmpty(deviceInfo.getFWversion()))
            currentVersion = "0.0.1";
        else
            currentVersion = deviceInfo.getFWversion();
        // The retry button is hidden while checking so a second request cannot start until this
        // one reports back.
        retryButton.setVisibility((View.GONE));
        showCheckingView();
        // keep the checking state visible for at least 500 ms
        new DeviceOtaInfoRequest(this, new ResponseCallback2<DBDeviceOtaInfo>() {
            @Override
            public void onError(int errorCode, String message) {
                // Elapsed time since the start, for example 120 ms gives a post delay of 380 ms,
                // while 700 ms gives 0 and runs at once.
                long delay = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimating();
                        showCheckError();
                    }
                }, delay < 500 ? 500 - delay : 0);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo response) {
                long delay = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimating();
                        // A null reply is treated like no new version, and even a reported new
                        // version can still end in the newer-version view inside
                        // showNewVersionView.
                        if (null != response && response.getNewVersion())
                            showNewVersionView(response);
                        else
                            showNewVersionNoView();
                    }
                }, delay < 500 ? 500 - delay : 0);
            }
        }).requestNewRomCheck(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId,
                currentVersion, "a");
    }

    /**
     * Shows success and hides details and actions; the state container's visibility is left as it
     * was.
     */
    public void showNewVersionNoView() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_success);
        stateInfo.setText(com.mibetro.midrive.base.R.string.version_newer);
        retryButton.setVisibility((View.GONE));
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * The only view state that shows the retry button, so a failed check can be repeated.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_warn);
        stateInfo.setText(R.string.ps_device_upgrade_check_error);
        retryButton.setVisibility((View.VISIBLE));
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showCheckingView() {
        stateIcon.setImageResource(R.mipmap.ps_ic_connect_refresh);
        stateInfo.setText(R.string.ps_device_upgrade_checking);
        // A rotation already attached is left running, so calling this again does not restart the
        // spin; the icon and text are still reset above.
        if (null != stateIcon.getAnimation())
            return;
        // One full turn every 1000 ms about the icon's centre; a repeat count of -1 is
        // Animation.INFINITE, so it spins until stopCheckingAnimating clears it.
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        stateIcon.setAnimation(animation);
        animation.start();
    }

    public void stopCheckingAnimating() {
        stateIcon.clearAnimation();
    }

    /**
     * The success flag is ignored; the result is judged only by whether the file exists when
     * checkDownloadState runs again.
     */
    Consumer2<Boolean> downloadCallback = new Consumer2<Boolean>() {
        @Override
        public void accept(Boolean success) throws Exception {
            checkDownloadState();
        }
    };

    /**
     * otaInfo must already be set by showNewVersionView, since its URL is read directly. A missing
     * file shows the download button and removes the toolbar icon; an existing one shows the
     * success view and a delete icon whose confirmed press re-runs this method, so the view
     * follows the file.
     */
    public void checkDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        otaFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
        if (null == otaFile || !otaFile.exists()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(com.mibetro.midrive.base.R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            downloadSuccessView.setVisibility(View.GONE);
            hideMore();
        } else {
            downloadButton.setVisibility(View.GONE);
            downloadSuccessView.setVisibility(View.VISIBLE);
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog dialog = new MessageDialog(DeviceManualPushActivity.this);
                    dialog.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                    dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // File.delete reports most failures by returning false rather than
                                // throwing, so the snack appears only on an exception such as
                                // SecurityException; after a false return the re-check still finds
                                // the file.
                                otaFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
                            }
                            checkDownloadState();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Back-cancelling the progress dialog cancels the download. The close button also cancels it,
     * then asks for confirmation: the cancel button or dismissing the question restarts the
     * download into the same dialog, while confirm cancels the dialog, which runs its cancel
     * listener and so calls cancelDownload again.
     */
    private void startDownload() {
        downloadingDialog = new HorizontalProgressDialog(this);
        downloadingDialog.setMessage(getString(R.string.ps_device_ota_downloading));
        downloadingDialog.setPercent("", 0);
        downloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
            }
        });
        downloadingDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
                confirmDialog = new MessageDialog(DeviceManualPushActivity.this);
                confirmDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadingDialog, downloadCallback);
                    }
                });
                confirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadingDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadingDialog, downloadCallback);
                    }
                });
                confirmDialog.show();
            }
        });
        downloadingDialog.show();
        // The same dialog and callback are reused for every restart, so progress and the final
        // state check always land on this screen.
        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadingDialog, downloadCallback);
    }


    /**
     * Stores the server info for the download path. With no local info the push view is shown;
     * when isOlderVersion returns false for the local version against the server's, the
     * newer-version view is shown.
     */
    public void showNewVersionView(DBDeviceOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        DBDeviceInfo deviceInfo = DeviceDbManager.getInstance(this).getDeviceInfo(deviceId);
        if (null != deviceInfo && !VersionUtils.isOlderVersion(deviceInfo.getFWversion(), this.otaInfo.getVersion())) {
            showNewVersionNoView();
        } else {
            showPushView();
        }
    }

    /**
     * Hides the check state and reuses the download button as the push trigger; its new click
     * listener replaces any download listener set by checkDownloadState.
     */
    public void showPushView() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility((View.GONE));
        infoView.setVisibility(View.VISIBLE);
        otaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(com.mibetro.midrive.base.R.string.push_now);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPushFileSelect();
            }
        });
    }

    private void showPushFileSelect() {
        // The last accepted path is kept under this preference key, so the dialog opens with it
        // next time; the literal is only the first-run default.
        final String defaultPath = (String) SharedPrefsUtil.getDefault(this, "sdcardOtaDefaultFile", "/sdcard/Android/data/com.mibetro.midrive.app.tools/files/PS2001_103.1.49.a_full.bin");
        TextInputDialog dialog = new TextInputDialog(this);
        dialog.setTitle("Please input OTA file");
        dialog.setInitialText(defaultPath);
        dialog.setListener(new TextInputDialog.TextInputListener() {
            @Override
            public void onTextInput(String s) {
                // Both checks are evaluated because & does not short-circuit; a path that passes
                // is saved as the new default and becomes otaFile before the connect starts, so
                // sendOTAPrepare has a file to push.
                if (!TextUtils.isEmpty(s) & new File(s).exists()) {
                    SharedPrefsUtil.putDefault(DeviceManualPushActivity.this, "sdcardOtaDefaultFile", s);
                    otaFile = new File(s);
                    connectAndPush();
                } else {
                    showSnack("Invalid file");
                }
            }
        });
        dialog.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    @Override
    public void onBackPressedSupport() {
        // Back is swallowed while the push dialog shows, so the screen cannot close partway
        // through a transfer.
        if (null != pushingDialog && pushingDialog.isShowing()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
