/*
 * Shows the firmware status of one power station and runs an over-the-air update for it over
 * Bluetooth. onCreate reads the device id, builds the views, asks the server for update info
 * through checkVersion and loads or registers the device's BLE model. The server answer leads to
 * an up-to-date, error or upgrade-info state. In the upgrade state the package is downloaded
 * through CloudDownloadHelper, and refreshDownloadState switches between a download button and a
 * delete option depending on whether the file is on disk. A push connects, sends an open message,
 * then a prepare message whose reply decides whether the file is streamed with MassDataSender, a
 * low-battery notice appears or the push fails; otaInfo, downloadedFile and bleConnection carry
 * state between these steps.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.mibetro.midrive.base.utils.FileUtil;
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
import com.mibetro.powerstation.ui.adapter.OtaRemarkAdapter;
import com.google.protobuf.nano.MessageNano;

import callback.ResponseCallback2;
import app.helper.PowerStationHelper;
import callback.SendCallback;
import com.mibetro.powerstation.interactor.versionApi.DeviceOtaInfoRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUpgradeActivity extends BaseProjectActivity {

    private static final String TAG = "DeviceUpgradeActivity";

    /**
     * Relative folder given to CloudDownloadHelper in onCreate; File.separator joins the two names
     * into a nested path.
     */
    private static final String otaDir = "ota" + File.separator + "power_station";
    /**
     * Id of the device this screen works on; it comes from saved state or the launching intent,
     * and the screen finishes when it is empty.
     */
    private String deviceId;
    private SimpleDateFormat dateFormat;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView motaDetailList;
    private TextView download;
    private TextView retry;
    private View bottomContainer;
    private CloudDownloadHelper downloadHelper;
    /**
     * Server answer for the newest firmware, set in handleOtaInfo; the download, delete and push
     * steps all read it, so they only work after a successful check.
     */
    private DBDeviceOtaInfo otaInfo;
    private ImageView deviceIcon;
    private View push;
    private PowerStationPlugin plugin;

    /**
     * When true, a successful connection pushes downloadedFile directly and skips the prepare
     * exchange in sendOtaPrepare.
     */
    private boolean pushOldVersion = false;
    /**
     * Starts the spinner and hides retry, then asks the server whether newer firmware exists for
     * the stored version. Both callbacks keep the spinner up for at least 500 ms so the checking
     * state does not just flash. For example, an answer after 120 ms is shown after a further 380
     * ms, and one after 700 ms is posted with no delay.
     */
    private void checkVersion() {
        showChecking();
        retry.setVisibility(View.GONE);
        final long start = System.currentTimeMillis();
        DBDeviceInfo dbDeviceInfo = DeviceDbManager.getInstance(this).getDeviceInfo(deviceId);
        DBDevice device = DeviceDbManager.getInstance(this).getDevice(deviceId);
        // With no stored info or an empty stored version, "0.0.1" is sent as the current version.
        String version = (dbDeviceInfo == null || TextUtils.isEmpty(dbDeviceInfo.getFWversion()))?"0.0.1":dbDeviceInfo.getFWversion();
        DeviceOtaInfoRequest request = new DeviceOtaInfoRequest(this, new ResponseCallback2<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo dbDeviceOtaInfo) {
                final long duration = System.currentTimeMillis() - start;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearStateAnimation();
                        // Only a non-null answer with getNewVersion true counts as an update;
                        // handleOtaInfo then compares versions again against the database.
                        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getNewVersion()) {
                            handleOtaInfo(dbDeviceOtaInfo);
                        } else {
                            showVersionUpToDate();
                        }
                    }
                }, duration < 500 ? 500 - duration : 0);
            }

            @Override
            public void onFailure(int code, String msg) {
                final long duration = System.currentTimeMillis() - start;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearStateAnimation();
                        showCheckError();
                    }
                }, duration < 500 ? 500 - duration : 0);
            }
        });
        // Channel, type and module come from the stored DBDevice record for this id.
        request.requestNewRomCheck(device.getChannel(), device.getType(), device.getModule(), deviceId, version, "a");
    }

    /**
     * Removes the rotation started in showChecking, so the next showChecking builds a fresh one
     * instead of returning early.
     */
    public void clearStateAnimation() {
        stateIcon.clearAnimation();
    }

    private View info;

    /**
     * Must run after setContentView and after plugin is set, because the device icon is taken from
     * the plugin.
     */
    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        retry = (TextView) findViewById(R.id.retry);
        info = findViewById(R.id.info);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        deviceIcon.setImageResource(plugin.getSnapShotDeviceIcon());
        lastVersion = (TextView) findViewById(R.id.last_version);
        lastVersionDate = (TextView) findViewById(R.id.last_version_date);
        lastVersionSize = (TextView) findViewById(R.id.last_version_size);
        motaDetailList = (RecyclerView) findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        push = findViewById(R.id.push);
        download = (TextView) findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAndPush();
            }
        });

        // One row per remark in a vertical list; setHasFixedSize says item changes do not resize
        // the list itself.
        motaDetailList.setLayoutManager(new LinearLayoutManager(this));
        motaDetailList.setItemAnimator(new DefaultItemAnimator());
        motaDetailList.setHasFixedSize(true);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    /**
     * Asks for a path to a firmware file on storage. An existing path is remembered under
     * "sdcardOtaDefaultFile" and pushed at once; anything else only shows a snackbar.
     */
    private void showFileInputDialog(){
        final String lastFilePath = (String) SharedPrefsUtil.getDefault(this, "sdcardOtaDefaultFile", "");
        TextInputDialog dialog = new TextInputDialog(this);
        dialog.setTitle("Please input OTA file");
        dialog.setInitialText("/sdcard/Android/data/com.mibetro.midrive.app.na/files/`ps2001_a01_nrf52840_app.bin`");
        dialog.setListener(new TextInputDialog.TextInputListener() {
            @Override
            public void onTextInput(String result) {
                File file = new File(result);
                if (!TextUtils.isEmpty(result) & file.exists()) {
                    SharedPrefsUtil.putDefault(DeviceUpgradeActivity.this, "sdcardOtaDefaultFile", result);
                    pushFirmware(file);
                } else {
                    showSnack("Invalid file");
                }
            }
        });
        dialog.show();
    }

    /**
     * Replaces any open push dialog so only one exists. The dialog cannot be cancelled and has no
     * close button, and onBackPressedSupport ignores back while it shows, so the user stays on
     * this screen during the transfer.
     */
    private void pushFirmware(File file) {
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }

        pushDialog = new HorizontalProgressDialog(this);
        pushDialog.setMessage(getString(com.mibetro.midrive.base.R.string.pushing));
        pushDialog.setPercent("", 0);
        pushDialog.setCancelable(false);
        pushDialog.show();
        pushDialog.hideCloseButton();
        // The sender is built on the current GATT client, so loadDevice must already have set
        // bleConnection and the connection should be open.
        MassDataSender sender = new MassDataSender(2052, 5, bleConnection.getGattClient());
        sendMassData(sender, 5, file.getAbsolutePath());
    }


    /**
     * Streams the file on the given channel and reports through SendCallback. Each path dismisses
     * the push dialog and the connecting progress dialog.
     */
    private void sendMassData(MassDataSender sender, int channel, String localFilePath){
        sender.send(channel, 5, localFilePath, new SendCallback() {
            @Override
            public void onComplete() {
                Log.i(TAG, "sendMassData -- onComplete");
                showSnack(getString(com.mibetro.midrive.base.R.string.push_success));
                pushDialog.dismiss();
                // After a successful transfer the device's stored firmware version becomes the OTA
                // version, with a new record created when none exists. The next checkVersion then
                // sends that version to the server.
                DBDeviceInfo deviceInfo = powerStationManager.getDeviceInfo(deviceId);
                if (deviceInfo == null) {
                    deviceInfo = new DBDeviceInfo();
                    deviceInfo.setDeviceId(deviceId);
                }
                deviceInfo.setFWversion(otaInfo.getVersion());
                powerStationManager.saveDeviceInfo(deviceInfo);
                hideProgressDialog();
                if (bleConnection != null) {
                    // Drops the device from BleDeviceManager after the push; a later loadDevice
                    // registers it again from the database.
                    BleDeviceManager.getInstance().removeDevice(deviceId);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.i(TAG, "sendMassData -- onFail: errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                pushDialog.dismiss();
                hideProgressDialog();
            }

            @Override
            public void onProgress(int sentCount, int totalCount) {
                Log.i(TAG, "sendMassData -- sentCount = " + sentCount + ", totalCount = " + totalCount);
                // Integer percentage, rounded down; for example 37 of 120 packets gives 3700 / 120
                // = 30. This assumes totalCount is above zero.
                int percent = sentCount * 100 / totalCount;
                pushDialog.setPercent(percent + "%", percent);
            }
        });
    }

    private HorizontalProgressDialog pushDialog;

    /**
     * Opens a download progress dialog and starts fetching otaInfo's file with its MD5 through the
     * helper. Cancelling the dialog stops the download. The close button stops it too and asks for
     * confirmation: the left button or dismissing the prompt restarts the download with the same
     * dialog and callback. The right button cancels the progress dialog, which runs its cancel
     * listener and so calls cancelDownload once more.
     */
    private void startDownload() {
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.ps_device_ota_downloading));
        downloadDialog.setPercent("", 0);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
            }
        });
        downloadDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
                confirmDialog = new MessageDialog(DeviceUpgradeActivity.this);
                confirmDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                confirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                confirmDialog.show();
            }
        });
        downloadDialog.show();
        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }
    private ImageView stateIcon;
    private HorizontalProgressDialog downloadDialog;
    private TextView stateInfo;
    private View stateContainer;
    private MessageDialog confirmDialog;
    private File downloadedFile;
    private DeviceDbManager powerStationManager;

    /**
     * Ignores the Boolean result and re-reads the disk through refreshDownloadState, so the UI
     * follows whether the file exists rather than what the helper reported.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            refreshDownloadState();
        }
    };

    /**
     * Re-reads the downloaded file for otaInfo's URL and stores it in downloadedFile, which the
     * push steps use later. If the file exists, the download button is hidden, the success view is
     * shown and the top-bar icon offers deletion after confirmation. Otherwise the download button
     * is shown and wired to startDownload, and the success view and icon are hidden.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        downloadedFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
        if (downloadedFile != null && downloadedFile.exists()) {
            download.setVisibility(View.GONE);
            downloadSuccess.setVisibility(View.VISIBLE);
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog deleteConfirmDialog = new MessageDialog(DeviceUpgradeActivity.this);
                    deleteConfirmDialog.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                    deleteConfirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    deleteConfirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The refresh below re-checks the disk, so the view shows whether
                                // the file is really gone; the snackbar appears only when delete
                                // throws.
                                downloadedFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
                            }
                            refreshDownloadState();
                        }
                    });
                    deleteConfirmDialog.show();
                }
            });
        } else {
            download.setVisibility(View.VISIBLE);
            download.setText(com.mibetro.midrive.base.R.string.downloada_now);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            downloadSuccess.setVisibility(View.GONE);
            hideMore();
        }
    }

    private View downloadSuccess;

    /**
     * Final state when no newer firmware applies: success icon and text, with every upgrade
     * section and retry hidden.
     */
    public void showVersionUpToDate() {
        stateIcon.setImageResource(R.drawable.ps_ic_status_success);
        stateInfo.setText(com.mibetro.midrive.base.R.string.version_newer);
        retry.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Error state after a failed request; only here does retry become visible, and it calls
     * checkVersion again.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_warn);
        stateInfo.setText(R.string.ps_device_upgrade_check_error);
        retry.setVisibility(View.VISIBLE);
        info.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Icon and text are always updated; the early return only keeps a second rotation from being
     * stacked when a check is repeated while one is spinning. The icon turns around its centre
     * once per second until clearStateAnimation.
     */
    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.ps_ic_connecting);
        stateInfo.setText(R.string.ps_device_upgrade_checking);
        if (stateIcon.getAnimation() != null) return;
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotate);
        rotate.start();
    }

    /**
     * Swaps the state area for version, date, size and remarks. The file-input listener set here
     * stays only while a downloaded file exists, because refreshDownloadState, called at the end,
     * rewires the button to startDownload when it is missing. A missing release time shows today's
     * date, and a missing size shows zero bytes.
     */
    public void showUpgradeInfo() {
        stateContainer.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
        motaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileInputDialog();
            }
        });
        lastVersion.setText(getString(com.mibetro.midrive.base.R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime().longValue())));
        } else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(otaInfo.getFileSize().longValue(), "B", 1));
        } else {
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(0L, "B", 1));
        }
        motaDetailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        refreshDownloadState();
    }

    /**
     * Stores the answer first, because download and push read this.otaInfo later. The upgrade info
     * is shown when no device info is stored or when VersionUtils.isOlderVersion is true for the
     * stored and new version. Otherwise the screen reports up to date even though the server
     * flagged a new version.
     */
    public void handleOtaInfo(DBDeviceOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        DBDeviceInfo deviceInfo = DeviceDbManager.getInstance(this).getDeviceInfo(deviceId);
        if (deviceInfo != null && !VersionUtils.isOlderVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
            showVersionUpToDate();
        } else {
            showUpgradeInfo();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back is swallowed while firmware is being pushed.
        if (pushDialog != null && pushDialog.isShowing()) return;
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_device_upgrade);
        setTitle(com.mibetro.midrive.base.R.string.fw_version);
        // The id is read from saved state first, so a recreated activity keeps the device saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
        powerStationManager = DeviceDbManager.getInstance(this);
        downloadHelper = new CloudDownloadHelper(this, otaDir, 5);
        // With no id the activity closes before any view, plugin or BLE work.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        // The plugin is needed before initViews for the device icon, and in sendOtaPrepare for the
        // low-battery text.
        plugin = (PowerStationPlugin) PowerStationHelper.getPluginForDevice(this, deviceId);
        initViews();
        checkVersion();
        loadDevice();
    }


    private BleDeviceModel bleConnection;
    private DBDevice device;

    /**
     * Reuses the model BleDeviceManager already holds for this id, or registers one built from the
     * stored record. The model is kept in bleConnection for connectAndPush and pushFirmware.
     */
    void loadDevice(){
        device = DeviceDbManager.getInstance(this).getDevice(deviceId);
        bleConnection = BleDeviceManager.getInstance().getDevice(deviceId);
        if (bleConnection == null) {
            bleConnection = BleDeviceManager.getInstance().addDevice(device);
        }
    }

    /**
     * Connects, then opens the device, and only after both succeed does it prepare or push. A
     * false connection result short-circuits to false without sending anything. No schedulers are
     * set, so the observer runs on whatever thread the emitters call from.
     */
    public void connectAndPush() {
        showProgressDialog(getString(R.string.ps_ble_guide_bind_connecting));
        Observable.create(new BleConnectOnSubscribe(bleConnection)).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean success) throws Exception {
                return success ? createOpenDeviceObservable():Observable.just(false);
            }
        }).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(@NonNull Boolean success) {
                // true means both connection and open message succeeded; false comes only from a
                // failed connection.
                if (success) {
                    if (pushOldVersion) {
                        AppLogger.debug("push old OTA version");
                        hideProgressDialog();
                        pushFirmware(downloadedFile);
                    } else {
                        sendOtaPrepare();
                    }
                } else {
                    hideProgressDialog();
                    showSnack(getString(R.string.ps_guide_bind_connect_fail));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // An error from either the connection or the open message lands here with the same
                // user message.
                AppLogger.debug("===> push error msg:" + throwable.getMessage());
                hideProgressDialog();
                showSnack(getString(R.string.ps_guide_bind_connect_fail));
            }
        });
    }

    /**
     * Sends a station message of type 2 and status 16 carrying an enabled flag, and completes with
     * true on a matching reply. A failed reply becomes an error holding the code, which reaches
     * onError in connectAndPush. Nothing is sent until the observable is subscribed.
     */
    private Observable<Boolean> createOpenDeviceObservable(){
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                PowerStationProto2.StationMessage stationMsg = new PowerStationProto2.StationMessage();
                stationMsg.type = 2;
                stationMsg.status = 16;
                NanoMessages.PayloadMessage info = new NanoMessages.PayloadMessage();
                NanoMessages.FlagMessage flag = new NanoMessages.FlagMessage();
                flag.enabled = true;
                info.setFlag(flag);
                stationMsg.setInfo(info);
                // BleSyncCallback gets the request's type and status, the values used to pair the
                // reply with this request.
                bleConnection.getGattClient().send(2, MessageNano.toByteArray(stationMsg), false, new BleSyncCallback(stationMsg.type, stationMsg.status) {
                    @Override
                    public void onSuccess(PowerStationProto2.StationMessage response) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, PowerStationProto2.StationMessage response) {
                        emitter.onError(new Throwable("open device failed code:: "+errorCode));
                    }
                });
            }
        });

    }

    /**
     * Sends a type 2, status 4 message with an info of type 1 and reads the range value from the
     * reply. A value of 0 pushes downloadedFile, 4 shows a low-battery notice, and anything else
     * or a missing range shows a push failure. A null reply, a different type or one without info
     * ends quietly after hiding the progress dialog.
     */
    void sendOtaPrepare(){
        if (bleConnection == null) return;
        AppLogger.debug("sendOTAPrepare");
        PowerStationProto2.StationMessage stationMsg = new PowerStationProto2.StationMessage();
        stationMsg.type = 2;
        stationMsg.status = 4;
        NanoMessages.PayloadMessage info = new NanoMessages.PayloadMessage();
        NanoMessages.EmptyMessage.InfoMessage infoMessage = new NanoMessages.EmptyMessage.InfoMessage();
        infoMessage.type = 1;
        info.setInfo(infoMessage);
        stationMsg.setInfo(info);
        bleConnection.getGattClient().send(2, MessageNano.toByteArray(stationMsg), true, new BleSyncCallback(stationMsg.type, stationMsg.status) {
            @Override
            public void onSuccess(PowerStationProto2.StationMessage msg) {
                hideProgressDialog();
                if (msg == null || msg.type != 2 || msg.getInfo() == null) {
                    return;
                }
                NanoMessages.EmptyMessage.RangeMessage rangeMessage = msg.getInfo().getRange();
                if (rangeMessage != null) {
                    switch (rangeMessage.value) {
                        case 0:
                            pushFirmware(downloadedFile);
                            break;
                        case 4:
                            MessageDialog tipsDialog = new MessageDialog(DeviceUpgradeActivity.this);
                            tipsDialog.setDialogTitle(getString(R.string.ps_tips_title));
                            // The battery threshold in the notice is "10%" for the plugin name
                            // compared here and "20%" for every other plugin.
                            tipsDialog.setMessage(String.format(Locale.getDefault(), getString(R.string.ps_low_battery_tips), "MaiPowerStation".equals(plugin.getPlugin()) ? "10%" : "20%"), Gravity.CENTER);
                            tipsDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                            tipsDialog.show();
                            break;
                        default:
                            showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                            break;
                    }
                } else {
                    showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                }

            }
            @Override
            public void onError(int code, PowerStationProto2.StationMessage msg) {
                showSnack(getString(com.mibetro.midrive.base.R.string.push_fail));
                hideProgressDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the same device after recreation.
        outState.putString("deviceId", deviceId);
    }
}
