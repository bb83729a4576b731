/*
 * Runs a remote live view of one dashcam over a P2P link. It resolves the device from the id in
 * the intent or saved state, fetches a connection token, connects through a P2PManager with
 * retries, and swaps fragments as the connection starts, succeeds or drops. The token request, the
 * connect and the status request are exposed as RxJava observables through the CellularNetView
 * methods. Connection state lives in p2pConnected, portMap and the shared AppConstants session
 * fields. After a connect succeeds, a 10-second poll reports watched time to the server and shows
 * an out-of-time dialog once the remaining time reaches zero.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.dashcamApi.DashcamStatusRequest;
import com.mibetro.dashcam.interactor.dashcamApi.P2PLiveTimeService;
import com.mibetro.dashcam.interactor.dashcamApi.TutkTokenService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.dashcam.model.P2PLiveTime;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.p2pmanager.InfoCallback;
import com.mibetro.p2pmanager.P2PManager;
import com.mibetro.p2pmanager.P2PStateListener;

import analytics.Analytics;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import callback.ResponseCallback2;
import callback.Function;

public class P2PMonitorActivity extends BaseActivity implements CellularNetView {
    private static final String TAG = "P2PMonitorActivity";
    /**
     * The same key is used for the intent extra and for the saved-state bundle, so onCreate reads
     * the id from whichever source applies.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    /**
     * The token extra is read only on a fresh start; onSaveInstanceState does not store it.
     */
    public static final String EXTRA_TOKEN = "token";
    /**
     * 低功耗休眠状态下设备不在线错误码
     */
    public static final int ERROR_CODE_LOW_POWER = -90;
    // 重试间隔（毫秒）
    private static final long RETRY_DELAY_MS = 3000;
    // 低功耗模式下的重试间隔（毫秒）
    private static final long LOW_POWER_RETRY_DELAY_MS = 30000;

    private final boolean p2pEnabled = true;
    private String deviceId;
    private DeviceDatabase deviceManager;
    private DBDevice device;
    private DashCam dashCam;
    /**
     * Set to true together with portMap each time a connect emits a port map. connectP2PObservable
     * skips connecting only when both this flag and portMap are set.
     */
    public boolean p2pConnected;
    private MessageDialog dialog;
    public ProgressDialog waitingDialog;
    private P2PManager p2pManager;
    /**
     * Stays false when no DashCam matches the device, which turns off the live-time poll and the
     * remaining-time check on each token.
     */
    private boolean liveTimeSupported;
    private boolean resendSupported = false;
    /**
     * Subscription of the live-time poll; it is disposed on disconnect or auth failure and is
     * registered with addDisposable when started.
     */
    private Disposable liveDisposable;
    public Map<Integer, Integer> portMap;
    private boolean isLiveRemote;
    /**
     * Wall-clock time of the last counted live-time check; zero means the poll never started, so
     * uploadLiveTime sends nothing.
     */
    private long lastP2pCheckTs;

    public TutkToken tutkToken;
    /**
     * Set when the live fragment is shown and used for the analytics duration on disconnect or
     * auth failure, then reset to zero.
     */
    private long connectStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared session marker before this activity begins any connection of its own.
        AppConstants.activeP2pSession = null;
        deviceManager = DeviceDatabase.getInstance(this);
        // On recreation only the device id comes back from saved state, and the token field stays
        // null.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            tutkToken = getIntent().getParcelableExtra(EXTRA_TOKEN);
        }
        // The assignment inside the condition loads the device; an empty id or an unknown device
        // ends creation with an IllegalArgumentException.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDeviceById(deviceId)) == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        // Capability flags are read only when a DashCam matches the device; otherwise resend and
        // live-time support both stay false.
        dashCam = DashCamRegistry.getInstance(this).findByDevice(device);
        if (dashCam != null) {
            dashCam.setDefaultChannel(device.getChannel());
            resendSupported = dashCam.supportP2PResend();
            liveTimeSupported = dashCam.supportP2PLiveTime();
        }

        // Three cases follow. With no fragment yet, the connect fragment is loaded as root. A
        // connect fragment that already shows a failure is kept so its error stays visible. Any
        // other top fragment is replaced by a fresh connect fragment.
        SupportFragment rootFragment = getTopFragment();
        if (rootFragment == null) {
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG,
                    "onCreate loadRootFragment P2PConnectFragment deviceId=" + deviceId);
            loadRootFragment(com.mibetro.midrive.base.R.id.base_content, P2pConnectFragment.newInstance(deviceId, false));
        } else if (rootFragment instanceof P2pConnectFragment
                && ((P2pConnectFragment) rootFragment).isConnectFailed()) {
            // 已停留在连接失败页，跳过重新创建 fragment
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG,
                    "onCreate skip: top is P2PConnectFragment with connect error deviceId="
                            + deviceId);
        } else {
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG,
                    "onCreate replaceFragment P2PConnectFragment deviceId=" + deviceId
                            + " topFragment=" + rootFragment.getClass().getSimpleName());
            replaceFragment(P2pConnectFragment.newInstance(deviceId, false));
        }
    }

    /**
     * Sends the time since the last counted check to the live-time service and ignores both
     * outcomes. Example: last check at 1,000 ms and now 7,500 ms sends 6,500. It returns at once
     * when the poll never ran.
     */
    private void uploadLiveTime() {
        if (lastP2pCheckTs <= 0L) {
            return;
        }
        long duration = System.currentTimeMillis() - lastP2pCheckTs;
        new P2PLiveTimeService(getApplicationContext(),
                new ResponseCallback2<P2PLiveTime>() {
                    @Override
                    public void onResponse(P2PLiveTime object) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {

                    }
                }).requestLiveTime(deviceId, duration);
    }

    /**
     * Starts a 10-second poll that reports watched time and detects when no time is left; it does
     * nothing without live-time support. The baseline timestamp resets on every call, but a new
     * subscription is made only when no poll is active, so repeated connects do not stack timers.
     */
    private void startLiveTimeCheck() {
        if (!liveTimeSupported) {
            return;
        }
        lastP2pCheckTs = System.currentTimeMillis();
        AppLogger.debugTag(TAG, "p2pLiving last connect ts " + lastP2pCheckTs);
        Observable<Long> observableSource =
                Observable.interval(10, TimeUnit.SECONDS);
        if (liveDisposable == null || liveDisposable.isDisposed()) {
            liveDisposable = observableSource.flatMap(new Function<Long, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                    return Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            // When disconnected, the inner source errors, which ends the whole
                            // interval stream; the poll stays stopped until startLiveTimeCheck
                            // runs again.
                            if (p2pConnected) {
                                boolean isResumed = getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
                                AppLogger.debugTag(TAG, " p2pLiveDisposable lastP2CheckTs " + lastP2pCheckTs + " currentTs " + System.currentTimeMillis() + " isResumed " + isResumed);
                                // While the activity is not resumed, the baseline moves forward
                                // with no report, so time spent in the background is never
                                // counted.
                                if (!isResumed) {
                                    lastP2pCheckTs = System.currentTimeMillis();
                                    emitter.onNext(false);
                                    emitter.onComplete();
                                    return;
                                } else {
                                    // The reported span is capped at one tick. Example: baseline 0
                                    // and now 12,400 ms gives min(12400, 10000) = 10000.
                                    long duration = 10000;
                                    duration = Math.min(System.currentTimeMillis() - lastP2pCheckTs, duration);
                                    new P2PLiveTimeService(P2PMonitorActivity.this, new ResponseCallback2<P2PLiveTime>() {
                                        @Override
                                        public void onResponse(P2PLiveTime object) {
                                            // The baseline advances only when the server returns a
                                            // remaining time. A failure or an empty reply keeps
                                            // the old baseline, so the next tick again sends a
                                            // capped span. True is emitted only when the remaining
                                            // time is zero or less.
                                            if (object != null && object.getRemainingTs() != null) {
                                                lastP2pCheckTs = System.currentTimeMillis();
                                                emitter.onNext(object.getRemainingTs() <= 0);
                                            } else {
                                                emitter.onNext(false);
                                            }
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMessage) {
                                            emitter.onNext(false);
                                            emitter.onComplete();
                                        }
                                    }).requestLiveTime(deviceId, duration);
                                }
                            } else {
                                emitter.onError(new Exception("p2p disconnect"));
                            }
                        }
                    });
                }
            })
                    .compose(RxSchedulers.ioMainTransformer())
                    .subscribe(new callback.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // True means no time is left, and showNoTimeDialog then tears the
                            // connection down.
                            if (aBoolean) {
                                showNoTimeDialog();
                            }
                        }
                    }, new callback.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }
        addDisposable(liveDisposable);
    }

    /**
     * Replaces any visible dialog with a non-cancelable out-of-time dialog whose text depends on
     * the general device type. It then clears the session and the token, deinitializes the manager
     * and marks the link down. The manager object itself stays in the field, so a later connect
     * for the same UID goes through it again.
     */
    private void showNoTimeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(DashCamUtils.isGeneralDeviceType() ? R.string.dc_4g_p2p_no_time2 : R.string.dc_4g_p2p_no_time));
        dialog.setMessage(getString(DashCamUtils.isGeneralDeviceType() ? R.string.dc_4g_p2p_no_time_limit_tip2 : R.string.dc_4g_p2p_no_time_limit_tip));
        // General devices get an acknowledge button and an upgrade button; other devices get a
        // single acknowledge button. Each acknowledge button finishes the activity.
        if (com.mibetro.dashcam.utils.DashCamUtils.isGeneralDeviceType()) {
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.know), this::onNoTimeLimitKnow);
            dialog.setRightButton(getString(R.string.dc_go_upgrade), com.mibetro.midrive.base.R.color.white, this::onUpgradeClick);
        } else {
            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onNoTimeKnow);
        }
        dialog.setCancelable(false);
        dialog.show();
        AppConstants.activeP2pSession = null;
        tutkToken = null;
        if (p2pManager != null) {
            p2pManager.deinitialize();
            p2pConnected = false;
        }



    }

    private void onNoTimeLimitKnow(View view) {
        finish();
    }

    /**
     * Opens the subscriptions page and finishes only when the config service and its URL are both
     * available; otherwise the activity stays open.
     */
    private void onUpgradeClick(View view) {
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        if (configProvide != null && configProvide.getMySubscriptionsUrl() != null) {
            configProvide.openDialog(this, configProvide.getMySubscriptionsUrl(), "");
            finish();
        }

    }

    private void onNoTimeKnow(View view) {
        finish();
    }

    /**
     * Dismisses the dialog but keeps the reference; showWaitingDialog replaces it on its next
     * call.
     */
    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Shows the live fragment and starts the session bookkeeping. Category 3 gets PTZ control,
     * cameras with live V2 get P2PMonitorFragment, and the rest get CellularRecordFragment. It
     * then stamps the start time, sends the start event and starts the live-time poll.
     */
    @Override
    public void setLoading(boolean isLiveRemote) {
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                TAG,
                "onConnectSuccess isLiveRemote=" + isLiveRemote + " p2pConnected=" + p2pConnected
                        + " hasPortMap=" + (portMap != null));
        // The stored flag later decides how setMoreEnabled behaves and is what isLiveRemote
        // returns.
        this.isLiveRemote = isLiveRemote;
        if (dashCam.getDashCamCategory() == 3) {
            replaceFragment(PtzControlFragment.newInstance());
        } else {
            if (dashCam.supportP2PLiveV2()) {
                replaceFragment(new P2PMonitorFragment());
            } else {
                replaceFragment(new CellularRecordFragment());
            }
        }
        connectStartTime = System.currentTimeMillis();
        reportRemoteStart();
        startLiveTimeCheck();

    }

    /**
     * The start event is sent only for cameras that report 4G analytics support; the plugin is
     * looked up again by device id instead of using the field.
     */
    private void reportRemoteStart() {
        DashCam dashCam = (DashCam) DashCamUtils.getPluginByDeviceId(this, deviceId);

        if (dashCam != null && dashCam.support4GAnalyst()) {
            Analytics.onEvent("Event_device_4g_remote_00");
        }
    }

    /**
     * The duration is in milliseconds measured from connectStartTime; zero or negative values are
     * not sent.
     */
    private void reportRemoteDuration(int duration) {
        DashCam dashCam = (DashCam) DashCamUtils.getPluginByDeviceId(this, deviceId);

        if (dashCam != null && dashCam.support4GAnalyst()) {
            if (duration > 0) {
                Analytics.onEventValue("Event_device_4g_remotelong", null, duration);
            }
        }
    }

    /**
     * Replaces any visible dialog with a non-cancelable failure dialog. Types 2 and 1 get their
     * own titles and messages; any other type gets the generic connect-fail title. The manager is
     * released and dropped, so a later connect builds a new one.
     */
    @Override
    public void showErrorMessage(int errorType) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        if (errorType == 2) {
            dialog.setDialogTitle(getString(R.string.dc_4g_p2p_get_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        } else if (errorType == 1) {
            dialog.setDialogTitle(getString(R.string.dc_4g_p2p_open_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_open_fail_des));
        } else {
            dialog.setDialogTitle(getString(R.string.dc_connect_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        }
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), this::onFailCancel);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), this::onFailRetry);
        dialog.setCancelable(false);
        dialog.show();
        AppConstants.activeP2pSession = null;
        if (p2pManager != null) {
            p2pManager.release();
            p2pManager = null;
        }
    }

    private void onFailCancel(View view) {
        finish();
    }

    private void onFailRetry(View view) {
        reloadSettings();
    }

    /**
     * Shows a non-cancelable dialog whose single button finishes the activity, then clears the
     * session and releases the manager. disconnect, showPowerOnClosed and showFlameoutClosed each
     * call it with their own message.
     */
    public void showUnavailableDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_unavailable));
        dialog.setMessage(msg);
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onForbiddenKnow);
        dialog.setCancelable(false);
        dialog.show();
        AppConstants.activeP2pSession = null;
        if (p2pManager != null) {
            p2pManager.release();
        }


    }

    private void onForbiddenKnow(View view) {
        finish();
    }

    /**
     * Replaces any visible dialog with a non-cancelable connect-fail dialog offering cancel and
     * retry. Like showErrorMessage, it then releases and drops the manager.
     */
    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_connect_fail));
        dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), this::onLostCancel);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), this::onLostRetry);
        dialog.setCancelable(false);
        dialog.show();
        AppConstants.activeP2pSession = null;
        if (p2pManager != null) {
            p2pManager.release();
            p2pManager = null;
        }

    }

    private void onLostCancel(View view) {
        finish();
    }

    private void onLostRetry(View view) {
        reloadSettings();
    }

    @Override
    public void disconnect() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_no_licensed));
    }

    public boolean isRemoteEnabled() {
        return true;
    }

    public void showPowerOnClosed() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_close_by_power_on));
    }

    public void showFlameoutClosed() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_no_flameout));
    }

    /**
     * Only shows a bad-network snackbar; it does not trigger any reload.
     */
    @Override
    public void refresh() {
        showSnack(getString(R.string.dc_4g_p2p_newtwork_bad));
    }

    /**
     * Both retry buttons land here. Nothing happens unless the top fragment is a
     * P2pConnectFragment, which is then asked to show its connecting state.
     */
    @Override
    public void reloadSettings() {
        SupportFragment top = getTopFragment();
        if (top instanceof P2pConnectFragment) {
            ((P2pConnectFragment) top).showConnecting();
        }
    }

    /**
     * Any previous progress dialog is dismissed first, so only one is shown at a time; an empty
     * message keeps the dialog's default text.
     */
    public void showWaitingDialog(String message) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        waitingDialog = new ProgressDialog(this);

        waitingDialog.setCancelable(false);
        if (!TextUtils.isEmpty(message)) {
            waitingDialog.setMessage(message);
        }
        waitingDialog.show();
    }

    public Map<Integer, Integer> getPortMap() {
        return portMap;
    }

    /**
     * Only the device id is saved; onCreate reloads the device record from it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    /**
     * Dialogs are dismissed on stop, but the reference stays; each dialog method checks isShowing
     * before dismissing again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the shared session and the connection flag and releases and drops the manager after
     * the base class has run its own teardown.
     */
    @Override
    public void onDestroy() {
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                TAG,
                "onDestroy deviceId=" + deviceId + " p2pConnected=" + p2pConnected
                        + " hasManager=" + (p2pManager != null)
                        + " hasPortMap=" + (portMap != null));
        super.onDestroy();
        AppConstants.activeP2pSession = null;
        p2pConnected = false;
        if (p2pManager != null) {
            p2pManager.release();
            p2pManager = null;

        }
        connectStartTime = 0;
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    public P2PManager getP2pManager() {
        return p2pManager;
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }

    @Override
    public DBDevice getDevice() {
        return device;
    }

    public String getPluginName() {
        return dashCam.getPlugin();
    }

    public void showRemoteFeatureTip() {
        ToastManager.makePlainToast(P2PMonitorActivity.this, getString(R.string.dc_p2p_live_remote_feature_tip)).show();
    }

    public boolean isLiveRemote() {
        return isLiveRemote;
    }

    /**
     * Makes sure a manager exists for the token's UID. It then returns either an immediate true
     * for an existing connection or the retrying connect mapped to a success flag. A manager for a
     * different UID is released first, and the connection state is reset.
     */
    private Observable<Boolean> connectP2PObservable(TutkToken tutkToken, boolean callDevice, boolean isLowPowerStandby) {
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                TAG,
                "connectP2PObservable enter callDevice=" + callDevice
                        + " isLowPowerStandby=" + isLowPowerStandby
                        + " hasManager=" + (p2pManager != null)
                        + " p2pConnected=" + p2pConnected
                        + " hasPortMap=" + (portMap != null)
                        + " tutkUID=" + tutkToken.getTutkUID()
                        + " region=" + tutkToken.getRegion());
        // Comparing UIDs lets one manager serve repeated calls for the same device, while a token
        // with another UID forces a new one.
        if (p2pManager != null && !p2pManager.getUid().equals(tutkToken.getTutkUID())) {
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG,
                    "connectP2PObservable destroy manager: uid mismatch old=" + p2pManager.getUid()
                            + " new=" + tutkToken.getTutkUID());
            p2pManager.release();
            p2pManager = null;
            p2pConnected = false;
            portMap = null;
        }
        if (p2pManager == null) {
            // The named plugin uses the short constructor; every other plugin passes four extra
            // numeric arguments.
            if("Mai1500HisiDashCam".equals(getPluginName())){
                p2pManager = new P2PManager(tutkToken.getTutkUID(), true, resendSupported);
            } else {
                p2pManager = new P2PManager(tutkToken.getTutkUID(), true, resendSupported, 512 * 1024, 1024, 20, 5);
            }
            // The region is set only when the token carries one.
            if (!TextUtils.isEmpty(tutkToken.getRegion())) {
                p2pManager.setRegionCode(tutkToken.getRegion());
            }
                p2pManager.setListener(p2pListener);
                p2pConnected = false;
                portMap = null;
                com.mibetro.midrive.base.utils.AppLogger.debugTag(
                        TAG, "connectP2PObservable created new P2PManager uid=" + tutkToken.getTutkUID());
        } else {
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG, "connectP2PObservable reuse P2PManager uid=" + p2pManager.getUid());
        }

        // 如果已经连接成功，直接返回成功
        if (p2pConnected && portMap != null) {
            com.mibetro.midrive.base.utils.AppLogger.debugTag(
                    TAG,
                    "connectP2PObservable short-circuit: already connected portMap=" + portMap);
            return Observable.just(true);
        }

        // With callDevice set there are 24 retries, so up to 25 attempts; otherwise there are 11
        // retries, so up to 12 attempts.
        int retryCount = callDevice ? 24 : 11;
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                TAG,
                "connectP2PObservable start p2pConnectWithRetry maxRetry=" + retryCount);
        return p2pConnectWithRetry(tutkToken, retryCount, isLowPowerStandby)
                .map(new Function<Map<Integer, Integer>, Boolean>() {
                    @Override
                    public Boolean apply(Map<Integer, Integer> integerIntegerMap) throws Exception {
                        // Each emitted port map marks the link as connected. When the map has an
                        // entry keyed 80, it is also copied into the shared AppConstants.p2pPort.
                        // A null map clears the state and yields false.
                        if (integerIntegerMap != null) {
                            Integer p2pPort = integerIntegerMap.get(80);
                            if (p2pPort != null) {
                                AppConstants.p2pPort = p2pPort;
                            }
                            p2pConnected = true;
                            portMap = integerIntegerMap;
                            return true;
                        }
                        p2pConnected = false;
                        portMap = null;
                        return false;
                    }
                });
    }

    /**
     * Both callbacks run the same teardown. They dismiss any dialog, clear the session and
     * connection state, and show the connect fragment with its flag set to true. They then upload
     * the last live-time span, report the session length and stop the poll.
     */
    private final P2PStateListener p2pListener = new P2PStateListener() {
        @Override
        public void onDisconnected() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppConstants.activeP2pSession = null;
            p2pConnected = false;
            portMap = null;
            AppLogger.debugTag(TAG, "p2p onDisconnect");
            P2pConnectFragment fragment = P2pConnectFragment.newInstance(deviceId, true);
            replaceFragment(fragment);
            uploadLiveTime();
            long duration = System.currentTimeMillis() - connectStartTime;
            reportRemoteDuration((int) duration);
            connectStartTime = 0;
            if (liveDisposable != null) {
                liveDisposable.dispose();
            }
        }

        @Override
        public void onAuthFailed() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppConstants.activeP2pSession = null;
            p2pConnected = false;
            portMap = null;
            AppLogger.debugTag(TAG, "onAuthFail");
            P2pConnectFragment fragment = P2pConnectFragment.newInstance(deviceId, true);
            replaceFragment(fragment);
            uploadLiveTime();
            long duration = System.currentTimeMillis() - connectStartTime;
            reportRemoteDuration((int) duration);
            connectStartTime = 0;
            if (liveDisposable != null) {
                liveDisposable.dispose();
            }
        }

    };

    /**
     * P2P 连接异常，包含错误码
     */
    private static class P2PConnectException extends Exception {
        /**
         * Carries the connect error code so the retry handler can choose the longer delay for the
         * low-power code.
         */
        private final int errorCode;

        P2PConnectException(int errorCode) {
            super("P2P connect failed, error code: " + errorCode);
            this.errorCode = errorCode;
        }

        boolean isLowPowerStandby() {
            return errorCode == ERROR_CODE_LOW_POWER;
        }
    }

    /**
     * P2P 连接（带重试逻辑）
     * 如果连接失败，会重试指定次数
     *
     * @param tutkToken           P2P 连接令牌
     * @param maxRetryCount       最大重试次数
     * @param isLowPowerStandby  低功耗间歇性休眠，设备可能已下电，延长重试间隔
     * @return Observable，发射连接得到的端口映射；达到最大重试次数后传递错误
     */
    Observable<Map<Integer, Integer>> p2pConnectWithRetry(TutkToken tutkToken, int maxRetryCount, boolean isLowPowerStandby) {
        // The manager is captured when the observable is built, so every retry reconnects through
        // the same instance even if the field changes later.
        final P2PManager manager = p2pManager;
        final String tutkToken1 = tutkToken.getTutkToken();
        // Each subscription, including every resubscription by retryWhen, calls startConnect once.
        // A success emits the port map without completing, so the stream can emit again if the
        // callback fires again. An error code becomes a P2PConnectException.
        return Observable.<Map<Integer, Integer>>create(emitter -> {
            AppLogger.debugTag(TAG, "p2pConnectWithRetry invoke connect uid="
                    + (manager != null ? manager.getUid() : null)
                    + " maxRetry=" + maxRetryCount
                    + " isLowPowerStandby=" + isLowPowerStandby);
            // A missing manager fails through retryWhen like any other error, so it is retried up
            // to the limit before it reaches the subscriber.
            if (manager == null) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception("P2PManager is null"));
                }
                return;
            }
            manager.startConnect(new InfoCallback() {
                @Override
                public void onStatusChanged(Map<Integer, Integer> integerIntegerMap) {
                    AppLogger.debugTag(
                            TAG,
                            "p2pConnectWithRetry onConnectSuccess portMap=" + integerIntegerMap);
                    if (!emitter.isDisposed()) {
                        emitter.onNext(integerIntegerMap);
                    }
                }

                @Override
                public void onErrorCode(int i) {
                    AppLogger.debugTag(
                            TAG,
                            "p2pConnectWithRetry onConnectFail errorCode=" + i);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new P2PConnectException(i));
                    }
                }
            }, tutkToken1, 80, 554);
        }).retryWhen(errors -> {
            // The counter sits in a one-element array so the lambda can update it, and it counts
            // errors across the resubscriptions of one subscription. Example with maxRetryCount
            // 11: errors 1 to 11 resubscribe after a delay, and error 12 is passed downstream.
            final int[] retryCount = {0};
            return errors.flatMap((Function<Throwable, ObservableSource<?>>) throwable -> {
                retryCount[0]++;
                AppLogger.debug("===> 开始重试 attempt：" + retryCount[0] + " retryCount:" + maxRetryCount);
                if (retryCount[0] > maxRetryCount) {
                    AppLogger.debugTag(
                            TAG,
                            "===>P2P connect failed after " + maxRetryCount + " retries, propagating error");
                    return Observable.error(throwable);
                }
                // 判断是否是低功耗休眠状态下设备不在线错误码（-90）
                long delayMs = RETRY_DELAY_MS;
                // Only the low-power code lengthens the wait to 30 s; every other error, including
                // ones that are not P2PConnectException, waits 3 s. Eleven retries of ordinary
                // errors add up to 33 s of waiting.
                if (throwable instanceof P2PConnectException) {
                    P2PConnectException connectException = (P2PConnectException) throwable;
                    if (connectException.isLowPowerStandby()) {
                        // 低功耗休眠状态下设备不在线，延长重试间隔到 30 秒
                        delayMs = LOW_POWER_RETRY_DELAY_MS;
                        AppLogger.debugTag(
                                TAG,
                                "===>Low power standby mode, device offline (error code: "
                                        + ERROR_CODE_LOW_POWER + "), will retry after 30s");
                    }
                }
                AppLogger.errorTag(
                        TAG,
                        "P2P connect retry attempt " + retryCount[0] + "/" + maxRetryCount
                                + ", delay: " + delayMs + "ms, isLowPowerStandby: " + isLowPowerStandby);
                // The timer's single emission makes retryWhen resubscribe to the connect source.
                return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
            });
        });
    }

    /**
     * Builds the full connect flow: fetch a token for this device, then check the remaining time
     * and connect. Nothing runs until it is subscribed, and each subscription makes one token
     * request.
     */
    @Override
    public Observable<Boolean> toggleRecording(boolean callDevice, boolean isLowPowerStandby) {
        return Observable.create(new ObservableOnSubscribe<TutkToken>() {
            @Override
            public void subscribe(ObservableEmitter<TutkToken> emitter) throws Exception {
                requestTutkToken(deviceId, emitter);
            }
        })
                .flatMap(new Function<TutkToken, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(TutkToken tutkToken) throws Exception {
                        return connectAfterToken(callDevice, isLowPowerStandby, tutkToken);
                    }
                });
    }

    /**
     * Refuses to connect when live time is tracked and the token reports no remaining time; in
     * that case it shows the out-of-time dialog and emits false. A null remaining time, or no
     * live-time support, goes straight to connect.
     */
    private ObservableSource<? extends Boolean> connectAfterToken(boolean callDevice, boolean isLowPowerStandby, TutkToken tutkToken) throws Exception {
        if (tutkToken.getRemainingTs() != null && tutkToken.getRemainingTs() <= 0 && liveTimeSupported) {
            AppLogger.debugTag(TAG, "getTutkToken blocked: remainingTs=" + tutkToken.getRemainingTs()
                    + " mP2PLivingTime=" + liveTimeSupported);
            showNoTimeDialog();
            return Observable.just(false);
        }
        AppLogger.debugTag(TAG, "getTutkToken flatMap -> connectP2PObservable callDevice=" + callDevice + " isLowPowerStandby=" + isLowPowerStandby);
        return connectP2PObservable(tutkToken, callDevice, isLowPowerStandby);
    }

    private void requestTutkToken(String deviceId, ObservableEmitter<TutkToken> emitter) throws Exception {
        new TutkTokenService(BaseApplication.getAppContext(), new TutkTokenCallback(this, deviceId, emitter))
                .requestTutkToken(deviceId);
    }

    @Override
    public String getDeviceName() {
        return DashCamUtils.getDeviceDisplayName(device);
    }

    /**
     * During a remote live session the more button is forced on and drawn at half opacity,
     * whatever the argument. Otherwise the argument is used and full opacity is restored.
     */
    @Override
    public void setMoreEnabled(boolean enable) {
        if (isLiveRemote) {
            super.setMoreEnabled(true);
            setTitleBarMoreAlpha(true);
        } else {
            super.setMoreEnabled(enable);
            setTitleBarMoreAlpha(false);
        }
    }

    /**
     * The alpha is changed only when the button exists and is visible.
     */
    private void setTitleBarMoreAlpha(boolean isLive) {
        ImageView imageView = (ImageView) findViewById(com.mibetro.midrive.base.R.id.title_bar_more);
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            imageView.setAlpha(isLive ? 0.5f : 1.0f);
        }
    }

    /**
     * Cancel has no listener and only closes the dialog. Confirm finishes the activity and uploads
     * the last live-time span. For model group 4 it first runs a PTZ calibration with direction 1
     * on channel "0" and finishes once that returns, whether it succeeds or fails.
     */
    public void showExitConfirm() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.dc_remote_exit_toast));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DashCamUtils.getModelGroup(P2PMonitorActivity.this.getPluginName()) == 4) {
                    runPtzCalibration(1, "0", getString(R.string.dc_ptz_calibration_in_progress), new Consumer<PTZAngle>() {
                        @Override
                        public void accept(PTZAngle ptzAngle) {
                            dismissWaitingDialog();
                            // uploadLiveTime still runs after finish, because finish only
                            // schedules the end of the activity.
                            finish();
                            uploadLiveTime();
                        }
                    });
                } else {
                    finish();
                    uploadLiveTime();
                }

            }
        });
        dialog.show();
    }


    /**
     * Shows a progress dialog, fetches the PTZ angle, then calls the consumer with the angle, or
     * with null on error. On success the dialog is closed and a success snackbar shown 500 ms
     * later through the activity handler. On error both happen at once.
     */
    public void runPtzCalibration(final int direction, final String channel, String msg, final Consumer<PTZAngle> consumer) {
        showWaitingDialog(msg);
        PTZHelper.fetchAngleByIndex(direction, channel, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                consumer.accept(ptzAngle);
                P2PMonitorActivity.this.handler.postDelayed(() -> {
                    dismissWaitingDialog();
                    showSnack(getString(R.string.dc_ptz_calibrate_success));
                }, 500);
            }

            @Override
            public void onError(final String msg) {
                consumer.accept(null);
                dismissWaitingDialog();
                showSnack(getString(R.string.dc_ptz_calibrate_fail));
            }
        });
    }

    /**
     * Makes one status request per subscription; the callback emits the status and completes, or
     * ends the stream with an error.
     */
    @Override
    public Observable<DashcamStatus> observeStatus() {
        return Observable.create(new ObservableOnSubscribe<DashcamStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DashcamStatus> emitter) throws Exception {
                requestDashcamStatus(deviceId, emitter);
            }
        });
    }

    private void requestDashcamStatus(String deviceId, ObservableEmitter<DashcamStatus> emitter) throws Exception {
        new DashcamStatusRequest(BaseApplication.getAppContext(), new DashcamStatusCallback(this, emitter))
                .getStatus(deviceId);
    }
}
