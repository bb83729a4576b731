/*
 * Runs the live preview screen for a connected dashcam and routes the camera's commands through a
 * model-specific presenter. onCreate reads the camera's registry entry, stores the connection keys
 * in static fields and registers a local exit broadcast. It then calls initPlayer, whose
 * setupOperateLayout picks the controls layout and the DeviceMenuPresenter from the model group.
 * OTA checks fill the *OtaInfo fields, which the version getters and openFirmwareUpgradeActivity
 * read. Snapshots go from the presenter through showSnapshot to one download per id, and back to
 * the presenter through onSnapshotFinished. Leaving the screen goes back press, exit dialog,
 * exitActivity, then onDeviceReady, which tears down the connection before finish.
 */
package com.mibetro.dashcam.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.flutter.DashcamBridge;
import com.mibetro.dashcam.interactor.cardvapi.ExitRtspRequest;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.Rear4KCameraInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.fragment.MainBottomAlbumFragment;
import com.mibetro.dashcam.ui.fragment.RotateCamFragment;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.presenter.DeviceMenuPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DvrStateListener;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadCommonPres;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadCommonRearPres;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadPTZPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadV2PresenterImpl;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.dashcam.ui.view.rtspMediaController.VisibilityModel;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.model.VideoPlayStatus;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

import callback.ResponseCallback2;

/**
 * Dashcam Page
 */
public class MainActivity extends BaseDeviceActivity implements VideoPlayerCallback {
    /**
     * Static, so the value written by the most recently created instance in onCreate
     * (dashCam3.supportConcurrentHttp()) holds for the whole process.
     */
    public static boolean concurrentHttpEnabled = true;

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Used both as the intent extra key and as the key in the saved instance state.
     */
    public static final String FROM_DEVICE_USER_GUIDE_EXTRA = "from_device_user_guide";

    /**
     * Restored from the saved state when one exists; otherwise read from the launching intent,
     * defaulting to false.
     */
    private boolean fromDeviceUserGuide = false;

    private boolean mainFragmentShown = false;

    private View toggleCameraView;
    private View operateContainer;
    private RelativeLayout fullScreenIconLayout;
    private VideoPreviewContainer previewContainer;
    private DvrStatusView dvrStatusView;
    public View pictureButton;

    public CustomRtspMediaController rtspMediaController;

    public ConstraintLayout compressedAlertLayout;
    public ImageView compressedAlertClose;
    public View compressedAlertLandscapeLayout;
    public PTZControlView ptzControlView;
    public ImageView compressedAlertLandscapeClose;

    /**
     * Registry entry for this plugin, set in onCreate before initPlayer; setupOperateLayout and
     * updateStatusbar dereference it, so it must be set before they run.
     */
    private DashCam dashCam3;

    /**
     * Each of these four stays null until its check method finds a newer version whose package
     * file already exists locally.
     */
    private DBDeviceOtaInfo dashCamOtaInfo;
    private DBDeviceOtaInfo plugin4gOtaInfo;
    private DBDeviceOtaInfo rearCameraOtaInfo;
    private DBDeviceOtaInfo gofaOtaInfo;

    /**
     * Created in onCreate before any OTA check; the check callbacks use it to map an OTA file URL
     * to its local file.
     */
    private CloudDownloadHelper downloadHelper;

    /**
     * Runs after setupOperateLayout, so in model group 5 it configures the player that replaced
     * the one made in initPlayer.
     */
    private void initVideoViewer() {
        videoViewer.setDefaultRatio(DashCamUtils.getModelAspectRatio(getPluginName()));
        videoViewer.setVideoPalyerActivity(this);
        videoViewer.setMediaController(rtspMediaController);
        videoViewer.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
            }
        });
    }

    /**
     * Reached only in model group 5 with model category 1 and dashcam category 3; rotate_camera_iv
     * must exist in the inflated common operate layout.
     */
    private void setupPtzIcon() {
        View rotateCamIconIv = findViewById(R.id.rotate_camera_iv);
        rotateCamIconIv.setVisibility(View.VISIBLE);
        rtspMediaController.setPtzControlView(ptzControlView);
        rotateCamIconIv.setOnClickListener(this::ptzIconClick);
    }

    /**
     * These four getters return the stored OTA version, or null when no newer downloaded package
     * has been found.
     */
    public String getDashCamVersion() {
        if (dashCamOtaInfo != null && dashCamOtaInfo.getVersion() != null)
            return dashCamOtaInfo.getVersion();
        else
            return null;
    }

    public String get4gVersion() {
        if (gofaOtaInfo != null && gofaOtaInfo.getVersion() != null)
            return gofaOtaInfo.getVersion();
        else
            return null;
    }

    public String getPlugin4gVersion() {
        if (plugin4gOtaInfo != null && plugin4gOtaInfo.getVersion() != null)
            return plugin4gOtaInfo.getVersion();
        else
            return null;
    }

    public String getRearCameraVersion() {
        if (rearCameraOtaInfo != null && rearCameraOtaInfo.getVersion() != null)
            return rearCameraOtaInfo.getVersion();
        else
            return null;
    }

    public void openFirmwareUpgrade() {
        openFirmwareUpgradeActivity(true, false, false, false);
    }

    /**
     * Each flag adds the presenter's current version and the matching OTA info as JSON,
     * independently of the others, so any combination can be requested; with every flag false,
     * only what createDeviceIntent sets is passed.
     */
    public void openFirmwareUpgradeActivity(boolean upgradeDc, boolean upgrade4G, boolean upgradeRearCam, boolean upgradeGofa) {
        Intent intent = createDeviceIntent(FWUpgradeActivity.class);
        if (upgradeDc) {
            intent.putExtra("dc_version", presenter.getSoftversion());
            intent.putExtra("ota_info", JsonUtils.toJson(dashCamOtaInfo));
        }
        if (upgrade4G) {
            intent.putExtra("dc_4g_version", presenter.getStatus4gVersion());
            intent.putExtra("plugin_4g_ota_info", JsonUtils.toJson(plugin4gOtaInfo));
        }
        if (upgradeRearCam) {
            intent.putExtra("dc_rear_version", presenter.getRear4kVersion());
            intent.putExtra("rear_4k_camera_ota_info", JsonUtils.toJson(rearCameraOtaInfo));
        }
        if (upgradeGofa) {
            intent.putExtra("dc_gofa_version", presenter.getEdogDataVersion());
            intent.putExtra("gofa_ota_info", JsonUtils.toJson(gofaOtaInfo));
        }
        startActivity(intent);
    }

    /**
     * Presenters that do not implement DvrStateListener ignore DVR status; the observer feeding
     * this is registered only for rear-camera models in group 5.
     */
    private void onDvrStateChanged(DvrState dvrState) {
        if (presenter instanceof DvrStateListener) {
            ((DvrStateListener) presenter).onDvrStateChanged(dvrState);
        }
    }

    private void onVisibleChanged(VisibilityModel visibilityModel) {
        if (presenter instanceof DvrStateListener) {
            ((DvrStateListener) presenter).onStreamStateChanged(visibilityModel);
        }
    }

    /**
     * Order matters: bindViews supplies the views the later steps use, and the controller must
     * exist before setupOperateLayout configures it. Group 5 replaces videoViewer inside
     * setupOperateLayout, so initVideoViewer and attachPreview must follow it, and the presenter
     * can only be added as a lifecycle observer once it has been assigned.
     */
    private void initPlayer() {

        bindViews();
        videoViewer = DashCamUtils.createCameraViewer(this, getPluginName());
        ptzControlView.setBgSelector(true);
        rtspMediaController = new CustomRtspMediaController(this);
        rtspMediaController.setTitle(getDeviceName());
        rtspMediaController.setPictureBtn(pictureButton);
        setupOperateLayout();
        initVideoViewer();
        attachPreview();

        getLifecycle().addObserver(presenter);
    }

    /**
     * Holds the last dp value computed in onPreviewLayoutChanged; starting at Integer.MAX_VALUE
     * makes the first layout change always apply.
     */
    private int lastWidthDp = Integer.MAX_VALUE;

    private void onPreviewLayoutChanged(View v, int left, int top, int right,
                                        int bottom, int oldLeft, int oldTop,
                                        int oldRight, int oldBottom) {
        // Layout height in dp less 26; for example 900 px at density 2.5 gives 360 - 26 = 334,
        // which falls in the 16 dp padding band.
        float dp = (bottom - top) / getResources().getDisplayMetrics().density - 10 - 16;
        // The comparison is on the truncated int, so changes under 1 dp do not redo the padding.
        if (lastWidthDp == (int) dp) {
            // not change return
            return;
        }
        lastWidthDp = (int) dp;
        // Bands: up to 300 gives 14 dp of vertical padding, 301 to 400 gives 16 dp, anything
        // larger 28 dp; operateContainer is looked up only after inflation, hence the null checks.
        if (lastWidthDp <= 300) {
            //smallest
            if (operateContainer != null)
                operateContainer.setPadding(0, DensityUtils.dp2px(14), 0, DensityUtils.dp2px(14));
        } else if (lastWidthDp <= 400) {
            //small
            if (operateContainer != null)
                operateContainer.setPadding(0, DensityUtils.dp2px(16), 0, DensityUtils.dp2px(16));
        } else {
            if (operateContainer != null)
                operateContainer.setPadding(0, DensityUtils.dp2px(28), 0, DensityUtils.dp2px(28));
        }
        // Keeps the rotate fragment's layout in step with the new size when it is the current
        // content fragment.
        if (contentFragment != null && contentFragment instanceof RotateCamFragment) {
            ((RotateCamFragment) contentFragment).setScreenWidthDp(lastWidthDp);
        }
    }

    /**
     * Registered as the inflate listener before inflate() runs, so the layout listener lands on
     * the freshly inflated view.
     */
    private void onCommonOperateInflated(ViewStub stub, View inflated) {
        inflated.addOnLayoutChangeListener(this::onPreviewLayoutChanged);
    }

    private void onFullscreenPictureClick(View v) {
        presenter.snapshot();
    }

    /**
     * SnapshotLoadListener emits exactly one Boolean and completes for each terminal download
     * callback, which is what the zip in saveSnapshots waits on.
     */
    private void requestSnapshot(String outputName, boolean isFrontPhoto, ObservableEmitter<Boolean> emitter) throws Exception {
        downloadManager.download(outputName, null, new SnapshotLoadListener(this, emitter, isFrontPhoto, outputName), true);
    }

    /**
     * The download starts only when the returned Observable is subscribed, i.e. when saveSnapshots
     * subscribes the zip; an exception from requestSnapshot reaches the subscriber as onError.
     */
    @SuppressLint("CheckResult")
    public Observable<Boolean> createSnapshotObservable(String mediaId, boolean isFrontPhoto) {
        return Observable
                .create(emitter -> requestSnapshot(mediaId, isFrontPhoto, emitter));
    }

    private ProgressDialog loadingDialog;


    /**
     * Used by onDeviceReady for model category 1, 300 ms after resetting the card verify
     * scheduler.
     */
    private void resetPlayerState(Context context) {
        DashCamUtils.unbindWifiProcess(context);
        DashCamUtils.refreshWifiBinding(getApplicationContext());
    }

    /**
     * Fed by the "live_con_status" bus in onCreate; each successful stream start sets the snapshot
     * counter back to zero.
     */
    private void onPlayStatusChanged(VideoPlayStatus status) {
        if (status == VideoPlayStatus.playSuccess) {
            resetSnapshotCount();
        }
    }

    /**
     * Zip combiner: unboxes every element as a boolean, so [true, false] gives false; an empty
     * array would give true.
     */
    private static Boolean allTrue(Object[] array) throws Exception {
        for (Object b : array) {
            if (!(boolean) b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both outcomes call onSnapshotFinished, so the presenter leaves its snapshot state whether or
     * not every download succeeded.
     */
    private void onSnapshotResult(Boolean rslt) throws Exception {
        if (rslt) {
            showSnackById(R.string.dc_take_photo_success);
        } else {
            showSnackById(R.string.dc_snapshot_fail);
        }
        presenter.onSnapshotFinished();
    }

    /**
     * Any download that fails through onError ends the whole zip here, with the same failure snack
     * and presenter release as a false result.
     */
    private void onSnapshotError(Throwable error) throws Exception {
        AppLogger.error(error.getMessage());
        showSnackById(R.string.dc_snapshot_fail);
        presenter.onSnapshotFinished();
    }

    /**
     * One download per id. Ids are encoded when getType2() >= 91. Only the id equal to a non-empty
     * frontImgId is marked as the front photo. With an empty list, zip completes without a value,
     * so neither the snack nor presenter.onSnapshotFinished() runs.
     */
    private void saveSnapshots(List<String> mIdList, String frontImgId) {
        // For ids [a, b] with frontImgId b, a is downloaded as a normal photo and b as the front
        // photo; zip emits once after both have emitted.
        List<Observable<Boolean>> observables = new ArrayList<>();
        for (String photoId : mIdList) {
            observables.add(createSnapshotObservable(getType2() >= 91 ? AppConstants.encodeFileName(photoId) : photoId, !TextUtils.isEmpty(frontImgId) && photoId.equals(frontImgId)));
        }

        Observable
                .zip(observables, objects -> allTrue(objects))
                .subscribe(this::onSnapshotResult, this::onSnapshotError);
    }

    /**
     * Stores a per-device flag so updateCompressedAlert keeps both alert layouts hidden
     * afterwards; both are also hidden at once.
     */
    private void onCompressedAlertClose(View v) {
        SharedPrefsUtil.putDefault(this, "com.mibetro.dashcam.image_compressed.tip" + getCurrentDeviceId(), Boolean.TRUE);
        compressedAlertLayout.setVisibility(View.GONE);
        compressedAlertLandscapeLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the OTA config has both a file name and a channel; the result is kept
     * only when it is newer and already downloaded, and errors are only logged.
     */
    private void checkElectronicDogOta() {
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(getPluginName());
        OtaConfig otaConfig = DashCamUtils.buildOtaConfig(dashCam);
        if (otaConfig.otaElectronicDogFileName == null || otaConfig.otaElectronicDogChannel == null) {
            return;
        }
        addDisposable(DeviceOtaRequests.getOtaInfo(this, getCurrentDeviceId(), otaConfig.otaElectronicDogChannel)
                .subscribe(otaInfo -> {
                    if (otaInfo.getNewVersion() != null && otaInfo.getNewVersion()) {
                        File downloadFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
                        if (downloadFile != null && downloadFile.exists()) {
                            gofaOtaInfo = otaInfo;
                            AppLogger.debug("===> queryGoFaVersion：" + otaInfo.getVersion());
                        }
                    }
                }, error -> AppLogger.error(error.getMessage())));
    }

    private void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * The contentFragment reference is kept, so a later showContentFragment adds the same instance
     * again.
     */
    private void removeContentFragment() {
        removeFragment(contentFragment);
    }


    private SupportFragment mainFragment;

    private Fragment contentFragment;

    /**
     * Uses add rather than replace, so the main fragment and the content fragment can sit together
     * in main_fragment_fl.
     */
    public void showFragment(@IdRes int contentId, Fragment toFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(contentId, toFragment);
        ft.commit();
    }

    /**
     * A stored true means the user closed the alert, so nothing is shown; otherwise only the
     * layout for the given orientation is visible, with the landscape one resized before it
     * appears.
     */
    private void updateCompressedAlert(boolean isInPortrait) {
        if (compressedAlertLayout == null || compressedAlertLandscapeLayout == null) {
            return;
        }
        boolean showAlert = (Boolean) SharedPrefsUtil.getDefault(this, "com.mibetro.dashcam.image_compressed.tip" + getCurrentDeviceId(), Boolean.FALSE);
        if (!showAlert && !isInPortrait) {
            resizeCompressedAlert();
        }
        compressedAlertLayout.setVisibility(!showAlert && isInPortrait ? View.VISIBLE : View.GONE);
        compressedAlertLandscapeLayout.setVisibility(!showAlert && !isInPortrait ? View.VISIBLE : View.GONE);
    }

    /**
     * Both observers are bound to this activity's lifecycle and stop delivering once it is
     * destroyed.
     */
    private void observeLiveData() {
        LiveDataBus.getInstance().with("dvr_status", DvrState.class).observe(this, rotateDevice -> {
            onDvrStateChanged(rotateDevice);
        });
        rtspMediaController.getVisibleLiveData().observe(this, visible -> {
            onVisibleChanged(visible);
        });
    }

    /**
     * Width is the shorter screen side less 16 dp on each side; for example 1080 x 2340 px at
     * density 3 gives 1080 - 96 = 984 px, the same in either orientation.
     */
    private void resizeCompressedAlert() {
        if (compressedAlertLandscapeLayout == null) {
            return;
        }
        int padding = DensityUtils.dp2px(16);
        int targetWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        RelativeLayout.LayoutParams horLp = (RelativeLayout.LayoutParams) compressedAlertLandscapeLayout.getLayoutParams();
        horLp.width = targetWidth - padding * 2;
        compressedAlertLandscapeLayout.setLayoutParams(horLp);
    }

    /**
     * Creates a new MainBottomAlbumFragment on every call; setupOperateLayout calls it once, in
     * group 5.
     */
    private void showMainFragment() {
        mainFragmentShown = true;
        mainFragment = MainBottomAlbumFragment.newInstance();
        showFragment(R.id.main_fragment_fl, (Fragment) mainFragment);
    }

    /**
     * Creates the rotate fragment only once and reuses it; until the first layout change it
     * receives Integer.MAX_VALUE as the width.
     */
    private void showContentFragment() {
        if (contentFragment == null) {
            contentFragment = RotateCamFragment.newInstance();
        }

        if (contentFragment instanceof RotateCamFragment) {
            ((RotateCamFragment) contentFragment).setScreenWidthDp(lastWidthDp);
        }
        showFragment(R.id.main_fragment_fl, contentFragment);
    }

    private void attachPreview() {
        previewContainer.attachPreview(this, videoViewer);
    }

    /**
     * Picks the controls stub and presenter by model group: 1 and 2 are the Mstar variants, 4 the
     * Hisi PTZ one, 5 the common layout, and 3 or any other value the default Hisi one.
     */
    private void setupOperateLayout() {
        DeviceMenuPresenter tempPresenter = null;
        switch (DashCamUtils.getModelGroup(getPluginName())) {
            case 1:
                ((ViewStub) findViewById(R.id.mstar_oprate)).inflate();
                tempPresenter = new MainLoadPresenterImpl(this, videoViewer, previewContainer);
                break;
            case 2:
                ((ViewStub) findViewById(R.id.mstar_oprate_V2)).inflate();
                tempPresenter = new MainLoadV2PresenterImpl(this, videoViewer, previewContainer, dashCam3);
                break;
            case 4:
                ((ViewStub) findViewById(R.id.hisi_oprate_ptz)).inflate();
                tempPresenter = new HisiMainLoadPTZPresenterImpl(this, videoViewer, previewContainer, dashCam3);
                rtspMediaController.setPtzControlView(ptzControlView);
                rtspMediaController.setLandScapePicStatus(false);
                break;
            case 5:
                // Replaces the player created in initPlayer; the presenters below are built with
                // this new player.
                videoViewer = DashCamUtils.createPlayer(this, getPluginName(), true);
                findViewById(R.id.rootRl).setBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
                ViewStub commonOperate = findViewById(R.id.common_operate);
                commonOperate.setOnInflateListener(this::onCommonOperateInflated);
                commonOperate.inflate();
                // For dashcam category 3 the rotate fragment is created, added and removed at
                // once, leaving contentFragment set before the main fragment is added.
                if (3 == dashCam3.getDashCamCategory()) {
                    showContentFragment();
                    removeContentFragment();
                }
                showMainFragment();

                toggleCameraView = findViewById(R.id.common_toggle_camera_iv);
                operateContainer = findViewById(R.id.container_operate_cl);
                rtspMediaController.enableAlwaysShow();
                if (getDashCam().supportRearCamera()) {
                    toggleCameraView.setVisibility(View.VISIBLE);
                    enableRearCam();
                    observeLiveData();
                } else {
                    toggleCameraView.setVisibility(View.GONE);
                }
                // Category 2 gets the V2 presenter with its extra true flag; category 1 gets a
                // Hisi common presenter, the rear variant when a rear camera is supported, plus
                // the PTZ icon when the dashcam category is 3.
                if (DashCamUtils.getModelCategory(getPluginName()) == 2) {
                    tempPresenter = new MainLoadV2PresenterImpl(this, videoViewer, previewContainer, dashCam3, true);
                } else if (DashCamUtils.getModelCategory(getPluginName()) == 1) {
                    boolean isPtz = false;
                    if (3 == dashCam3.getDashCamCategory()) {
                        isPtz = true;
                    }
                    boolean isSupportRearCmera = getDashCam().supportRearCamera();
                    if (isPtz) {
                        setupPtzIcon();
                        rtspMediaController.setmIsPtz(isSupportRearCmera);
                    }
                    if (isSupportRearCmera) {
                        tempPresenter = new HisiMainLoadCommonRearPres(this, videoViewer, previewContainer, dashCam3);
                    } else {
                        tempPresenter = new HisiMainLoadCommonPres(this, videoViewer, previewContainer, dashCam3);
                    }
                }
                break;
            case 3:
            default:
                ((ViewStub) findViewById(R.id.hisi_oprate)).inflate();
                tempPresenter = new HisiMainLoadPresenterImpl(this, videoViewer, previewContainer, dashCam3);
                break;
        }
        // Assigned before initPlayer registers it as a lifecycle observer.
        presenter = tempPresenter;

        pictureButton.setOnClickListener(this::onFullscreenPictureClick);
        // The first layout of the alert assumes portrait; onConfigurationChanged and
        // onControlsShown adjust it later.
        updateCompressedAlert(true);
        compressedAlertClose.setOnClickListener(this::onCompressedAlertClose);
        compressedAlertLandscapeClose.setOnClickListener(this::onCompressedAlertClose);
    }

    /**
     * Both alert layouts use the id iv_close, so each close icon is looked up inside its own
     * layout.
     */
    private void bindViews() {
        dvrStatusView = ((DvrStatusView) findViewById(R.id.dvr_state));
        pictureButton = findViewById(R.id.fullscreen_picture);
        previewContainer = findViewById(R.id.video_preview_container);
        ptzControlView = findViewById(R.id.ptzControlViewFullscreen);
        compressedAlertLayout = findViewById(R.id.layout_compressed_alert);
        compressedAlertClose = compressedAlertLayout.findViewById(R.id.iv_close);
        compressedAlertLandscapeLayout = findViewById(R.id.layout_compressed_alert_landscape);
        compressedAlertLandscapeClose = compressedAlertLandscapeLayout.findViewById(R.id.iv_close);
        fullScreenIconLayout = findViewById(R.id.full_screen_icon_rl);
    }

    private AbstractPreviewPlayer videoViewer;

    public boolean isFromDeviceUserGuide() {
        return fromDeviceUserGuide;
    }

    /**
     * Set in onCreate: BLE devices keep the Wi-Fi public key and clear connectKey, other devices
     * the reverse; connectKey is volatile so other threads see the latest value.
     */
    public static String wifiPublicKey;
    public static volatile String connectKey;
    private DeviceMenuPresenter presenter;

    public final static String TAG_RR_LEARN = "0";
    public final static String TAG_RR_EXCHANGE = "1";
    public final static String MODE_LEARN = "2";

    @Override
    public String translate(String key) {
        return null;
    }

    private void enableRearCam() {
        rtspMediaController.setSupportRearCam(true);
    }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so only
     * broadcasts from inside this app reach it.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.exit.devcice".equals(intent.getAction())) {
                exitActivity();
            }
        }
    };

    /**
     * Unbinds the status bar first so it stops working with the device, then runs the connection
     * teardown in onDeviceReady before finishing.
     */
    @Override
    public void exitActivity() {
        if (dvrStatusView != null) {
            dvrStatusView.unbindDevice();
        }
        onDeviceReady();
        finish();
    }

    /**
     * Stops background monitoring, then tears down the device connection in a way that depends on
     * the model category and on whether the phone is still on the camera's Wi-Fi.
     */
    @Override
    public void onDeviceReady() {
        BackgroundCheckManager.getInstance(this).stopMonitoring();
        // Off the device's Wi-Fi there is nothing to send: heartbeat and card checks stop, the
        // phone network is restored and the method returns without posting "auto_refresh".
        if (!NetworkUtils.isWifiConnected(this, getSsid2(), getDeviceTypeName())) {
            ConnectionHeartbeatManager.getInstance(this).stop();
            CardVerifyScheduler.getInstance(this).cancelMessages();
            NetworkUtils.restoreNetwork(this);
            return;
        }
        Context appContext = getApplication();
        if (2 == DashCamUtils.getModelCategory(getPluginName())) {
            // Both callbacks do the same thing: disconnect the heartbeat and, 300 ms later, unbind
            // and refresh the Wi-Fi binding, so a failed exit request still releases the network.
            new ExitRtspRequest(appContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onFailure(int code, String message) {
                    ConnectionHeartbeatManager.getInstance(MainActivity.this).disconnect();
                    handler.postDelayed(() -> {
                        AppLogger.infoTag(TAG, "ExitRtsp success!!!");
                        DashCamUtils.unbindWifiProcess(appContext);
                        DashCamUtils.refreshWifiBinding(getApplicationContext());
                    }, 300L);
                }

                @Override
                public void onResponse(Boolean result) {
                    ConnectionHeartbeatManager.getInstance(MainActivity.this).disconnect();
                    handler.postDelayed(() -> {
                        AppLogger.infoTag(TAG, "ExitRtsp success!!!");
                        DashCamUtils.unbindWifiProcess(appContext);
                        DashCamUtils.refreshWifiBinding(getApplicationContext());
                    }, 300L);
                }
            }).send();
        } else if (1 == DashCamUtils.getModelCategory(getPluginName())) {
            // Category 1 sends no exit request; it resets the card verify scheduler and unbinds
            // Wi-Fi 300 ms later through resetPlayerState.
            CardVerifyScheduler.getInstance(this).reset();
            handler.postDelayed(() -> resetPlayerState(appContext), 300L);
        }
        // Reached only while still on the device's Wi-Fi; observers of "auto_refresh" are notified
        // after the teardown has been scheduled.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    private DownloadTask downloadManager;

    public SupportFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * Created lazily once; showSnapshot calls this before any download, so requestSnapshot always
     * finds it set.
     */
    public void initDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadTask.DownloadManagerBuilder(this)
                    .fileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }

    /**
     * Reset in onCreate and on every successful stream start; other code raises it through
     * increaseSnapshotCount.
     */
    private int snapshotCount = 0;

    public void resetSnapshotCount() {
        snapshotCount = 0;
    }

    public int getSnapshotCount() {
        return snapshotCount;
    }

    public void increaseSnapshotCount() {
        snapshotCount++;
    }

    MessageDialog exitDialog;

    /**
     * Called before a new exit dialog or the other-connected dialog is shown, so two such dialogs
     * do not stack.
     */
    public void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
    }

    MessageDialog secondaryDialog;

    @Override
    public void showOtherConnectedDialog() {
        dismissExitDialog();
        super.showOtherConnectedDialog();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPlayError() {
        if (videoViewer != null) {
            videoViewer.onBackPressed();
        }
        presenter.onPlayFailed();
    }

    /**
     * In upgrade mode the 4G channel is parsed as a numeric OTA id, and Long.valueOf throws for a
     * non-numeric channel. Otherwise the module version is removed from the WWAN id (for example
     * "ABCV1" with version "V1" becomes "ABC"), which also changes the status object passed in.
     */
    public void check4gOtaUpdate(Status4g status) {
        Observable<DBDeviceOtaInfo> observable;
        if (status.isUpgradeMode() && status.getChannel4G() != null) {
            observable = DeviceOtaRequests.getOtaInfoById(this, Long.valueOf(status.getChannel4G()));
        } else {
            if (status.getWwanDid() != null && status.getVersion4Gmodule() != null) {
                status.setWwanDid(status.getWwanDid().replace(status.getVersion4Gmodule(), ""));
            }
            observable = DeviceOtaRequests.getOtaInfoByKey(this, status.getWwanDid());
        }
        addDisposable(observable
                .subscribe(otaInfo -> {
                    if (otaInfo.getNewVersion() != null && otaInfo.getNewVersion()) {
                        File downloadFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
                        if (downloadFile != null && downloadFile.exists()) {
                            plugin4gOtaInfo = otaInfo;
                        }
                    }
                }, error -> AppLogger.error(error.getMessage())));
    }

    /**
     * Returns without a request when there is no rear camera info or its channel is empty; the
     * query uses deviceId together with that channel.
     */
    public void checkRearCameraOta(Rear4KCameraInfo rear4KCameraInfo) {
        if (rear4KCameraInfo == null || TextUtils.isEmpty(rear4KCameraInfo.getChannel())) {
            return;
        }

        addDisposable(DeviceOtaRequests.getOtaInfoByParts(this, deviceId, rear4KCameraInfo.getChannel())
                .subscribe(otaInfo -> {
                    if (otaInfo.getNewVersion() != null && otaInfo.getNewVersion()) {
                        File downloadFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
                        if (downloadFile != null && downloadFile.exists()) {
                            rearCameraOtaInfo = otaInfo;
                        }
                    }
                }, error -> AppLogger.error(error.getMessage())));
    }

    /**
     * Same rule as the other checks: dashCamOtaInfo is set only for a newer version whose package
     * file already exists.
     */
    public void checkDashCamOta() {
        addDisposable(DeviceOtaRequests.getOtaInfoByKey(this, deviceId)
                .subscribe(otaInfo -> {
                    if (otaInfo.getNewVersion() != null && otaInfo.getNewVersion()) {
                        File downloadFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
                        if (downloadFile != null && downloadFile.exists()) {
                            dashCamOtaInfo = otaInfo;
                        }
                    }
                }, error -> AppLogger.error(error.getMessage())));
    }

    @Override
    public void onLoadingStart() {
        if (videoViewer != null) {
            videoViewer.onBackPressed();
        }
        presenter.onPlayFailed();
    }

    /**
     * The Hisi presenters report the preview loaded here, where the Mstar one calls updateStatusbar
     * itself: the DVR status bar starts polling the device.
     */
    @Override
    public void onPlayerReady() {
        updateStatusbar();
    }

    /**
     * Saving runs 10 ms later on the handler, after the download manager has been created.
     */
    @SuppressLint("CheckResult")
    public void showSnapshot(List<String> mIdList, String frontImgId) {
        AppLogger.debugTag(TAG, "showSnapshot:" + mIdList);
        initDownloadManager();
        handler.postDelayed(() -> saveSnapshots(mIdList, frontImgId), 10);
    }

    /**
     * Package-private so SnapshotLoadListener logs under this activity's tag.
     */
    static String getTag() {
        return TAG;
    }

    public void showMessage(String message) {
        setSubtitle(message);
    }

    /**
     * The player handles back first, then the presenter; only when neither consumes it does a
     * confirm dialog appear, whose confirm button runs exitActivity and whose cancel button just
     * closes it.
     */
    @Override
    public void onBackPressedSupport() {
        if (videoViewer != null && videoViewer.onBackPressed()) {
            return;
        }

        if (presenter.onBackPressed()) {
            return;
        }
        dismissExitDialog();
        exitDialog = new MessageDialog(this);
        exitDialog.setMessage(getString(R.string.dc_home_exit_toast));
        exitDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        exitDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        exitDialog.show();
    }

    /**
     * Orientation is read from the resources after super has applied the new configuration; the
     * fullscreen icons show only in landscape.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        previewContainer.applyLayoutForMode(orientation);
        fullScreenIconLayout.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
        updateCompressedAlert(orientation == Configuration.ORIENTATION_PORTRAIT);
        onOrientationChanged(orientation);
    }

    /**
     * Enables or disables the controls around the preview: the fullscreen picture button, the
     * camera toggle and the PTZ panel when it is shown.
     */
    public void setControlsEnabled(boolean enabled) {
        if (pictureButton != null) {
            pictureButton.setEnabled(enabled);
        }
        if (toggleCameraView != null) {
            toggleCameraView.setEnabled(enabled);
        }
        if (contentFragment instanceof BooleanReceiver) {
            ((BooleanReceiver) contentFragment).setEnabledState(enabled);
        }
    }

    /**
     * Once the preview controls show again, the compressed-image alert is laid out for the
     * current orientation.
     */
    public void onControlsShown() {
        updateCompressedAlert(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    public void onOrientationChanged(int orientation) {
        if (contentFragment != null && contentFragment instanceof RotateCamFragment) {
            ((RotateCamFragment) contentFragment).onOrientationChanged(orientation);
        }
    }

    /**
     * Order matters: the registry entry and connection keys are set before initPlayer builds
     * presenters, and downloadHelper is created before the OTA checks that use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColors(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        setContentView(R.layout.dc_activity_main);
        if (savedInstanceState != null) {
            fromDeviceUserGuide = savedInstanceState.getBoolean(FROM_DEVICE_USER_GUIDE_EXTRA, false);
        } else {
            fromDeviceUserGuide = getIntent().getBooleanExtra(FROM_DEVICE_USER_GUIDE_EXTRA, false);
        }

        dashCam3 = DashCamRegistry.getInstance(this).getByPlugin(this.getPluginName());
        // getByPlugin must return an entry for this plugin; dashCam3 is dereferenced right away.
        if (dashCam3.supportBLE()) {
            connectKey = null;
            wifiPublicKey = getDevice().getWifiPublicKey();
        } else {
            connectKey = getDevice().getConnectKey();
            wifiPublicKey = null;
        }
        concurrentHttpEnabled = dashCam3.supportConcurrentHttp();

        // Clears static state left by an earlier session with a device.
        AppConstants.cachedValue = null;
        DashCamConstants.DeviceFlagEnabled = false;

        downloadHelper = new CloudDownloadHelper(this, DashCamUtils.getOtaDirPath(), 5);

        IntentFilter exitfilter = new IntentFilter();
        exitfilter.addAction("action.exit.devcice");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, exitfilter);

        initPlayer();
        resetSnapshotCount();
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class)
                .observe(this, status -> onPlayStatusChanged(status));

        setTitle(getDeviceName());
        checkDashCamOta();
        DashcamBridge.enterDashcam();
        checkElectronicDogOta();
    }

    /**
     * Unregisters the local exit receiver registered in onCreate and clears the viewed-file
     * records for this session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        }
        ViewedFileTracker.INSTANCE.clearViewed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Delegates to the presenter's isSnapshoting.
     */
    public boolean isPresenterBusy() {
        return presenter.isSnapshoting();
    }

    /**
     * Delegates to the presenter's isIntercepting.
     */
    public boolean isPresenterReady() {
        return presenter.isIntercepting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getDeviceName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FROM_DEVICE_USER_GUIDE_EXTRA, fromDeviceUserGuide);
    }

    /**
     * Calls the player's back handler whenever the screen stops, the same call onPlayError and
     * onLoadingStart make.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoViewer != null) {
            videoViewer.onBackPressed();
        }
    }

    /**
     * The same flag drives full screen, the small status bar size, the presenter's loading state
     * and the isInPortrait argument of updateCompressedAlert.
     */
    @Override
    public void setLoadingVisible(boolean isLoadingVisible) {
        DashCamUtils.setFullScreen(this, isLoadingVisible);
        if (dvrStatusView != null) {
            dvrStatusView.setSmallSize(isLoadingVisible);
        }
        presenter.setLoading(isLoadingVisible);
        updateCompressedAlert(isLoadingVisible);
    }


    /**
     * Any open dialog is dismissed first so only one exists; an empty title keeps the dialog's
     * default message, and the dialog cannot be cancelled by the user.
     */
    public void showLoading(String title) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        if (!TextUtils.isEmpty(title)) {
            loadingDialog.setMessage(title);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Each tap flips the selected state: selected adds the rotate fragment and switches to the
     * top-rounded background, deselected removes it and restores the plain one.
     */
    public void ptzIconClick(View view) {
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            operateContainer.setBackgroundResource(R.drawable.bg_common_main_operate_top_rectangle);
            showContentFragment();
        } else {
            operateContainer.setBackgroundResource(R.drawable.bg_common_main_operate_rectangle);
            removeContentFragment();
        }
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    /**
     * The status bar is bound whenever live statusbar is supported, but made visible only when
     * setLiveVideoStatusbarVisibility returns true.
     */
    public void updateStatusbar() {
        if (dashCam3.supportLiveVideoStatusbar() && dvrStatusView != null) {
            if (dashCam3.setLiveVideoStatusbarVisibility()) {
                dvrStatusView.setVisibility(View.VISIBLE);
            }
            dvrStatusView.bindDevice(getPluginName());
        }
    }
}
