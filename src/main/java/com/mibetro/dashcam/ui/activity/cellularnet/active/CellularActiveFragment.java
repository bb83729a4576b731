/*
 * Activates the dashcam's cellular plugin in four stages, each with its own status icon: the BLE
 * connection, the plugin check, the SIM check, and the binding. First it waits for the BLE link
 * and turns the camera's Wi-Fi off. Then it reads the plugin's device info and, in some cases, its
 * status, and validates the plugin and SIM. Next it checks connectivity, pushes the DNS
 * configuration, registers the plugin with the server and may verify the SIM. Finally it saves the
 * device and moves to the next screen. Shared state carries progress between stages: deviceInfo is
 * set once the checks pass, pluginBound once the server accepts the binding, and simRegistered
 * after the SIM lookup.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos.DashcamPacket;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos.SystemSetting;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos.Wwan.DeviceInfo;
import com.mibetro.dashcam.protobuf.nano.WwanProtos.Wwan.GetDeviceStatus;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.apn.ApnAutoActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import com.mibetro.dashcam.interactor.dashcamApi.ApnRequest;
import callback.ResponseCallback2;
import callback.Consumer;
import callback.Function;
import app.sim.SimCardCheckTask;

public class CellularActiveFragment extends BaseFragment {
    private static final String TAG = "ActiveFragment";
    /**
     * Code for the CustomException that checkNetworkAvailable throws when the phone is offline,
     * which makes buildNetworkCheck fail its chain.
     */
    private static final int NO_NET_ERROR_CODE = -100;
    private View rootView;
    /**
     * Set only by the server activation callback. Once true, startFlow skips the connection and
     * checks and re-runs only the SIM registration.
     */
    private boolean pluginBound;
    /**
     * Result of the SIM card lookup. It is false when deviceInfo has no IMSI. It decides where
     * navigateBackOrHome goes and feeds the success fragment's argument.
     */
    private boolean simRegistered;
    private boolean activating;
    private BleDeviceModel bleDevice;
    private ImageView iconView;
    private ImageView connectIcon;
    private ImageView checkoutPluginIcon;
    private ImageView checkoutSimIcon;
    private ImageView bindIcon;
    private TextView nextButton;
    /**
     * Stays null until every plugin and SIM check passes. Binding, SIM registration and
     * finishActivation all read it, so they must run after it is set.
     */
    private DeviceInfo deviceInfo;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container rather than the layout's root, so
        // the view lookups below search the container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active, container, true);
        getSupportDelegate().setSwipeBackEnabled(false);
        getPluginActivity().setTitle(R.string.dc_4g_active);
        iconView = rootView.findViewById(R.id.icon);
        connectIcon = rootView.findViewById(R.id.icon_connect);
        checkoutPluginIcon = rootView.findViewById(R.id.icon_checkout_plugin);
        checkoutSimIcon = rootView.findViewById(R.id.icon_checkout_sim);
        bindIcon = rootView.findViewById(R.id.icon_bind);
        nextButton = rootView.findViewById(R.id.next);
        DBDevice device = getPluginActivity().getDevice();
        // Reuses the BLE model already registered for this device id and registers a new one only
        // when none exists.
        bleDevice = BleDeviceManager.getInstance().getDeviceModel(device.getDeviceId());
        if (bleDevice == null) {
            bleDevice = BleDeviceManager.getInstance().addDevice(device);
        }
        int icon = getPluginActivity().getCam().simPluginInfo().icon;
        iconView.setImageResource(icon);

        nextButton.setOnClickListener(this::onNextClicked);
        // The flow starts as soon as the view exists; later runs come only from the retry button.
        startFlow();
    }

    /**
     * Outcome of retryBinding. The emitted value is ignored because the SIM stage always emits
     * true on success.
     */
    private void onBindSuccess(Boolean result) throws Exception {
        setIconSuccess(bindIcon);
        finishActivation();
    }

    private void onBindError(Throwable error) throws Exception {
        setIconFailed(bindIcon);
        handleUploadError(error);
    }

    /**
     * A false result comes either from the connection waiter or from a connection that failed. On
     * success, the device-info query starts before the connect icon is marked done.
     */
    private void onConnectResult(Boolean result) throws Exception {
        if (result) {
            fetchDeviceInfo();
            setIconSuccess(connectIcon);
            return;
        }
        // A user-id mismatch gets the dedicated "connected elsewhere" dialog instead of a retry
        // prompt.
        if (bleDevice != null && bleDevice.isUserIdNotMatch()) {
            setIconFailed(connectIcon);
            ActivePluginActivity pluginActivity = getPluginActivity();
            if (pluginActivity != null) {
                BleBindActivity.showDeviceConnectedElsewhereDialog(pluginActivity, pluginActivity.getCam(), pluginActivity.getDevice(), true);
            }
            return;
        }
        setIconFailed(connectIcon);
        showRetryDialog(getString(R.string.dc_4g_active_connect_error), getString(R.string.dc_4g_active_connect_error_info));
    }

    private void onConnectError(Throwable error) throws Exception {
        setIconFailed(connectIcon);
        showRetryDialog(getString(R.string.dc_4g_active_connect_error), getString(R.string.dc_4g_active_connect_error_info));
    }

    private void onCloseClicked(View v) {
        navigateBackOrHome();
    }

    /**
     * When the hosting activity reports the plugin active, this shows an alert whose button leads
     * to navigateBackOrHome. Otherwise it completes activation, which reads deviceInfo.
     */
    private void onNextClicked(View v) {
        if (getPluginActivity() != null && getPluginActivity().isActive()) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setDialogTitle(getString(R.string.dc_diagnosis_major_alert_title));
            dialog.setMessage(getString(R.string.dc_diagnosis_tirePressure_alert));
            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onCloseClicked);
            dialog.show();
        } else {
            finishActivation();
        }
    }

    /**
     * Runs inside buildNetworkCheck, so the thrown exception becomes an error of the surrounding
     * Rx chain.
     */
    private void checkNetworkAvailable() throws Exception {
        if (!NetworkUtils.isNetworkAvailable()) {
            throw new CustomException(NO_NET_ERROR_CODE, getString(R.string.dc_4g_active_no_net_error_info));
        }
    }

    /**
     * Works through the plugin's capability fields in order; the first failing rule shows its
     * dialog and stops. support4G 2 means unsupported, support4GOta 1 defers to a status query, an
     * empty wwanDid means no plugin, and an upgrade may be needed. Only then does the SIM check
     * run.
     */
    private void onDeviceInfoLoaded(DeviceInfo info) throws Exception {
        boolean hasOtaFile = false;
        // hasOtaFile stays false when the activity has no camera, so the support4GOta 0 upgrade
        // rule cannot fire.
        if (getPluginActivity().getCam() != null) {
            hasOtaFile = !TextUtils.isEmpty(DashCamUtils.buildOtaConfig(getPluginActivity().getCam()).ota4gFileName);
        }

        if (info.support4G == 2) {
            setIconFailed(checkoutPluginIcon);
            showRetryDialog(getString(R.string.dc_unavailable), getString(R.string.dc_upgradle_device_software));
            return;
        }

        if (info.support4GOta == 1) {
            checkPluginStatus(info);
            return;
        }

        if (TextUtils.isEmpty(info.wwanDid)) {
            setIconFailed(checkoutPluginIcon);
            showRetryDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
            return;
        } else if (info.support4GOta == 2 || (info.support4GOta == 0 && hasOtaFile)) {
            setIconFailed(checkoutPluginIcon);
            showUpgradeDialog(getString(R.string.dc_unavailable), getString(R.string.dc_upgradle_device_software), null);
            return;
        } else {
            setIconSuccess(checkoutPluginIcon);
        }

        // Either an ICCID or an IMSI is enough; the SIM check fails only when both are empty.
        if (TextUtils.isEmpty(info.iccid) && TextUtils.isEmpty(info.imsi)) {
            setIconFailed(checkoutSimIcon);
            showRetryDialog(getString(R.string.dc_4g_active_check_sim_error), getString(R.string.dc_4g_active_check_sim_error_info));
            return;
        } else {
            setIconSuccess(checkoutSimIcon);
        }
        deviceInfo = info;
        startActivation();
    }

    private void onDeviceInfoError(Throwable error) throws Exception {
        setIconFailed(checkoutPluginIcon);
        showRetryDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
    }

    /**
     * Bridges the ApnRequest callback into a Single. DnsResponseCallback emits the parsed host
     * list or an error.
     */
    private void fetchDnsHosts(SingleEmitter<WwanProtos.Wwan.DnsHost.List> emitter) throws Exception {
        ApnRequest apnRequest = new ApnRequest(_mActivity, new DnsResponseCallback(this, emitter));
        apnRequest.execute();
    }

    /**
     * Sends a type 2, id 6 packet carrying the DNS host list and the account name.
     * ServerNetConfigCallback completes or fails the emitter when the camera replies.
     */
    private void sendServerNetConfig(WwanProtos.Wwan.DnsHost.List value, CompletableEmitter emitter) throws Exception {
        DashcamPacket packet = new DashcamPacket();
        packet.type = 2;
        packet.id = 6;
        WwanProtos.Wwan.SeverNetWorkConfig severNetworkConfig = new WwanProtos.Wwan.SeverNetWorkConfig();
        severNetworkConfig.dnsSettings = value;
        severNetworkConfig.hostInfo = RouterUtils.getService(IConfigProvide.class).getAccountName();
        WwanProtos.Wwan wwan = new WwanProtos.Wwan();
        wwan.setSeverNetworkConfig(severNetworkConfig);
        packet.setWwan(wwan);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(packet), true, new ServerNetConfigCallback(this, packet.type, packet.id, emitter));
    }

    private void onCancelClicked(View v) {
        goBack();
    }

    private void onRetryClicked(View v) {
        startFlow();
    }

    /**
     * A null or non-numeric channel leaves channelValue at -1, so no plugin detail is passed.
     * Module and type come from integer division, e.g. channel 12345678 gives module 12345 and
     * type 12.
     */
    private void onUpgradeClicked(String channel, View v) {
        long channelValue = -1;
        try {
            channelValue = Long.parseLong(channel);
        } catch (Exception e) {
            //ignore
        }
        SimPluginDetail simPluginDetail = null;
        if (channelValue > 0) {
            simPluginDetail = new SimPluginDetail();
            int module = (int) (channelValue / 1000);
            int type = (int) (channelValue / 1000000);
            simPluginDetail.setPluginDeviceChannel(channelValue);
            simPluginDetail.setPluginDeviceModule(module);
            simPluginDetail.setPluginDeviceType(type);
        }
        DeviceUpgradeActivity.launch(getPluginActivity(), getPluginActivity().getCurrentDeviceId(), simPluginDetail);
    }

    private void onActivationError(Throwable error) throws Exception {
        setIconFailed(bindIcon);
        handleUploadError(error);
    }

    private void onActivationSuccess(Boolean result) throws Exception {
        setIconSuccess(bindIcon);
        finishActivation();
    }

    /**
     * fromAction defers the check until subscription, so each occurrence in a chain tests
     * connectivity at the moment that step runs, not when the chain is built.
     */
    private Completable buildNetworkCheck() {
        return Completable.fromAction(this::checkNetworkAvailable);
    }

    private void setIconFailed(ImageView iv) {
        iv.clearAnimation();
        iv.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    private void clearIconToConnecting(ImageView iv) {
        iv.clearAnimation();
        iv.setImageResource(R.mipmap.dc_ic_list_connecting);
    }

    /**
     * Spins the "connecting" icon about its centre once per second. A repeat count of -1 repeats
     * indefinitely until a later clearAnimation.
     */
    private void startIconAnimation(ImageView iv) {
        iv.clearAnimation();
        iv.setImageResource(R.mipmap.dc_ic_list_connecting);
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        iv.startAnimation(animation);
    }

    /**
     * With finishWhenDismiss set, the dialog's button also leaves the screen through goBack.
     */
    private void showErrorDialog(String error, boolean finishWhenDismiss) {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setMessage(error);
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishWhenDismiss) {
                    goBack();
                }
            }
        });
        dialog.show();
    }

    private void showErrorMessage(String error) {
        showErrorDialog(error, false);
    }

    private void setIconSuccess(ImageView iv) {
        iv.clearAnimation();
        iv.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Cancel, which goes back, or Retry,
     * which re-runs startFlow.
     */
    private void showRetryDialog(String title, String message) {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setDialogTitle(title);
        messageDialog.setMessage(message);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), this::onCancelClicked);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), this::onRetryClicked);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * The dismiss listener finishes the activity however the dialog closes, including after the
     * upgrade screen has been launched from the right button.
     */
    private void showUpgradeDialog(String title, String message, String channel) {
        MessageDialog messageDialog = new MessageDialog(requireContext());
        messageDialog.setDialogTitle(title);
        messageDialog.setMessage(message);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _mActivity.finish();
            }
        });
        messageDialog.setRightButton(getString(R.string.dc_upgrade_now), v -> onUpgradeClicked(channel, v));
        messageDialog.show();
    }

    /**
     * Marks the stored device active with status 1, records the plugin channel and id, saves it,
     * notifies listeners through a local broadcast and the live-data bus, and then navigates.
     * Long.parseLong throws if channel4G is not a decimal number.
     */
    private void finishActivation() {
        DBDevice device = getPluginActivity().getDevice();
        device.setSimPluginActiveStatus(1);
        device.setDeviceStatus(1);
        device.setChannel4G(Long.parseLong(deviceInfo.channel4G));
        device.setPluginDeviceId(deviceInfo.wwanDid);
        DeviceDatabase.getInstance(getPluginActivity()).saveDevice(device);
        Intent intent = new Intent("action.plugin.4g.active");
        LocalBroadcastManager.getInstance(_mActivity).sendBroadcast(intent);
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        // With official SIM support the success fragment opens directly. Otherwise the APN screen
        // is launched first.
        if (getPluginActivity().isSupportOfficialSim()) {
            openSimPluginFragment();
        } else {
            openApnSettings();
        }
        // Deletes the cached OTA info for this plugin channel on the IO scheduler. The
        // subscription is not kept, so it runs to completion on its own.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                String key = DeviceOtaRequests.joinWithDash(deviceInfo.channel4G, getPluginActivity().getCam().getPlugin());
                DeviceDatabase.getInstance(getPluginActivity()).deleteDeviceOtaInfo(key);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Returns null when the fragment is detached and throws ClassCastException if the host is not
     * an ActivePluginActivity.
     */
    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    /**
     * After the server has accepted the binding, a retry redoes only the SIM registration.
     * Otherwise all four icons reset and the flow restarts from the BLE connection.
     */
    private void startFlow() {
        if (pluginBound) {
            retryBinding();
        } else {
            clearIconToConnecting(connectIcon);
            clearIconToConnecting(checkoutPluginIcon);
            clearIconToConnecting(checkoutSimIcon);
            clearIconToConnecting(bindIcon);
            startConnectFlow();
        }
    }

    /**
     * The connection waiter emits whether the link came up. Only a true result goes on to switch
     * Wi-Fi off, and a false one reaches onConnectResult unchanged.
     */
    private void startConnectFlow() {
        startIconAnimation(connectIcon);
        addDisposable(Observable.
                create(new ConnectionWaiter(bleDevice))
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return buildCloseWifiObservable();
                        }
                        return Observable.just(false);
                    }
                }).subscribe(this::onConnectResult, this::onConnectError));
    }

    /**
     * Sends a type 4, id 1 system-setting packet with Wi-Fi off. Both callbacks emit true, so a
     * failed Wi-Fi switch-off still lets the flow continue.
     */
    private Observable<Boolean> buildCloseWifiObservable() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                DashcamPacket packet = new DashcamPacket();
                packet.type = 4;
                packet.id = 1;
                SystemSetting systemSetting = new SystemSetting();
                systemSetting.setWifiOnoff(false);
                packet.setSystemSetting(systemSetting);
                bleDevice.getBleClient().send(2, MessageNano.toByteArray(packet), false, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket pkt) {
                        AppLogger.infoTag(TAG, "closeWifi fail:" + errorCode + (pkt != null ? " p:" + pkt : ""));
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(DashcamPacket pkt) {
                        AppLogger.infoTag(TAG, "closeWifi:" + pkt);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });

            }
        });
    }

    /**
     * Queries the plugin with a type 2, id 0 packet. A failed send, or a reply without a wwan
     * device-info section, becomes an error handled by onDeviceInfoError.
     */
    private void fetchDeviceInfo() {
        startIconAnimation(checkoutPluginIcon);
        addDisposable(Observable.create(new ObservableOnSubscribe<DeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceInfo> emitter) throws Exception {
                DashcamPacket packet = new DashcamPacket();
                packet.type = 2;
                packet.id = 0;
                bleDevice.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket pkt) {
                        AppLogger.infoTag(TAG, "getDeviceInfo fail:" + errorCode + (pkt != null ? " p:" + pkt : ""));
                        emitter.onError(new Exception());
                    }

                    @Override
                    public void onSuccess(DashcamPacket pkt) {
                        if (pkt.getWwan() != null && pkt.getWwan().getDeviceInfo() != null) {
                            AppLogger.infoTag(TAG, "getDeviceInfo" + pkt);
                            emitter.onNext(pkt.getWwan().getDeviceInfo());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                });
            }
        }).subscribe(this::onDeviceInfoLoaded, this::onDeviceInfoError));
    }

    private Single<WwanProtos.Wwan.DnsHost.List> buildDnsHostSource() {
        return Single.create(this::fetchDnsHosts);
    }

    private Completable buildDnsRequest(WwanProtos.Wwan.DnsHost.List value) {
        return Completable.create(emitter -> sendServerNetConfig(value, emitter));
    }

    /**
     * Asks the server to bind the dashcam id to the plugin id. Success sets pluginBound. Error
     * 502006 becomes a localized "no such device" message, while other errors keep the server's
     * message; all are handled by handleUploadError.
     */
    private Observable<Boolean> checkDeviceBound() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SimPluginActivateService apiService = new SimPluginActivateService(_mActivity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        pluginBound = true;
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (errorCode == 502006) {
                            emitter.onError(new CustomException(errorCode, getString(R.string.dc_current_environment_no_such_device)));
                            return;
                        }
                        emitter.onError(new CustomException(errorCode, msg));
                    }
                });
                apiService.activateSimPlugin(deviceInfo.dashcamDid, deviceInfo.wwanDid);
            }
        });
    }

    /**
     * Network check followed by SIM registration, reusing the deviceInfo from the earlier
     * successful pass.
     */
    private void retryBinding() {
        startIconAnimation(bindIcon);
        addDisposable(buildNetworkCheck().andThen(buildSimRegisterObservable()).subscribe(this::onBindSuccess, this::onBindError));
    }

    /**
     * With an IMSI, the SIM lookup result is stored in simRegistered. Without one, the flag is
     * cleared. Either way success emits true, so an unregistered SIM does not fail activation;
     * only a lookup error does.
     */
    private Observable<Boolean> buildSimRegisterObservable() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!TextUtils.isEmpty(deviceInfo.imsi)) {
                    SimCardCheckTask task = new SimCardCheckTask(_mActivity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            simRegistered = result;
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            emitter.onError(new CustomException(errorCode, msg));
                        }
                    });
                    task.checkSimCard(deviceInfo.imsi);
                } else {
                    simRegistered = false;
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Used when support4GOta is 1. A type 2, id 7 packet returns the plugin status. Status 1
     * continues to the SIM check and activation; statuses 2 to 5 show the dialogs below. Any other
     * value shows nothing and leaves the plugin icon spinning.
     */
    private void checkPluginStatus(DeviceInfo info) {
        addDisposable(Observable.create(new ObservableOnSubscribe<GetDeviceStatus>() {
            @Override
            public void subscribe(ObservableEmitter<GetDeviceStatus> emitter) throws Exception {
                DashcamPacket packet = new DashcamPacket();
                packet.type = 2;
                packet.id = 7;
                bleDevice.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onFailure(int errorCode, DashcamPacket pkt) {
                        AppLogger.infoTag(TAG, "getDeviceStatus fail:" + errorCode + (pkt != null ? " p:" + pkt : ""));
                        emitter.onError(new Exception());
                    }

                    @Override
                    public void onSuccess(DashcamPacket pkt) {
                        if (pkt.getWwan() != null && pkt.getWwan().getGetDeviceStatus() != null) {
                            AppLogger.infoTag(TAG, "getDeviceStatus :" + pkt.getWwan().getGetDeviceStatus());
                            emitter.onNext(pkt.getWwan().getGetDeviceStatus());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                });
            }
        }).subscribe(new Consumer<GetDeviceStatus>() {
            @Override
            public void accept(GetDeviceStatus deviceStatus) throws Exception {
                if (deviceStatus.status == 1) {
                    setIconSuccess(checkoutPluginIcon);
                    // The same SIM rule as onDeviceInfoLoaded: either an ICCID or an IMSI passes.
                    if (!TextUtils.isEmpty(info.iccid) || !TextUtils.isEmpty(info.imsi)) {
                        setIconSuccess(checkoutSimIcon);
                        deviceInfo = info;
                        startActivation();
                    } else {
                        setIconFailed(checkoutSimIcon);
                        showRetryDialog(getString(R.string.dc_4g_active_check_sim_error), getString(R.string.dc_4g_active_check_sim_error_info));
                    }
                } else if (deviceStatus.status == 5) {
                    setIconFailed(checkoutPluginIcon);
                    showRetryDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
                } else if (deviceStatus.status == 2) {
                    setIconFailed(checkoutPluginIcon);
                    // Status 2 passes the plugin's channel to the upgrade dialog, so the upgrade
                    // screen receives the derived module and type.
                    showUpgradeDialog(getString(R.string.dc_4g_plugin_need_upgrade), getString(R.string.dc_4g_plugin_need_upgrade_des), deviceStatus.channel);
                } else if (deviceStatus.status == 3) {
                    setIconFailed(checkoutPluginIcon);
                    // Status 3 offers no retry; its dialog leaves the screen when closed.
                    showErrorDialog(getString(R.string.dc_4g_plugin_upgrading), true);
                } else if (deviceStatus.status == 4) {
                    setIconFailed(checkoutPluginIcon);
                    showErrorMessage(getString(R.string.dc_current_environment_no_such_device));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                setIconFailed(checkoutPluginIcon);
                showRetryDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
            }
        }));
    }

    /**
     * Only general device types get the DNS push; for others this step completes immediately.
     */
    private Completable buildDnsSource() {
        if (DashCamUtils.isGeneralDeviceType()) {
            return buildDnsHostSource().flatMapCompletable(this::buildDnsRequest);
        }
        return Completable.complete();
    }

    /**
     * Order of steps: connectivity check, DNS push, a second connectivity check just before the
     * server binding, then the binding itself. With official SIM support, another check and the
     * SIM lookup follow. Any error stops the chain at onActivationError.
     */
    private void startActivation() {
        startIconAnimation(bindIcon);
        addDisposable(buildNetworkCheck()
                .andThen(buildDnsSource())
                .andThen(buildNetworkCheck())
                .andThen(checkDeviceBound())
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (getPluginActivity().isSupportOfficialSim()) {
                            return buildNetworkCheck().andThen(buildSimRegisterObservable());
                        }
                        return Observable.just(true);
                    }
                })
                .subscribe(this::onActivationSuccess, this::onActivationError));
    }

    /**
     * The second argument is true only when the SIM is registered and official SIMs are supported.
     */
    private void openSimPluginFragment() {
        Bundle args = new Bundle();
        args.putString("key_param1", deviceInfo.iccid);
        args.putBoolean("key_param2", getPluginActivity().isSupportOfficialSim() && simRegistered);
        ActiveSuccessFragment activeSuccessFragment = new ActiveSuccessFragment();
        activeSuccessFragment.setArguments(args);
        replaceFragment(activeSuccessFragment);
    }

    /**
     * Opens the APN screen in activation mode for this device. The success fragment replaces this
     * one 100 ms later through the fragment's handler.
     */
    private void openApnSettings() {
        Intent intent = new Intent(getPluginActivity(), ApnAutoActivity.class);
        intent.putExtra("active", true);
        intent.putExtra("deviceId", getPluginActivity().getCurrentDeviceId());
        startActivity(intent);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openSimPluginFragment();
            }
        }, 100);
    }

    /**
     * With no registered SIM the activity finishes. Otherwise the return icon becomes "home" and
     * the real-name fragment opens with the SIM's ICCID.
     */
    private void navigateBackOrHome() {
        if (!simRegistered) {
            _mActivity.finish();
        } else {
            ((ActivePluginActivity) _mActivity).setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_home);
            Bundle args = new Bundle();
            args.putString("key_param1", deviceInfo.iccid);
            ActiveRealNameFragment fragment = new ActiveRealNameFragment();
            fragment.setArguments(args);
            replaceFragment(fragment);
        }
    }

    /**
     * Being offline takes precedence over the error itself, so a failed network check also lands
     * in the no-network dialog. Code 500000 gets a bind-error retry dialog, and other
     * CustomExceptions show their message in a snackbar. Any other exception while online shows
     * nothing.
     */
    private void handleUploadError(Throwable e) {
        AppLogger.debugTag(TAG, "handleUploadError error msg:" + e.getMessage());
        if (!NetworkUtils.isNetworkAvailable()) {
            showRetryDialog(getString(R.string.dc_4g_active_no_net_error), getString(R.string.dc_4g_active_no_net_error_info));
        } else {
            if (e instanceof CustomException) {
                if (((CustomException) e).getCode() == 500000) {
                    showRetryDialog(getString(R.string.dc_4g_active_bind_error), getString(R.string.dc_4g_active_bind_error_info));
                } else {
                    showSnack(e.getMessage());
                }
            }
        }
    }

}
