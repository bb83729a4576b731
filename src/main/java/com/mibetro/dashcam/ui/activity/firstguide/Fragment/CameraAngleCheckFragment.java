/*
 * Runs a guide step that plays the dash cam's live preview so the user can check the camera angle.
 * It is hosted by either DeviceGuideActivity or CamAngleCheckActivity. Each onResume resolves a
 * stream URL and loads it into a player created in onViewCreated; the first load runs a six-second
 * countdown before the next button is enabled, and preview or URL errors route to
 * showConnectionError. DvrState and play-status events from LiveDataBus decide the camera id, the
 * target id for switching and whether the switch toggles appear, and a toggle tap asks
 * DvrStatusManager for the other sensor before reloading the player. Mirror and rotate buttons
 * flip a value in the HisiMenu loaded from the guide presenter, send it to the device, write the
 * menu back to the presenter and reload the stream.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.cardvapi.CardvUrlInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.SetMuteFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetRecordFlag;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.CamAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.presenter.impl.DataLoadable;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaControllerWithAngleCheck;
import com.mibetro.dashcam.ui.view.rtspMediaController.VisibilityModel;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

import callback.ResponseCallback2;

import callback.Function;
import callback.Consumer2;

/**
 * 摄像头位置确认引导页（看视频）
 *
 */
public class CameraAngleCheckFragment extends BaseFragment implements VideoPlayerCallback, View.OnClickListener {
    private TextView statusText;
    private TextView nextButton;
    private TextView infoText;
    public CustomRtspMediaControllerWithAngleCheck mediaController;
    private VideoPreviewContainer previewContainer;
    private AbstractPreviewPlayer player;
    private HisiMenu menu;
    /**
     * Id reported as getBackcam() by the last DvrState; "0" makes toggleMirror and toggleFlip read
     * and write the front_* menu fields, and any other value selects the back_* fields.
     */
    private String cameraId = "0";
    /**
     * Flipped between "0" and "1" each time a sensor switch gets a response; only read back by
     * finishSwitch.
     */
    private String mirrorState = "0";
    /**
     * Sensor id a toggle tap switches to: "1" when the last DvrState sensor was "0", otherwise
     * "0".
     */
    private String otherCameraId = "1";
    /**
     * Latest status from the "live_con_status" bus; showing the toggles and the reload after a
     * back-camera change both require playSuccess.
     */
    private VideoPlayStatus playStatus;
    /**
     * True while the angle dialog from showAngleDialog is up, so repeated URL loads do not stack
     * dialogs; onPause clears it.
     */
    private boolean dialogShowing;
    private boolean backCameraSupported = false;
    /**
     * Set in onViewCreated and cleared by the first onUrlLoaded, so only the first successful load
     * after the view is made runs the countdown; later loads enable the next button at once.
     */
    private boolean pendingStart = false;
    // Countdown timer disposable, disposed when the connection fails
    private Disposable countdownTimer;
    private ImageView portraitToggle;
    private ImageView landscapeToggle;
    private ImageView fullScreenMirrorToggle;
    private ImageView fullScreenRotateToggle;
    private final View.OnClickListener toggleClickListener = view -> onNextClicked(view);
    /**
     * Holds portraitToggle and landscapeToggle once initToggles has run; forEachToggle walks these
     * two slots.
     */
    private final ImageView[] previewViews = new ImageView[2];
    private View mirrorRoot;
    private FlowContainerDialog angleDialog;
    /**
     * Read from the device registry for the plugin; it gates the mirror/rotate bar in landscape
     * and the loading of the guide menu.
     */
    private boolean supportsMirrorRotate;
    /**
     * Only updated in onConfigurationChanged, so it stays portrait until the first configuration
     * change.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private Group guideGroup;
    /**
     * Number of ticks in the next-button countdown; with one tick per second the label counts from
     * 5 down to 0.
     */
    private static final int COUNTDOWN_SECONDS = 6;

    /**
     * Boxed and starting at true, so the first DvrState that reports no back camera counts as a
     * change, while a first one reporting support does not.
     */
    private Boolean lastBackSupported = true;


    /**
     * Asks DvrStatusManager to switch to the given sensor. On a response the switch is finished
     * one second later on the safe handler; on failure the player reloads straight away and the
     * toggles come back with a failure snack. The player was stopped by onNextClicked, so both
     * paths restart it.
     */
    protected void applyCameraMode(String cameraId) {
        DvrStatusManager.getInstance(this._mActivity, getDeviceId())
                .requestSensor(cameraId, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        //修改完成返回启动播放
                        mSafeHandler.postDelayed(() -> finishSwitch(aBoolean, cameraId), 1000L);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Reload player on failure
                        getPlayer(CameraAngleCheckFragment.this).reLoad();
                        onModifyFailed();
                    }

                    // Runs for any response, true or false: reloads the stream, flips mirrorState
                    // and then restores the toggles through onSettingDone.
                    private void finishSwitch(Boolean aBoolean, String cId) {
                        getPlayer(CameraAngleCheckFragment.this).reLoad();
                        // Example: mirrorState "0" becomes "1"; "1" or any other value becomes
                        // "0".
                        setMirrorState(CameraAngleCheckFragment.this, "0".equals(getMirrorState(CameraAngleCheckFragment.this)) ? "1" : "0");
                        onSettingDone(aBoolean, cId);
                    }
                });
    }

    @Override
    public void createView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates straight into the supplied container; the views are looked up later in
        // onViewCreated.
        mInflater.inflate(R.layout.dc_activity_70mai_device_guide_camera_angle_check, container);
    }

    /**
     * 预览失败需要显示重试的弹窗
     */
    public void showConnectionError() {
        // In the guide the user may skip: the countdown is stopped, the next button becomes an
        // enabled jump button and the container shows the connect error. In the standalone check
        // the next button is disabled and a retry is offered, which forces a fresh URL through
        // startPreview(true).
        if (_mActivity instanceof DeviceGuideActivity) {
            statusText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_err));
            infoText.setText("");
            if (countdownTimer != null) {
                countdownTimer.dispose();
            }
            nextButton.setText(getString(com.mibetro.midrive.base.R.string.jump));
            nextButton.setEnabled(true);
            previewContainer.showConnectError();
        } else {
            nextButton.setEnabled(false);
            previewContainer.showRetry(this::onRetryClicked);
        }
    }

    /**
     * 关闭预览
     */
    public void stopPreview() {
        // Waiting state used before every URL request; the next button stays disabled until a
        // load, the countdown or showConnectionError enables it.
        nextButton.setEnabled(false);
        previewContainer.showNetError();
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    /**
     * The player is released before the error is shown. onPlayError follows the same path.
     */
    @Override
    public void onLoadingStart() {
        if (player != null) {
            player.onBackPressed();
        }
        showConnectionError();
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        // Only BaseProjectActivity hosts can switch full screen; the flag is passed through
        // unchanged.
        if (_mActivity instanceof BaseProjectActivity) {
            DashCamUtils.setFullScreen((BaseProjectActivity) _mActivity, isVisible);
        }
    }

    @Override
    public String translate(String tranlateKey) {
        // Returns null for every key.
        return null;
    }

    public void onSettingDone(Boolean success, String cameraId) {
        // Camera mode switch only - hide loading and re-show toggles
        hideCircleProgress();
        showToggles();
    }

    public void onModifyFailed() {
        // Camera mode switch failed - hide loading and re-show toggles
        hideCircleProgress();
        showToggles();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * 点击重试
     *
     * @param v
     */
    private void onRetryClicked(View v) {
        // Retry always refetches the URL instead of reusing the cached one.
        startPreview(true);
    }

    /**
     * 点击切换摄像头
     *
     * @param view
     */
    private void onNextClicked(View view) {
        // Toggles are disabled and hidden before the switch so a second tap cannot start another
        // one; onSettingDone or onModifyFailed re-enables them. The player stops and the container
        // shows the connecting text for the target sensor while the request runs.
        forEachToggle(this::disableAndHideToggle);
        player.onStop();
        previewContainer.showStatusText(DashCamUtils.getConnectingText(_mActivity, otherCameraId));
        applyCameraMode(otherCameraId);
    }

    /**
     * 点击下一步按钮
     *
     * @param view
     */
    private void onBackClicked(View view) {
        // Bound to the next button: in the guide it moves on to another step, elsewhere it closes
        // the activity.
        exitActivity();
    }

    /**
     * 播放状态改变事件
     *
     * @param playStatus
     */
    private void onPlayStatusChanged(VideoPlayStatus playStatus) {
        // Each status change also resets the container to its loading view; the stored status
        // gates the toggles in onDvrStateChanged.
        this.playStatus = playStatus;
        previewContainer.showLoading();
    }

    @Override
    public void onPlayError() {
        if (player != null) {
            player.onBackPressed();
        }
        showConnectionError();
    }

    public void onMediaControllerVisible(VisibilityModel visibleModel) {
    }

    @Override
    public void onClick(View v) {
        // Rapid taps are dropped. The inline and full-screen buttons share one handler for mirror
        // and one for rotate.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.ivMirror || v.getId() == R.id.ivFullScreenMirror) {
            toggleMirror();
        } else if (v.getId() == R.id.ivRotate || v.getId() == R.id.ivFullScreenRotate) {
            toggleFlip();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read from the resources rather than from newConfig; onDvrStateChanged later uses the
        // same stored value.
        orientation = getResources().getConfiguration().orientation;
        // 背摄支持才允许显示，否则全部隐藏
        if (backCameraSupported) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setViewVisibility(landscapeToggle, View.GONE);
                setViewVisibility(portraitToggle, View.VISIBLE);
            } else {
                setViewVisibility(portraitToggle, View.GONE);
                setViewVisibility(landscapeToggle, View.VISIBLE);
            }
        } else {
            setViewVisibility(portraitToggle, View.GONE);
            setViewVisibility(landscapeToggle, View.GONE);
        }
        // The mirror/rotate bar appears only in landscape and only for models that support it.
        if (supportsMirrorRotate && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mirrorRoot.setVisibility(View.VISIBLE);
        } else {
            mirrorRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arms the first-load countdown for this view.
        pendingStart = true;

        statusText = view.findViewById(R.id.text1);
        infoText = view.findViewById(R.id.info_2);
        portraitToggle = view.findViewById(R.id.portrait_toggle_camera_iv);
        landscapeToggle = view.findViewById(R.id.landscape_toggle_camera_iv);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this::onBackClicked);
        guideGroup = view.findViewById(R.id.group);
        View mirror2 = view.findViewById(R.id.ivMirror);
        View rotate2 = view.findViewById(R.id.ivRotate);
        mirror2.setOnClickListener(this);
        rotate2.setOnClickListener(this);
        fullScreenMirrorToggle = view.findViewById(R.id.ivFullScreenMirror);
        fullScreenRotateToggle = view.findViewById(R.id.ivFullScreenRotate);
        mirrorRoot = view.findViewById(R.id.mirrorRoot);
        fullScreenRotateToggle.setOnClickListener(this);
        fullScreenMirrorToggle.setOnClickListener(this);
        // The plugin name is the device id taken from the host activity; getDeviceId throws if the
        // host is neither supported activity.
        String pluginName = getDeviceId();
        supportsMirrorRotate = DashCamRegistry.getInstance(_mActivity).getByPlugin(pluginName).supportMirrorRotate();
        // Player and controller are created for each view. The player gets the model's aspect
        // ratio and this fragment as its callback, so onPlayError and onLoadingStart land here.
        mediaController = new CustomRtspMediaControllerWithAngleCheck(_mActivity);
        player = DashCamUtils.createCameraViewer(_mActivity, pluginName);
        player.setDefaultRatio(DashCamUtils.getModelAspectRatio(getDeviceId()));
        player.setVideoPalyerActivity(this);
        player.setMediaController(mediaController);

        previewContainer = view.findViewById(R.id.video_preview_container);
        previewContainer.attachPreviewInChild(this, player);
        // Fills the toggle slots and disables both before the DvrState observer is registered.
        initToggles();
        setupObservers();
        // Observed on the view's lifecycle, so updates stop when the view goes away.
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).observe(getViewLifecycleOwner(), this::onPlayStatusChanged);
    }

    /**
     * 显示引导menu页面信息
     */
    private void loadGuideMenu() {
        // Shows the preview container. For a guide host on a mirror/rotate model it also shows the
        // guide group and parses the presenter's current name as JSON into menu. If that name is
        // null, menu keeps its old value, and a null menu makes the mirror and rotate buttons do
        // nothing.
        previewContainer.setVisibility(View.VISIBLE);
        if (_mActivity instanceof DeviceGuideActivity) {
            if (supportsMirrorRotate) {
                guideGroup.setVisibility(View.VISIBLE);
                String jsonName = ((DeviceGuideActivity) _mActivity).getPresenter().getCurrentName();
                if (jsonName != null) {
                    menu = JsonUtils.fromString(jsonName, HisiMenu.class);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume resets the title bar, the title from the "title" argument (empty without
        // arguments), the status text and the toggles. It then schedules the menu load 300 ms
        // later and a fresh preview on the safe handler.
        super.onResume();
        ((BaseProjectActivity) this._mActivity).setTitleBarColors(getResources().getColor(com.mibetro.midrive.base.R.color.white));
        // 获取启动参数
        Bundle data = getArguments();
        // 延迟300毫秒加载引导menu信息
        previewContainer.postDelayed(this::loadGuideMenu, 300);
        statusText.setVisibility(View.VISIBLE);
        if (this._mActivity instanceof BaseProjectActivity) {
            BaseProjectActivity baseProjectActivity = (BaseProjectActivity) this._mActivity;
            baseProjectActivity.setTitle(null != data ? data.getString("title", "") : "");
            baseProjectActivity.setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_home);
            baseProjectActivity.hideNext();

            // 引导页数据初始化
            statusText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_ver2));
        }
        // Toggles stay hidden until onDvrStateChanged or a finished switch changes them.
        forEachToggle(this::hideToggleView);
        // 每次恢复页面都重新开始预览
        mSafeHandler.post(this::restartPreview);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player whenever the fragment stops; the next onResume starts a new preview
        // through the URL source.
        if (player != null) {
            player.onBackPressed();
        }
    }

    private void forEachToggle(Consumer2<ImageView> action) {
        // Runs the action on both slots; an exception from one is printed and the loop goes on
        // with the other.
        for (ImageView icon : previewViews) {
            try {
                action.accept(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideToggleView(ImageView toggle) throws Exception {
        setViewVisibility(toggle, View.GONE);
    }

    /**
     * 重新开始预览视频
     */
    private void restartPreview() {
        // Resumes may reuse the cached URL; only retry forces a refresh.
        startPreview(false);
    }

	/*
      退出页面
     */

    private void exitActivity() {
        // In the guide, the preview, guide group and status text are hidden before the activity
        // shows the step registered for CameraAngleCheckFactory; any other host is finished.
        if (_mActivity instanceof DeviceGuideActivity) {
            previewContainer.setVisibility(View.INVISIBLE);
            guideGroup.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            ((DeviceGuideActivity) _mActivity).showStepByClass(CameraAngleCheckFactory.class, null);
        } else {
            _mActivity.finish();
        }
    }

    private void initToggles() {
        // 后撞摄初始化可见性（默认关闭，等收到 DvrState 后由 onDvrStateChanged 决定最终显隐）
        previewViews[0] = portraitToggle;
        previewViews[1] = landscapeToggle;
        // Both start disabled, with the disabled icon and no click listener.
        forEachToggle(this::disableToggle);
    }

    private void showToggles() {
        // Called after a sensor switch. Both toggles are enabled whatever backCameraSupported
        // says, while their visibility stays as onNextClicked left it until another DvrState or
        // configuration change.
        previewContainer.showLoading();
        forEachToggle(this::showToggle);
    }

    private void refreshBackToggle(ImageView toggle) throws Exception {
        // Enabled only while the last DvrState reported a back camera.
        updateToggle(backCameraSupported, toggle);
    }

    private void hideToggle(ImageView toggle) throws Exception {
        setViewVisibility(toggle, View.GONE);
    }

    private void disableToggle(ImageView toggle) throws Exception {
        updateToggle(false, toggle);
    }

    private void showToggle(ImageView toggle) throws Exception {
        updateToggle(true, toggle);
    }

    private void disableAndHideToggle(ImageView toggle) throws Exception {
        toggle.setEnabled(false);
        setViewVisibility(toggle, View.GONE);
    }

    private void setViewVisibility(View view, int visibility) {
        // Null check lets this run on views that were never found.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void observeDvrState() {
        // Both observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed.
        LiveDataBus.getInstance().with("dvr_status", DvrState.class)
                .observe(getViewLifecycleOwner(), this::onDvrStateChanged);
        mediaController.getVisibleLiveData().observe(getViewLifecycleOwner(), this::onMediaControllerVisible);
    }

    private void setupObservers() {
        observeDvrState();
    }

    /**
     * 统一的 toggle 启用/禁用 UI 设置
     */
    private void updateToggle(boolean enabled, ImageView toggle) {
        // Enabled state, icon and click handler change together: a disabled toggle also loses its
        // listener, so a tap does nothing even if the view is shown.
        toggle.setEnabled(enabled);
        toggle.setImageResource(enabled
                ? com.mibetro.dashcam.R.mipmap.ic_fullscreen_toggle
                : com.mibetro.dashcam.R.mipmap.ic_fullscreen_toggle_disable);
        toggle.setOnClickListener(enabled ? toggleClickListener : null);
    }

    /**
     * @param forceRefresh 如果为 true 则强制重新获取 URL，否则优先使用缓存。
     */
    private Single<String> buildMediaUrlSource(boolean forceRefresh) {
        // Category 2 models reuse the cached MainLoadPresenterImpl.streamUrl. A new URL is
        // requested when forceRefresh is set, the cache is empty, or the current mode is not a
        // video mode. Every other model always uses the default URL.
        if (2 == DashCamUtils.getModelCategory(getDeviceId())) {
            if (forceRefresh || TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl)
                    || !MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                // A forced refresh also asks the interactor for video mode first. The URL is read
                // from streamUrl only after the interactor finishes, so the result is whatever is
                // stored there at that moment.
                CardvUrlInteractor cardvUrlInteractor = new CardvUrlInteractor(_mActivity);
                if (forceRefresh) {
                    cardvUrlInteractor.withVideoMode();
                }
                return cardvUrlInteractor.andThen(Single.fromCallable(() -> CameraAngleCheckFragment.getSavedMediaUrl()));
            } else {
                // Example: a category 2 model resumed with a cached URL while in a video mode
                // takes this branch and plays the cached URL without a device request.
                return Single.just(MainLoadPresenterImpl.streamUrl);
            }
        } else {
            return Single.just(AppConstants.getDefaultMediaUrl());
        }
    }

    private static String getSavedMediaUrl() throws Exception {
        // Reads the shared static; it is called lazily inside fromCallable.
        return MainLoadPresenterImpl.streamUrl;
    }


    /**
     * 启动预览
     *
     * @param forceRefresh 是否强制刷新 URL
     */
    private void startPreview(boolean forceRefresh) {
        // The screen first enters the waiting state; any URL error, including one from the
        // interactor, ends in showConnectionError.
        stopPreview();
        // 启动预览
        addDisposable(buildMediaUrlSource(forceRefresh)
                .subscribe(this::onUrlLoaded, this::onUrlError));
    }

    private void onUrlError(Throwable throwable) throws Exception {
        showConnectionError();
    }

    private void playUrl(String url) {
        // Used after mirror or flip changes: sets the new URL and calls reLoad, where a first load
        // uses load.
        previewContainer.showLoading();
        player.setMediaUrl(url);
        player.reLoad();
    }

    private void onUrlLoaded(String url) {
        // The player gets load, and its controller is hidden. The countdown runs only on the first
        // load after view creation; otherwise the next button is enabled at once with its plain
        // label. The angle dialog is then offered, at most one at a time.
        previewContainer.showLoading();

        if (player != null) {
            player.setMediaUrl(url);
            player.load();
            player.showController(false);
        }

        if (pendingStart) {
            pendingStart = false;
            startCountdown();
        } else {
            nextButton.setEnabled(true);
            nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
        }
        showAngleDialog();

    }

    private void startCountdown() {
        nextButton.setVisibility(View.VISIBLE);
        // intervalRange(0, 6, 1, 1, SECONDS) emits 0 to 5, the first after one second and then one
        // per second, so the timer lasts six seconds. Ticks are handled on the main thread, and
        // completion enables the button.
        countdownTimer = Observable.intervalRange(0, COUNTDOWN_SECONDS, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> updateCountdown(COUNTDOWN_SECONDS, aLong))
                .doOnComplete(this::onCountdownFinished)
                .subscribe();
        addDisposable(countdownTimer);
    }

    private void updateCountdown(int total, Long aLong) throws Exception {
        // Remaining count is total - 1 - tick: with total 6, tick 0 shows "(5s)" and tick 5 shows
        // "(0s)", just before onCountdownFinished restores the plain label. Locale.ENGLISH fixes
        // how the number is formatted.
        String remainValue = String.format(Locale.ENGLISH, "%1$s(%2$ds)", getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3), total - 1 - aLong);
        nextButton.setText(remainValue);
    }

    private void onCountdownFinished() throws Exception {
        // Ends the waiting state that startPreview began.
        nextButton.setEnabled(true);
        nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
    }

    static void setMirrorState(CameraAngleCheckFragment fragment, String mode) {
        // Static setter used from the anonymous callback in applyCameraMode.
        fragment.mirrorState = mode;
    }


    private void saveMenuToActivity() {
        // Writes the edited menu back to the guide presenter as JSON; skipped outside the guide or
        // when no menu was loaded.
        if (_mActivity instanceof DeviceGuideActivity) {
            if (menu != null) {
                ((DeviceGuideActivity) _mActivity).getPresenter().applyName(JsonUtils.toJson(menu));
            }
        }
    }

    private void toggleMirror() {
        // Needs the guide menu. Without it (standalone host, unsupported model, or not yet loaded
        // after the 300 ms delay) a tap does nothing.
        if (menu == null) {
            return;
        }
        String value = "0".equals(cameraId) ? menu.getFront_mirror_enable() : menu.getBack_mirror_enable();
        // The value for the current camera is toggled: VersionDefaultOne becomes
        // VersionDefaultZero and any other value becomes VersionDefaultOne.
        String targetValue = value.equals(DashCamConstants.VersionDefaultOne) ? DashCamConstants.VersionDefaultZero : DashCamConstants.VersionDefaultOne;
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                        // The device call reports through a callback, wrapped here as a one-item
                        // Observable; a failure becomes a CustomException carrying the code and
                        // message. The second send argument is true when the current camera id is
                        // "0".
                        new SetMuteFlag(_mActivity, new ResponseCallback2<Boolean>() {
                            @Override
                            public void onResponse(Boolean val) {
                                // The menu changes only if the device accepted, but it is written
                                // back to the presenter either way.
                                if (val) {
                                    if ("0".equals(getCurrentCameraId(CameraAngleCheckFragment.this))) {
                                        getMenu(CameraAngleCheckFragment.this).setFront_mirror_enable(targetValue);
                                    } else {
                                        getMenu(CameraAngleCheckFragment.this).setBack_mirror_enable(targetValue);
                                    }
                                }
                                persistMenu(CameraAngleCheckFragment.this);
                                emitter.onNext(val);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                emitter.onError(new CustomException(code, msg));
                            }
                        }).send(targetValue, "0".equals(getCurrentCameraId(CameraAngleCheckFragment.this)));
                    }
                }).compose(RxSchedulers.ioMainTransformer())
                .doOnNext(new Consumer2<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Runs on the main thread after ioMainTransformer and shows success or
                        // failure for the device's reply.
                        showSnack(success ? com.mibetro.midrive.base.R.string.setting_success : com.mibetro.midrive.base.R.string.setting_fail);
                    }
                }).flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // An accepted change refetches the URL without forcing, so a category 2
                        // model reuses the cached one while it is still valid; a refusal becomes
                        // an error that is only logged.
                        if (aBoolean) {
                            return fetchMediaUrl(CameraAngleCheckFragment.this, false).toObservable();
                        }
                        return Observable.error(new Exception("set mirror error"));
                    }
                }).doOnSubscribe(new Consumer2<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Progress appears when the chain is subscribed and is hidden in doFinally
                        // on success, error or disposal.
                        showCircleProgress();
                    }
                })
                .doFinally(() -> hideCircleProgress())
                .subscribe(url -> CameraAngleCheckFragment.this.reloadWithDelay(url), throwable -> CameraAngleCheckFragment.logMirrorError(throwable)));
    }

    /**
     * 使用默认延迟重新加载播放器。
     */
    private void reloadWithDelay(String url) {
        // Stops playback and shows the net error view, then plays the new URL one second later;
        // nothing happens without a player.
        if (player != null) {
            player.stop();
            previewContainer.showNetError();
            mSafeHandler.postDelayed(() -> playUrl(url), 1000L);
        }
    }

    private void toggleFlip() {
        if (menu == null) {
            return;
        }
        // Same flow as toggleMirror, using the flip fields and SetRecordFlag.
        String value = "0".equals(cameraId) ? menu.getFront_flip_enable() : menu.getBack_flip_enable();
        String targetValue = value.equals(DashCamConstants.VersionDefaultOne) ? DashCamConstants.VersionDefaultZero : DashCamConstants.VersionDefaultOne;
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                        new SetRecordFlag(_mActivity, new ResponseCallback2<Boolean>() {
                            @Override
                            public void onResponse(Boolean val) {
                                if (val) {
                                    if ("0".equals(getCurrentCameraId(CameraAngleCheckFragment.this))) {
                                        getMenu(CameraAngleCheckFragment.this).setFront_flip_enable(targetValue);
                                    } else {
                                        getMenu(CameraAngleCheckFragment.this).setBack_flip_enable(targetValue);
                                    }
                                }
                                persistMenu(CameraAngleCheckFragment.this);
                                emitter.onNext(val);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                emitter.onError(new CustomException(code, msg));
                            }
                        }).send(targetValue, "0".equals(getCurrentCameraId(CameraAngleCheckFragment.this)));
                    }
                }).compose(RxSchedulers.ioMainTransformer())
                .doOnNext(new Consumer2<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        showSnack(success ? com.mibetro.midrive.base.R.string.setting_success : com.mibetro.midrive.base.R.string.setting_fail);
                    }
                }).flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return fetchMediaUrl(CameraAngleCheckFragment.this, false).toObservable();
                        }
                        return Observable.error(new Exception("set rotate error"));
                    }
                }).doOnSubscribe(new Consumer2<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showCircleProgress();
                    }
                })
                .doFinally(() -> hideCircleProgress())
                .subscribe(url -> CameraAngleCheckFragment.this.reloadWithDelay(url), throwable -> CameraAngleCheckFragment.logRotateError(throwable)));
    }

    private static void logMirrorError(Throwable throwable) throws Exception {
        // Errors from the mirror chain end here and are only logged, so a failed change leaves the
        // preview as it was.
        AppLogger.debug("===> changeMirror error " + throwable.getMessage());
    }

    private static void logRotateError(Throwable throwable) throws Exception {
        AppLogger.debug("===> changeRotate error " + throwable.getMessage());
    }

    private void showAngleDialog() {
        // A dialog already up is not replaced. Outside the guide createAngleDialog returns null,
        // so no dialog is shown and the flag stays false.
        if (dialogShowing) {
            return;
        }
        angleDialog = createAngleDialog(this::reloadIfResumed);
        if (angleDialog != null) {
            angleDialog.show();
            dialogShowing = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause and clearing the flag lets the next URL load show the dialog again.
        if (angleDialog != null && angleDialog.isShowing()) {
            angleDialog.dismissAll();
            dialogShowing = false;
        }
    }

    private void reloadIfResumed() {
        // The dialog callback is ignored unless the fragment is resumed; otherwise the player is
        // restarted 100 ms later.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        mSafeHandler.postDelayed(this::reloadPlayer, 100L);
    }

    private void reloadPlayer() {
        player.stop();
        player.reLoad();
    }

    private void reloadPlayerOnce() {
        // Same restart as reloadPlayer, used after the back-camera support flag changes.
        player.stop();
        player.reLoad();
    }

    /**
     * Static accessors for the anonymous callbacks in applyCameraMode, toggleMirror and
     * toggleFlip.
     */
    static HisiMenu getMenu(CameraAngleCheckFragment fragment) {
        return fragment.menu;
    }

    static String getMirrorState(CameraAngleCheckFragment fragment) {
        return fragment.mirrorState;
    }

    static String getCurrentCameraId(CameraAngleCheckFragment fragment) {
        return fragment.cameraId;
    }

    static AbstractPreviewPlayer getPlayer(CameraAngleCheckFragment fragment) {
        return fragment.player;
    }

    static Single fetchMediaUrl(CameraAngleCheckFragment fragment, boolean forceRefresh) {
        // Returns buildMediaUrlSource as a raw Single for use inside the flatMap of the mirror and
        // flip chains.
        return fragment.buildMediaUrlSource(forceRefresh);
    }

    static void persistMenu(CameraAngleCheckFragment fragment) {
        fragment.saveMenuToActivity();
    }

    private void onDvrStateChanged(DvrState dvrState) {
        // 更新当前相机ID
        String newCameraId = dvrState.getBackcam();
        backCameraSupported = dvrState.supportBack();
        // 后摄支持状态变化时触发
        if (lastBackSupported != backCameraSupported) {
            lastBackSupported = backCameraSupported;
            // 如果当前播放是正常视频，则尝试重连
            if (playStatus == VideoPlayStatus.playSuccess) {
                mSafeHandler.postDelayed(() -> reloadPlayerOnce(), 100L);
            }
        }
        // Stored even when the support flag did not change.
        cameraId = newCameraId;
        // 计算目标相机ID（内摄/前摄切换）
        otherCameraId = "0".equals(dvrState.getSensor()) ? "1" : "0";
        // Toggles appear only with back support and a successful play: the one for the current
        // orientation is shown and enabled, and the other is hidden. In every other case both are
        // hidden.
        if (backCameraSupported && playStatus == VideoPlayStatus.playSuccess) {
            forEachToggle(this::refreshBackToggle);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setViewVisibility(portraitToggle, View.GONE);
                setViewVisibility(landscapeToggle, View.VISIBLE);
            } else {
                setViewVisibility(portraitToggle, View.VISIBLE);
                setViewVisibility(landscapeToggle, View.GONE);
            }
        } else {
            forEachToggle(this::hideToggle);
        }
    }

    private String getDeviceId() {
        // Both supported hosts expose the plugin name; any other host raises a RuntimeException.
        if (_mActivity instanceof DeviceGuideActivity) {
            return ((DeviceGuideActivity) _mActivity).getPluginName();
        } else if (_mActivity instanceof CamAngleCheckActivity) {
            return ((CamAngleCheckActivity) _mActivity).getPluginName();
        } else {
            throw new RuntimeException("Parent activity must be DeviceGuideActivity or AngleCheckActivity");
        }
    }

    private FlowContainerDialog createAngleDialog(DataLoadable dataLoadable) {
        // Only the guide presenter builds the settings dialog; reloadIfResumed is the callback
        // handed to it.
        if (_mActivity instanceof DeviceGuideActivity) {
            return ((DeviceGuideActivity) _mActivity).getPresenter().createSettingView(dataLoadable);
        }
        return null;
    }

    public static class CameraAngleCheckFactory extends GuideFragment.GuideStep<CameraAngleCheckFragment> {

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> callback) {
            // The step's async load is the presenter's record-state query, and its result goes
            // straight to the callback.
            presenter.queryRecordState(callback);
        }

        @NonNull
        @Override
        public CameraAngleCheckFragment createFragment() {
            // Each call makes a new fragment with the step's arguments, and onResume reads the
            // title from them.
            CameraAngleCheckFragment guideMenuFragment = new CameraAngleCheckFragment();
            guideMenuFragment.setArguments(buildArguments());
            return guideMenuFragment;
        }

        @Override
        public CameraAngleCheckFactory setTitle4(String title) {
            // Overrides only to return this factory type, so calls can be chained.
            super.setTitle4(title);
            return this;
        }
    }
}
