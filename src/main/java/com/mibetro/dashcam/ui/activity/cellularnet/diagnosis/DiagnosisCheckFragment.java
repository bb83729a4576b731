/*
 * Runs the cellular-network diagnosis as a chain of asynchronous steps, then sends the user to a
 * suggestion or result screen. Once Bluetooth permission is granted, connectDevice waits for the
 * BLE link. closeWifi then sends a Wi-Fi-off setting, fetchDeviceInfo reads the modem DeviceInfo,
 * and checkWwanBinding asks the server about activation. After that, checkDeviceNetwork asks the
 * device whether its network is available, and startSimCheck turns a SIM diagnosis into a
 * suggestion code. Each step is an Observable registered through addDisposable, and each success
 * handler starts the next step. isChecking is raised while a device, server or SIM query is in
 * flight, so the back key asks for confirmation instead of leaving.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.interactor.dashcamApi.ActivateCheckRequest;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos.DashcamPacket;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos.SystemSetting;
import com.mibetro.dashcam.protobuf.nano.WwanProtos.Wwan;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;

import callback.ResponseCallback2;

import app.sim.SimDiagnoseTask;

public class DiagnosisCheckFragment extends BaseFragment {

    private static final String TAG = "DiagnosisCheckFragment";
    private View rootView;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusConnecting;
    private View errorContainer;
    private View cancelButton;
    private View retryButton;
    private View btnContainer;
    private View nextButton;
    /**
     * BLE model for the device chosen in DiagnosisActivity; every packet below is sent through its
     * client.
     */
    private BleDeviceModel bleDevice;
    /**
     * Status text shown while a query runs. It switches to the "check again" string when the
     * fragment is opened with key_param1 set to true.
     */
    private String checkText;
    /**
     * Set true at the start of each query step and false in each of its handlers; read only by
     * onBackPressedSupport.
     */
    private boolean isChecking;

    @Override
    public void createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_check, container, true);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusInfo = rootView.findViewById(R.id.status_info);
        statusConnecting = rootView.findViewById(R.id.status_connecting);
        errorContainer = rootView.findViewById(R.id.error_container);
        btnContainer = rootView.findViewById(R.id.btn_container);
        cancelButton = rootView.findViewById(R.id.cancel);
        retryButton = rootView.findViewById(R.id.retry);
        nextButton = rootView.findViewById(R.id.next);
        cancelButton.setOnClickListener(this::onCancelClick);
        retryButton.setOnClickListener(this::onRetryClick);
        nextButton.setOnClickListener(this::onNextClick);

        // Reuses the manager's model for this device id if it has one; otherwise the device is
        // added, so the connection waiter always has a model to work on.
        DBDevice device = getDiagnosisActivity().getDevice();
        bleDevice = BleDeviceManager.getInstance().getDeviceModel(device.getDeviceId());
        if (bleDevice == null) {
            bleDevice = BleDeviceManager.getInstance().addDevice(device);
        }
        checkText = getString(R.string.dc_diagnosis_check);
        if (getArguments() != null && getArguments().getBoolean("key_param1")) {
            checkText = getString(R.string.dc_diagnosis_check_again);
        }
        // The check itself starts only from the granted callback in checkPermissions.
        checkPermissions();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press; leaving is then decided by the cancel dialog.
        if (isChecking) {
            showCancelDialog();
        } else {
            return super.onBackPressedSupport();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDiagnosisActivity().setTitle(R.string.dc_4g_diagnosis);
    }

    private void onCancelClick(View v) {
        showCancelDialog();
    }

    /**
     * Retry restarts from the permission request and BLE connection, not from the step that
     * failed.
     */
    private void onRetryClick(View v) {
        checkPermissions();
    }

    private void onNextClick(View v) {
        getDiagnosisActivity().showMajorAlert();
    }


    private DiagnosisActivity getDiagnosisActivity() {
        return ((DiagnosisActivity) getActivity());
    }

    /**
     * Resets the screen to the connecting state, hiding any earlier error and buttons. It then
     * subscribes to ConnectionWaiter, which emits whether the link came up.
     */
    void connectDevice() {
        startConnectingAnimation();
        statusInfo.setText(R.string.dc_diagnosis_connect);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        btnContainer.setVisibility(View.GONE);
        addDisposable(Observable.create(new ConnectionWaiter(bleDevice))
                .subscribe(this::onConnectResult, this::onConnectError));
    }

    /**
     * A false result and an error both end in the connection error state, with the error container
     * and retry buttons shown.
     */
    private void onConnectResult(Boolean result) throws Exception {
        if (result) {
            closeWifi();
        } else {
            showErrorState(true);
        }
    }

    private void onConnectError(Throwable throwable) throws Exception {
        showErrorState(true);
    }

    /**
     * Both callbacks emit true, so a failed Wi-Fi-off request is only logged and the flow still
     * goes on to fetchDeviceInfo.
     */
    private void closeWifi() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                DashcamPacket request = new DashcamPacket();
                request.type = 4;
                request.id = 1;
                SystemSetting systemSetting = new SystemSetting();
                systemSetting.setWifiOnoff(false);
                request.setSystemSetting(systemSetting);
                bleDevice.getBleClient().send(2, MessageNano.toByteArray(request), false, new DashcamPacketCallback(request.type, request.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket p) {
                        AppLogger.infoTag(TAG, "closeWifi fail:" + errorCode + (p != null ? " p:" + p : ""));
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(DashcamPacket packet) {
                        AppLogger.infoTag(TAG, "closeWifi:" + packet);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribe(this::onCloseWifiDone));
    }

    private void onCloseWifiDone(Boolean result) throws Exception {
        fetchDeviceInfo();
    }

    private void fetchDeviceInfo() {
        // Checking starts here, not in connectDevice, so back during connecting or Wi-Fi-off
        // leaves without a dialog.
        isChecking = true;
        statusInfo.setText(checkText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Wwan.DeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<Wwan.DeviceInfo> emitter) throws Exception {
                DashcamPacket request = new DashcamPacket();
                request.type = 2;
                request.id = 0;
                bleDevice.getBleClient().send(2, MessageNano.toByteArray(request), true, new DashcamPacketCallback(request.type, request.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket p) {
                        AppLogger.infoTag(TAG, "getDeviceInfo fail:" + errorCode + (p != null ? " p:" + p : ""));
                        emitter.onError(new Exception());
                    }

                    @Override
                    public void onSuccess(DashcamPacket packet) {
                        AppLogger.infoTag(TAG, "getDeviceInfo: " + packet);
                        // A reply without a Wwan part or without DeviceInfo counts as failure, the
                        // same as onFailure.
                        if (packet.getWwan() != null && packet.getWwan().getDeviceInfo() != null) {
                            emitter.onNext(packet.getWwan().getDeviceInfo());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                });
            }
        }).subscribe(this::onDeviceInfoResult, this::onDeviceInfoError));
    }

    /**
     * Chooses the outcome from the identifiers; TextUtils.isEmpty treats null as empty. An empty
     * wwanDid shows result 1. Empty iccid and empty imsi together show result 2. For example, an
     * empty iccid with imsi set still goes on to the binding check.
     */
    private void onDeviceInfoResult(Wwan.DeviceInfo deviceInfo) throws Exception {
        isChecking = false;
        if (TextUtils.isEmpty(deviceInfo.wwanDid)) {
            showSuggestion(1);
        } else if (TextUtils.isEmpty(deviceInfo.iccid) && TextUtils.isEmpty(deviceInfo.imsi)) {
            showSuggestion(2);
        } else {
            checkWwanBinding(deviceInfo);
        }
    }

    private void onDeviceInfoError(Throwable throwable) throws Exception {
        isChecking = false;
        showErrorState(true);
    }

    /**
     * Asks the server, through ActivateCheckRequest, about the wwanDid paired with this device's
     * id. The answer arrives on the ResponseCallback2 and is bridged into the Observable.
     */
    private void checkWwanBinding(Wwan.DeviceInfo deviceInfo) {
        isChecking = true;
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new ActivateCheckRequest(getContext(), new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        emitter.onNext(aBoolean);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int err, String msg) {
                        // Error 503403 is turned into a false answer and leads to suggestion 21.
                        // Any other error becomes onError and shows the cloud error state.
                        if (err == 503403) {
                            emitter.onNext(false);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                }).checkActivation(deviceInfo.wwanDid, getDiagnosisActivity().getDevice().getDeviceId());
            }
        }).subscribe(result -> onWwanBindResult(deviceInfo, result), this::onWwanBindError));
    }

    private void onWwanBindError(Throwable throwable) throws Exception {
        isChecking = false;
        // false selects the cloud-error text and hides the connection error container.
        showErrorState(false);
    }

    private void onWwanBindResult(Wwan.DeviceInfo deviceInfo, Boolean result) throws Exception {
        isChecking = false;
        // Only a true binding answer goes on to the device network query.
        if (result) {
            checkDeviceNetwork(deviceInfo);
        } else {
            showSuggestion(21);
        }
    }

    /**
     * Asks the device whether its cellular network is available, passing 20000 as the timeout to
     * sendWithTimeout. The DeviceInfo is carried along so a failure here can still run the SIM
     * check.
     */
    private void checkDeviceNetwork(Wwan.DeviceInfo deviceInfo) {
        isChecking = true;
        statusInfo.setText(checkText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                DashcamPacket request = new DashcamPacket();
                request.type = 2;
                request.id = 1;
                bleDevice.getBleClient().sendWithTimeout(2, MessageNano.toByteArray(request), true, new DashcamPacketCallback(request.type, request.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket p) {
                        AppLogger.infoTag(TAG, "checkDeviceNet fail:" + errorCode + (p != null ? " p:" + p : ""));
                        emitter.onError(new Exception());
                    }

                    @Override
                    public void onSuccess(DashcamPacket packet) {
                        AppLogger.infoTag(TAG, "checkDeviceNet:" + packet);
                        // Emits the available flag from NetworkAvailInfo; a reply missing that
                        // part is treated as failure.
                        if (packet.getWwan() != null && packet.getWwan().getNetworkAvailInfo() != null) {
                            emitter.onNext(packet.getWwan().getNetworkAvailInfo().available);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                }, 20000);
            }
        }).subscribe(result -> onDeviceNetResult(deviceInfo, result), throwable -> onDeviceNetError(deviceInfo, throwable)));
    }

    /**
     * Only available == true reaches the success screen. Both false and an error fall through to
     * the SIM check, so an unreachable network still gets a diagnosis.
     */
    private void onDeviceNetResult(Wwan.DeviceInfo deviceInfo, Boolean result) throws Exception {
        isChecking = false;
        if (result) {
            showNetSuccess();
        } else {
            startSimCheck(deviceInfo);
        }
    }

    private void onDeviceNetError(Wwan.DeviceInfo deviceInfo, Throwable throwable) throws Exception {
        isChecking = false;
        startSimCheck(deviceInfo);
    }

    /**
     * Devices that support the official SIM get the server diagnosis. Others get a fixed code 22,
     * which showSuggestion opens as a result screen.
     */
    private void startSimCheck(Wwan.DeviceInfo deviceInfo) {
        isChecking = true;
        statusInfo.setText(checkText);
        Observable<Integer> checkObservable;
        if (getDiagnosisActivity().getDashCam().supportOfficialSim()) {
            checkObservable = createSimCheck(deviceInfo);
        } else {
            checkObservable = Observable.just(22);
        }

        addDisposable(checkObservable.subscribe(r -> {
            onSimCheckResult(r);
        }, throwable -> {
            onSimCheckError(throwable);
        }));
    }

    private void onSimCheckResult(Integer suggest) throws Exception {
        isChecking = false;
        showSuggestion(suggest);
    }

    private void onSimCheckError(Throwable throwable) throws Exception {
        isChecking = false;
        showErrorState(false);
    }

    /**
     * Bridges SimDiagnoseTask into an Observable of suggestion codes, using wwanDid and imsi.
     * Success emits 20, which opens the recharge suggestion stage. Known failure codes map to
     * other result codes. For example, 501612 emits 7, passes the DeviceInfo to applyDeviceInfo
     * and completes, so DiagnosisResultFragment opens with key_param1 7. Codes 501602 (to 3) and
     * 501603 (to 20) do not apply the device info.
     */
    Observable<Integer> createSimCheck(final Wwan.DeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                new SimDiagnoseTask(getContext(), new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        emitter.onNext(20);
                        emitter.onComplete();
                        // The device info is applied after the code has been delivered to
                        // onSimCheckResult.
                        getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                    }

                    @Override
                    public void onFailure(int err, String msg) {
                        if (err == 501602) {
                            emitter.onNext(3);
                        } else if (err == 501603) {
                            emitter.onNext(20);
                        } else if (err == 501610) {
                            emitter.onNext(4);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501611) {
                            emitter.onNext(10);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501612) {
                            emitter.onNext(7);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501613) {
                            emitter.onNext(9);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501614) {
                            emitter.onNext(6);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501615) {
                            emitter.onNext(8);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501616) {
                            emitter.onNext(5);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else if (err == 501617) {
                            emitter.onNext(11);
                            getDiagnosisActivity().applyDeviceInfo(deviceInfo);
                        } else {
                            // An unlisted code becomes an error and shows the cloud error state.
                            // The return keeps onComplete from following onError, so the stream
                            // ends with one terminal event.
                            emitter.onError(new Exception());
                            return;
                        }
                        emitter.onComplete();
                    }
                }).diagnose(deviceInfo.wwanDid, deviceInfo.imsi);
            }
        });
    }

    /**
     * Final success state: only the next button is shown, and it leads to showMajorAlert on the
     * activity.
     */
    private void showNetSuccess() {
        clearIconAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
        statusInfo.setText(R.string.dc_diagnosis_net_success);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        btnContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void showCancelDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.dc_diagnosis_cancel_alert));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onExitConfirmed);
        dialog.show();
    }

    /**
     * The dialog can be confirmed after the activity has begun finishing or was destroyed; in that
     * case nothing is done.
     */
    private void onExitConfirmed(View v) {
        if (getDiagnosisActivity() == null || getDiagnosisActivity().isFinishing() || getDiagnosisActivity().isDestroyed()) {
            return;
        }
        getDiagnosisActivity().finish();
    }

    /**
     * Shows the warning icon and the cancel and retry buttons in both cases. fromConnect true
     * shows the connection text and error container; false shows the cloud-error text with its
     * extra info line.
     */
    private void showErrorState(boolean fromConnect) {
        clearIconAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
        if (fromConnect) {
            statusInfo.setText(R.string.dc_diagnosis_connect_error);
            statusConnecting.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            statusInfo.setText(R.string.dc_diagnosis_cloud_error);
            statusConnecting.setText(R.string.dc_diagnosis_cloud_error_info);
            statusConnecting.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
        }
        btnContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment has no DiagnosisActivity, since callbacks may arrive after it
     * is gone. Code 20 opens DiagnosisSuggestFragment at its first stage. Every other code, for
     * example 1, 2, 21 or 22, opens DiagnosisResultFragment with that code in key_param1.
     */
    private void showSuggestion(int type) {
        if (getDiagnosisActivity() == null) {
            return;
        }
        if (type == 20) {
            DiagnosisSuggestFragment targetFragment = new DiagnosisSuggestFragment();
            Bundle result = new Bundle();
            result.putInt("key_param1", DiagnosisSuggestFragment.STAGE_RECHARGE);
            targetFragment.setArguments(result);
            targetFragment.getSupportDelegate().setAnimationEnabled(false);
            replaceFragment(targetFragment);
        } else {
            DiagnosisResultFragment targetFragment = new DiagnosisResultFragment();
            Bundle result = new Bundle();
            result.putInt("key_param1", type);
            targetFragment.setArguments(result);
            targetFragment.getSupportDelegate().setAnimationEnabled(false);
            replaceFragment(targetFragment);
        }
    }

    public void startConnectingAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        // The image is reset on every call, but an animation already attached is kept, so retries
        // do not restart the spin.
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // 创建一个无限旋转的动画
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

        // 启动动画
        statusIcon.startAnimation(rotate);
    }

    /**
     * Called before every final or error state, so the icon set afterwards does not keep spinning.
     */
    public void clearIconAnimation() {
        statusIcon.clearAnimation();
    }

    private void checkPermissions() {
        // Only the second action does anything: it starts connectDevice. The first action has an
        // empty body.
        SystemUtils.requestBluetoothPermissions((CustomActivity) _mActivity, new Action() {
            @Override
            public void run() throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                connectDevice();
            }
        });

    }
}
