/*
 * Drives a live camera screen over a P2P link and offers snapshot and menu requests against the
 * device. On the first resume it gets an encrypted Wi-Fi key (cached in a static) and queries the
 * device's stream license. If the license allows it, playback starts on the port mapped for 554;
 * otherwise a retry action or a fallback hook runs. The lifecycle callbacks pause and resume both
 * the player and the AV channel. A pause reported by the manager makes the next resume reconnect
 * AV instead of checking the license again. Device callbacks are adapted into Observables by the
 * static callback classes at the end, and snapshot requests are retried by RetryPolicy2.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Consumer;
import androidx.lifecycle.ViewModelProvider;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStreamLicenseQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.SnapshotPathsRequest;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.StreamLicensed;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.mstar.SnapshotResult;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.DisabledCanClickImageView;
import com.mibetro.dashcam.ui.view.DisabledCanClickRelativeLayout;
import com.mibetro.dashcam.ui.view.DisabledCanClickTextView;
import com.mibetro.dashcam.ui.view.DisabledCanClickView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.p2pmanager.P2PManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

import callback.ResponseCallback2;

import callback.ActionCallback;
import callback.Function;
import callback.Consumer2;

/**
 * Subclasses supply onSnapshotSuccess and onStreamStartFallback and may override the empty hooks.
 * The player reports readiness, errors and loading through the VideoPlayerCallback methods.
 */
public abstract class P2PMonitorFragmentBase extends BaseFragment implements VideoPlayerCallback {


    private static final String TAG = "IP2PMonitorFragment";

    /**
     * True between onResume and onPause; onStreamChecked ignores a license result that arrives
     * while this is false.
     */
    protected boolean resumed;
    /**
     * Holds the Boolean last reported by pauseAv; only that callback writes it, so it stays true
     * across resumes until a later pause reports false.
     */
    private boolean needReconnect =false;
    /**
     * Makes the upgrade snack appear at most once per fragment instance, however many license
     * checks pass.
     */
    private boolean upgradeAlertShown = false;
    /**
     * Created in onCreate; the null checks elsewhere cover calls made without a player.
     */
    protected CellularPlayerController player;
    protected CellularViewModel viewModel;
    /**
     * Copied from supportAVStreamSwitch of each non-null license result; package-private.
     */
    boolean avStreamSwitch;

    /**
     * Runs after the playback callback has received true, not on false.
     */
    protected abstract void onSnapshotSuccess();
    /**
     * Runs when the license passes but no port is mapped for 554, and after an AV reconnect on
     * resume.
     */
    protected abstract void onStreamStartFallback();


    /**
     * Only SWITCH_CAMERA changes behaviour: handleBackWithMode then returns false at once.
     */
    protected enum CameraSwitchMode {
        DEFAULT,
        SWITCH_CAMERA
    }



    /**
     * Given to reconnectAv: true with a player shows the connecting title, anything else returns
     * to the connect screen.
     */
    private final Consumer2<Boolean> pauseListener = this::onAvReconnect;

    /**
     * Replaces this fragment with the connect fragment for the same device id; used after play
     * errors and failed AV reconnects.
     */
    private void startDeviceFragment() {
        startWithPop(P2pConnectFragment.newInstance(getP2PActivity().getDevice().getDeviceId(), true));
    }

    /**
     * prepareStream runs before the license chain is subscribed; a result goes to onStreamChecked
     * and any error to onStreamCheckError, which offers a retry that calls this again.
     */
    private void checkAndStartStream() {
        prepareStream();
        addDisposable(checkStreamLicense()
                .subscribe(this::onStreamChecked, this::onStreamCheckError));
    }

    /**
     * With no cached key, the device's Wi-Fi public key is encrypted with the "4G" argument on a
     * worker thread and delivered back through ioMainTransformer. The cache is written later, in
     * onWifiKeyReceived.
     */
    private Observable<String> getEncryptedWifiKey() {
        String cachedKey = AppConstants.encryptedWifiKey;
        if(cachedKey == null) {
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    try {
                        String key = AppConstants.encryptWifiKey(
                                getActivity(),
                                getP2PActivity().getDevice().getWifiPublicKey(),
                                "4G");
                        emitter.onNext(key);
                        emitter.onComplete();
                    } catch (CustomException ex) {
                        // A CustomException from encryption ends the chain with an error, so no
                        // license query is made.
                        emitter.onError(ex);
                    }
                }
            }).compose(RxSchedulers.ioMainTransformer());
        } else {
            // A cached key is emitted at once, without a scheduler switch.
            return Observable.just(cachedKey);
        }
    }

    /**
     * Each subscription sends a new license query; StreamLicensedCallback turns the reply into one
     * item or an error.
     */
    private Observable<StreamLicensed> getStreamLicensed() {
        return Observable.create(this::fetchStreamLicensed);
    }

    /**
     * Only model category 1 runs the check; any other category fails with "Not support!" and ends
     * up showing the retry action.
     */
    private Observable<Boolean> checkStreamLicense() {
        if (DashCamUtils.getModelCategory(getP2PActivity().getPluginName()) == 1) {
            return getEncryptedWifiKey()
                    .flatMap(this::onWifiKeyReceived)
                    .flatMap(new Function<StreamLicensed, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(StreamLicensed streamLicensed) throws Exception {
                            // When remote_live_enable is present: live without canLive shows the
                            // power-on-closed tip and fails, hasStream passes, and anything else
                            // fails. When it is absent, only getstream equal to "1" passes.
                            if (streamLicensed != null) {
                                avStreamSwitch = streamLicensed.supportAVStreamSwitch();
                                if (streamLicensed.getRemote_live_enable() != null) {
                                    if (streamLicensed.isLive() && !streamLicensed.canLive()) {
                                        getP2PActivity().showPowerOnClosed();
                                        return Observable.error(new Exception("No Stream Licensed"));
                                    }
                                    if (streamLicensed.hasStream()) {
                                        showUpgradeAlertOnce();
                                        return Observable.just(true);
                                    } else {
                                        return Observable.error(new Exception("No Stream Licensed"));
                                    }
                                } else if ("1".equals(streamLicensed.getGetstream())) {
                                    showUpgradeAlertOnce();
                                    return Observable.just(true);
                                }
                            }
                            // Reached only with a null license, or with remote_live_enable absent
                            // and getstream not "1". The other rejecting branches fail without
                            // disconnecting.
                            getP2PActivity().disconnect();
                            return Observable.error(new Exception("No Stream Licensed"));
                        }

                    });
        }
        return Observable.error(new Exception("Not support!"));
    }

    /**
     * Hook that gets the menu on the main thread; loadMenu calls it after the video is prepared.
     */
    protected void onMenuLoaded(HisiMenu hisiMenu) {

    }

    /**
     * Maps "0" to 3, "1" to 4 and "2" to 5; any other value, null included, gives 3. It returns
     * without calling the callback if the activity, player or manager is missing.
     */
    protected void setStreamQuality(String streamQuality, Consumer<Boolean> callback) {
        if (getP2PActivity() == null) {
            return;
        }
        P2PManager manager = getP2PActivity().getP2pManager();
        if (player == null || manager == null) {
            return;
        }
        int quality;
        if ("0".equals(streamQuality)) {
            quality = 3;
        } else if ("1".equals(streamQuality)) {
            quality = 4;
        } else if ("2".equals(streamQuality)) {
            quality = 5;
        } else {
            quality = 3;
        }
        player.startStream(manager, quality, callback);
    }

    protected void setConnectingTitle(@StringRes int resId, @ColorRes int colorId) {
        getP2PActivity().showSubtitle(getString(resId));
        getP2PActivity().setSubtitleColor(getResources().getColor(colorId));
    }

    private void onBackClick(View v) {
        handleBack();
    }

    /**
     * Called once per subscription; the callback object holds the emitter until the query answers.
     */
    private void fetchStreamLicensed(ObservableEmitter<StreamLicensed> emitter) throws Exception {
        new HisiStreamLicenseQuery(getContext(), new StreamLicensedCallback(this, emitter)).fetchStreamLicense();
    }

    /**
     * Writes the key cache so later checks skip encryption, and records concurrent-HTTP support in
     * a static on MainActivity before the license query starts.
     */
    private ObservableSource<StreamLicensed> onWifiKeyReceived(String encryptedWifiKey) throws Exception {
        AppConstants.encryptedWifiKey = encryptedWifiKey;
        MainActivity.concurrentHttpEnabled = getP2PActivity().getDashCam().supportConcurrentHttp();
        return getStreamLicensed();
    }

    private void onAvReconnect(Boolean reconnectAV) throws Exception {
        AppLogger.debugTag("IP2PMonitorFragment", "  " + String.format("===> av reconnectAV %s stopData ", reconnectAV));
        if (reconnectAV && player != null) {
            showConnecting();
        } else {
            startDeviceFragment();
        }
    }

    /**
     * The stored value decides, on the next onResume, whether AV is reconnected.
     */
    private void onAvPause(Boolean isPause) throws Exception {
        needReconnect = isPause;
        AppLogger.debugTag("IP2PMonitorFragment", " onPause"  + String.format("===> av pause %stopData", isPause));
    }

    @Override
    public void onPlayerReady() {}

    /**
     * The caller's callback runs first; onSnapshotSuccess follows only when the result is true.
     */
    private void dispatchSnapshotResult(Consumer callback, Boolean ret) {
        callback.accept(ret);
        if (ret) {
            onSnapshotSuccess();
        }
    }

    /**
     * The title is set before the null checks, so it changes even when playback never starts. In
     * that case the callback is not called.
     */
    protected void startSnapshot(int port, Consumer<Boolean> callback) {
        if (getP2PActivity() == null) {
            return;
        }
        setConnectingTitle(R.string.dc_snapshot_device_connected, com.mibetro.midrive.base.R.color.color_999);
        P2PManager manager = getP2PActivity().getP2pManager();
        if (player == null || manager == null) {
            return;
        }
        player.startPlayback(manager, port, result -> dispatchSnapshotResult(callback, result));
    }

    protected void showConnecting() {
        setConnectingTitle(R.string.dc_snapshot_device_connected, com.mibetro.midrive.base.R.color.color_999);
    }

    /**
     * Opens the upgrade screen for the current device and finishes the monitor activity, so the
     * user does not come back here.
     */
    private void onUpgradeClick(View v) {
        DBDevice device = getP2PActivity().getDevice();
        DeviceUpgradeActivity.launch(getP2PActivity(), device.getDeviceId(), null);
        getP2PActivity().finish();
    }

    /**
     * Lists the first page with the "3" argument; the callback pairs the listing with the snapshot
     * that came before it.
     */
    private void fetchSnapshotFile(SnapshotResult snapshotResult, ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter) throws Exception {
        HisiFileBrowserInteractor hisiFileBrowserInteractor = new HisiFileBrowserInteractor(getP2PActivity(), new SnapshotFileCallback(this, emitter, snapshotResult));
        hisiFileBrowserInteractor.requestFirstPage("3");
    }

    private ObservableSource<Pair<HisiFileBrowserResult, SnapshotResult>> fetchSnapshotResult(SnapshotResult snapshotResult) throws Exception {
        return Observable.create((ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter) -> fetchSnapshotFile(snapshotResult, emitter));
    }

    /**
     * Emits one pair: the snapshot (with retries) and then the file listing. Listing failures are
     * not retried, because only getSnapshot has the retry policy.
     */
    public Observable<Pair<HisiFileBrowserResult, SnapshotResult>> getSnapshotPair() {
        return getSnapshot().flatMap(this::fetchSnapshotResult);
    }

     /**
      * Each call makes a new RetryPolicy2. Errors with code -6699 are retried up to 4 times, 1 s
      * apart, so there are at most 5 attempts and the fifth failure passes through.
      */
     Observable<SnapshotResult> getSnapshot() {
        return Observable.create(this::requestSnapshot).retryWhen(new RetryPolicy2());
    }

    /**
     * SnapshotCallback puts the device's error code into a CustomException, which is what
     * RetryPolicy2 checks.
     */
    private void requestSnapshot(ObservableEmitter<SnapshotResult> emitter) throws Exception {
        new SnapshotPathsRequest(getP2PActivity(), new SnapshotCallback(this, emitter)).requestSnapshotPaths();
    }

    private void onRetryClick(View v) {
        checkAndStartStream();
    }

    /**
     * Playback-result callback: false offers a retry that runs the whole license check again.
     */
    private void showRetryIfDisconnected(Boolean connected) {
        if (!connected) {
            showRetryAction(this::onRetryClick);
        }
    }

    /**
     * Needs an activity, a port map and an entry for key 554. If any of these is missing, the
     * subclass fallback runs instead of playback.
     */
    private void onStreamChecked(Boolean avaliable) throws Exception {
        // 未稳定打开预览界面
        if (!resumed) {
            return;
        }
        if (getP2PActivity() != null) {
            Map<Integer, Integer> portMap = getP2PActivity().getPortMap();
            if (portMap != null) {
                Integer port = portMap.get(554);
                if (port != null) {
                    startSnapshot(port, this::showRetryIfDisconnected);
                    return;
                }
            }
        }
        onStreamStartFallback();
    }

    /**
     * Empty by default; the license flow passes the listener that restarts checkAndStartStream.
     */
    protected void showRetryAction(View.OnClickListener listener) {
    }

    /**
     * Hook run at the start of every license check, retries included.
     */
    public void prepareStream() {
    }

    private void onRetryClickAfterError(View v) {
        checkAndStartStream();
    }

    /**
     * Catches every failure in the chain, including "Not support!", a rejected license and key
     * encryption errors.
     */
    private void onStreamCheckError(Throwable throwable) throws Exception {
        showRetryAction(this::onRetryClickAfterError);
    }

    private void showUpgradeAlertOnce() {
        if (!upgradeAlertShown) {
            upgradeAlertShown = true;
            showSnack(R.string.dc_4g_p2p_alert2);
        }
    }

    /**
     * The left button has no listener. The right one launches the device upgrade and finishes the
     * activity.
     */
    protected void showUnavailableDialog() {
        MessageDialog messageDialog = new MessageDialog(this.getP2PActivity());
        messageDialog.setDialogTitle(getString(R.string.dc_unavailable));
        messageDialog.setMessage(getString(R.string.dc_upgradle_device_software));

        messageDialog.setLeftButton(getString(R.string.dc_cogitate), null);
        messageDialog.setRightButton(getString(R.string.dc_upgrade_now), this::onUpgradeClick);
        messageDialog.show();
    }

    @Override
    public String translate(String s) {
        return null;
    }

    /**
     * Resubscribes the source only for CustomException code -6699, waiting 1 s each time, until
     * retryCount passes maxRetries. Every other error goes straight through.
     */
    public static class RetryPolicy2 implements Function<Observable<Throwable>, ObservableSource<?>> {

        /**
         * Kept for the whole life of the instance, so repeated subscriptions that share one policy
         * also share the count.
         */
        private int retryCount = 0;
        private final int maxRetries = 4;

        @Override
        public ObservableSource<?> apply(Observable<Throwable> observable) {

            return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {

                @Override
                public ObservableSource<?> apply(Throwable throwable) {
                    synchronized (RetryPolicy2.this) {
                        // Short-circuit evaluation increments the count only for -6699 errors. The
                        // timer's single emission triggers the resubscribe, and other errors use
                        // up no attempt.
                        if (throwable instanceof CustomException && ((CustomException) throwable).getCode() == -6699 && ++retryCount <= maxRetries) {
                            return Observable.timer(1000L, TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(throwable);
                    }
                }
            });
        }
    }

    /**
     * Null when detached. Hosting this fragment in any other activity type throws
     * ClassCastException.
     */
    protected P2PMonitorActivity getP2PActivity() {
        return (P2PMonitorActivity) getActivity();
    }

    protected boolean handleBack() {
        return handleBackWithMode(CameraSwitchMode.DEFAULT);
    }

    /**
     * Returns true (handled) only after showing the remote feature tip for a live-remote activity;
     * otherwise false.
     */
    protected boolean handleBackWithMode(CameraSwitchMode mode) {
        if (mode == CameraSwitchMode.SWITCH_CAMERA) {
            return false;
        }
        P2PMonitorActivity activity = getP2PActivity();
        if (activity != null && activity.isLiveRemote()) {
            activity.showRemoteFeatureTip();
            return true;
        }
        return false;
    }

    /**
     * True only when an activity is attached and reports live remote.
     */
    protected boolean isActivityReady() {
        P2PMonitorActivity activity = getP2PActivity();

        if (activity != null && activity.isLiveRemote()) {
            return true;
        }
        return false;
    }

    /**
     * Lets the player handle its own back step, then always returns to the connect screen.
     */
    @Override
    public void onPlayError() {
        AppLogger.debugTag(TAG, "===> onPlayError");
        if (player != null) {
            player.onBackPressed();
        }
        startDeviceFragment();
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    /**
     * Sends a back press to the player when loading starts.
     */
    @Override
    public void onLoadingStart() {
        if (player != null) {
            player.onBackPressed();
        }
    }

    /**
     * Always consumes back: the player gets the first chance, and otherwise an exit confirmation
     * is shown.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (player != null && player.onBackPressed()) {
            return true;
        }
        getP2PActivity().showExitConfirm();
        return true;
    }

    /**
     * Needs the host activity here, since isRemoteEnabled picks the player: remote-enabled uses
     * the live presenter, otherwise the TCP player. The prepared listener loads the menu before
     * onVideoReady.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CellularViewModel.class);
        if (getP2PActivity().isRemoteEnabled()) {
            player = new CellularLivePresenter(this);
        } else {
            player = new CellularOverTcpPlayer(this);
        }
        player.setRenderView(R.id.camera_preview, new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
            }
        });
        player.setPreparedListener(new ActionCallback() {

            @Override
            public void run() throws Exception {
                AppLogger.debugTag(TAG,  "onVideoPrepared " );
                loadMenu();
                onVideoReady();
            }
        });
    }

    /**
     * A failure or a null response both become errors, which are only printed; onMenuLoaded then
     * never runs.
     */
    protected void loadMenu() {
        addDisposable(Observable.create(new ObservableOnSubscribe<HisiMenu>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<HisiMenu> emitter) throws Exception {
                        new GetHisiMenu(requireContext(), new ResponseCallback2<HisiMenu>() {
                            @Override
                            public void onFailure(int errorCode, String msg) {
                                emitter.onError(new Exception(msg));
                            }

                            @Override
                            public void onResponse(HisiMenu response) {
                                if (response != null) {
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("menu is null"));
                                }
                            }
                        }).send();
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onMenuLoaded, Throwable::printStackTrace));
    }

    /**
     * Only the four DisabledCanClick view types get the handler, which routes to handleBack; other
     * views and null are ignored.
     */
    protected void bindClickListener(View view) {
        if (view == null) {
            return;
        }
        View.OnClickListener handler = this::onBackClick;
        if (view instanceof DisabledCanClickImageView) {
            ((DisabledCanClickImageView) view).setListener(handler);
        } else if (view instanceof DisabledCanClickView) {
            ((DisabledCanClickView) view).setListener(handler);
        } else if (view instanceof DisabledCanClickRelativeLayout) {
            ((DisabledCanClickRelativeLayout) view).setListener(handler);
        } else if (view instanceof DisabledCanClickTextView) {
            ((DisabledCanClickTextView) view).setListener(handler);
        }
    }
    /**
     * Empty hook run after loadMenu is started, once the player reports prepared.
     */
    public void onVideoReady() {

    }

    /**
     * resumed is cleared first, so a license result still in flight is dropped. The AV pause
     * result comes back through onAvPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (player != null) {
            player.pausePlayback();
        }
        P2PManager manager = getP2PActivity().getP2pManager();
        if (manager != null) {
            manager.pauseAv(this::onAvPause);
        }
    }

    /**
     * The title resets to connecting on every resume. After a reported AV pause, AV is reconnected
     * and the fallback runs; otherwise only the very first resume starts the license check.
     */
    @Override
    public void onResume() {
        super.onResume();
        getP2PActivity().setSecondTitle(getP2PActivity().getDeviceName());
        setConnectingTitle(R.string.dc_connecting2, com.mibetro.midrive.base.R.color.color_999);
        resumed = true;
        if (player != null) {
            player.resumePlayback();
        }
        if (needReconnect) {
            AppLogger.debugTag("IP2PMonitorFragment", "===> needReconnect");
            P2PManager manager = getP2PActivity().getP2pManager();
            if (manager != null) {
                manager.reconnectAv(pauseListener);
            }
            onStreamStartFallback();
        } else {
            if (firstResume) {
                firstResume = false;
                checkAndStartStream();
            }
        }
    }

    /**
     * Stops the stream itself at onStop, while onPause only pauses playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pauseStream();
        }
    }

    /**
     * Loading visibility is expressed as full-screen mode on the host activity.
     */
    @Override
    public void setLoadingVisible(boolean live) {
        P2PMonitorActivity activity = getP2PActivity();
        if (activity == null) {
            return;
        }
        DashCamUtils.setFullScreen(activity, live);
    }

    /**
     * Cleared on the first resume that has no pending reconnect, so later resumes don't repeat the
     * license check.
     */
    private boolean firstResume = true;

    /**
     * Keeps the device's error code in the CustomException it emits, so RetryPolicy2 can match
     * -6699.
     */
    static class SnapshotCallback implements ResponseCallback2<SnapshotResult> {

        final ObservableEmitter<SnapshotResult> emitter;
        final P2PMonitorFragmentBase outer;

        SnapshotCallback(P2PMonitorFragmentBase outer, ObservableEmitter<SnapshotResult> emitter) {
            this.outer = outer;
            this.emitter = emitter;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            emitter.onError(new CustomException(errorCode, outer.getString(R.string.dc_snapshot_fail)));
        }

        @Override
        public void onResponse(SnapshotResult response) {
            emitter.onNext(response);
            emitter.onComplete();
        }
    }

    /**
     * Every listing failure is reported with code 1, so it never matches the retry code.
     */
    static class SnapshotFileCallback implements ResponseCallback2<HisiFileBrowserResult> {

        final ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter;
        final SnapshotResult snapshot;
        final P2PMonitorFragmentBase outer;

        SnapshotFileCallback(P2PMonitorFragmentBase outer, ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter, SnapshotResult snapshot) {
            this.outer = outer;
            this.emitter = emitter;
            this.snapshot = snapshot;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            emitter.onError(new CustomException(1, outer.getString(R.string.dc_snapshot_fail)));
        }

        @Override
        public void onResponse(HisiFileBrowserResult result) {
            emitter.onNext(Pair.create(result, snapshot));
            emitter.onComplete();
        }
    }

    /**
     * The failure's code and message are dropped and replaced by a fixed message.
     */
    static class StreamLicensedCallback implements ResponseCallback2<StreamLicensed> {

        final ObservableEmitter<StreamLicensed> emitter;
        final P2PMonitorFragmentBase outer;

        StreamLicensedCallback(P2PMonitorFragmentBase outer, ObservableEmitter<StreamLicensed> emitter) {
            this.outer = outer;
            this.emitter = emitter;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            emitter.onError(new Exception("getStreamLicensed fail"));
        }

        @Override
        public void onResponse(StreamLicensed response) {
            emitter.onNext(response);
            emitter.onComplete();
        }
    }
}
