/*
 * Joins the phone to a dashcam's Wi-Fi hotspot, showing progress on a BLE icon and a Wi-Fi icon.
 * In BLE mode it waits for the Bluetooth link, asks the camera for its SSID and password, then
 * either shows a channel region popup or sends a Wi-Fi-on command, and finally joins the hotspot.
 * Without BLE it reads the SSID and password from the local device database instead. The join runs
 * through WifiConnector, and its result goes to the host WifiConnectActivity, which either
 * continues with autoConnectByType or handles the failure. isBleMode and deviceId are restored in
 * onCreate and must be set before createView starts connecting.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.view.ChannelSelectorPopup;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.WifiConnector;
import com.mibetro.midrive.base.service.WifiBinder;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.Consumer;
import callback.Function;

public class WifiConnectingFragment extends BaseFragment {

    private static final String TAG = "WifiConnectingFragment";
    /**
     * Read from "key_param1" in the arguments or the saved state; it chooses between the BLE path
     * and the database path.
     */
    private boolean isBleMode;
    private String deviceId;
    /**
     * Set in onCreate only in BLE mode and only when the database holds the device; it is reused
     * from BleDeviceManager when a model is already registered.
     */
    private BleDeviceModel bleDevice;
    private WifiConnector wifiConnector;
    /**
     * Used only below Android 10 to wait before reading credentials; its callback is cleared in
     * onDestroy.
     */
    private WifiBinder wifiEnableWaiter;
    private ImageView iconView;
    private View bleConnectContainer;
    private ImageView bleConnectIcon;
    private ImageView wifiConnectIcon;

    private void startConnecting() {

        // Only the Wi-Fi icon spins at this point; the BLE icon changes only on a BLE result, and
        // initViews hides its container.
        showConnecting(wifiConnectIcon);
        if (isBleMode) {
            // Without a device model no chain starts, and the Wi-Fi icon stays in its connecting
            // state.
            if (bleDevice == null) {
                return;
            }
            connectBle();
        } else {
            loadDeviceWifiInfo();
        }
    }

    private void connectBle() {
        AppLogger.debug("===> connectBle start");
        // ConnectionWaiter emits a Boolean for the BLE link. false becomes an error, while true
        // starts the query for the camera's SSID and password, so every later step receives that
        // reply.
        addDisposable(
                Observable.create(new ConnectionWaiter(bleDevice, 0, 0, 15 * 1000))
                        .flatMap(new Function<Boolean, ObservableSource<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>>() {
                            @Override
                            public ObservableSource<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo> apply(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    return getWifiInfoFromDevice();
                                }
                                return Observable.error(new Exception("ble connect err"));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(info -> markBleConnected(info))
                        .observeOn(Schedulers.io())
                        .flatMap((Function<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo, ObservableSource<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>>) info -> Completable.timer(300, TimeUnit.MILLISECONDS).andThen(Observable.just(info)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap((Function<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo, ObservableSource<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>>) wifiInfo -> openWifiAfterBle(wifiInfo))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> connectWifiWithInfo(info),
                                throwable -> onBleConnectError(throwable))
        );

    }

    /**
     * When Wi-Fi is still off this goes back into startWifiConnect, so below Android 10 a new
     * WifiBinder waits again. When Wi-Fi is on, credentials are read from the database.
     */
    private void ensureWifiEnabled() {
        if (!(AppWifiManager.getInstance(_mActivity).isWifiEnabled())) {
            startWifiConnect();
        } else {
            loadDeviceWifiInfo();
        }
    }

    private void connectWifiWithPassword(String ssid, String password) {
        AppLogger.debug("===> connectWifi ssid：" + ssid + " pwd:***");
        connectWifiSsid(ssid, password);
    }

    private void connectWifiSsid(String ssid, String password) {
        // If the phone is already on the camera's network, matched by the identifier derived from
        // deviceId or by the activity's second SSID, the join is skipped and the flow moves on.
        if (NetworkUtils.isConnectedToWifi(_mActivity, DashCamUtils.getDeviceIdentifierOf(deviceId), getWifiConnectActivity().getSsid2())) {
            showConnectSuccess(wifiConnectIcon);
            getWifiConnectActivity().autoConnectByType();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            showConnectFail(wifiConnectIcon);
            ((WifiConnectActivity) _mActivity).handleConnectFailure();
        } else {
            wifiConnector = new WifiConnector(AppWifiManager.getInstance(_mActivity), (aBoolean, num) -> onWifiConnectResult(aBoolean, num));
            List<String> ssids = new ArrayList<>();
            ssids.add(ssid);
            // The sibling band is tried as well: "DC_2.4G_AB" also tries "DC_5G_AB", and the
            // reverse holds too. An SSID with neither marker is tried on its own.
            if (ssid.contains("_2.4G_")) {
                ssids.add(ssid.replace("_2.4G_", "_5G_"));
            } else if (ssid.contains("_5G_")) {
                ssids.add(ssid.replace("_5G_", "_2.4G_"));
            }
            AppLogger.debugTag(TAG, " wifi pwd ***  ssid " + ssid);
            // Every candidate SSID is tried with the same password.
            wifiConnector.connectTargets(ssids, password, 15000);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void requestWifiNetwork(String ssid, String password, int timeout) {
        // The network request accepts only the network with this exact SSID and WPA2 passphrase.
        WifiNetworkSpecifier wifiNetworkSpecifier = WifiNetworkSpecifierFactory.newBuilder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();
        // Removing NET_CAPABILITY_INTERNET lets a hotspot with no internet access match, and
        // removing NOT_METERED lets a metered network match.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();

        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the timeout argument, in milliseconds, onUnavailable fires if no match is found in
        // time. All three callbacks only log.
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                AppLogger.debugTag(TAG, "onAvailable ");

            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                AppLogger.debugTag(TAG, "onLost ");
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                AppLogger.debugTag(TAG, "onUnavailable ");
            }
        }, timeout);
    }

    /**
     * Reads from the database on io and joins on the main thread. A lookup error sets the Wi-Fi
     * icon to failed and tells the activity.
     */
    private void loadDeviceWifiInfo() {
        addDisposable(
                Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                        DBDevice device = DeviceDatabase.getInstance(_mActivity).getDeviceById(deviceId);
                        // A missing device or SSID fails the load with code -1, and the error
                        // consumer reports it.
                        if (device == null || device.getSsid() == null) {
                            emitter.onError(new CustomException(-1, "deviceInfo no found ssid or pwd"));
                        } else {
                            DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(_mActivity).getDeviceInfo(deviceId);
                            // Uses a fixed default password unless the device info holds a stored
                            // one.
                            String pwd = "12345678";
                            if (deviceInfo != null && deviceInfo.getWifiPwd() != null) {
                                pwd = deviceInfo.getWifiPwd();
                            }
                            // Only one item is emitted and there is no onComplete, so the consumer
                            // handles exactly one SSID and password pair.
                            emitter.onNext(new Pair<>(device.getSsid(), pwd));
                        }
                    }
                }).compose(RxSchedulers.ioMainTransformer())
                        .subscribe(new Consumer<Pair<String, String>>() {
                            @Override
                            public void accept(Pair<String, String> deviceInfo) throws Exception {

                                connectWifiSsid(deviceInfo.first, deviceInfo.second);
                            }
                        }, new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable throwable) throws Exception {

                                showConnectFail(wifiConnectIcon);
                                getWifiConnectActivity().handleConnectFailure();
                            }
                        }));
    }

    WifiConnectActivity getWifiConnectActivity() {
        // The host must be a WifiConnectActivity, or the cast throws.
        return (WifiConnectActivity) _mActivity;
    }

    private Observable<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo> getWifiInfoFromDevice() {
        // Sends a packet with type 4 and id 2 over the BLE client. A reply carrying
        // WifiSsidPasswdInfo is emitted and the stream completes. A reply without it errors with
        // code -1, and a send failure errors with the callback's code.
        return Observable.create(new ObservableOnSubscribe<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo> emitter) throws Exception {
                DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
                packet.type = 4;
                packet.id = 2;
                bleDevice.getBleClient().send(2,
                        MessageNano.toByteArray(packet),
                        true,
                        new DashcamPacketCallback(packet.type, packet.id) {
                            @Override
                            public void onFailure(int what, DashcamProtos.DashcamPacket packet) {
                                AppLogger.infoTag(TAG, "wifiAction fail :  code  : " + what + " packet : " + (packet != null ? " p:" + packet : ""));
                                emitter.onError(new CustomException(what, "wifi info fail"));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                                AppLogger.infoTag(TAG, "wifiAction :  packet : " + packet);
                                if (packet != null && packet.getSystemSetting() != null && packet.getSystemSetting().getWifiSsidPasswdInfo() != null) {
                                    emitter.onNext(packet.getSystemSetting().getWifiSsidPasswdInfo());
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new CustomException(-1, "wifi info is empty"));
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before startConnecting, because the connect step begins animating
        // the Wi-Fi icon at once.
        View view = inflater.inflate(R.layout.dc_fragment_wifi_connect, container, true);
        initViews(view);
        startConnecting();
    }

    private void initViews(View view) {
        iconView = view.findViewById(R.id.icon);
        bleConnectContainer = view.findViewById(R.id.ble_connect_container);
        bleConnectIcon = view.findViewById(R.id.icon_ble_connect);
        wifiConnectIcon = view.findViewById(R.id.icon_wifi_connect);
        iconView.setImageResource(getWifiConnectActivity().getDashCam().getPluginIllustration());
        // The BLE row starts hidden, yet later BLE results still change its icon.
        bleConnectContainer.setVisibility(View.GONE);
    }

    private void markBleConnected(SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo info) throws Exception {
        // The info argument is not read here; only the BLE icon changes to success.
        showConnectSuccess(bleConnectIcon);
    }

    private ObservableSource openWifiAfterBle(SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo wifiInfo) throws Exception {
        AppLogger.debug("===> support 5g:" + getWifiConnectActivity().getDashCam().support5G() + " wifiChannelFlag: " + wifiInfo.wifiChannelFlag);
        // A 5G-capable camera whose reply has wifiChannelFlag false shows the region popup, waits
        // 2 s after a choice and passes the info on, with no Wi-Fi-on command sent. In every other
        // case the Wi-Fi-on command is subscribed on io first.
        if (getWifiConnectActivity().getDashCam().support5G() && !wifiInfo.wifiChannelFlag) {
            return showRegionPopupObservable().andThen(Completable.timer(2, TimeUnit.SECONDS)).toSingleDefault(wifiInfo).toObservable();
        } else {
            AppLogger.debug("===> 发送打开wifi指令");
            return openWifiObservable().toSingleDefault(wifiInfo).toObservable().subscribeOn(Schedulers.io());
        }
    }

    private void connectWifiWithInfo(SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo data) throws Exception {
        // Joins with the SSID and password that the camera itself reported over BLE.
        connectWifiWithPassword(data.ssid, data.passwd);
    }

    private void onBleConnectError(Throwable throwable) throws Exception {
        AppLogger.debug("connectBle exception ===> " + throwable.getMessage());
        showConnectFail(bleConnectIcon);
        ((WifiConnectActivity) _mActivity).handleConnectFailure();
    }

    private void onWifiConnectResult(Boolean result, Integer his) throws Exception {
        // Results that arrive after the host activity starts finishing or is destroyed are
        // ignored, so no view is touched.
        if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
            return;
        }
        // Success is judged by the current network, checked against the device type name and the
        // second SSID, and not by the reported flag.
        if (NetworkUtils.isConnectedToWifi(_mActivity, getWifiConnectActivity().getDeviceTypeName(), getWifiConnectActivity().getSsid2())) {
            showConnectSuccess(wifiConnectIcon);
            getWifiConnectActivity().autoConnectByType();
        } else {
            // A result code of 4 returns to step one after 500 ms through DelayedRetryTask, and
            // any other code is treated as a final failure.
            if (his == 4) {
                // Go back to the first step after a short delay
                mSafeHandler.postDelayed(new DelayedRetryTask(this),500);
            } else {
                showConnectFail(wifiConnectIcon);
                ((WifiConnectActivity) _mActivity).handleConnectFailure();
            }
        }
    }

    public void startWifiConnect() {
        // From Android 10 on, the flow goes straight to the stored credentials; older versions
        // first wait on WifiBinder, whose result reaches onWifiEnabledResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loadDeviceWifiInfo();
        } else {

            wifiEnableWaiter = new WifiBinder(AppWifiManager.getInstance(_mActivity), (connected -> onWifiEnabledResult(connected)));
            wifiEnableWaiter.start();
        }
    }

    private void onWifiEnabledResult(Boolean connected) throws Exception {
        if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
            return;
        }
        // A true result goes back through ensureWifiEnabled, which checks once more that Wi-Fi is
        // actually on before reading credentials.
        if (connected) {
            ensureWifiEnabled();
        } else {
            showConnectFail(wifiConnectIcon);
            ((WifiConnectActivity) _mActivity).handleConnectFailure();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press, so the fragment stays and the activity's
        // observers are told to pause.
        getWifiConnectActivity().notifyObserverPaused();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over saved state; both use the keys that onSaveInstanceState
        // writes.
        if (getArguments() != null) {
            isBleMode = getArguments().getBoolean("key_param1");
            deviceId = getArguments().getString("key_param2");
        } else if (savedInstanceState != null) {
            isBleMode = savedInstanceState.getBoolean("key_param1");
            deviceId = savedInstanceState.getString("key_param2");
        }

        DBDevice deviceById = DeviceDatabase.getInstance(requireContext()).getDeviceById(deviceId);
        if (isBleMode && deviceById != null) {
            // Registers the device with BleDeviceManager only if no model exists for deviceId yet,
            // so an existing BLE client is reused.
            bleDevice = BleDeviceManager.getInstance().getDeviceModel(deviceId);
            if (bleDevice == null) {
                bleDevice = BleDeviceManager.getInstance().addDevice(deviceById);
            }
        }

    }

    private void sendWifiOnCommand(CompletableEmitter emitter) throws Exception {
        // The Wi-Fi-on command uses type 4 and id 1 with wifiOnoff set to true; OpenWifiCallback
        // completes or errors the emitter with the reply.
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 4;
        packet.id = 1;
        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        systemSetting.setWifiOnoff(true);
        packet.setSystemSetting(systemSetting);
        bleDevice.getBleClient().send(2,
                MessageNano.toByteArray(packet),
                false,
                new OpenWifiCallback(this, packet.type, packet.id, emitter));
    }

    private static void onRegionSelected(CompletableEmitter emitter) throws Exception {
        AppLogger.debug("showPopupWindow ===> 已选区域");
        // If the chain was disposed before a region was picked, the selection is ignored.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    private void showRegionPopup(CompletableEmitter emitter) throws Exception {
        // The popup's callback runs when a region is chosen, and that completion lets the chain go
        // on to its 2 s timer.
        new ChannelSelectorPopup(getWifiConnectActivity(), true, getWifiConnectActivity().getCurrentDeviceId(), () -> {
            onRegionSelected(emitter);
        });
    }

    private Completable openWifiObservable() {
        // The command is sent again on each subscription, not when the Completable is built.
        return Completable.create(emitter -> {
            sendWifiOnCommand(emitter);
        });
    }

    private void showConnecting(ImageView connectIcon) {
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connecting);
        /* 动画的[开始角度，结束角度，x的中心点，Y的中心点] */
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        /* 动画的持续时间：单位是毫秒 */
        rotateAnimation.setDuration(1000);
        /* 设置动画的重复次数  -1:表示设置动画永久执行*/
        rotateAnimation.setRepeatCount(-1);
        connectIcon.startAnimation(rotateAnimation);
    }

    private void showConnectFail(ImageView connectIcon) {
        // Clearing the animation first stops the icon spinning once it shows a final state.
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    private Completable showRegionPopupObservable() {
        // The popup is deferred until subscription, so it appears only when the chain takes the 5G
        // branch.
        return Completable.create(emitter -> showRegionPopup(emitter));
    }

    private void showConnectSuccess(ImageView connectIcon) {
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connector is cancelled and released, and the waiter's callback is cleared, so
        // neither reports back after this point.
        if (wifiConnector != null) {
            wifiConnector.cancel();
            wifiConnector.release();
        }
        if (wifiEnableWaiter != null) {
            wifiEnableWaiter.clearCallback();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the same keys that onCreate reads when the fragment is recreated without
        // arguments.
        outState.putBoolean("key_param1", isBleMode);
        outState.putString("key_param2", deviceId);
    }
}
