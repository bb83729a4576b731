/*
 * Drives the dash-cam home screen: a chain of device requests that must succeed in order before
 * live preview starts and the bottom buttons unlock, plus snapshot, short-record and browse
 * actions. On resume the chain runs the card check, the timestamp, menu settings with an optional
 * tip dialog, stream address selection, record status and, when needed, a video-mode query. Each
 * step writes the shared state field, and every request callback compares it, together with the
 * resumed lifecycle state, so late replies are dropped. Mode changes and snapshot paths also
 * arrive as local sniffer broadcasts, handled on the presenter's handler.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.interactor.cardvapi.ApiBooleanWithArgF;
import com.mibetro.dashcam.interactor.cardvapi.ApiGetAvValue;
import com.mibetro.dashcam.interactor.cardvapi.MenuSettingsRequest;
import com.mibetro.dashcam.interactor.cardvapi.RecordStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoModeRequest;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.TakeSnapshot;
import com.mibetro.dashcam.interactor.cardvapi.TimestampRequest;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.mstar.SnapshotResult;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.helper.CameraSniffer;
import com.mibetro.dashcam.ui.helper.CameraSnifferData;
import com.mibetro.dashcam.ui.presenter.DeviceMenuPresenter;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.ui.view.ShortRecordPanel;
import com.mibetro.dashcam.ui.view.TipDialogView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import java.util.ArrayList;
import java.util.Collections;

import callback.ResponseCallback2;

import callback.ActionCallback;
import com.mibetro.midrive.base.bus.LiveDataBus;

/**
 * Home-screen presenter and single click listener for the four bottom buttons; the panel and
 * button fields are assigned only in onCreate, so view-touching methods need onCreate to have run
 * first.
 */
public class MainLoadPresenterImpl implements DeviceMenuPresenter, View.OnClickListener {
    private static final String TAG = MainLoadPresenterImpl.class.getSimpleName();

    /**
     * States come in pairs per chain step: the even value marks the step in progress and the next
     * odd value marks that step failed after its retries (ZERO/ONE card check, TWO/THREE menu
     * settings, FOUR/FIVE stream address, SIX/SEVEN record status, EIGHT/NINE video-mode query).
     * STATE_TEN marks the finished chain. STATE_NONE, set on pause, matches no step, so every
     * pending callback returns early.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_ZERO = 0; // loading
    public static final int STATE_ONE = 1; // net error
    public static final int STATE_TWO = 2; // loading
    public static final int STATE_THREE = 3; // net error
    public static final int STATE_FOUR = 4; // loading
    public static final int STATE_FIVE = 5; // net error
    public static final int STATE_SIX = 6; // loading
    public static final int STATE_SEVEN = 7; // net error
    public static final int STATE_EIGHT = 8; // loading
    public static final int STATE_NINE = 9; // net error
    public static final int STATE_TEN = 10;
    public static final int STATE_ELEVEN = 11;

    private final MainActivity activity;
    public View operateArea;
    /**
     * Current chain step; written by updateStateInfo, onPause and onPlayFailed and compared in
     * each request callback to discard replies from an abandoned attempt.
     */
    private int state = STATE_NONE;
    /**
     * Device time from queryCarDVTimestamp; in the chain the timestamp request finishes before
     * queryCameraMode runs, so the value is ready when the device record is saved.
     */
    private CarDVTimestamp timestamp;
    /**
     * Built anew by each showSdStatusTip call and kept so onPause can close it.
     */
    private FlowContainerDialog tipDialog;
    private final AbstractPreviewPlayer viewerController;
    private final VideoPreviewContainer previewContainer;
    /**
     * True from takeSnapshot until an error, the timeout message or onSnapshotFinished; while
     * true, a snapshot path in a sniffer broadcast is opened for viewing.
     */
    private boolean isSnapshotting;

    /**
     * Message codes handled by PresenterHandler: both show-state codes end in STATE_NINE, the
     * timeout code ends a pending snapshot.
     */
    private static final int MSG_SHOW_RECORD_STATE = 1;
    private static final int MSG_SHOW_VIDEO_STATE = 2;
    private static final int MSG_SNAPSHOT_TIMEOUT = 3;

    /**
     * Static, so the mode and stream address are shared by every instance and outlive this
     * presenter. currentMode holds either the device mode from applyRecordStatus or the marker set
     * by updateMode; lastMode is the last mode seen and is what updateMode compares against to
     * detect a change.
     */
    public static String currentMode = "";
    public static String lastMode = "";
    public static String streamUrl = "";

    /**
     * Exact, case-sensitive match against six names, covering both the Videomode style and the
     * upper-case style; null or empty returns false. For example VIDEO returns true while video
     * returns false.
     */
    public static boolean isVideoMode(String mode) {
        return !TextUtils.isEmpty(mode) && (mode.equals("Videomode") || mode.equals("VIDEO")
                || mode.equals("Capturemode") || mode.equals("CAMERA")
                || mode.equals("BURST") || mode.equals("TIMELAPSE"));
    }

    private ShortRecordPanel shortRecordPanel;
    private View shortRecordButton;
    private View browserButton;
    private View settingButton;
    private View otaButton;
    private ImageView shortRecordIcon;
    private TextView shortRecordInfo;
    private TextView browserText;
    /**
     * Created with no Looper argument, so it runs messages and posted tasks on the thread that
     * built the presenter; carries the retry delays, the mode messages and the snapshot timeout.
     */
    private final Handler handler;

    /**
     * Last settings fetched in queryCameraMode; getSoftversion returns null until the first fetch
     * with a firmware version.
     */
    private MenuSettings menuSettings;

    public MainLoadPresenterImpl(MainActivity activity, AbstractPreviewPlayer viewerController, VideoPreviewContainer previewContainer) {
        this.activity = activity;
        this.viewerController = viewerController;
        this.previewContainer = previewContainer;
        this.handler = new PresenterHandler();
    }

    /**
     * Registered in onResume and unregistered in onPause through LocalBroadcastManager, so it only
     * sees in-app broadcasts while the screen is resumed; the data extra is passed on as one
     * string.
     */
    private final BroadcastReceiver snifferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.maidr.v1.camera.sniffer")) {
                String data = intent.getStringExtra("data");
                handleCameraBroadcast(data);
            }
        }
    };

    private void handleCameraBroadcast(final String data) {
        // Moves the work onto the presenter's handler, so parsing and view updates run in a later
        // pass of that handler's loop rather than inside onReceive.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.debugTag(TAG, data);
                String str = CameraSnifferData.parseShortRecordName(data);
                AppLogger.debugTag(TAG, "shortRecordName:" + str);
                // A short-record name is shown whatever the lifecycle state.
                if (!TextUtils.isEmpty(str)) {
                    shortRecordPanel.showRecord(str);
                }
                str = CameraSnifferData.parseSnapshotPath(data);
                AppLogger.debugTag(TAG, "showSnapshot:" + str);
                // A snapshot path is acted on only while a capture is pending; otherwise it is
                // ignored. The timeout is cancelled before anything else so it cannot restore the
                // controls or report failure after the picture is shown.
                if (!TextUtils.isEmpty(str) && isSnapshoting()) {
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    str = str.substring(str.lastIndexOf("\\") + 1);
                    String snapshotUrl = "http://" + ApiUrls.getHost(activity) + "/SD/Picture/" + str;
                    activity.showSnapshot(Collections.singletonList(snapshotUrl), snapshotUrl);
                }

                // Mode and status are applied only while resumed; the short-record and snapshot
                // handling above runs regardless.
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                // Builds a status from the broadcast fields and hands it to updateMode, which
                // reacts only when the mode differs from lastMode.
                CarDVRecordStatus status = new CarDVRecordStatus();
                status.setMode(CameraSnifferData.parseMode(data));
                status.setStatus(CameraSnifferData.parseStatus(data));
                updateMode(status);
                // The parsed address is only logged.
                String strIP = CameraSnifferData.parseDeviceIp(data);
                if (strIP != null)
                    AppLogger.verboseTag("StreamPlayFragment", "===Get device IP Address " + strIP);


            }
        });
    }

    /**
     * Compares the firmware version from the menu settings with the activity's dash-cam version
     * through VersionUtils; decides whether the OTA button is enabled.
     */
    private boolean isFirmwareSupported() {
        return VersionUtils.isOlderVersion(getSoftversion(), activity.getDashCamVersion());
    }

    /**
     * Last chain step, reached only when querySdStatus got a mode that isVideoMode rejects. Asks
     * the device through SetVideoModeRequest.fetchMode; a true reply finishes the chain at
     * STATE_TEN and applies the earlier status with its mode overwritten. A false reply or an
     * error retries after 100 ms.
     */
    private void queryRecordStatus(CarDVRecordStatus oldStatus, final int retry) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Attempts run with retry 0, 1 and 2; the fourth call, with 3, stops and shows the failure
        // state. A retry button restarts with 2, giving exactly one more attempt before this
        // branch is reached again.
        if (retry >= 3) {
            updateStateInfo(STATE_NINE, 0);
            return;
        }
        updateStateInfo(STATE_EIGHT, 0);
        new SetVideoModeRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String msg) {
                // Dropping replies that arrive after a pause or after the chain moved on keeps a
                // late reply from restarting or advancing it.
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_EIGHT) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryRecordStatus(oldStatus, retry + 1);
                    }
                }, 100L);
            }

            @Override
            public void onResponse(Boolean running) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_EIGHT) {
                    return;
                }
                if (running) {
                    updateStateInfo(STATE_TEN, 0);
                    // Forcing VIDEO makes applyRecordStatus accept the status and load the
                    // preview.
                    oldStatus.setMode("VIDEO");
                    applyRecordStatus(oldStatus);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRecordStatus(oldStatus, retry + 1);
                        }
                    }, 100L);
                }
            }
        }).fetchMode();
    }

    /**
     * First chain step: asks CardVerifyScheduler for the card status and hands the result, the
     * error code and this attempt's retry count to onDeviceCheckResult.
     */
    private void checkDeviceMode(int retry) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retry >= 3) {
            updateStateInfo(STATE_ONE, 0);
            return;
        }
        updateStateInfo(STATE_ZERO, 0);
        CardVerifyScheduler.getInstance(activity).queryCardStatus((result, errorCode) -> onDeviceCheckResult(retry, result, errorCode), false);
    }

    /**
     * Fetches the menu settings and spreads them out: the field, an upload through DashCamUtils,
     * the menu_settings LiveDataBus channel and the device database record. Errors retry after 400
     * ms, longer than the 100 ms used by the later steps; the fourth call sets STATE_THREE.
     */
    private void queryCameraMode(final int retry) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retry >= 3) {
            updateStateInfo(STATE_THREE, 0);
            return;
        }
        updateStateInfo(STATE_TWO, 0);
        new MenuSettingsRequest(activity, new ResponseCallback2<MenuSettings>() {

            @Override
            public void onResponse(MenuSettings menuSettings) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_TWO) {
                    return;
                }
                // A reply with no settings skips all storing: MAIDashCam still goes through
                // showSdStatusTip with no status, any other plugin loads the stream at once.
                if (menuSettings != null) {
                    MainLoadPresenterImpl.this.menuSettings = menuSettings;
                    DashCamUtils.uploadSettingMenus(activity, activity.getChannel(), menuSettings);
                    LiveDataBus.getInstance().with("menu_settings", MenuSettings.class).postValue(menuSettings);
                    // Loads the record for the current device or, when none exists, creates one
                    // keyed by the device id with the device type name stored as its BSSID.
                    DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(activity).getDeviceInfo(activity.getCurrentDeviceId());
                    if (deviceInfo == null) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setBssid(activity.getDeviceTypeName());
                        deviceInfo.setDeviceId(activity.getCurrentDeviceId());
                        deviceInfo.setSsid(activity.getSsid2());
                    }

                    // An empty stored Wi-Fi password is replaced by a fixed default; a non-empty
                    // one is kept.
                    if (TextUtils.isEmpty(deviceInfo.getWifiPwd())) {
                        deviceInfo.setWifiPwd("12345678");
                    }

                    // The SSID is rewritten on every fetch, so an existing record follows the
                    // current network name.
                    deviceInfo.setSsid(activity.getSsid2());
                    DashCamUtils.copyMenuSettings(deviceInfo, menuSettings);

                    // A null timestamp leaves whatever the stored record already had.
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }

                    DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);

                    // In guide work mode 1 the tip dialog comes before streaming. When the
                    // first-run flag reads TRUE (case ignored), the flag is first sent back as
                    // FALSE, and the tip follows whether or not that request succeeds; in other
                    // modes the stream loads directly.
                    if (activity.getDashCam().getGuideWorkMode() == 1) {
                        if ("TRUE".equalsIgnoreCase(menuSettings.getApkGetFirstRunFlag())) {
                            ActionCallback action = new ActionCallback() {
                                @Override
                                public void run() throws Exception {
                                    showSdStatusTip(menuSettings.getApkTFStatus());
                                }
                            };
                            runActionAndReport(action);
                        } else {
                            showSdStatusTip(menuSettings.getApkTFStatus());
                        }
                    } else {
                        loadStreamUrl(0);
                    }
                } else if ("MAIDashCam".equals(activity.getPluginName())){
                    showSdStatusTip(null);
                } else {
                    loadStreamUrl(0);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_TWO) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryCameraMode(retry + 1);
                    }
                }, 400L);
            }
        }).request();
    }

    /**
     * Fetches the device record status through RecordStatusRequest. A mode that isVideoMode
     * accepts ends the chain at STATE_TEN and applies the status; any other mode passes it to
     * queryRecordStatus with a fresh retry count. A null reply or an error retries after 100 ms,
     * and the fourth call sets STATE_SEVEN.
     */
    private void querySdStatus(final int retry) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retry >= 3) {
            updateStateInfo(STATE_SEVEN, 0);
            return;
        }
        updateStateInfo(STATE_SIX, 0);
        new RecordStatusRequest(activity, new ResponseCallback2<CarDVRecordStatus>() {
            @Override
            public void onError(int errCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_SIX) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        querySdStatus(retry + 1);
                    }
                }, 100L);
            }

            @Override
            public void onResponse(CarDVRecordStatus resultStr) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_SIX) {
                    return;
                }
                if (resultStr != null) {
                    if (isVideoMode(resultStr.getMode())) {
                        updateStateInfo(STATE_TEN, 0);
                        applyRecordStatus(resultStr);
                        return;
                    }
                    queryRecordStatus(resultStr, 0);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            querySdStatus(retry + 1);
                        }
                    }, 100L);
                }
            }
        }).request();
    }

    /**
     * Started when updateStateInfo reaches STATE_TEN; released in onDestroy.
     */
    private void startSniffer() {
        CameraSniffer.getInstance(activity).startReceiving();
    }

    /**
     * Outcome of the card check. Success moves on to the timestamp, with MAIDashCam first sending
     * a StatusRequest. Failures other than error code -3 retry after 400 ms.
     */
    private void onDeviceCheckResult(int retry, Boolean result, Integer errorCode) throws Exception {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (STATE_ZERO != state) {
            return;
        }
        if (result) {
            if ("MAIDashCam".equals(activity.getPluginName())){
                prepareFirstRun();
            } else {
                queryCarDVTimestamp();
            }
        } else {
            // another client is already connected to the device
            if (errorCode == -3) {
                // No retry here: the state stays STATE_ZERO, so the controls remain disabled until
                // the next resume restarts the chain.
                activity.showOtherConnectedDialog();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkDeviceMode(retry + 1);
                    }
                }, 400L);
            }
        }
    }

    /**
     * Retry for failed playback: raises the activity's count, which onPlayFailed reads to choose
     * its failure view, closes an active short-record panel and asks the player to reload.
     */
    private void onRetryClick(View v) {
        activity.increaseSnapshotCount();
        dismissShortRecord();
        previewContainer.showNetError();
        if (viewerController != null) {
            viewerController.reLoad();
        }
    }

    /**
     * Sends FALSE through ApiBooleanWithArgF and runs the action on success and on error alike, so
     * the caller's next step never depends on that request; an exception from the action is
     * printed and swallowed.
     */
    private void runActionAndReport(final ActionCallback action) {
        new ApiBooleanWithArgF(activity.getApplicationContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String msg) {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean result) {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).request("FALSE");
    }

    /**
     * Queues up to two pages in one dialog: an SD status page, and the device lock tip unless the
     * user opted out. The stream load runs only after the dialog is dismissed, or at once when no
     * page was queued.
     */
    private void showSdStatusTip(String tfStatus) {
        // The key ends with the device id, so the opt-out is stored per device.
        boolean alreadyTip = (boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.device.lock.tip" + activity.getCurrentDeviceId(), false);

        tipDialog = new FlowContainerDialog(activity);

        SDSTATUS status = DashCamUtils.parseSdStatus(tfStatus);
        // 只有SD卡状态异常才会询问
        if (!SDSTATUS.OK.equals(status) && !SDSTATUS.UNKNOW.equals(status)) {
            SdStatusDialog sdStatusDialog = new SdStatusDialog(activity,
                    status, new CardStatusPresenter(activity));
            tipDialog.addPage(sdStatusDialog.setTitle("8"));
        }
        if (!alreadyTip) {
            TipDialogView tipDialogView = new TipDialogView(activity);
            tipDialogView.setMessage(activity.getString(R.string.dc_tip_device_lock));
            tipDialogView.setTipCheckbox(alreadyTip, activity.getString(com.mibetro.midrive.base.R.string.remind_not_again), new TipDialogView.OnTipCheckedListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    // Saved on every checkbox change, so the choice holds even if the dialog is
                    // closed another way.
                    SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.device.lock.tip" + activity.getCurrentDeviceId(), checked);
                }
            });
            tipDialogView.setSingleButtonText(activity.getString(com.mibetro.midrive.base.R.string.know), null);
            tipDialog.addPage(tipDialogView);
        }

        if (!tipDialog.isQueueEmpty()) {
            activity.dismissExitDialog();
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal while the activity is not resumed does not start the stream
                    // load; onResume restarts the chain instead.
                    if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    loadStreamUrl(0);
                }
            });
            tipDialog.show();
        } else {
            loadStreamUrl(0);
        }
    }


    /**
     * Runs the capture only through the activity's storage write permission request. The player
     * controls are hidden first; MJDashCam starts a short recording on the panel, other plugins
     * take a still snapshot.
     */
    private void requestSnapshotPermission() {
        this.activity.requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                if (viewerController != null) {
                    viewerController.showController(false);
                }
                if ("MJDashCam".equals(activity.getPluginName())) {
                    shortRecordPanel.startRecord();
                } else {
                    takeSnapshot();
                }
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The status request's outcome is ignored; both paths continue to the timestamp.
     */
    private void prepareFirstRun() {
        new StatusRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String msg) {
                queryCarDVTimestamp();
            }
            @Override
            public void onResponse(Boolean resultStr) {
                queryCarDVTimestamp();
            }
        }).fetchStatus();
    }

    /**
     * Resets the short-record panel only while it is active; called before every retry so the
     * retry starts from the plain preview.
     */
    public void dismissShortRecord() {
        if (isIntercepting()){
            shortRecordPanel.reset();
        }
    }

    /**
     * Locks every button during a capture and shows the in-progress label; restoreControls undoes
     * it.
     */
    public void disableControlsForSnapshot() {
        if (viewerController != null) {
            viewerController.showController(false);
        }
        shortRecordButton.setEnabled(false);
        shortRecordInfo.setText(R.string.dc_home_snapshoting);
        browserButton.setEnabled(false);
        settingButton.setEnabled(false);
        otaButton.setEnabled(false);
    }

    /**
     * Reads the device's preview setting through ApiGetAvValue and turns it into the stream
     * address. The host is read once per attempt, before the request. A reply hands the address to
     * the player and moves on to querySdStatus; a null reply or an error retries after 100 ms, and
     * the fourth call sets STATE_FIVE.
     */
    public void loadStreamUrl(final int retry) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retry >= 3) {
            updateStateInfo(STATE_FIVE, 0);
            return;
        }
        updateStateInfo(STATE_FOUR, 0);
        final String host = ApiUrls.getHost(activity);
        new ApiGetAvValue(activity, new ResponseCallback2<Integer>() {
            @Override
            public void onError(int errCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_FOUR) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStreamUrl(retry + 1);
                    }
                }, 100L);
            }

            @Override
            public void onResponse(Integer result) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_FOUR) {
                    return;
                }
                streamUrl = "http://" + host + "/cgi-bin/liveMJPEG";
                if (result != null) {
                    try {
                        switch (result) {
                            case 1:
                                //预览模式1：av1(索引从1开始)
                                streamUrl = "rtsp://" + host + "/liveRTSP/av1";
                                break;
                            case 3:
                                streamUrl = "rtsp://" + host + "/liveRTSP/av2";
                                break;
                            case 2:
                                streamUrl = "rtsp://" + host + "/liveRTSP/v1";
                                break;
                            case 4:
                                streamUrl = "rtsp://" + host + "/liveRTSP/av4";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (viewerController != null) {
                        viewerController.setMediaUrl(streamUrl);
                    }
                    querySdStatus(0);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStreamUrl(retry + 1);
                        }
                    }, 100L);
                }
            }
        }).request();
    }

    /**
     * Fetches the device time and continues to queryCameraMode from both callbacks, so an error
     * never stops the chain here. It sets no state of its own and its callbacks make no lifecycle
     * or state check; a null reply keeps any earlier timestamp.
     */
    public void queryCarDVTimestamp() {
        new TimestampRequest(activity, new ResponseCallback2<CarDVTimestamp>() {
            @Override
            public void onError(int err, String msg) {
                queryCameraMode(0);
            }

            @Override
            public void onResponse(CarDVTimestamp resultStr) {
                if (resultStr != null) {
                    timestamp = resultStr;
                }
                queryCameraMode(0);
            }
        }).fetchTimestamp();
    }

    /**
     * Records the mode and starts the preview for a mode that isVideoMode accepts. Any other mode
     * posts MSG_SHOW_VIDEO_STATE, which ends in STATE_NINE.
     */
    public void applyRecordStatus(CarDVRecordStatus resultStr) {
        currentMode = resultStr.getMode();
        // Setting lastMode to VIDEO means a later sniffer broadcast reporting VIDEO is not treated
        // as a change by updateMode.
        if (currentMode.equals("Videomode")) {
            lastMode = "VIDEO";
        }
        if (!isVideoMode(currentMode)) {
            handler.sendEmptyMessage(MSG_SHOW_VIDEO_STATE);
            return;
        }
        if (viewerController != null) {
            viewerController.load();
        }
        activity.updateStatusbar();
    }

    /**
     * Shows the retry view with a listener that restarts the failed step with retry 2, so one
     * press allows exactly one more attempt before the same failure state returns. STATE_SEVEN and
     * STATE_NINE both restart at querySdStatus, which reaches the video-mode query again when
     * needed.
     */
    public void bindOnClickByState(final int info) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShortRecord();
                switch (info) {
                    case STATE_ONE:
                        checkDeviceMode(2);
                        return;
                    case STATE_THREE:
                        queryCameraMode(2);
                        return;
                    case STATE_FIVE:
                        loadStreamUrl(2);
                        return;
                    case STATE_SEVEN:
                    case STATE_NINE:
                        querySdStatus(2);
                        return;
                    default:
                        return;
                }
            }
        };
        previewContainer.showRetry(onClickListener);
    }

    /**
     * Undoes disableControlsForSnapshot: player controls back, title reset, the plugin's label
     * restored and the operate area shown; OTA is enabled only when isFirmwareSupported returns
     * true.
     */
    public void restoreControls() {
        if (viewerController != null) {
            viewerController.showController(true);
        }
        activity.setTitle(activity.getDeviceName());
        shortRecordButton.setEnabled(true);
        if ("MJDashCam".equals(this.activity.getPluginName())) {
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }
        operateArea.setVisibility(View.VISIBLE);
        browserButton.setEnabled(true);
        settingButton.setEnabled(true);
        otaButton.setEnabled(isFirmwareSupported());
    }

    /**
     * Null until settings carrying a firmware version have been fetched.
     */
    @Override
    public String getSoftversion() {
        if (menuSettings != null && menuSettings.getFWversion() != null) {
            return menuSettings.getFWversion();
        }
        return null;
    }

    /**
     * Starts a still capture and arms a timeout. On success the picture is shown only when a
     * sniffer broadcast carries its path, which also cancels the timeout. An error clears the
     * flag, cancels the timeout and restores the controls; a reply whose first value is false
     * restores the controls and shows the failure message.
     */
    public void takeSnapshot() {

        disableControlsForSnapshot();

        isSnapshotting = true;
        AppLogger.debugTag(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + isSnapshotting);

        // If no picture arrives within 10000 ms, PresenterHandler clears the flag, restores the
        // controls and reports failure.
        Handler localHandler = this.handler;
        localHandler.sendMessageDelayed(localHandler.obtainMessage(MSG_SNAPSHOT_TIMEOUT), 10000);

        new TakeSnapshot(activity, new ResponseCallback2<Pair<Boolean, SnapshotResult>>() {
            @Override
            public void onError(int errCode, String msg) {
                isSnapshotting = false;
                handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                restoreControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(Pair<Boolean, SnapshotResult> resultString) {
                if (!resultString.first) {
                    restoreControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }
        }).request();
    }

    /**
     * Setting STATE_ONE directly, without updateStateInfo, makes every pending chain callback
     * return early and skips the generic retry binding; the failure view gets onRetryClick
     * instead, and its first argument turns true once the activity's count, which onRetryClick
     * raises, reaches 1.
     */
    @Override
    public void onPlayFailed() {
        state = STATE_ONE;
        setControlsEnabled(false);
        previewContainer.showLoadFailed(activity.getSnapshotCount() >= 1, view -> {
            onRetryClick(view);
        });
    }

    @Override
    public void setLoading(boolean isLoading) {

    }


    /**
     * Handles the messages sent by applyRecordStatus, updateMode and takeSnapshot on the handler's
     * thread.
     */
    public class PresenterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_VIDEO_STATE:
                case MSG_SHOW_RECORD_STATE:
                    // Both mode messages end in STATE_NINE, whose retry button restarts at
                    // querySdStatus.
                    updateStateInfo(STATE_NINE, 0);
                    return;
                case MSG_SNAPSHOT_TIMEOUT:
                    isSnapshotting = false;
                    Handler localHandler = handler;
                    // Clears any other queued timeout so the failure cannot be reported twice.
                    localHandler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    restoreControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }
        }
    }

    /**
     * Acts only on a non-null mode that differs from lastMode. CAMERA (exact case) or BURST,
     * TIMELAPSE and VIDEO (any case) mark Videomode and leave playback running; any other mode
     * stops the player and posts MSG_SHOW_RECORD_STATE, leading to the STATE_NINE retry view.
     * Because lastMode is then set to the new mode, a repeat broadcast with the same mode does
     * nothing.
     */
    public void updateMode(CarDVRecordStatus status) {

        if (status.getMode() != null && !status.getMode().equals(lastMode)) {
            if (status.getMode().equals("CAMERA")
                    || status.getMode().equalsIgnoreCase("BURST")
                    || status.getMode().equalsIgnoreCase("TIMELAPSE")
                    || status.getMode().equalsIgnoreCase("VIDEO")) {

                currentMode = "Videomode";
                AppLogger.verboseTag("RESET", "=MODE Changed " + status.getMode());
            } else {
                currentMode = "NotVideomode";

                viewerController.stop();

                handler.sendEmptyMessage(MSG_SHOW_RECORD_STATE);
            }

            lastMode = status.getMode();

        }

    }

    /**
     * Restarts the chain from the card check with a fresh retry count; called from onResume.
     */
    public void refreshState() {
        checkDeviceMode(0);
    }

    /**
     * Enabling gates OTA on isFirmwareSupported as restoreControls does; disabling also hides the
     * short-record label.
     */
    public void setControlsEnabled(boolean enabled) {
        if (enabled) {
            shortRecordButton.setEnabled(true);
            shortRecordInfo.setVisibility(View.VISIBLE);
            browserButton.setEnabled(true);
            settingButton.setEnabled(true);
            otaButton.setEnabled(isFirmwareSupported());
        } else {
            shortRecordButton.setEnabled(false);
            shortRecordInfo.setVisibility(View.INVISIBLE);
            browserButton.setEnabled(false);
            settingButton.setEnabled(false);
            otaButton.setEnabled(false);
        }
    }


    /**
     * Central state switch: in-progress states call the preview container's showNetError, failure
     * states bind a retry listener, and STATE_TEN starts the sniffer and the loading view.
     */
    public void updateStateInfo(int state, int errCode) {

        AppLogger.debugTag(TAG, "updateStateInfo:    " + state);
        this.state = state;
        switch (state) {
            case STATE_ZERO:
                previewContainer.showNetError();
                break;
            case STATE_ONE:
                bindOnClickByState(STATE_ONE);
                break;
            case STATE_TWO:
                previewContainer.showNetError();
                break;
            case STATE_THREE:
                bindOnClickByState(STATE_THREE);
                break;
            case STATE_FOUR:
                previewContainer.showNetError();
                break;
            case STATE_FIVE:
                bindOnClickByState(STATE_FIVE);
                break;
            case STATE_SIX:
                previewContainer.showNetError();
                break;
            case STATE_SEVEN:
                bindOnClickByState(STATE_SEVEN);
                break;
            case STATE_EIGHT:
                previewContainer.showNetError();
                break;
            case STATE_NINE:
                bindOnClickByState(STATE_NINE);
                break;
            case STATE_TEN:
                startSniffer();
                previewContainer.showLoading();
                break;
            default:
        }
        // Buttons are enabled only for STATE_TEN and disabled for every other value, STATE_NONE
        // and STATE_ELEVEN included.
        setControlsEnabled(state == STATE_TEN);
    }

    @Override
    public boolean onBackPressed() {
        // The short-record panel decides whether the back press is consumed.
        return shortRecordPanel.onBackPressed();
    }

    /**
     * Dispatches the four bottom buttons by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.short_record) {
            snapshot();
        } else if (v.getId() == R.id.browser) {
            if ("MJDashCam".equals(this.activity.getPluginName())) {
                // MJDashCam opens the browser with two media sources, normal and event videos,
                // passed under the meidia_sources key exactly as spelled.
                final ArrayList<MediaSourcesNode> mediaSourcesNodeList = new ArrayList<>();
                mediaSourcesNodeList.add(new MediaSourcesNode(activity.getString(R.string.dc_normal_video), true, "Normal", 0));
                mediaSourcesNodeList.add(new MediaSourcesNode(activity.getString(R.string.dc_event_video), true, "Event", 0));

                Intent intent = activity.createDeviceIntent(BrowserActivity.class);
                intent.putParcelableArrayListExtra("meidia_sources", mediaSourcesNodeList);
                activity.startActivity(intent);
            } else {

                // Other plugins show an entry tip until the user opts out for this device;
                // confirming opens the album or gallery, cancelling only closes the dialog.
                boolean alreadyTip = (boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.browser.tip" + activity.getCurrentDeviceId(), false);
                if (!alreadyTip) {
                    activity.dismissExitDialog();
                    FlowContainerDialog flowContainerDialog = new FlowContainerDialog(activity);
                    TipDialogView tipDialogView = new TipDialogView(activity);
                    tipDialogView.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                    tipDialogView.setTipCheckbox(false, activity.getString(com.mibetro.midrive.base.R.string.remind_not_again), new TipDialogView.OnTipCheckedListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.browser.tip" + activity.getCurrentDeviceId(), checked);
                        }
                    });
                    tipDialogView.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    tipDialogView.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbumOrGallery(activity);
                        }
                    });
                    flowContainerDialog.addPage(tipDialogView);
                    flowContainerDialog.show();
                } else {
                    openAlbumOrGallery(activity);
                }
            }
        } else if (v.getId() == R.id.setting) {
            openSettings(activity);
        } else if (v.getId() == R.id.ota) {
            activity.openFirmwareUpgrade();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Binds the views this presenter drives; every control starts disabled until the chain
        // reaches STATE_TEN.
        shortRecordPanel = activity.findViewById(R.id.short_record_panel);
        operateArea = activity.findViewById(R.id.operate_area);
        shortRecordButton = activity.findViewById(R.id.short_record);
        shortRecordIcon = activity.findViewById(R.id.short_record_icon);
        shortRecordInfo = activity.findViewById(R.id.short_record_info);
        browserButton = activity.findViewById(R.id.browser);
        browserText = activity.findViewById(R.id.browser_text_view);
        settingButton = activity.findViewById(R.id.setting);
        otaButton = activity.findViewById(R.id.ota);
        shortRecordPanel.showPanel(activity, this);
        shortRecordButton.setEnabled(false);
        shortRecordInfo.setVisibility(View.INVISIBLE);
        browserButton.setEnabled(false);
        settingButton.setEnabled(false);
        otaButton.setEnabled(false);

        // Wording and icon differ by plugin: MJDashCam gets short-record and video-list wording,
        // the others snapshot and gallery wording.
        if ("MJDashCam".equals(this.activity.getPluginName())) {
            browserText.setText(R.string.dc_home_video_list);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_short_rec);
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            browserText.setText(com.mibetro.midrive.base.R.string.gallery);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_snapshot);
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }

        shortRecordButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        otaButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Any Throwable from releasing the sniffer is swallowed so teardown continues.
        try {
            CameraSniffer.getInstance(activity).releaseResources();
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Resetting to STATE_NONE makes every in-flight request callback return early; the
        // receiver and tip dialog are then shut down.
        state = STATE_NONE;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(snifferReceiver);
        Dialog dialog = tipDialog;
        if (dialog != null && dialog.isShowing()) {
            tipDialog.dismissAll();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Restarts the chain before registering for sniffer broadcasts.
        refreshState();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.maidr.v1.camera.sniffer");
        LocalBroadcastManager.getInstance(activity).registerReceiver(snifferReceiver, intentFilter);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Forwarded to the short-record panel only while it is active.
        if (isIntercepting()) {
            shortRecordPanel.onResume();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Forwarded to the short-record panel only while it is active.
        if (isIntercepting()) {
            shortRecordPanel.onPause();
        }
    }

    @Override
    public void onSnapshotFinished() {
        // Ends a pending capture and unlocks the controls.
        isSnapshotting = false;
        restoreControls();
    }

    @Override
    public boolean isIntercepting() {
        // False before onCreate binds the panel.
        return shortRecordPanel != null && shortRecordPanel.isActive();
    }

    @Override
    public void snapshot() {
        requestSnapshotPermission();
    }

    @Override
    public boolean isSnapshoting() {
        // Logs the thread id, the activity hash and the flag on every call.
        AppLogger.debugTag(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + isSnapshotting);
        return isSnapshotting;
    }
}
