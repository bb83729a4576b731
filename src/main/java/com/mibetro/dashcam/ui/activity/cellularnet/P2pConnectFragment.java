/*
 * Drives a three-step connection screen for a cellular dashcam. It first checks the device's
 * reported status, then, if needed, sends a wake request over a socket and polls until the device
 * reports alive, and finally opens the connection through the hosting activity. Each step is
 * started by connectStep, which shows that step's row and spins its icon. When the step's async
 * result arrives, the icon is marked and the code either calls connectStep with the next step or
 * reports the failure. The hosting activity, reached through getCellularNetHost, supplies the
 * status streams and the final connection, and is told about errors and success. The fields
 * currentStep, isCallDevice, isLowPowerStandby and isLiveRemote carry state from one step to the
 * next.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import analytics.AppConstants;

import com.meldenix.socket.DeviceSocketManager;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.api.WsRequestQueue;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.helper.ColorClickableSpan;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import callback.Consumer;
import callback.Function;

public class P2pConnectFragment extends BaseFragment {

    public static final String LOG_TAG = "d0";
    private static final String EXTRA_IS_ALBUM_MODE = "extra_is_album_mode";
    /**
     * Step codes that connectStep dispatches on; currentStep passes the active one to the host's
     * error message.
     */
    private static final int STEP_CHECK_ALIVE = 0;
    private static final int STEP_CALL_DEVICE = 1;
    private static final int STEP_CONNECT_P2P = 2;

    private String deviceId;
    /**
     * Starts as the argument value, which lazyInit uses to choose the error or connecting view;
     * after that, each step icon result overwrites it, and isConnectFailed exposes it.
     */
    private boolean connectFailed;
    private boolean isAlbumMode;
    /**
     * Sends the wake request in the call step; that step starts it and onDestroy stops it.
     */
    private WsRequestQueue apiClient;
    private MessageDialog pendingView;
    /**
     * Step in progress, passed to showErrorMessage so the host knows which step failed;
     * showErrorState resets it to STEP_CHECK_ALIVE.
     */
    private int currentStep = STEP_CHECK_ALIVE;
    /**
     * Count of non-alive status values seen while polling; it drives the progress percentage and
     * the give-up threshold of 10.
     */
    private int retryCount;

    private View contentView;
    private ImageView iconMain;
    private View step1Container;
    private View step2Container;
    private View step3Container;
    private TextView step2Text;
    private TextView step3Text;
    private ImageView iconConnect;
    private ImageView iconCall;
    private ImageView iconGetVideo;

    private View errContainer;
    private TextView stateInfo;
    private TextView stateSubInfo;
    private ImageView stateIcon;
    private View retryButton;
    private SpannableString errorText;

    private DeviceSocketManager socketManager;
    /**
     * Set after a successful wake request and passed to toggleRecording; cleared once the connect
     * step yields a result or an error.
     */
    boolean isCallDevice;
    /**
     * Copied from the status in step 0 and passed to toggleRecording; forced false on the direct
     * status 1 or 2 path and after a connect error.
     */
    boolean isLowPowerStandby;

    /**
     * True when step 0 routed to the connect step on status 1; onConnectSuccess hands it to
     * host.setLoading.
     */
    boolean isLiveRemote;

    /**
     * Polls the host's status after a wake request until the device reports alive. Each non-alive
     * value advances the progress text, and the call step fails after 10 of them.
     */
    private void checkDeviceAlive() {
        retryCount = 0;
        // intervalRange emits 10 ticks (0 to 9), the first after 2 s and then one every 3 s, so
        // polling spans about 29 s; each tick subscribes to a fresh status stream through flatMap.
        addDisposable(Observable.intervalRange(0L, 10L, 2L, 3L, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull Long aLong) throws Exception {
                        CellularNetView host = getCellularNetHost();
                        if (host != null) {
                            return host.observeStatus().map(new Function<DashcamStatus, Integer>() {
                                @Override
                                public Integer apply(DashcamStatus dashcamStatus) throws Exception {
                                    // A missing status or status code maps to -1, so takeUntil and
                                    // the subscriber always get a number.
                                    return dashcamStatus != null && dashcamStatus.getStatus() != null ? dashcamStatus.getStatus() : -1;
                                }
                            });
                        } else {
                            // An error here ends the whole chain, and the error consumer marks the
                            // call step failed.
                            return Observable.error(new Exception("host null"));
                        }
                    }
                })
                .takeUntil(integer -> {
                    AppLogger.debugTag(LOG_TAG, "checkDeviceAlive test " + integer);
                    return DashcamStatus.isAliveStatus(integer);
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        AppLogger.debugTag(LOG_TAG, "checkDeviceAlive result " + integer);

                        if (DashcamStatus.isAliveStatus(integer)) {
                            // Progress 100 shows the plain label without a percentage.
                            updateStepText(100);
                            setStepIcon(iconCall, true);
                            connectStep(STEP_CONNECT_P2P);
                        } else {
                            // retryCount counts status values rather than ticks, because each
                            // tick's stream may emit more than once.
                            retryCount++;
                            // Progress rises by 8 per miss: 1 miss gives 28% and 9 misses give
                            // 92%. The 10th gives 100, shown as the bare label, while the icon
                            // turns to fail.
                            updateStepText(20 + retryCount * 8);
                            // If the ticks run out without an alive value, this is the only
                            // failure signal, since the subscription has no completion handler.
                            if (retryCount >= 10) {
                                setStepIcon(iconCall, false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.debugTag(LOG_TAG, "checkDeviceAlive throwable " + throwable.toString());
                        setStepIcon(iconCall, false);
                    }
                })
        );
    }

    /**
     * Starts one step: shows its row, spins its icon and launches the step's async work, whose
     * callback marks the icon and then either chains into the next step or reports failure.
     */
    private void connectStep(int step) {
        // Recorded before any work starts so that a failure callback reports this step to the
        // host.
        currentStep = step;
        AppLogger.debugTag(LOG_TAG, "connect step=" + step
                + " deviceId=" + deviceId
                + " isCallDevice=" + isCallDevice
                + " isLiveRemote=" + isLiveRemote);
        if (step == STEP_CHECK_ALIVE) {
            step1Container.setVisibility(View.VISIBLE);
            startConnectAnimation(iconConnect);
            // Without a host, the row stays spinning and nothing is subscribed.
            CellularNetView host = getCellularNetHost();
            if (host == null) {
                return;
            }
            // Every status the host emits is routed here, and updateDeviceStatus runs first on
            // each one.
            addDisposable(host.observeStatus().subscribe(new Consumer<DashcamStatus>() {
                @Override
                public void accept(DashcamStatus dashcamStatus) throws Exception {
                    updateDeviceStatus(dashcamStatus);

                    // In album mode, status 1 ends the attempt: the icon fails without an error
                    // message and the host disconnects.
                    if (isAlbumMode && dashcamStatus.getStatus() != null
                            && dashcamStatus.getStatus() == 1) {
                        applyStepIcon(iconConnect, false, false);
                        CellularNetView host = getCellularNetHost();
                        if (host != null) {
                            host.disconnect();
                        }
                        return;
                    }

                    // A null status or status 0 fails the step with an error message (the final
                    // else).
                    if (dashcamStatus.getStatus() != null && dashcamStatus.getStatus() != 0) {
                        // With allowPullAlive 1, the device can be woken: needCallDevice leads to
                        // the call step, statuses 2 and 1 skip to the connect step, and any other
                        // status fails without a message.
                        if (dashcamStatus.getAllowPullAlive() != null && dashcamStatus.getAllowPullAlive() == 1) {
                            if (dashcamStatus.needCallDevice()) {
                                isLowPowerStandby = dashcamStatus.isLowPowerStandby();
                                setStepIcon(iconConnect, true);
                                connectStep(STEP_CALL_DEVICE);
                            } else if (dashcamStatus.getStatus() == 2
                                    || dashcamStatus.getStatus() == 1) {
                                // This is the only place isLiveRemote is set; status 1 makes it
                                // true.
                                isLiveRemote = dashcamStatus.getStatus() == 1;
                                isLowPowerStandby = false;
                                setStepIcon(iconConnect, true);
                                connectStep(STEP_CONNECT_P2P);
                            } else {
                                applyStepIcon(iconConnect, false, false);
                            }
                        } else {
                            // Without allowPullAlive 1 there is no wake step, so the connect step
                            // is tried directly with the status's standby flag.
                            isLowPowerStandby = dashcamStatus.isLowPowerStandby();
                            setStepIcon(iconConnect, true);
                            connectStep(STEP_CONNECT_P2P);
                        }
                    } else {
                        setStepIcon(iconConnect, false);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    setStepIcon(iconConnect, false);
                }
            }));
        } else if (step == STEP_CALL_DEVICE) {
            step2Container.setVisibility(View.VISIBLE);
            startConnectAnimation(iconCall);
            // 10% shows that the wake request has started; a 200 reply moves it to 20% before
            // polling begins.
            updateStepText(10);
            // Opens the per-device socket for the request; both reply branches close it again.
            socketManager.connectDevice(deviceId);
            // The timestamp is shifted by AppConstants.cloudTimeDelta and used both as the request
            // ts and inside operateId, so the two match.
            long ts = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
            final WsRequest.WsRequestBody body = new WsRequest.WsRequestBody();
            body.operateId = "WsRequest-" + ts;
            // The queue is started before send; onDestroy stops it.
            apiClient.start();
            WsRequest wsRequest = new WsRequest.WsRequestBuilder()
                    .withDeviceId(deviceId)
                    .withType(200005)
                    .withObj(body)
                    .withTs(ts)
                    .build();
            apiClient.send(wsRequest, new WsRequestQueue.ResponseCallback() {
                @Override
                public void onResult(int code, Object data) {
                    if (code == 200) {
                        updateStepText(20);
                        // Polling begins only after a 200 reply; isCallDevice records that a wake
                        // was sent so the connect step can pass it on.
                        checkDeviceAlive();
                        isCallDevice = true;
                        socketManager.disconnectDevice(deviceId);
                    } else {
                        setStepIcon(iconCall, false);
                        socketManager.disconnectDevice(deviceId);
                    }
                }
            });
        } else if (step == STEP_CONNECT_P2P) {
            step3Container.setVisibility(View.VISIBLE);
            startConnectAnimation(iconGetVideo);
            CellularNetView host = getCellularNetHost();
            if (host == null) {
                AppLogger.debugTag(LOG_TAG, "STEP_CONNECT_P2P_SOCKET abort: host is null");
                return;
            }
            AppLogger.debugTag(LOG_TAG, "STEP_CONNECT_P2P_SOCKET subscribe getConnectTutkTokenObservable isCallDevice=" + isCallDevice
                    + " isLowPowerStandby=" + isLowPowerStandby);
            // toggleRecording receives the wake and standby flags gathered in earlier steps and
            // emits a Boolean, where true means the connection succeeded.
            addDisposable(host.toggleRecording(isCallDevice, isLowPowerStandby).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) {
                    // Results that arrive once isInValid() reports true are dropped before any
                    // view is touched.
                    if (isInValid()) {
                        AppLogger.debugTag(LOG_TAG, "getConnectTutkTokenObservable dropped: fragment invalid");
                        return;
                    }
                    if (result) {
                        setStepIcon(iconGetVideo, true);
                        // The success icon is set first, and the host is told 120 ms later through
                        // mSafeHandler.
                        mSafeHandler.postDelayed(() -> onConnectSuccess(), 120);
                    } else {
                        // A false result leaves the spinner running and reports nothing, so the
                        // user stays on this page.
                        AppLogger.debugTag(LOG_TAG, "getConnectTutkTokenObservable result=false, stay on connect page");
                    }
                    // The wake flag is cleared after every result so that a later retry does not
                    // reuse it.
                    isCallDevice = false;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // An error clears both flags and fails the step with a message.
                    isCallDevice = false;
                    isLowPowerStandby = false;
                    AppLogger.debugTag(LOG_TAG, "getConnectTutkTokenObservable error " + throwable.toString());
                    setStepIcon(iconGetVideo, false);
                }
            }));
        }
    }

    private void onConnectSuccess() {
        CellularNetView host = getCellularNetHost();
        if (host != null) {
            AppLogger.debugTag(LOG_TAG, "onConnectSuccess isLiveRemote=" + isLiveRemote);
            // Passes whether step 0 saw status 1.
            host.setLoading(isLiveRemote);
        } else {
            AppLogger.debugTag(LOG_TAG, "onConnectSuccess abort: host is null");
        }
    }

    /**
     * Every host call in this class goes through here and is null-checked: a missing activity or
     * one that does not implement CellularNetView yields null.
     */
    private CellularNetView getCellularNetHost() {
        if (getActivity() instanceof CellularNetView) {
            return (CellularNetView) getActivity();
        }
        return null;
    }

    private void initViews(View view) {
        iconMain = view.findViewById(R.id.icon);

        step1Container = view.findViewById(R.id.step1);
        step2Container = view.findViewById(R.id.step2);
        step3Container = view.findViewById(R.id.step3);

        step2Text = view.findViewById(R.id.tv_2);
        step3Text = view.findViewById(R.id.tv_3);
        // Album mode only swaps the third step's label.
        if (isAlbumMode) {
            step3Text.setText(R.string.dc_4g_p2p_connect_step3_album);
        }

        iconConnect = view.findViewById(R.id.icon_connect);
        iconCall = view.findViewById(R.id.icon_call);
        iconGetVideo = view.findViewById(R.id.icon_get_video);

        errContainer = view.findViewById(R.id.connect_err_container);
        stateInfo = view.findViewById(R.id.state_info);
        stateSubInfo = view.findViewById(R.id.state_sub_info);
        stateIcon = view.findViewById(R.id.state_icon);
        retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(this::onRetryClick);

        String diagnosis = getString(R.string.dc_net_diagnosis);
        // The diagnosis text is formatted into the sub message and must appear in it, because its
        // indexOf position bounds both spans.
        String text = getString(R.string.dc_4g_p2p_connect_error_sub, diagnosis);

        int index = text.indexOf(diagnosis);
        // Tapping the span calls onDiagnosisClick.
        ColorClickableSpan clickableSpan = new ColorClickableSpan(getResources().getColor(R.color.colorAccent), this::onDiagnosisClick);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // 设置加粗
        errorText = new SpannableString(text);
        errorText.setSpan(boldSpan, index, index + diagnosis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorText.setSpan(clickableSpan, index, index + diagnosis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // hides the tap highlight.
        stateSubInfo.setMovementMethod(LinkMovementMethod.getInstance());
        stateSubInfo.setHighlightColor(Color.TRANSPARENT);

        // The image comes from the plugin matching deviceId; if none is found, the layout's image
        // stays.
        DashCam dashCam = (DashCam) DashCamUtils.getPluginByDeviceId(requireContext(), deviceId);
        if (dashCam != null) {
            iconMain.setImageResource(dashCam.getPluginIllustration());
        }
    }

    private void onRetryClick(View view) {
        // Retry restarts from the status check.
        showConnecting();
    }

    private void onDiagnosisClick(View view) {
        CellularNetView host = getCellularNetHost();
        // Nothing opens without a host and a device; the diagnosis screen gets the host device's
        // id, not this fragment's deviceId.
        if (host != null && host.getDevice() != null) {
            Intent intent = new Intent(getActivity(), DiagnosisActivity.class);
            intent.putExtra("deviceId", host.getDevice().getDeviceId());
            startActivity(intent);
        }
    }

    public static P2pConnectFragment newInstance(String deviceId, boolean connectFailed) {
        return newInstanceWithAlbumMode(deviceId, connectFailed, false);
    }

    /**
     * The arguments written here are read back in onCreate under the same keys.
     */
    public static P2pConnectFragment newInstanceWithAlbumMode(String deviceId, boolean connectFailed, boolean isAlbumMode) {
        P2pConnectFragment fragment = new P2pConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_param1", deviceId);
        bundle.putBoolean("key_param2", connectFailed);
        bundle.putBoolean(EXTRA_IS_ALBUM_MODE, isAlbumMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the error panel with the clickable diagnosis text and the retry button, hides the
     * device image and resets currentStep.
     */
    private void showErrorState() {
        errContainer.setVisibility(View.VISIBLE);
        _mActivity.setTitle(getString(R.string.dc_4g_p2p_connect_error_title));
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_question);
        stateSubInfo.setText(errorText);
        retryButton.setVisibility(View.VISIBLE);
        currentStep = STEP_CHECK_ALIVE;
        iconMain.setVisibility(View.GONE);
    }

    private void updateDeviceStatus(DashcamStatus dashcamStatus) {
        // Status 1 does nothing and status 0 dismisses the host's dialog; only when the status is
        // neither, or missing, does a network level of 0 make the host refresh.
        if (dashcamStatus != null && dashcamStatus.getStatus() != null && 1 == dashcamStatus.getStatus()) {
            // status 1 needs no action here
        } else if (dashcamStatus != null && dashcamStatus.getStatus() != null && dashcamStatus.getStatus() == 0) {
            CellularNetView host = getCellularNetHost();
            if (host != null) {
                host.dismissDialog();
            }
        } else if (dashcamStatus != null && dashcamStatus.getDeviceNetworkLevel() != null && dashcamStatus.getDeviceNetworkLevel() == 0) {
            CellularNetView host = getCellularNetHost();
            if (host != null) {
                host.refresh();
            }
        }
    }

    /**
     * Spins the icon without end (repeat count -1) about its centre, one turn per second, until
     * applyStepIcon clears it.
     */
    private void startConnectAnimation(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connecting);
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        icon.startAnimation(animation);
    }

    /**
     * Only the second step's text shows progress; for example, 28 gives the label followed by
     * ...28%, while 100 or more drops the percentage.
     */
    private void updateStepText(int progress) {
        if (progress < 100) {
            step2Text.setText(getString(R.string.dc_4g_p2p_connect_step2) + "..." + progress + "%");
        } else {
            step2Text.setText(getString(R.string.dc_4g_p2p_connect_step2));
        }
    }

    private void setStepIcon(ImageView icon, boolean success) {
        applyStepIcon(icon, success, true);
    }

    /**
     * Sets the final state of a step icon: it stops the spinner, shows success or fail and records
     * connectFailed, so the latest step result decides isConnectFailed. With showMessage, a
     * failure sends currentStep to the host.
     */
    private void applyStepIcon(ImageView icon, boolean success, boolean showMessage) {
        icon.clearAnimation();
        icon.setImageResource(success ? R.mipmap.dc_ic_list_connect_success : R.mipmap.dc_ic_list_connect_fail);
        connectFailed = !success;
        if (!success && showMessage) {
            CellularNetView host = getCellularNetHost();
            if (host != null) {
                host.showErrorMessage(currentStep);
            }
        }
    }

    /**
     * Hides the error panel and all step rows, then restarts at step 0; each step shows its own
     * row when it is reached.
     */
    public void showConnecting() {
        errContainer.setVisibility(View.GONE);
        iconMain.setVisibility(View.VISIBLE);

        step1Container.setVisibility(View.GONE);
        step2Container.setVisibility(View.GONE);
        step3Container.setVisibility(View.GONE);
        connectStep(STEP_CHECK_ALIVE);
    }

    public boolean isConnectFailed() {
        return connectFailed;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.dc_fragment_p2p_connect, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        CellularNetView host = getCellularNetHost();
        if (host != null) {
            host.setTitle(host.getDeviceName());
        }
        // connectFailed still holds the argument value here, so a fragment created as failed opens
        // on the error panel.
        if (connectFailed) {
            showErrorState();
        } else {
            showConnecting();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        CellularNetView host = getCellularNetHost();
        if (host != null) {
            host.finish();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built by one of the factory
        // methods.
        deviceId = getArguments().getString("key_param1");
        connectFailed = getArguments().getBoolean("key_param2");
        isAlbumMode = getArguments().getBoolean(EXTRA_IS_ALBUM_MODE, false);

        socketManager = DeviceSocketManager.getInstance();
        // One request queue per fragment, bound to deviceId.
        apiClient = new WsRequestQueue(deviceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        apiClient.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .statusBarColor(com.mibetro.midrive.base.R.color.colorPrimary)
                .navigationBarColor(com.mibetro.midrive.base.R.color.colorPrimary)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        CellularNetView host = getCellularNetHost();
        if (host != null) {
            // Sets the host's record state to true with the primary colour on each resume.
            host.setRecordState(true, ContextCompat.getColor(requireContext(), com.mibetro.midrive.base.R.color.colorPrimary));
        }
    }
}
