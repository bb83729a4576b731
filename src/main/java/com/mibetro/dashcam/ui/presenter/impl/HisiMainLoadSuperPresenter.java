/*
 * Drives the dash cam home screen's load sequence and live preview: on each resume it walks a
 * chain of device requests, each stage starting the next from its callback, and ends by starting
 * the preview player and queueing startup dialogs. The chain runs heartbeat connect, device
 * attributes (with Wi-Fi info fetched alongside), an optional guide request, optional 4G status
 * and rear 4K camera info, SD card state, then the menu. The shared state field names the stage in
 * progress, and the connect, attribute, guide and SD callbacks drop their results unless the page
 * is still resumed and state still names their stage, so onPause, which sets STATE_IDLE, halts an
 * in-flight chain. Those four stages retry every 400 ms up to a limit and then show a retry view.
 * Snapshot, album browser and tip dialogs hang off the control clicks, and subclasses supply
 * onMenuLoaded.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.GetRear4KCameraInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.GetStatus4g;
import com.mibetro.dashcam.interactor.hisicardvapi.GuideModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCommandRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFormatCardTask;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSdStateQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSpeedUnitFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SnapshotPathsRequest;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.synchronizedPath.SyncHelper;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.Rear4KCameraInfo;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.model.mstar.SnapshotResult;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.helper.VideoCodecTipHelper;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.presenter.DeviceMenuPresenter;
import com.mibetro.dashcam.ui.presenter.StateListener;
import com.mibetro.dashcam.ui.view.BottomDialog;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.ui.view.TipDialogView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import callback.ResponseCallback2;

public abstract class HisiMainLoadSuperPresenter implements DeviceMenuPresenter, View.OnClickListener {
    private static final String TAG = "HisiMainLoadSuperPresenter";
    /**
     * Load stages written to state. LoadWithRetryCallback compares state with the literal 6, which
     * is STATE_DETAIL_LOADING here, so that value must stay in step with it.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_SD_LOADING = 0;
    public static final int STATE_SD_FAILED = 1;
    public static final int STATE_DEVICE_LOADING = 2;
    public static final int STATE_DEVICE_FAILED = 3;
    public static final int STATE_ATTR_LOADING = 4;
    public static final int STATE_ATTR_FAILED = 5;
    public static final int STATE_DETAIL_LOADING = 6;
    public static final int STATE_DETAIL_FAILED = 7;
    public static final int STATE_READY = 8;
    public static final int STATE_SNAPSHOT = 9;

    /**
     * Stage in progress. Each stage's callback checks that this still equals its own loading
     * constant before acting, so a response arriving after onPause reset it to STATE_IDLE, or
     * after another stage began, is ignored.
     */
    protected int state = STATE_IDLE;

    /**
     * Cleared in onDestroy; every later use goes through isPageInactive or a null check first.
     */
    protected MainActivity activity;
    protected AbstractPreviewPlayer player;
    protected VideoPreviewContainer previewContainer;
    /**
     * Created in the constructor and bound to that thread's looper; every 400 ms retry is posted
     * to it.
     */
    protected Handler handler;
    protected DashCam dashCam;

    //是否需要自动同步标记位
    private boolean autoSync = true;

    /**
     * Last menu received. It is only replaced through setMenu, so the one-time auto-sync check
     * runs; saveDeviceInfo, the video encode tip and the guide launch also read it.
     */
    protected HisiMenu menu;
    protected HisiSDState sdState;
    protected DBDeviceInfo deviceInfo;
    /**
     * bottomDialog is only assigned by showPictureQualityBottomTip, and dismissBottomDialog relies
     * on that having run first.
     */
    private MessageDialog bottomDialog, pictureQualityDialog;
    /**
     * Subscription of the periodic SD state poll; replaced by startSdPolling and set to null once
     * the card reads normal.
     */
    private Disposable disposable;
    /**
     * Queue of startup dialogs. updateSdStatus replaces it with a new queue on every SD load, then
     * showGuideSequence appends the guide, OTA and video encode pages and shows it, so SD pages
     * come first.
     */
    private FlowContainerDialog dialogQueue;
    /**
     * Latest device attributes. They feed the guide decision, the saved device record, the
     * firmware and edog versions, the GPS data version check for auto-sync, and the guide screen.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Filled by their own requests during the chain and left null when those are skipped or fail.
     * The exception is rear4kCameraInfo, which a null reply replaces with a new instance.
     */
    protected HisiWifiInfo wifiInfo;
    protected Status4g status4g;
    protected Rear4KCameraInfo rear4kCameraInfo;
    protected View browserView, shortRecordView;
    /**
     * Set true once the player has been given the preview URL and told to load, whichever way the
     * menu request ended.
     */
    public boolean mediaLoaded = false;
    //设备锁提示
    private boolean deviceLockTip = true;

    /**
     * True from takeSnapshot until a request fails or onSnapshotFinished runs; fetchSnapshotFile
     * checks it to drop a listing that arrives after the snapshot was ended.
     */
    private boolean snapshoting = false;
    /**
     * guide is set only in the guide mode 3 branch of the attribute stage. The three Showed flags
     * are set by dismiss listeners, so a tip the user has closed is not queued again by this
     * presenter.
     */
    private boolean guide = false;
    private boolean guideShowed = false;
    private boolean otaShowed = false;
    private ImageView leftIcon, centerIcon, rightIcon;
    /**
     * Built once in the constructor for the current plugin, device id and user id; startAutoSync
     * runs it.
     */
    private final SyncHelper syncTask;

    private final VideoCodecTipHelper cameraHelper;
    private boolean videoEncodeDialogShowed = false;

    /**
     * activity.deviceId, the plugin and the device's user id are read right away to build the
     * codec tip helper and the sync helper, so the activity must have them ready before the
     * presenter is created.
     */
    public HisiMainLoadSuperPresenter(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam) {
        this.activity = activity;
        this.player = player;
        this.previewContainer = previewContainer;
        this.handler = new Handler();
        this.dashCam = dashCam;
        this.cameraHelper = new VideoCodecTipHelper(activity, dashCam.getPlugin(), activity.deviceId);
        this.syncTask = new SyncHelper(activity).setSourceWithProgress(activity.getPluginName(), activity.deviceId, activity.getDevice().getUserId(), false);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        browserView = activity.findViewById(R.id.browser);
        shortRecordView = activity.findViewById(R.id.short_record);
        View video_quality_tip = activity.findViewById(R.id.video_quality_tip);

        // The video quality tip is hidden for this one plugin name and shown for every other.
        if ("MAIStreamMediaDashCam".equals(activity.getPluginName())) {
            video_quality_tip.setVisibility(View.GONE);
        } else {
            video_quality_tip.setVisibility(View.VISIBLE);
        }

        // Browser and short record start disabled; updateState enables them only when the load
        // chain reaches STATE_READY.
        setBrowserEnabled(false);
        setViewEnabled(shortRecordView, false);
        bindBrowserClick();
        setShortRecordClickListener(this);
        video_quality_tip.setOnClickListener(this);

        // For this plugin the method stops here, so no more-menu icon is installed; other plugins
        // get it unless DashCamUtils hides it for the type and channel.
        if ("Mai2200HisiDashCam".equals(activity.getPluginName())) {
            return;
        }
        if (!DashCamUtils.isMoreMenuHidden(activity.getType2(), activity.getChannel())) {
            activity.setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_more, this::onMoreClicked);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Each resume restarts the whole chain from the connect stage with a fresh attempt count.
        loadDeviceState(0);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Resetting state makes any load callback still in flight see a mismatched stage and
        // return.
        state = STATE_IDLE;
        if (dialogQueue != null && dialogQueue.isShowing()) {
            // dismissAll may fire the dismiss listeners that mark each tip as shown. The flags are
            // saved and restored so tips closed by pausing, rather than by the user, can be queued
            // again on the next load.
            boolean ota = otaShowed;
            boolean guide = guideShowed;
            boolean video = videoEncodeDialogShowed;
            dialogQueue.dismissAll();
            otaShowed = ota;
            guideShowed = guide;
            videoEncodeDialogShowed = video;
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Once the activity is null, isPageInactive reports true and updateControls returns early
        // for any late callback.
        activity = null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setLoading(boolean fromSurva) {
    }

    public void hideControls() {
        if (player != null) {
            player.showController(false);
        }
        setViewEnabled(shortRecordView, false);
        setBrowserEnabled(false);
        activity.setControlsEnabled(false);
    }

    /**
     * Reverses hideControls and also notifies the activity and clears its loading indicator; runs
     * when a snapshot ends or fails.
     */
    public void showControls() {
        if (player != null) {
            player.showController(true);
        }
        setViewEnabled(shortRecordView, true);
        setBrowserEnabled(true);
        activity.setControlsEnabled(true);
        activity.onControlsShown();
        activity.dismissLoading();
    }

    //点击预览图以后，直接回到实时预览
    private void onPreviewTapped(View view) {
        // Tap action of the load-failed view. It bumps the snapshot counter, which onPlayFailed
        // reads, and reloads the live stream.
        activity.increaseSnapshotCount();
        previewContainer.showLoading();
        if (player != null) {
            player.reLoad();
        }
    }

    public void loadMenu() {
        // Last stage of the chain, reached from an SD state response. Both outcomes mark the page
        // ready, start the player and queue dialogs. Success also stores the menu, uploads enabled
        // settings, resets the Wi-Fi channel and sends the birthday. Only the page check guards
        // it; state is not compared here.
        if (isPageInactive()) return;
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String msg) {
                // With no menu, saveDeviceInfo writes whatever menu field was kept from before,
                // and subclasses receive null.
                if (isPageInactive()) return;
                updateState(STATE_READY, 0);
                if (player != null) {
                    player.setMediaUrl(getPreviewUrl());
                    player.load();
                    mediaLoaded = true;
                }
                saveDeviceInfo();
                onMenuLoaded(null);
                postSnapshotDone();
                showGuideSequence();
                activity.onPlayerReady();
            }

            @Override
            public void onResponse(HisiMenu menuResult) {
                if (isPageInactive()) return;
                if (menuResult != null) {
                    // setMenu runs before saveDeviceInfo so both the auto-sync check and the saved
                    // record see the new menu.
                    setMenu(menuResult);
                    DashCamUtils.uploadEnabledSettings(activity, activity.getDevice().getUserId(), menuResult, deviceAttr);
                }
                saveDeviceInfo();
                updateState(STATE_READY, 0);
                if (player != null) {
                    player.setMediaUrl(getPreviewUrl());
                    player.load();
                    mediaLoaded = true;
                }
                resetWifiChannel(menuResult);

                //绑定本地存储的生日
                uploadBirthday();

                // showGuideSequence comes after updateSdStatus built the queue earlier in this
                // chain, so SD dialogs show before the guide, OTA and codec tips.
                onMenuLoaded(menuResult);
                postSnapshotDone();
                showGuideSequence();
                activity.onPlayerReady();
            }
        }).send();
    }

    /**
     * Called on every load with the fetched menu, or null when the menu request failed, after the
     * player has been told to load.
     */
    abstract void onMenuLoaded(HisiMenu menu);

    /**
     * Re-reads the menu without touching state or the player; the codec tip action triggers it.
     * Errors are ignored, and the stored device record is updated on the callback thread with the
     * menu fields only.
     */
    public void refreshMenu() {
        if (isPageInactive()) return;
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(HisiMenu menuResult) {
                if (isPageInactive()) return;
                if (menuResult != null) {
                    setMenu(menuResult);
                    DashCamUtils.uploadEnabledSettings(activity, activity.getDevice().getUserId(), menuResult, deviceAttr);
                    DBDeviceInfo info = DeviceDatabase.getInstance(activity).getDeviceInfo(activity.getCurrentDeviceId());
                    if (info == null) {
                        info = new DBDeviceInfo();
                        info.setBssid(activity.getDeviceTypeName());
                        info.setDeviceId(activity.getCurrentDeviceId());
                    }
                    DashCamUtils.copyHisiMenu(info, menuResult);
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(info);
                }
            }
        }).send();
    }

    //保存设备信息到本地数据库
    private void saveDeviceInfo() {
        // The Completable has no scheduler, so the database read and write run on the subscribing
        // thread, inside this call. It loads the record for the current device id, or creates one
        // with that id and bssid set to the device type name. It then overlays the attributes, the
        // menu and, if they have already arrived, the Wi-Fi credentials and the rear 4K camera
        // channel and version.
        activity.addDisposable(Completable.create(new CompletableOnSubscribe() {

            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                DBDeviceInfo info = DeviceDatabase.getInstance(activity).getDeviceInfo(activity.getCurrentDeviceId());
                if (info == null) {
                    info = new DBDeviceInfo();
                    info.setBssid(activity.getDeviceTypeName());
                    info.setDeviceId(activity.getCurrentDeviceId());
                }
                DashCamUtils.copyHisiDeviceAttr(info, deviceAttr);
                DashCamUtils.copyHisiMenu(info, menu);
                if (wifiInfo != null) {
                    info.setSsid(wifiInfo.getWifissid());
                    info.setWifiPwd(wifiInfo.getWifikey());
                }
                if (rear4kCameraInfo != null) {
                    info.setRear4kCameraChannel(rear4kCameraInfo.getChannel());
                    info.setRear4kCameraVersion(rear4kCameraInfo.getVersion());
                }
                DeviceDatabase.getInstance(activity).saveDeviceInfo(info);
            }
        }).subscribe());
    }

    /**
     * Posts TRUE on the preview_snapshot bus channel after the player has been started, on both
     * menu outcomes.
     */
    private static void postSnapshotDone() {
        LiveDataBus.getInstance().with("preview_snapshot", Boolean.class).postValue(Boolean.TRUE);
    }

    //重置wifi信道
    private void resetWifiChannel(HisiMenu menu) {
        // Acts only when the menu's Wi-Fi channel flag is false, the camera supports 5G and a
        // channel string was saved. The saved value is sent and cleared on any response, and kept
        // for the next load on error.
        if (menu != null && !menu.isWifiChannelFlag()) {
            String wifiChannel = (String) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.wifi.channel", "");
            if (activity.getDashCam().support5G() && !TextUtils.isEmpty(wifiChannel)) {
                new HisiFormatCardTask(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        //是否设置成功就不用考虑了，这里不管设置成啥最终都用这个通道
                        SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.wifi.channel", "");
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                }).request(wifiChannel);
            }
        }
    }

    //上传本地存储的生日
    private void uploadBirthday() {
        // The account name text is parsed as JSON holding a birthday timestamp in milliseconds.
        // Empty text, a missing or zero birthday (optLong returns 0 for a missing key), or a parse
        // failure caught below skips the send.
        String birthdayJson = BaseApplication.fromContext(activity).getAccountName();
        if (TextUtils.isEmpty(birthdayJson)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(birthdayJson);
            long birthday = object.optLong("birthday");
            if (birthday == 0) {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthday);

            // Calendar.MONTH is zero-based, hence the +1. A timestamp falling on 5 March in the
            // device time zone sends month 3 and day 5.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The Observable emits nothing; it only moves the send onto an io thread. The outcome
            // reaches BirthdayBindCallback, which only logs it.
            Observable.create(emitter -> {
                new SetSpeedUnitFlag(activity, new BirthdayBindCallback(this)).send(String.valueOf(month), String.valueOf(day));

            }).subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据设备信息判断是否需要自动同步
    private void autoSyncIfNeeded() {
        // The check runs once per presenter because the flag is cleared first. A later menu never
        // retries it, even if this attempt stopped on the platform check, missing wheel path
        // support or a GPS data version of zero.
        if (autoSync) {
            autoSync = false;
            int gpsVer = DashCamUtils.getGpsDataVersionOfAttr(activity, deviceAttr);
            if (BaseApplication.fromContext(activity).isSupportedPlatform("wheel-path") && activity.getDashCam().supportOfflineWheelPath() && gpsVer > 0) {
                //默认自动同步为关，有menu的标志以menu为准，无menu以本地为准
                boolean autoSyncFlag = menu != null && !TextUtils.isEmpty(menu.getAutosync_enable()) ?
                        DashCamConstants.AUTOSYNC_ON.equals(menu.getAutosync_enable()) :
                        (boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.auto_synchronize", false);
                if (autoSyncFlag) {
                    startAutoSync();
                }
            }
        }
    }

    //开始自动同步
    private void startAutoSync() {
        syncTask.startSync();
    }

    //设置menu
    private void setMenu(HisiMenu menu) {
        this.menu = menu;
        autoSyncIfNeeded();
    }

    // 向设备发送抓拍命令
    public void takeSnapshot() {
        // Reached through requestSnapshot once storage permission is granted. Controls stay hidden
        // and snapshoting stays true until a request fails or the activity calls
        // onSnapshotFinished.
        hideControls();
        snapshoting = true;
        AppLogger.debugTag(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + snapshoting);
        activity.showLoading(activity.getString(R.string.dc_home_capturing));
        new SnapshotPathsRequest(activity, new ResponseCallback2<SnapshotResult>() {
            @Override
            public void onError(int errorCode, String msg) {
                snapshoting = false;
                showControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(SnapshotResult result) {
                // Rear and rear 4K URLs go first, and the front URL goes last as the main preview.
                // For example, with rear and front paths the list is [rearUrl, frontUrl] and
                // frontUrl is the one shown. A null result counts as no paths and falls through to
                // the file listing.
                List<String> snapPaths = new ArrayList<>();
                String mainPreview = null;
                String frontPath = result != null ? result.getFrontCamPath() : null;
                String rearPath = result != null ? result.getBackCamPath() : null;
                String rear4kPath = result != null ? result.getCabinCamPath() : null;
                if (!TextUtils.isEmpty(rearPath)) {
                    snapPaths.add(AppConstants.newUrlBuilder().append(rearPath).toString());
                }
                if (!TextUtils.isEmpty(rear4kPath)) {
                    snapPaths.add(AppConstants.newUrlBuilder().append(rear4kPath).toString());
                }
                if (!TextUtils.isEmpty(frontPath)) {
                    mainPreview = AppConstants.newUrlBuilder().append(frontPath).toString();
                    snapPaths.add(mainPreview);
                    activity.showSnapshot(snapPaths, mainPreview);
                } else {
                    //未返回主图路径时从文件列表获取
                    fetchSnapshotFile(snapPaths);
                }
            }
        }).requestSnapshotPaths();
    }

    // 从文件列表获取抓拍文件
    public void fetchSnapshotFile(List<String> snapPaths) {
        // Requests the first listing page with the argument "3" and uses its first file node. An
        // empty page, a null first node or a size of zero or less is reported as a failed
        // snapshot.
        new HisiFileBrowserInteractor(activity, new ResponseCallback2<HisiFileBrowserResult>() {
            @Override
            public void onError(int errorCode, String msg) {
                showControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                if (result == null || result.getFileNodeList().isEmpty() || result.getFileNodeList().get(0) == null || result.getFileNodeList().get(0).getFileSize() <= 0) {
                    showControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                } else {
                    // If snapshoting was cleared while the listing loaded, only the controls are
                    // restored and nothing is shown.
                    if (!isSnapshoting()) {
                        showControls();
                        return;
                    }
                    String shortUrl = AppConstants.getFileUrl(result.getFileNodeList().get(0), activity.getDevice().getType());
                    snapPaths.add(shortUrl);
                    activity.showSnapshot(snapPaths, shortUrl);
                }
            }
        }).requestFirstPage("3");
    }

    public String getPreviewUrl() {
        return AppConstants.getPreviewUrl();
    }

    @Override
    public void onPlayFailed() {
        // 播放失败
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            state = STATE_DEVICE_FAILED;
            updateControls(false);
            previewContainer.showLoadFailed(activity.getSnapshotCount() >= 1, this::onPreviewTapped);
        }
    }

    @Override
    public void snapshot() {
        requestSnapshot();
    }

    //去截图
    public void requestSnapshot() {
        // The snapshot request is made only from the grant callback.
        activity.requestPermissions(this::onStoragePermissionGranted, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isSnapshoting() {
        return snapshoting;
    }

    @Override
    public void onSnapshotFinished() {
        snapshoting = false;
        showControls();
    }

    @Override
    public boolean isIntercepting() {
        return false;
    }

    /**
     * Expects dialogQueue to exist; showGuideSequence creates it before calling here. The start
     * button opens the device guide, and any dismissal marks the guide as shown.
     */
    private void showGuideDialog() {
        //未提示过且设备需要引导时提示
        if (!guideShowed && guide) {
            TipDialogView tipDialog = new TipDialogView(activity);
            tipDialog.setTitle(activity.getString(R.string.dc_guide_title));
            tipDialog.setMessage(activity.getString(R.string.dc_guide_content));
            tipDialog.setLeftButton(activity.getString(R.string.dc_guide_cancel), null);
            tipDialog.setRightButton(activity.getString(R.string.dc_guide_start), this::onGuideStartClicked);
            tipDialog.setDismissListener(this::markGuideDismissed);
            dialogQueue.addPage(tipDialog);
        }
    }

    private void showOtaDialog() {
        // Queued when any of the device firmware, 4G module, rear 4K camera or edog data checks
        // reports an update; gotoPushUpgrade passes all four results to the upgrade screen.
        if (!otaShowed && (isDeviceOtaAvailable() || is4gOtaAvailable() || isRear4kOtaAvailable() || isEdogOtaAvailable())) {
            if (dialogQueue == null) {
                dialogQueue = new FlowContainerDialog(activity);
            }
            TipDialogView tipDialog = new TipDialogView(activity);
            tipDialog.setMessage(activity.getString(R.string.dc_home_have_new_ota));
            tipDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            tipDialog.setRightButton(activity.getString(R.string.dc_home_goto_push), this::gotoPushUpgrade);
            tipDialog.setDismissListener(this::markOtaDismissed);
            dialogQueue.addPage(tipDialog);
        }
    }

    private void showVideoEncodeDialog() {
        if (videoEncodeDialogShowed) {
            return;
        }
        // Needs the menu's video encode value and a codec tip that the helper has not recorded as
        // dismissed. The helper may return null, in which case nothing is queued; the popup's
        // action refreshes the menu and restarts playback.
        if (menu != null && menu.getVideoencode() != null && !cameraHelper.isCodecTipDismissed()) {
            TipDialogView tipDialogView = cameraHelper.createCodecTipPopup(menu.getVideoencode(), this::scheduleResumePlayback);
            if (tipDialogView != null) {
                tipDialogView.setDismissListener(this::markVideoEncodeDismissed);
                if (dialogQueue == null) {
                    dialogQueue = new FlowContainerDialog(activity);
                }
                dialogQueue.addPage(tipDialogView);
            }
        }
    }

    /**
     * Adds the three optional tips in a fixed order (guide, OTA, video encode) behind any SD pages
     * already queued. The queue is shown only when it is not empty, and the exit dialog is closed
     * first.
     */
    private void showGuideSequence() {
        if (dialogQueue == null) {
            dialogQueue = new FlowContainerDialog(activity);
        }
        showGuideDialog();
        showOtaDialog();
        showVideoEncodeDialog();

        if (dialogQueue == null || dialogQueue.isQueueEmpty()) {
            return;
        }
        activity.dismissExitDialog();
        dialogQueue.show();
    }

    /**
     * Forwards the enabled flag to the main fragment only when it is a BooleanReceiver.
     */
    private void updateRecordingPanel(boolean enable) {
        if (activity.getMainFragment() instanceof BooleanReceiver) {
            ((BooleanReceiver) activity.getMainFragment()).setEnabledState(enable);
        }
    }

    private void resumePlayback() {
        // Stops and reloads the stream and re-enables the controls. It is posted 100 ms after the
        // codec tip action, once refreshMenu has been sent.
        previewContainer.showLoading();
        player.stop();
        player.reLoad();
        updateControls(true);
    }

    private void scheduleResumePlayback() {
        if (isPageInactive()) {
            return;
        }
        refreshMenu();
        activity.handler.postDelayed(this::resumePlayback, 100);
    }

    /**
     * Besides the short record and browser views and the activity controls, passes the flag to the
     * recording panel. Returns early once onDestroy has cleared the activity.
     */
    public void updateControls(boolean enable) {
        if (activity == null) {
            return;
        }
        if (enable) {
            setViewEnabled(shortRecordView, true);
            setBrowserEnabled(true);
            activity.setControlsEnabled(true);
        } else {
            setViewEnabled(shortRecordView, false);
            setBrowserEnabled(false);
            activity.setControlsEnabled(false);
        }
        updateRecordingPanel(enable);
    }

    /**
     * Nothing changes once the activity is finishing or destroyed, not even state. Loading stages
     * and STATE_READY show the loading view, each failed stage shows a retry view tied to that
     * stage, and only STATE_READY enables the controls.
     */
    public void updateState(int newState, int text) {
        AppLogger.debugTag(TAG, "updateStateInfo:    " + newState);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        state = newState;
        switch (state) {
            case STATE_SD_LOADING:
            case STATE_DEVICE_LOADING:
            case STATE_ATTR_LOADING:
            case STATE_DETAIL_LOADING:
                previewContainer.showLoading();
                break;
            case STATE_SD_FAILED:
                showRetryView(STATE_SD_FAILED);
                break;
            case STATE_DEVICE_FAILED:
                showRetryView(STATE_DEVICE_FAILED);
                break;
            case STATE_ATTR_FAILED:
                showRetryView(STATE_ATTR_FAILED);
                break;
            case STATE_DETAIL_FAILED:
                showRetryView(STATE_DETAIL_FAILED);
                break;
            case STATE_READY:
                previewContainer.showLoading();
                break;
            default:
                break;
        }
        updateControls(state == STATE_READY);
    }


    //加载失败时设置重试点击事件
    public void showRetryView(int status) {
        // A tap re-enters the failed stage with count 2. Stages limited to 3 attempts get one more
        // try, and the connect stage, limited to 10, gets eight.
        View.OnClickListener listener = v -> onMenuItemClick(status, v);
        previewContainer.showRetry(listener);
    }

    private void onMenuItemClick(int status, View v) {
        switch (status) {
            case STATE_SD_FAILED:
                loadSdCard(2);
                break;
            case STATE_DEVICE_FAILED:
                loadDeviceState(2);
                break;
            case STATE_DETAIL_FAILED:
                loadWithRetry(2);
                break;
            case STATE_ATTR_FAILED:
                loadDeviceAttr(2);
                break;
            default:
                break;
        }
    }

    /**
     * Attempts count from 0, and count 3 fails the stage. Trace: errors at counts 0, 1 and 2 each
     * schedule the next count after 400 ms, then count 3 shows the SD retry view. A response, even
     * a null one, is stored, builds the SD dialogs and moves on to loadMenu.
     */
    public void loadSdCard(int count) {
        if (isPageInactive()) {
            return;
        }
        if (count >= 3) {
            updateState(HisiMainLoadSuperPresenter.STATE_SD_FAILED, 0);
        } else {
            updateState(HisiMainLoadSuperPresenter.STATE_SD_LOADING, 0);
            new HisiSdStateQuery(activity, new ResponseCallback2<HisiSDState>() {
                @Override
                public void onError(int i, String s) {
                    if (isPageInactive()) {
                        return;
                    }
                    if (state != STATE_SD_LOADING) {
                        return;
                    }
                    handler.postDelayed(() -> loadSdCard(count + 1), 400);
                }

                @Override
                public void onResponse(HisiSDState result) {
                    if (isPageInactive()) {
                        return;
                    }
                    if (state != STATE_SD_LOADING) {
                        return;
                    }
                    sdState = result;
                    updateSdStatus(result == null ? null : result.getSdstate());
                    loadMenu();
                }
            }).fetchSdState();
        }
    }

    /**
     * Connect stage, allowed ten attempts (counts 0 to 9) 400 ms apart. On success it starts the
     * attribute stage and, alongside it, a Wi-Fi info request that is not tied to state.
     */
    public void loadDeviceState(int count) {
        if (isPageInactive()) return;
        if (count >= 10) {
            updateState(HisiMainLoadSuperPresenter.STATE_DEVICE_FAILED, 0);
        } else {
            updateState(HisiMainLoadSuperPresenter.STATE_DEVICE_LOADING, 0);
            ConnectionHeartbeatManager.getInstance(activity).connect((success, errorCode) -> {
                if (isPageInactive()) return;
                if (state != STATE_DEVICE_LOADING) return;
                if (success) {
                    loadDeviceAttr(0);
                    //获取wifi信息
                    loadWifiInfo();
                } else {
                    // Error code -3 shows the other-connected dialog and schedules no retry,
                    // leaving state at STATE_DEVICE_LOADING.
                    if (errorCode.intValue() == -3) {
                        activity.showOtherConnectedDialog();
                        return;
                    }
                    handler.postDelayed(() -> loadDeviceState(count + 1), 400);
                }
            });
        }
    }

    /**
     * Attribute stage, three attempts. A null result keeps the previous attributes and goes
     * straight on to the 4G and rear camera steps.
     */
    public void loadDeviceAttr(int count) {
        if (isPageInactive()) {
            return;
        }
        if (count >= 3) {
            updateState(HisiMainLoadSuperPresenter.STATE_ATTR_FAILED, 0);
        } else {
            updateState(HisiMainLoadSuperPresenter.STATE_ATTR_LOADING, 0);
            new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
                @Override
                public void onError(int i, String s) {
                    if (isPageInactive()) {
                        return;
                    }
                    if (state != STATE_ATTR_LOADING) {
                        return;
                    }
                    handler.postDelayed(() -> loadDeviceAttr(count + 1), 400);
                }

                @Override
                public void onResponse(HisiDeviceAttr result) {
                    if (isPageInactive()) {
                        return;
                    }
                    if (state != STATE_ATTR_LOADING) {
                        return;
                    }
                    if (result != null) {
                        deviceAttr = result;
                        DashCam cam = activity != null ? activity.getDashCam() : null;
                        // Without a DashCam the guide work mode defaults to 1. Mode 1 with
                        // guidemode "1" runs the guide request, whose success jumps to the SD
                        // stage and skips the 4G and rear 4K steps. Modes 2 and 4 with guidemode
                        // "1" leave for the device guide screen. Mode 3 with new guide mode 0 only
                        // flags the guide tip, and any other case continues normally.
                        int guideMode = cam != null ? cam.getGuideWorkMode() : 1;
                        if (guideMode == 1 && "1".equalsIgnoreCase(result.getGuidemode())) {
                            loadWithRetry(0);
                            return;
                        } else if ((guideMode == 2 || guideMode == 4) && "1".equalsIgnoreCase(result.getGuidemode())) {
                            openDeviceGuide(deviceInfo);
                            return;
                        } else if (guideMode == 3 && result.getNewGuideMode() == 0) {
                            guide = true;
                        }
                    }
                    loadMenuAndPlayback();
                }
            }).requestDeviceAttr();
        }
    }

    /**
     * Guide request stage, three attempts. LoadWithRetryCallback handles the retries and the jump
     * to loadSdCard(0).
     */
    public void loadWithRetry(int count) {
        if (isPageInactive()) {
            return;
        }
        if (count >= 3) {
            updateState(HisiMainLoadSuperPresenter.STATE_DETAIL_FAILED, 0);
        } else {
            updateState(HisiMainLoadSuperPresenter.STATE_DETAIL_LOADING, 0);
            new GuideModeRequest(activity, new LoadWithRetryCallback(this, count)).send();
        }
    }

    /**
     * Queries 4G status only when the camera supports 4G on this channel. It then continues to
     * loadRear4kInfo whether the query fails, returns null or succeeds; a non-null status is kept
     * for the 4G OTA check. No page or state check is made in this step.
     */
    private void loadMenuAndPlayback() {
        if (null != dashCam && dashCam.support4G(activity.getChannel())) {
            new GetStatus4g(activity, new ResponseCallback2<Status4g>() {
                @Override
                public void onError(int errorCode, String msg) {
                    loadRear4kInfo();
                }

                @Override
                public void onResponse(Status4g result) {
                    if (result != null) {
                        status4g = result;
                        activity.check4gOtaUpdate(result);
                        loadRear4kInfo();
                    } else {
                        loadRear4kInfo();
                    }
                }
            }).send();
        } else {
            loadRear4kInfo();
        }

    }

    private void loadWifiInfo() {
        // Subscribed right away on the calling thread, with no state or page checks. The result
        // lands in wifiInfo whenever it arrives, so saveDeviceInfo includes the credentials only
        // if it came first; errors just complete.
        activity.addDisposable(Completable.create(new CompletableOnSubscribe() {

            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                new GetHisiWifiInfo(activity, new ResponseCallback2<HisiWifiInfo>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(HisiWifiInfo result) {
                        wifiInfo = result;
                        emitter.onComplete();
                    }
                }).send();
            }
        }).subscribe());
    }

    private void loadRear4kInfo() {
        // Never stops the chain: an error or a response both go on to loadSdCard(0). A null
        // response becomes a new Rear4KCameraInfo, so checkRearCameraOta and later readers get a
        // non-null object.
        if (null != dashCam && dashCam.support4kRearCamera()) {
            new GetRear4KCameraInfo(activity, new ResponseCallback2<Rear4KCameraInfo>() {
                @Override
                public void onError(int errorCode, String msg) {
                    loadSdCard(0);
                }

                @Override
                public void onResponse(Rear4KCameraInfo result) {
                    rear4kCameraInfo = result;
                    if (rear4kCameraInfo == null) {
                        rear4kCameraInfo = new Rear4KCameraInfo();
                    }
                    activity.checkRearCameraOta(rear4kCameraInfo);
                    loadSdCard(0);
                }
            }).send();
        } else {
            loadSdCard(0);
        }
    }

    /**
     * Starts a fresh dialog queue on each call, dropping pages from an earlier load. For two
     * plugin names only an SD error page is queued. For the rest, the error page is queued plus a
     * device lock tip, shown once per presenter and only while the checkbox value saved for this
     * device is not true.
     */
    private void updateSdStatus(String status) {
        dialogQueue = new FlowContainerDialog(activity);
        SDSTATUS sdStatus = DashCamUtils.parseSdStatus(status);

        if ("MAIHisiDashCam".equals(activity.getPluginName()) || "MAIHisiMirrorDashCam".equals(activity.getPluginName())) {
            if (activity.getDashCam().isSDErrStatus(sdStatus)) {
                dialogQueue.addPage(new SdStatusDialog(activity, sdStatus, new SdCardStatusPresenter(activity)));
            }
        } else {
            //设备锁提示
            boolean hadTip = (boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.device.lock.tip"
                    + activity.getCurrentDeviceId(), false);
            //添加Sd卡状态截获
            if (activity.getDashCam().isSDErrStatus(sdStatus)) {
                dialogQueue.addPage(new SdStatusDialog(activity, sdStatus, new SdCardStatusPresenter(activity)));
            }
            if (!hadTip && deviceLockTip) {
                TipDialogView tipDialog = new TipDialogView(activity);
                tipDialog.setMessage(activity.getString(R.string.dc_tip_device_lock));
                tipDialog.setTipCheckbox(false, activity.getString(com.mibetro.midrive.base.R.string.remind_not_again), this::saveDeviceLockTip);
                tipDialog.setSingleButtonText(activity.getString(com.mibetro.midrive.base.R.string.know), null);
                dialogQueue.addPage(tipDialog);
                deviceLockTip = false;
            }
        }


        // SD卡状态异常时定时查询SD卡状态
        if (activity.getDashCam().isSDErrStatus(sdStatus) && !DashCamUtils.isRestrictedModel(activity.getPluginName())) {
            startSdPolling();
        }
    }

    /**
     * Disposes any running poll first, so only one interval runs. Every 3 s it checks the page on
     * the main thread, queries SD state on io and handles results on the main thread. takeUntil
     * still passes the tick on which the page is found inactive before completing, and
     * SdStateCallback completes without emitting while the page stays inactive.
     */
    private void startSdPolling() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.interval(3, TimeUnit.SECONDS)//隔3s查询一次sd卡状态
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil((Long value) -> isPageInactive())
                .observeOn(Schedulers.io())
                .flatMap(value -> pollSdState())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSdState, error -> {
                    AppLogger.errorTag(TAG, "Repeat get SD state error: " + error.getMessage());
                });

        activity.addDisposable(disposable);
    }

    /**
     * Each tick wraps one query in its own Observable; SdStateCallback emits at most one state and
     * then completes, so flatMap receives at most one value per tick.
     */
    private ObservableSource<HisiSDState> pollSdState() {
        return Observable.create(this::fetchSdState);
    }

    private void fetchSdState(ObservableEmitter<HisiSDState> e) throws Exception {
        new HisiSdStateQuery(activity, new SdStateCallback(this, e)).fetchSdState();
    }

    /**
     * While the card still reads as an error it only logs. The first normal reading notifies the
     * main fragment and stops the poll.
     */
    private void handleSdState(HisiSDState result) {
        sdState = result;
        SDSTATUS sdStatus = DashCamUtils.parseSdStatus(result == null ? null : result.getSdstate());
        if (activity.getDashCam().isSDErrStatus(sdStatus)) {
            AppLogger.debugTag(TAG, "SD card status check: " + (result == null ? "" : result.getSdstate()));
        } else {
            notifySdCardNormal();
            if (disposable != null && !disposable.isDisposed()) {
                //sd卡正常后，取消查询定时器
                disposable.dispose();
                disposable = null;
            }
        }
    }

    /**
     * Tells the main fragment the setting changed when it is a StateListener; the poll calls it
     * once the card reads normal.
     */
    public void notifySdCardNormal() {
        if (activity.getMainFragment() instanceof StateListener) {
            ((StateListener) activity.getMainFragment()).onSettingChanged(true);
        }
    }

    private void markGuideDismissed(DialogInterface i) {
        guideShowed = true;
    }

    private void onGuideStartClicked(View v) {
        openDeviceGuide(deviceInfo);
    }

    private void markOtaDismissed(DialogInterface i) {
        otaShowed = true;
    }

    private void gotoPushUpgrade(View v) {
        activity.openFirmwareUpgradeActivity(isDeviceOtaAvailable(), is4gOtaAvailable(), isRear4kOtaAvailable(), isEdogOtaAvailable());
    }

    private void markVideoEncodeDismissed(DialogInterface i) {
        videoEncodeDialogShowed = true;
    }

    /**
     * Stores the checkbox value per device id; updateSdStatus treats true as already tipped.
     */
    private void saveDeviceLockTip(boolean lockOrRemindAgain) {
        SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.device.lock.tip"
                + activity.getCurrentDeviceId(), lockOrRemindAgain);
    }

    /**
     * Exits this activity first, then starts the guide with the device, the latest attributes and
     * the menu. The menu may still be null when this is reached from the attribute stage.
     */
    public void openDeviceGuide(DBDeviceInfo info) {
        activity.exitActivity();
        DeviceGuideActivity.startWithHisi(activity, activity.getDevice(), deviceAttr, menu);
    }

    /**
     * Treats anything short of RESUMED as inactive, so callbacks that arrive while the page is
     * paused are dropped even though the activity is alive.
     */
    private boolean isPageInactive() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED;
    }

    /**
     * Gives the package's callback classes, which cannot call the private check, the same page
     * test.
     */
    static boolean isPageInvalid(HisiMainLoadSuperPresenter presenter) {
        return presenter.isPageInactive();
    }

    static String getTag() {
        return TAG;
    }

    public void setBrowserEnabled(boolean enable) {
        if (browserView != null) {
            browserView.setEnabled(enable);
        }
    }

    public void bindBrowserClick() {
        if (browserView != null) {
            browserView.setOnClickListener(this);
        }
    }

    public void showPictureQualityBottomTip() {
        bottomDialog = new BottomDialog(activity) {
            @Override
            public int getDialogHeight() {
                return 460;
            }
        };
        showPictureQualityDialog(bottomDialog);
    }

    public void setShortRecordClickListener(View.OnClickListener listener) {
        if (shortRecordView != null) {
            shortRecordView.setOnClickListener(listener);
        }
    }

    public void setViewEnabled(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Requires showPictureQualityBottomTip to have run, since bottomDialog is only set there.
     */
    public void dismissBottomDialog() {
        bottomDialog.dismiss();
    }

    public boolean isDialogShowing() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    public void showPictureQualityTip() {
        pictureQualityDialog = new MessageDialog(activity);
        showPictureQualityDialog(pictureQualityDialog);
    }

    private void showPictureQualityDialog(MessageDialog dialog) {
        dialog.setDialogTitle(activity.getString(R.string.dc_picture_quality_description));

        dialog.setMessage(activity.getString(R.string.dc_picture_quality_description_detail));
        dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.know), v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Sends the short record button to the snapshot flow, the browser button to the album (with an
     * optional confirm tip) and the quality tip view to the picture quality dialog. The browser
     * tip is skipped once its per-device checkbox value has been saved as true.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.short_record) {
            snapshot();
        } else if (view.getId() == R.id.browser) {
            boolean showBrowserTip = (boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.browser.tip" + activity.getCurrentDeviceId(), false);
            if (showBrowserTip) {
                openAlbumOrGallery(activity);
                return;
            }
            activity.dismissExitDialog();

            FlowContainerDialog flow = new FlowContainerDialog(activity);
            TipDialogView tipDialog = new TipDialogView(activity);
            tipDialog.setMessage(activity.getString(R.string.dc_tip_enter_browser));
            tipDialog.setTipCheckbox(false, activity.getString(com.mibetro.midrive.base.R.string.remind_not_again), this::saveBrowserTip);
            tipDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            tipDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), this::onBrowserConfirmClicked);
            flow.addPage(tipDialog);
            flow.show();
        } else if (view.getId() == R.id.video_quality_tip) {
            activity.dismissExitDialog();
            showPictureQualityTip();
        }
    }

    /**
     * Saves the checkbox state per device; true makes later browser taps open the album directly.
     */
    private void saveBrowserTip(boolean isMemory) {
        SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.browser.tip" + activity.getCurrentDeviceId(), isMemory);
    }

    private void onBrowserConfirmClicked(View view) {
        openAlbumOrGallery(activity);
    }

    private void onMoreClicked(View view) {
        openSettings(activity);
    }

    //获得SD卡写权限后截图
    private void onStoragePermissionGranted() {
        if (player != null) {
            player.showController(false);
        }
        takeSnapshot();
    }

    /**
     * In upgrade mode with a channel set, an update is reported whenever a plugin 4G version is
     * known. Otherwise getStatus4gVersion, which may be null, is passed to
     * VersionUtils.isOlderVersion with the plugin version.
     */
    private boolean is4gOtaAvailable() {
        String pluginVersion = activity.getPlugin4gVersion();
        if (status4g != null && status4g.isUpgradeMode() && status4g.getChannel4G() != null) {
            if (pluginVersion == null) {
                AppLogger.errorTag(TAG, " no found 4g ota info in ota mode ");
                return false;
            }
            return true;
        }
        return VersionUtils.isOlderVersion(getStatus4gVersion(), pluginVersion);
    }

    /**
     * False when no rear camera info was loaded, its version is empty or no plugin version exists;
     * otherwise the camera's version is checked against the plugin's.
     */
    private boolean isRear4kOtaAvailable() {
        String rear4kPlugin = activity.getRearCameraVersion();
        if (rear4kCameraInfo != null) {
            if (TextUtils.isEmpty(rear4kCameraInfo.getVersion())) {
                return false;
            }
            if (rear4kPlugin == null) {
                AppLogger.errorTag(TAG, " no found rear4kCamera ota info ");
                return false;
            }
            return VersionUtils.isOlderVersion(rear4kCameraInfo.getVersion(), rear4kPlugin);
        }

        return false;
    }

    /**
     * Passes the firmware soft version from the attributes, or null, together with the plugin's
     * dash cam version to VersionUtils.isOlderVersion.
     */
    private boolean isDeviceOtaAvailable() {
        String pluginVersion = activity.getDashCamVersion();
        String softVersion = getSoftversion();
        return VersionUtils.isOlderVersion(softVersion, pluginVersion);
    }

    private boolean isEdogOtaAvailable() {
        String Currentversion = activity.get4gVersion();
        String pluginVersion = getEdogDataVersion();
        return VersionUtils.isOlderVersion(pluginVersion, Currentversion);
    }

    @Override
    public String getRear4kVersion() {
        // Empty versions are returned as null, as getEdogDataVersion below also does.
        return rear4kCameraInfo == null || TextUtils.isEmpty(rear4kCameraInfo.getVersion()) ? null : rear4kCameraInfo.getVersion();
    }

    @Override
    public String getEdogDataVersion() {
        return deviceAttr == null || TextUtils.isEmpty(deviceAttr.getEdogDataVersion()) ? null : deviceAttr.getEdogDataVersion();
    }

    @Override
    public String getStatus4gVersion() {
        // In upgrade mode the fixed "0.0.1" is returned before the module version is looked at.
        if (status4g != null && status4g.isUpgradeMode()) {
            return "0.0.1";
        }
        return status4g == null || status4g.getVersion4Gmodule() == null ? null : status4g.getVersion4Gmodule();
    }

    @Override
    public String getSoftversion() {
        return deviceAttr == null || deviceAttr.getSoftversion() == null ? null : deviceAttr.getSoftversion();
    }

    private void sendDeviceCommand() {
        new HisiCommandRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean result) {

            }
        }).send();
    }
}
