/*
 * Provides the shared screen shell for one power-station device. It resolves the device record
 * from an id in the intent or saved state and inflates the subclass layout inside a common frame
 * with a connection-status panel. It then attaches to a BLE device model kept by BleDeviceManager.
 * Each resume and each retry tap runs the permission requests, and their granted path calls
 * connect(). connect() starts a one-second timer for timeouts and retries and subscribes to
 * BleConnectOnSubscribe; both feed updateState, which swaps between the connecting, connected and
 * failed views and stops the timer. Subclasses supply the layout, initViews and onStationResponse.
 */
package com.mibetro.powerstation.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.powerstation.ble.BleConnectOnSubscribe;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.BleStateListener;
import com.mibetro.powerstation.ble.BleSyncCallback;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage;
import com.google.protobuf.nano.MessageNano;

import app.helper.PowerStationHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public abstract class BaseDeviceActivity extends BaseProjectActivity implements View.OnClickListener {

    private static final String TAG = "BaseDeviceActivity";
    /**
     * Key for the device id in intents and saved state; createIntent sets it so the next device
     * screen can resolve the same device.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    private String deviceId;
    private DBDevice device;
    private String pluginName;
    protected DeviceDbManager deviceManager;
    protected BleDeviceModel bleConnection;
    /**
     * Stays null until a plugin lookup succeeds, so getDeviceChannel repeats the lookup on each
     * call until then.
     */
    private Long deviceChannel;
    private LocalBroadcastManager localBroadcastManager;
    private BleStateListener bleStatusListener;
    private NestedScrollView contentScroll;
    private ConstraintLayout failureLayout;
    private TextView statusText;
    private TextView statusInfo;
    private TextView statusInfo2;
    private ImageView stateIcon;
    private TextView retryButton;
    private TextView titleBarTitle;
    /**
     * The current timeout timer; it is also held by compositeDisposable, and removing it from
     * there disposes it.
     */
    private Disposable timerDisposable;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    public ImageView moreButton;
    private int timeoutSeconds = 10; //10s无响应，连接超时
    private int maxRetries = 3; //连接失败重试次数
    /**
     * Grows by one per timeout. With maxRetries 3, the timer reconnects at counts 1, 2 and 3 and
     * shows the failure state at the next timeout, when the count is 4.
     */
    private int retryCount = 1; //当前重试次数

    /**
     * Relies on device, which onCreate either sets or throws on, so it must not be called before
     * onCreate.
     */
    public String getConnectKey() {
        return device.getConnectKey();
    }

    private void disposeTimer(){
        // CompositeDisposable.remove also disposes the timer, which stops further ticks; the field
        // still holds the disposed reference.
        if (timerDisposable != null) {
            compositeDisposable.remove(timerDisposable);
        }
    }

    public DBDevice getDevice() {
        return device;
    }

    public Intent createIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        // Passes this device's id so a target activity that reads EXTRA_DEVICE_ID, as onCreate
        // here does, opens the same device.
        intent.putExtra(EXTRA_DEVICE_ID, device.getDeviceId());
        return intent;
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the back-to-app action closes this screen; back-to-main is received and
            // ignored. Every instance registers this receiver, so one back-to-app broadcast
            // finishes all open screens of this kind.
            if ("com.mibetro.powerstation.backto.main".equals(intent.getAction())) {
            } else if ("com.mibetro.powerstation.backto.app".equals(intent.getAction())) {
                finish();
            }
        }
    };

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecordState(true, 0);
        // The shell layout must be set before the findViewById calls below, which look up its
        // shared views.
        setContentViewRaw(com.mibetro.powerstation.R.layout.ps_activity_base);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.powerstation.backto.main");
        intentFilter.addAction("com.mibetro.powerstation.backto.app");
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter);

        deviceManager = DeviceDbManager.getInstance(this);
        // Restored state takes priority over the launching intent, so a recreated activity keeps
        // the device it had.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // An empty id, or an id with no stored device, aborts creation with an exception;
        // otherwise the assignment inside the condition sets device.
        if (TextUtils.isEmpty(deviceId) || ((device = deviceManager.getDevice(deviceId)) == null)) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        contentScroll = (NestedScrollView) findViewById(com.mibetro.powerstation.R.id.base_content);
        // Attaches the subclass layout inside the scroll container; the returned root is what
        // initViews receives.
        View view = getLayoutInflater().inflate(getLayoutResId(), contentScroll, true);
        titleBarTitle = findViewById(com.mibetro.powerstation.R.id.title_bar_title);
        moreButton = findViewById(com.mibetro.powerstation.R.id.btn_more);
        statusText = (TextView) findViewById(com.mibetro.powerstation.R.id.ps_tv_status);
        retryButton = findViewById(com.mibetro.powerstation.R.id.retry);
        retryButton.setOnClickListener(this);
        statusInfo = findViewById(com.mibetro.powerstation.R.id.status_info);
        statusInfo2 = findViewById(com.mibetro.powerstation.R.id.status_info2);
        stateIcon = findViewById(com.mibetro.powerstation.R.id.state_icon);
        failureLayout = findViewById(com.mibetro.powerstation.R.id.cl_connect_failure);
        // initViews runs after all shell views are bound, so subclasses can use them; updateState
        // also needs them bound before it runs.
        initViews(view);
        updateState(STATUS_CONNECTING);
        // Only attaches the model and listener; the connection attempt itself starts later, from
        // onResume through the permission flow.
        initBleConnection();
    }

    void initBleConnection() {
        DBDevice device = DeviceDbManager.getInstance(this).getDevice(getCurrentDeviceId());
        // Reuses a model already registered for this device id, and registers a new one only when
        // none exists.
        bleConnection = BleDeviceManager.getInstance().getDevice(getCurrentDeviceId());
        if (bleConnection == null) {
            bleConnection = BleDeviceManager.getInstance().addDevice(device);
        }
        bleStatusListener = new BleStateListener() {
            @Override
            public void onStateChanged(int newState) {
                // Only state 0 is handled here, and it shows the failure view; other states reach
                // the screen through the timer and checkConnection.
                if (newState == 0) {
                    updateState(0);
                }
            }
        };
        bleConnection.addStateListener(bleStatusListener);
    }

    /**
     * Screen states for updateState. The code also treats a bleConnection.getState() of 4 as
     * connected, and 0 comes from the state listener.
     */
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 4;
    private static final int STATUS_CONNECT_FAIL = 3;

    void updateState(int state) {
        switch (state) {
            // Failure shows the status panel with a warning icon and the retry button, disables
            // the more button and stops the timeout timer.
            case STATUS_CONNECT_FAIL:
            case 0:
                contentScroll.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                statusInfo.setText(getString(com.mibetro.powerstation.R.string.ps_guide_bind_connect_fail));
                stateIcon.setImageResource(com.mibetro.powerstation.R.mipmap.ps_ic_status_warn);
                stateIcon.clearAnimation();
                statusInfo2.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(com.mibetro.powerstation.R.string.ps_guide_bind_connect_fail));
                moreButton.setEnabled(false);
                disposeTimer();
                break;
            // Connecting hides the device content and stops the timer, so a caller that wants
            // timeouts must start a new timer afterwards, as connect does.
            case STATUS_CONNECTING:
                contentScroll.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(com.mibetro.powerstation.R.string.ps_connecting));
                statusInfo2.setVisibility(View.GONE);
                //显示正在连接
                showConnecting();
                moreButton.setEnabled(false);
                disposeTimer();
                break;
            case STATUS_CONNECTED:
                contentScroll.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
                statusText.setText(getString(com.mibetro.powerstation.R.string.ps_connected));
                // Can run more than once for one connection, because both the timer and
                // checkConnection enter this state; the more button is left as it was.
                onConnected();
                disposeTimer();
                break;
        }
    }

    /**
     * Hook for subclasses, called from updateState each time the connected state is shown; does
     * nothing by default.
     */
    protected void onConnected() {

    }

    public void showConnecting() {
        retryButton.setVisibility(View.GONE);
        stateIcon.setImageResource(com.mibetro.powerstation.R.mipmap.ps_ic_connect_refresh);
        statusInfo.setText(com.mibetro.powerstation.R.string.ps_connecting);
        stateIcon.clearAnimation();
        // Spins the icon about its own centre once per second until another state calls
        // clearAnimation.
        Animation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the permission flow on every resume, so each return to the screen can call
        // connect() again.
        requestLocationPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(finishReceiver);
        // The BLE model comes from BleDeviceManager and may outlive this screen, so the listener
        // is removed to stop callbacks into a destroyed activity.
        bleConnection.removeStateListener(bleStatusListener);
        disposeTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so onCreate can resolve the device again after recreation.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public String getCurrentDeviceId() {
        // Reads the id from the loaded device record rather than from the deviceId field.
        return device.getDeviceId();
    }

    public abstract void initViews(View customView);

    public void sendBackToApp() {
        // Dispatched synchronously, so receiving screens, this one included, have called finish()
        // before this method returns.
        localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.powerstation.backto.app"));
    }

    public void sendBackToMain() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.powerstation.backto.main"));
    }

    void requestLocationPermission() {
        // Refusing Bluetooth permission finishes the screen; granting it moves on to the location
        // step.
        SystemUtils.requestBluetoothPermissions(this, () -> finish(), () -> {
            // Below API level 27, coarse and fine location are requested through
            // checkAndRequestPermissions; otherwise requestLocationPermissions is used. In both
            // branches a grant calls connect() and a refusal finishes the screen.
            if (Build.VERSION.SDK_INT < 27) {
                checkAndRequestPermissions(
                        getString(R.string.loaction_permission_to_connect),
                        () -> connect(),
                        () -> finish(),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                );
            } else {
                requestLocationPermissions(
                        getString(R.string.loaction_permission_to_connect),
                        getString(R.string.may_no_location_permission_or_service),
                        getString(R.string.loaction_service_to_connect),
                        () -> connect(),
                        () -> finish()
                );
            }
        });
    }

    void connect() {
        // An already connected model skips both the timer and the connection check.
        if (bleConnection.getState() == 4) {
            updateState(STATUS_CONNECTED);
            return;
        } else {
            updateState(STATUS_CONNECTING);
        }
        // Removing the previous timer keeps two timers from counting timeouts at once when
        // connect() is called again from a tick.
        if (timerDisposable != null) {
            compositeDisposable.remove(timerDisposable);
        }
        // Ticks once per second until the connection is authenticated or the retries run out
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    AppLogger.debug("-------timer:" + aLong);
                    // The interval emits 0 after one second, so with the defaults the first
                    // timeout is the tick with value 10. If there is no connection then,
                    // retryCount 1 is not over 3, so connect() restarts the timer and the check,
                    // and the count becomes 2.
                    if (aLong >= timeoutSeconds && bleConnection.getState() != 4) {
                        if (retryCount > maxRetries) {
                            updateState(0);
                            disposeTimer();
                        } else {
                            connect();
                        }
                        retryCount++;
                    }
                    // The state is also polled on each tick, so a link seen only through
                    // getState() still switches the screen to connected.
                    if (bleConnection.getState() == 4) {
                        updateState(STATUS_CONNECTED);
                        disposeTimer();
                    }
                });
        compositeDisposable.add(timerDisposable);
        // The check runs alongside the timer; a false result or an error calls updateState with
        // the failure state, which stops the timer and so ends further retries.
        checkConnection();
    }

    public abstract void onStationResponse(StationMessage message);

    void checkConnection() {
        Observable.create(new BleConnectOnSubscribe(bleConnection)).subscribeWith(
                new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean connected) {
                        if (Boolean.TRUE.equals(connected)) {
                            statusText.setText(getString(com.mibetro.powerstation.R.string.ps_connected));
                            updateState(STATUS_CONNECTED);
                        } else {
                            updateState(STATUS_CONNECT_FAIL);
                            showSnack(getString(com.mibetro.powerstation.R.string.ps_guide_bind_connect_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.errorTag(TAG, e.getMessage());
                        updateState(STATUS_CONNECT_FAIL);
                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );
    }

    void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        }
    }


    /**
     * Only replies of TYPE_RESPONSE reach onStationResponse; null replies are ignored.
     */
    void sendRequest(StationMessage request, boolean encrypted) {
        // Encodes the request and hands it to the GATT client with the 2 and the encrypted flag
        // unchanged; the callback is built from the request's type and status.
        bleConnection.getGattClient().send(2, MessageNano.toByteArray(request), encrypted, new BleSyncCallback(request.type, request.status) {
            @Override
            public void onSuccess(StationMessage response) {
                if (response == null) {
                    return;
                }
                if (response != null && response.type == StationMessage.TYPE_RESPONSE) {
                    onStationResponse(response);
                }
            }

            @Override
            public void onError(int code, StationMessage request) {
            }

        });
    }

    void setMoreButtonEnabled(boolean enable) {
        if (moreButton != null) {
            moreButton.setEnabled(enable);
        }
    }

    public void setTitleBarText(String title) {
        if (titleBarTitle != null) {
            titleBarTitle.setText(title);
        }
    }

    public String getPluginName() {
        // The name is cached, but an empty or null result, including a missing plugin, makes the
        // next call look it up again.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = PowerStationHelper.getPluginForDevice(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    public String getBtMac() {
        return device.getBtMac();
    }

    public Long getDeviceChannel() {
        if (deviceChannel == null) {
            IPlatformPlugin plugin = PowerStationHelper.getPluginForDevice(this, deviceId);
            // This local device is a PlatformDevice that hides the DBDevice field; a missing
            // plugin or a plugin without this device leaves deviceChannel null.
            PlatformDevice device = plugin != null ? plugin.getDevice(deviceId) : null;
            if (device != null) {
                deviceChannel = plugin.getDeviceChannel(device);
            }
        }
        return deviceChannel;
    }

    public String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String mac = device.getBtMac();
        // Builds the suffix from the last two MAC octets. For AA:BB:CC:DD:EE:FF, substring(12, 14)
        // gives EE and substring(15) gives FF, so the name ends in -EEFF. A MAC shorter than five
        // characters would throw.
        String tail = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        return PowerStationHelper.getDisplayName(this, getPluginName()) + "-" + tail;
    }

    @Override
    public void onClick(View v) {
        // The retry button reruns the whole permission flow, which ends in connect() when
        // permission is granted.
        if (v.getId() == com.mibetro.powerstation.R.id.retry) {
            requestLocationPermission();
        }
    }
}
