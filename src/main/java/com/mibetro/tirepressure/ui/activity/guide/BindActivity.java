/*
 * Runs the Bluetooth pairing handshake with a found tire-pressure sensor and records it as bound
 * to the current user. After a short delay, the progress message subscribes to notifications on
 * the write characteristic. Each step then writes one command, stores its code in pendingOp and
 * handles the reply in notifyResponse, which starts the next step: bind with the user id, user
 * confirmation with the returned timestamp, verification with the connect key, channel check,
 * firmware version (with a sub-version for some versions) and a time sync on a second
 * characteristic. Failures go through dispatchFailure, which finishes the screen if the link
 * dropped or else switches the view to timeout, denied or channel error. Success posts MSG_DONE,
 * which saves the device locally and on the server before leaving; authState mirrors the shown
 * view and decides what back-press and onResume do.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.MaiTirePressure;
import com.mibetro.tirepressure.MaiTirePressureExternal;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.AddUpdateDeviceRequest;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import analytics.AppConstants;
import callback.ResponseCallback2;
import app.tirepressure.TirePressureHelper;
import tirepressure.TireCommandCodec;
import tirepressure.TireConstants;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {

    public static final String TAG = BindActivity.class.getSimpleName();
    /**
     * Key for the SearchResult parcelable, read from the intent on first creation and from saved
     * state after recreation.
     */
    public static final String EXTRA_DEVICE = "device";

    /**
     * Message codes handled in handleCustomMessage; only MSG_PROGRESS carries data, its progress
     * step in arg1.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_DENIED = 2;
    private static final int MSG_CHANNEL_ERROR = 3;
    private static final int MSG_DONE = 4;

    /**
     * View states stored in authState by showAuthState; STATE_DONE makes back-press do nothing and
     * makes onResume leave the screen.
     */
    private static final int STATE_AUTHING = 0;
    private static final int STATE_TIMEOUT = 1;
    private static final int STATE_DENIED = 2;
    private static final int STATE_CHANNEL_ERROR = 3;
    private static final int STATE_DONE = 4;

    /**
     * Sensor being bound; its address identifies the connection in every Bluetooth call in this
     * class.
     */
    private SearchResult searchResult;
    /**
     * Reply to the bind command; its connect key is reused by the verify step and copied to
     * dbDevice only after the device accepts it.
     */
    private BindNotifyResult bindResult;
    private int authState = STATE_AUTHING;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;
    // Command code of the last write still waiting for its notify reply, 0 when none
    private byte pendingOp;

    /**
     * Records filled in during the handshake and written to the database in saveBindAndFinish.
     */
    private DBDevice dbDevice = new DBDevice();
    private DBDeviceInfo dbDeviceInfo = new DBDeviceInfo();
    private DatabaseService deviceManager;

    /**
     * Commands and their notify replies use writeCharUuid; only the time sync writes to
     * timeCharUuid.
     */
    private UUID serviceUuid = TireConstants.getServiceUuid();
    private UUID writeCharUuid = TireConstants.getCharacteristicUuid101();
    private UUID timeCharUuid = TireConstants.getCharacteristicUuid103();

    /**
     * Only logs status changes; disconnectBle unregisters it.
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLogger.debugTag(TAG, "onConnectStatusChanged:" + status);
        }
    };

    /**
     * Gets the subscription result in onResponse and every notification in onNotify, where the
     * reply is routed by the command still pending.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Notifications from any other service or characteristic are ignored.
            if (!(service.equals(serviceUuid) && character.equals(writeCharUuid))) {
                return;
            }
            BleNotifyResult result = new BleNotifyResult(value);
            // pendingOp is cleared before the switch, so a second reply to the same command finds
            // 0, matches no case and is dropped; the next send method sets it again.
            byte lastOp = pendingOp;
            pendingOp = 0;
            switch (lastOp) {
                case TireCommandCodec.CMD_BIND:
                    if (result.getCmd() == TireCommandCodec.CMD_BIND) {
                        bindResult = (BindNotifyResult) result.getData();
                        // Both the timestamp and the connect key are needed by the next two steps,
                        // so a reply missing either counts as a bind failure.
                        if (bindResult == null || bindResult.getTimestamp() == null || bindResult.getConnectKey() == null) {
                            dispatchFailure(TireCommandCodec.CMD_BIND);
                            break;
                        }
                        sendTimestamp(bindResult.getTimestamp());
                        return;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_BIND);
                        break;
                    }
                    // A reply for a different command that is not an error is dropped here, and
                    // with pendingOp now 0 the run then ends on the pending MSG_TIMEOUT.
                    break;
                case TireCommandCodec.CMD_USER_CONFIRM:
                    if (result.getCmd() == TireCommandCodec.CMD_USER_CONFIRM) {
                        Boolean authResult = (Boolean) result.getData();
                        // Data is true when the user confirmed on the device; false or null goes
                        // to dispatchFailure, which shows the timeout view for this command.
                        if (authResult != null && authResult) {
                            sendConnectKey(bindResult.getConnectKey());
                            break;
                        }
                        dispatchFailure(TireCommandCodec.CMD_USER_CONFIRM);
                        break;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_USER_CONFIRM);
                        break;
                    }
                    break;
                case TireCommandCodec.CMD_VERIFY:
                    if (result.getCmd() == TireCommandCodec.CMD_VERIFY) {
                        Boolean authResult = (Boolean) result.getData();
                        if (authResult != null && authResult) {
                            dbDevice.setConnectKey(bindResult.getConnectKey());
                            sendChannelCmd();
                            break;
                        }
                        dispatchFailure(TireCommandCodec.CMD_VERIFY);
                        break;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_VERIFY);
                        break;
                    }
                    break;
                case TireCommandCodec.CMD_GET_CHANNEL:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_CHANNEL) {
                        Integer channel = (Integer) result.getData();
                        if (channel != null) {
                            // The plugin instance is looked up by the plugin name from
                            // GuideBaseActivity to check whether the reported channel is
                            // supported.
                            IPlatformPlugin plugin = BaseApplication.fromContext(BindActivity.this).getPlatformPlugins().get(getPlugin());
                            if (plugin != null) {
                                if (TirePressureHelper.isSupported(channel, plugin)) {
                                    // A supported channel replaces the channel taken from the
                                    // plugin instance in onCreate.
                                    dbDevice.setChannel(channel.longValue());
                                    sendFirmwareVersionCmd();
                                    return;
                                }
                                // An unsupported channel shows the channel-error view, which has
                                // no retry button.
                                notifyChannelErrorIfConnected();
                            }
                            break;
                        }
                        // A reply without a channel value counts as a failure and shows the denied
                        // view.
                        dispatchFailure(TireCommandCodec.CMD_GET_CHANNEL);
                        break;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_GET_CHANNEL);
                        break;
                    }
                    break;
                case TireCommandCodec.CMD_GET_SUB_VERSION:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_SUB_VERSION) {
                        String version = (String) result.getData();
                        // The sub-version is appended to the main version, e.g. main "0.3.20" and
                        // sub "a" give "0.3.20a"; if either is empty the main version is kept as
                        // it is.
                        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
                            dbDeviceInfo.setFWversion(dbDeviceInfo.getFWversion() + version);
                        }
                        syncDeviceTime();
                        return;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_GET_SUB_VERSION);
                        break;
                    }
                    break;
                case TireCommandCodec.CMD_GET_VERSION:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_VERSION) {
                        String version = (String) result.getData();
                        if (version != null) {
                            dbDeviceInfo.setFWversion(version);
                            // When VersionUtils.isOlderVersion("0.3.14", version) returns true, a
                            // sub-version is requested before the time sync; otherwise the time
                            // sync follows directly.
                            if (VersionUtils.isOlderVersion("0.3.14", version)) {
                                sendFirmwareVersionPart();
                            } else {
                                syncDeviceTime();
                            }
                            break;
                        }
                        dispatchFailure(TireCommandCodec.CMD_GET_VERSION);
                        break;
                    }
                    if (result.isError()) {
                        dispatchFailure(TireCommandCodec.CMD_GET_VERSION);
                        break;
                    }
                    break;
            }
        }

        @Override
        public void onResponse(int code) {
            // Code 0 means notifications are on, so the handshake starts with the bind command;
            // any other code shows the denied view unless the link has already dropped.
            if (code == 0) {
                sendUserId();
            } else if (!checkDisconnectedAndFinish()) {
                handler.sendEmptyMessage(MSG_DENIED);
            }
        }
    };

    @Override
    public void onBackPressedSupport() {
        if (authState == STATE_DONE) {
            return;
        }

        if (authState == STATE_AUTHING) {
            MessageDialog messageDialog = new MessageDialog(BindActivity.this);
            messageDialog.setMessage(getString(R.string.tp_guide_bind_auth_cancel));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            messageDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        // The sensor link is released whenever the screen is destroyed, whatever state it ended
        // in.
        disconnectBle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers coming back to this screen after binding finished, e.g. after the car-platform
        // path in saveBindAndFinish, which does not call finishToStepOne itself.
        if (authState == STATE_DONE) {
            finishToStepOne();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_bind);
        setTitle(getString(R.string.tp_add_device, TirePressureHelper.getPluginDisplayName(this, getPlugin())));
        deviceManager = DatabaseService.getInstance(this);
        // searchResult must be non-null after this branch, as the following lines dereference it.
        if (savedInstanceState != null) {
            searchResult = savedInstanceState.getParcelable(EXTRA_DEVICE);
        } else {
            searchResult = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }
        AppLogger.debugTag(TAG, "mBleDevice:" + searchResult.getName() + " " + searchResult.getAddress());

        dbDevice.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());
        // Type, module and starting channel depend on which of the two plugin classes this flow is
        // for; any other plugin leaves them unset.
        if (MaiTirePressure.class.getSimpleName().equals(getPlugin())) {
            dbDevice.setType(12);
            dbDevice.setModule(12001);
            dbDevice.setChannel(MaiTirePressure.getInstance(BindActivity.this).getChannel());
        } else if(MaiTirePressureExternal.class.getSimpleName().equals(getPlugin())) {
            dbDevice.setType(12);
            dbDevice.setModule(12002);
            dbDevice.setChannel(MaiTirePressureExternal.getInstance(BindActivity.this).getChannel());
        }
        dbDevice.setSsid(searchResult.getName());
        dbDevice.setLocalData(true);

        String mac = searchResult.getAddress();
        // The nickname is the display name plus the last two bytes of the address without the
        // colon: for an address ending "EE:FF", substring(len-5, len-3) gives "EE" and
        // substring(len-2) gives "FF", so the result is "<name>-EEFF"; the address needs at least
        // five characters.
        String nickName = TirePressureHelper.getPluginDisplayName(this, getPlugin()) + "-" + mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        // Both records share the upper-cased address as device id.
        dbDevice.setDeviceId(mac.toUpperCase());
        dbDevice.setNickName(nickName);
        dbDeviceInfo.setDeviceId(mac.toUpperCase());

        bindViews();
        // The empty message has arg1 0, which handleCustomMessage treats as the first step, so the
        // handshake starts after 300 ms.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, searchResult);
    }

    private void saveBindAndFinish() {
        // The link is closed before saving, as no further commands are sent.
        disconnectBle();

        // Bind time is the current time corrected by AppConstants.cloudTimeDelta and cut to whole
        // seconds, e.g. 1234567 ms becomes 1234000.
        long bindTime = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        bindTime = (bindTime / 1000) * 1000;
        dbDevice.setBindTime(bindTime);
        // The device is stored locally before the server call, so a failed upload still leaves it
        // saved.
        deviceManager.saveDevice(dbDevice);
        deviceManager.saveDeviceInfo(dbDeviceInfo);
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        // Without an IConfigProvide service the event report is skipped.
        if (configProvide != null) {
            configProvide.reportEvent(dbDevice.getUserId().intValue(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), new Gson().toJson(dbDevice));
        }
        TirePressureHelper.requestAutoRefresh(BindActivity.this);
        AddUpdateDeviceRequest request = new AddUpdateDeviceRequest(this, new ResponseCallback2<DBDevice>() {
            @Override
            public void onResponse(DBDevice device) {
                // The device returned by the server replaces the local record; both success and
                // failure end in STATE_DONE.
                deviceManager.saveDevice(device);
                TirePressureHelper.requestAutoRefresh(BindActivity.this);
                handler.removeMessages(MSG_PROGRESS);
                showAuthState(STATE_DONE, 0);
                // On the car platform the device is handed to the application instead of leaving
                // directly; onResume leaves the screen when it is shown again.
                if (BaseApplication.fromContext(BindActivity.this).isSupportedPlatform("car")) {
                    PlatformDevice rangeDevice = new PlatformDevice();
                    rangeDevice.setDeviceId(device.getDeviceId());
                    rangeDevice.setName(device.getNickName());
                    rangeDevice.setAccountCarId(device.getAccountCarId());
                    rangeDevice.setPlugin(getPlugin());
                    rangeDevice.setBindTime(device.getBindTime());
                    rangeDevice.setBindAblity(device.getBindAblity());
                    rangeDevice.setBindAblityName(device.getBindAblityName());
                    rangeDevice.setBindType(device.getBindType());
                    BaseApplication.fromContext(BindActivity.this).onDeviceConnected(rangeDevice, true);
                } else {
                    finishToStepOne();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // An upload failure still counts as bound, since the device is already saved
                // locally, and the flow ends.
                handler.removeMessages(MSG_PROGRESS);
                showAuthState(STATE_DONE, 0);
                finishToStepOne();
            }
        });
        request.addUpdateDevice(dbDevice);
    }

    /**
     * First handshake step: writes the bind command with the user id. Each send method sets
     * pendingOp before writing so the reply can be routed; a failed write clears it and reports
     * the failure for that command.
     */
    private void sendUserId() {
        pendingOp = TireCommandCodec.CMD_BIND;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildBindCommand(String.valueOf(BaseApplication.fromContext(this).getUserToken().getUserID())),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingOp = 0;
                            dispatchFailure(TireCommandCodec.CMD_BIND);
                        }
                    }
                });
    }

    private void disconnectBle() {
        AppLogger.debugTag(TAG, "disconnect");
        BluetoothClientHolder.getClient().disconnect(searchResult.getAddress());
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(searchResult.getAddress(), mBleConnectStatusListener);
    }

    /**
     * After 200 ms, opens the main screen for this device, broadcasts a finish to the earlier
     * guide screens and closes this one.
     */
    private void finishToStepOne() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TirePressureHelper.openMainActivity(BindActivity.this, dbDevice.getDeviceId());
                BaseProjectActivity.sendFinishBroadcast(BindActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName(), ScanResultActivity.class.getName());
                finish();
            }
        }, 200);
    }

    private void sendChannelCmd() {
        pendingOp = TireCommandCodec.CMD_GET_CHANNEL;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid, TireCommandCodec.buildGetChannelCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingOp = 0;
                    dispatchFailure(TireCommandCodec.CMD_GET_CHANNEL);
                }
            }
        });
    }

    /**
     * A failure of this step is tolerated: dispatchFailure moves on to the time sync with the main
     * version only.
     */
    private void sendFirmwareVersionPart() {
        pendingOp = TireCommandCodec.CMD_GET_SUB_VERSION;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid, TireCommandCodec.buildGetSubVersionCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingOp = 0;
                    dispatchFailure(TireCommandCodec.CMD_GET_SUB_VERSION);
                }
            }
        });
    }

    private void sendFirmwareVersionCmd() {
        pendingOp = TireCommandCodec.CMD_GET_VERSION;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid, TireCommandCodec.buildGetVersionCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingOp = 0;
                    dispatchFailure(TireCommandCodec.CMD_GET_VERSION);
                }
            }
        });
    }

    private void notifyChannelErrorIfConnected() {
        if (checkDisconnectedAndFinish()) {
            return;
        }
        handler.sendEmptyMessage(MSG_CHANNEL_ERROR);
    }

    /**
     * Maps a failed step to a view: bind, verify and version failures show denied, and a
     * user-confirm failure shows timeout. A channel failure reaches the denied code after the
     * switch, and a sub-version failure only skips ahead to the time sync. Each path that posts a
     * message first finishes the screen if the link dropped.
     */
    private void dispatchFailure(byte operation) {
        switch (operation) {
            case TireCommandCodec.CMD_BIND:
            case TireCommandCodec.CMD_VERIFY:
                if (checkDisconnectedAndFinish()) {
                    return;
                }
                handler.sendEmptyMessage(MSG_DENIED);
                return;
            case TireCommandCodec.CMD_USER_CONFIRM:
                if (checkDisconnectedAndFinish()) {
                    return;
                }
                handler.sendEmptyMessage(MSG_TIMEOUT);
                return;
            case TireCommandCodec.CMD_GET_CHANNEL:
                // Falls through to the shared denied handling after the switch.
                break;
            case TireCommandCodec.CMD_GET_SUB_VERSION:
                syncDeviceTime();
                return;
            case TireCommandCodec.CMD_GET_VERSION:
                if (checkDisconnectedAndFinish()) {
                    return;
                }
                handler.sendEmptyMessage(MSG_DENIED);
                return;
            default:
                return;
        }
        if (checkDisconnectedAndFinish()) {
            return;
        }
        handler.sendEmptyMessage(MSG_DENIED);
    }

    /**
     * A connect status of 0 is treated as disconnected: a message is shown and the screen
     * finishes. Callers post their failure message only when this returns false.
     */
    private boolean checkDisconnectedAndFinish() {
        if (BluetoothClientHolder.getClient().getConnectStatus(searchResult.getAddress()) == 0) {
            showSnack(getString(R.string.tp_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    private void bindViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = (TextView) findViewById(R.id.btn_retry);
    }

    /**
     * Drops any earlier subscription before subscribing again, so a retry from a failure view
     * starts clean; the subscribe result arrives in notifyResponse.onResponse.
     */
    private void enableNotify() {
        BluetoothClientHolder.getClient().unnotify(searchResult.getAddress(), serviceUuid, writeCharUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
        BluetoothClientHolder.getClient().notify(searchResult.getAddress(), serviceUuid, writeCharUuid, notifyResponse);
    }

    /**
     * Writes the current time to the second characteristic. No notify reply is awaited and
     * pendingOp stays 0, so the write result alone decides between MSG_DONE and the denied view.
     */
    private void syncDeviceTime() {
        long ts = System.currentTimeMillis();
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, timeCharUuid, TireCommandCodec.buildSyncTimestampCommand(ts), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    AppLogger.debugTag(TAG, "syncDeviceTime success!");
                    handler.sendEmptyMessage(MSG_DONE);
                } else {
                    AppLogger.debugTag(TAG, "syncDeviceTime fail, disconnect!");
                    if (!checkDisconnectedAndFinish()) {
                        handler.sendEmptyMessage(MSG_DENIED);
                    }
                }
            }
        });
    }

    private void showAuthState(int state, int progress) {
        // The state is recorded first, since back-press and onResume read it, then visibility and
        // texts are set for that state.
        authState = state;
        switch (state) {
            case STATE_AUTHING:
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();
                progressBar.setProgress(progress);
                statusInfo.setText(R.string.tp_guide_bind_authing);
                // The timer shows elapsed seconds of the 30 s bar: progress 50 gives 15, and 100
                // gives 30.
                timerText.setText("" + ((progress * 30) / 100));
                break;
            case STATE_TIMEOUT:
            case STATE_DENIED:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                if (state == STATE_DENIED) {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_fail);
                    statusInfo.setText(R.string.tp_guide_bind_auth_deny);
                } else {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                    statusInfo.setText(R.string.tp_guide_bind_auth_timeout);
                }
                retryButton.setText(R.string.tp_guide_bind_auth_retry);
                // Retry posts an empty MSG_PROGRESS with arg1 0, which restarts the whole
                // handshake from enableNotify.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(MSG_PROGRESS);
                    }
                });
                break;
            // The channel-error view has no retry button; only back leaves it.
            case STATE_CHANNEL_ERROR:
                setTitle(com.mibetro.midrive.base.R.string.device_guide_bind_channel_err);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                statusInfo.setText(com.mibetro.midrive.base.R.string.device_guide_bind_channel_err_info);
                break;
        }
    }

    private void sendTimestamp(int timestamp) {
        // Echoes the timestamp from the bind reply, turned into bytes by ByteUtils.fromInt.
        pendingOp = TireCommandCodec.CMD_USER_CONFIRM;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildUserConfirmCommand(ByteUtils.fromInt(timestamp, true)), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingOp = 0;
                            dispatchFailure(TireCommandCodec.CMD_USER_CONFIRM);
                        }
                    }
                });
    }

    /**
     * Writes the address and the connect key from the bind reply for the verify step.
     */
    private void sendConnectKey(String connectKey) {
        // Once the user confirmed (command 8 succeeded), the timeout restarts, so a later step
        // the device never answers still ends on the timeout view.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32000);
        pendingOp = TireCommandCodec.CMD_VERIFY;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildVerifyCommand(searchResult.getAddress(), connectKey), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingOp = 0;
                            dispatchFailure(TireCommandCodec.CMD_VERIFY);
                        }
                    }
                });
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_PROGRESS:
                // arg1 is the step: 0 starts the handshake, and 1 to 100 advance the bar every 300
                // ms (100 steps, 30 s). Step 101 stops the ticks without changing the view,
                // leaving MSG_TIMEOUT to end a stalled run.
                int progress = msg.arg1;
                if (progress <= 0) {
                    showAuthState(STATE_AUTHING, 0);
                    enableNotify();
                    // The timeout is 32 s, 2 s past the 30 s the progress bar covers. Sending
                    // command 9 restarts it.
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32000);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 1, 0), 300);
                    return;
                } else if (progress <= 100) {
                    showAuthState(STATE_AUTHING, progress);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, progress + 1, 0), 300);
                    return;
                }
                break;
            case MSG_TIMEOUT:
                // Timeout, denied and channel error each cancel the progress ticks and any pending
                // timeout before switching the view.
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                showAuthState(STATE_TIMEOUT, 0);
                return;
            case MSG_DENIED:
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                showAuthState(STATE_DENIED, 0);
                return;
            case MSG_CHANNEL_ERROR:
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                showAuthState(STATE_CHANNEL_ERROR, 0);
                return;
            case MSG_DONE:
                // MSG_PROGRESS keeps ticking here until the server callback in saveBindAndFinish
                // removes it.
                handler.removeMessages(MSG_TIMEOUT);
                saveBindAndFinish();
                return;
            default:
                return;
        }
    }
}
