/*
 * Pairs the app with a scanned air purifier over BLE and records it as a bound device. onCreate
 * prefills a DBDevice from the scan result and the plugin, then the first MSG_PROGRESS shows the
 * progress view, enables notifications and arms a 32-second timeout. Each command write sets
 * pendingCommand, and the notification callback matches each reply against it to move along a
 * fixed chain: auth, timestamp, connect key, channel, firmware. A firmware reply posts MSG_SAVE,
 * which saves locally, uploads and leaves for the device screen. Failed writes or bad replies end
 * on the denied or timeout view with a retry button, or finish the activity if the link is gone.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AppConstants;
import callback.ResponseCallback2;
import airpurifier.config.AirPurifierConfig;
import airpurifier.config.BleCommandBuilder;
import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.AddUpdateDeviceRequest;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BindNotifyResult;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import airpurifier.config.PluginUtils;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {

    public static final String TAG = BindActivity.class.getSimpleName();

    public static final String EXTRA_DEVICE = "device";

    /**
     * Values for state, set through updateState. STATE_SUCCESS has no view case there; it only
     * changes state, so back presses are ignored and onResume sends the user on to the device
     * screen.
     */
    private static final int STATE_AUTHING = 0;
    private static final int STATE_TIMEOUT = 1;
    private static final int STATE_DENIED = 2;
    private static final int STATE_SUCCESS = 3;

    /**
     * Handler message codes dispatched in handleCustomMessage. For MSG_PROGRESS, arg1 is the tick
     * count, and 0 means start or restart the whole bind.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_DENIED = 2;
    private static final int MSG_SAVE = 3;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerView;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;

    private SearchResult searchResult;

    private int state = STATE_AUTHING;
    // command whose notify reply is awaited, 0 when none
    private byte pendingCommand;

    private UUID serviceUuid;
    private UUID characteristicUuid;

    /**
     * Reply to the auth command. Its timestamp is echoed back in the next step, and its connect
     * key is sent after that and stored on device once the purifier accepts it.
     */
    private BindNotifyResult bindResult;

    /**
     * Prefilled in onCreate. The channel and firmware replies complete them, and both are saved in
     * saveBoundDevice.
     */
    private DBDevice device = new DBDevice();
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private DBDeviceFilterElement filterElement = new DBDeviceFilterElement();
    private DatabaseService databaseService;

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLogger.debugTag(TAG, "onConnectStatusChanged:" + status);
        }
    };

    private void saveBoundDevice() {
        // Every BLE step is finished by the time this runs, so the link is closed before saving.
        disconnectDevice();
        // Server-adjusted current time, truncated to whole seconds but kept in milliseconds: an
        // adjusted value of 98765 becomes 98000.
        device.setBindTime((System.currentTimeMillis() - AppConstants.cloudTimeDelta) / 1000 * 1000);
        databaseService.saveDevice(device);
        databaseService.saveDeviceInfo(deviceInfo);
        IConfigProvide configProvide = RouterUtils.getProvider(IConfigProvide.class);
        if (configProvide != null) {
            configProvide.reportEvent(device.getUserId().intValue(), device.getType(), device.getModule(), device.getDeviceId(), new Gson().toJson(device));
        }
        PluginUtils.notifyDeviceListChanged(BindActivity.this);

        // Both outcomes of the upload end in STATE_SUCCESS because the device is already saved
        // locally. On success the server's returned copy replaces the local one.
        new AddUpdateDeviceRequest(BindActivity.this, new ResponseCallback2<DBDevice>() {
            @Override
            public void onResponse(DBDevice device) {
                databaseService.saveDevice(device);
                PluginUtils.notifyDeviceListChanged(BindActivity.this);
                // Progress ticks keep running through MSG_SAVE and are only stopped here, once the
                // upload answers.
                handler.removeMessages(MSG_PROGRESS);
                updateState(STATE_SUCCESS, 0);

                // On the car platform the bound device is handed to the platform through
                // onDeviceConnected, and this screen is not left from here.
                if (BaseApplication.fromContext(BindActivity.this).isSupportedPlatform("car")) {
                    PlatformDevice pDevice = new PlatformDevice();
                    pDevice.setDeviceId(device.getDeviceId());
                    pDevice.setName(device.getNickName());
                    pDevice.setAccountCarId(device.getAccountCarId());
                    pDevice.setPlugin(getPlugin());
                    pDevice.setBindTime(device.getBindTime());
                    pDevice.setBindAblity(device.getBindAblity());
                    pDevice.setBindAblityName(device.getBindAblityName());
                    pDevice.setBindType(device.getBindType());
                    BaseApplication.fromContext(BindActivity.this).onDeviceConnected(pDevice, true);
                } else {
                    returnToStepOneDelayed();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                handler.removeMessages(MSG_PROGRESS);
                updateState(STATE_SUCCESS, 0);
                returnToStepOneDelayed();
            }
        }).addUpdateDevice(device);
    }

    private void sendAuthRequest() {
        pendingCommand = BleCommandBuilder.CMD_AUTH;
        // The auth payload carries the logged-in user ID as a decimal string. pendingCommand is
        // set before the write so that a quick reply still finds it.
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, characteristicUuid, BleCommandBuilder.buildAuthCommand(String.valueOf(BaseApplication.fromContext(BindActivity.this).getUserToken().getUserID())), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // A non-zero code means the write failed and no reply will arrive. The step fails
                // at once instead of waiting for the timeout.
                if (code != 0) {
                    pendingCommand = 0;
                    handleStepFailure(BleCommandBuilder.CMD_AUTH);
                }
            }
        });
    }

    private void disconnectDevice() {
        AppLogger.debugTag(TAG, "disconnect");
        BluetoothClientHolder.getClient().disconnect(searchResult.getAddress());
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(searchResult.getAddress(), connectStatusListener);
    }

    private void returnToStepOneDelayed() {
        // After 200 ms this opens the device's main screen, broadcasts a finish to the earlier
        // guide screens, and closes this one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PluginUtils.startDeviceMain(BindActivity.this, device.getDeviceId());
                BaseProjectActivity.sendFinishBroadcast(BindActivity.this, true, StepOneActivity.class.getName(),
                        ScanActivity.class.getName(), ScanResultActivity.class.getName());
                finish();
            }
        }, 200);
    }

    private void sendChannelRequest() {
        pendingCommand = BleCommandBuilder.CMD_CHANNEL;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, characteristicUuid, BleCommandBuilder.buildChannelCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                    handleStepFailure(BleCommandBuilder.CMD_CHANNEL);
                }
            }
        });
    }

    private void sendFirmwareRequest() {
        pendingCommand = BleCommandBuilder.CMD_FIRMWARE;
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, characteristicUuid, BleCommandBuilder.buildFirmwareCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                    handleStepFailure(BleCommandBuilder.CMD_FIRMWARE);
                }
            }
        });
    }

    /**
     * Registered in enableNotify. onResponse reports whether the subscription worked: on success
     * the chain starts with auth, and on failure the denied view is shown unless the link is
     * already gone.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                sendAuthRequest();
            } else {
                if (!verifyConnection()) {
                    handler.sendEmptyMessage(MSG_DENIED);
                }
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Only notifications from the configured service and characteristic are treated as
            // replies.
            if (!service.equals(serviceUuid) || !character.equals(characteristicUuid)) {
                return;
            }
            BleNotifyResult result = new BleNotifyResult(value);
            // pendingCommand is read and cleared before dispatch, so each reply is handled once. A
            // reply that matches neither the pending command nor an error is dropped, later
            // notifications find no pending command, and the 32-second timeout ends the attempt.
            byte pending = pendingCommand;
            pendingCommand = 0;
            switch (pending) {
                case BleCommandBuilder.CMD_AUTH:
                    if (result.getCmd() == BleCommandBuilder.CMD_AUTH) {
                        bindResult = (BindNotifyResult) result.getData();
                        // Both fields must be present, because the next two steps send the
                        // timestamp and then the connect key.
                        if (bindResult == null || bindResult.getTimestamp() == null || bindResult.getConnectKey() == null) {
                            handleStepFailure(BleCommandBuilder.CMD_AUTH);
                        } else {
                            sendTimestamp(bindResult.getTimestamp());
                        }
                    } else if (result.isError()) {
                        handleStepFailure(BleCommandBuilder.CMD_AUTH);
                    }
                    break;
                case BleCommandBuilder.CMD_TIMESTAMP:
                    if (result.getCmd() == BleCommandBuilder.CMD_TIMESTAMP) {
                        // Per the casts in this switch, replies carry a Boolean for the timestamp
                        // and connect-key steps, an Integer for channel and a String for firmware.
                        // A null or false value fails the step.
                        Boolean isBind = (Boolean) result.getData();
                        if (isBind == null || !isBind) {
                            handleStepFailure(BleCommandBuilder.CMD_TIMESTAMP);
                        } else {
                            sendConnectKey(bindResult.getConnectKey());
                        }
                    } else if (result.isError()) {
                        handleStepFailure(BleCommandBuilder.CMD_TIMESTAMP);
                    }
                    break;
                case BleCommandBuilder.CMD_CONNECT_KEY:
                    if (result.getCmd() == BleCommandBuilder.CMD_CONNECT_KEY) {
                        Boolean connectKeyOk = (Boolean) result.getData();
                        if (connectKeyOk == null || !connectKeyOk) {
                            handleStepFailure(BleCommandBuilder.CMD_CONNECT_KEY);
                        } else {
                            // 获取channel 当前通道
                            device.setConnectKey(bindResult.getConnectKey());
                            sendChannelRequest();
                        }
                    } else if (result.isError()) {
                        handleStepFailure(BleCommandBuilder.CMD_CONNECT_KEY);
                    }
                    break;
                case BleCommandBuilder.CMD_CHANNEL:
                    if (result.getCmd() == BleCommandBuilder.CMD_CHANNEL) {
                        Integer channel = (Integer) result.getData();
                        if (channel == null) {
                            handleStepFailure(BleCommandBuilder.CMD_CHANNEL);
                        } else {
                            // 获取 固件版本
                            device.setChannel((long) channel.intValue());
                            sendFirmwareRequest();
                        }
                    } else if (result.isError()) {
                        handleStepFailure(BleCommandBuilder.CMD_CHANNEL);
                    }
                    break;
                case BleCommandBuilder.CMD_FIRMWARE:
                    if (result.getCmd() == BleCommandBuilder.CMD_FIRMWARE) {
                        String fw = (String) result.getData();
                        if (fw != null) {
                            deviceInfo.setFWversion(fw);
                            // Firmware is the last step. Saving goes through the handler as
                            // MSG_SAVE.
                            handler.sendEmptyMessage(MSG_SAVE);
                        } else {
                            handleStepFailure(BleCommandBuilder.CMD_FIRMWARE);
                        }
                    } else if (result.isError()) {
                        handleStepFailure(BleCommandBuilder.CMD_FIRMWARE);
                    }
                    break;
            }
        }
    };

    // a failed timestamp step shows the timeout view, other failed steps the denied view
    private void handleStepFailure(byte cmd) {
        // Every branch checks verifyConnection first. If the link is down, the activity finishes
        // with a snack message and the failure view is never shown.
        switch (cmd) {
            case BleCommandBuilder.CMD_AUTH:
                if (!verifyConnection()) {
                    handler.sendEmptyMessage(MSG_DENIED);
                }
                break;
            case BleCommandBuilder.CMD_TIMESTAMP:
                if (!verifyConnection()) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
                break;
            case BleCommandBuilder.CMD_CHANNEL:
            case BleCommandBuilder.CMD_FIRMWARE:
            case BleCommandBuilder.CMD_CONNECT_KEY:
            case BleCommandBuilder.CMD_FILTER_TYPE:
                if (!verifyConnection()) {
                    handler.sendEmptyMessage(MSG_DENIED);
                }
                break;
        }
    }

    private boolean verifyConnection() {
        // Status 0 is treated as a lost link: the method shows the disconnect message, finishes
        // the activity and returns true. Callers therefore show a failure view only when it
        // returns false.
        if (BluetoothClientHolder.getClient().getConnectStatus(searchResult.getAddress()) == 0) {
            showSnack(getString(R.string.ap_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    private void bindViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerView = findViewById(R.id.timer);
        statusIcon = findViewById(R.id.status_icon);
        statusInfo = findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = findViewById(R.id.btn_retry);
    }

    private void enableNotify() {
        // The unsubscribe result is ignored. The notify call that follows subscribes
        // notifyResponse, whose success callback sends the auth command.
        BluetoothClientHolder.getClient().unnotify(searchResult.getAddress(), serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
        BluetoothClientHolder.getClient().notify(searchResult.getAddress(), serviceUuid, characteristicUuid, notifyResponse);
    }

    private void updateState(int newState, int time) {
        state = newState;
        switch (state) {
            case STATE_AUTHING: {
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();

                // time is the tick from 0 to 100, and the timer shows time*30/100 seconds: tick 50
                // shows 15 and tick 100 shows 30.
                progressBar.setProgress(time);
                statusInfo.setText(R.string.ap_guide_bind_authing);
                timerView.setText(time * 30 / 100 + "");
                break;
            }
            case STATE_TIMEOUT:
            case STATE_DENIED: {
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.GONE);
                statusIcon.clearAnimation();

                if (state == STATE_DENIED) {
                    statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_fail);
                    statusInfo.setText(R.string.ap_guide_bind_auth_deny);
                } else {
                    statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_warn);
                    statusInfo.setText(R.string.ap_guide_bind_auth_timeout);
                }
                retryButton.setText(R.string.ap_guide_bind_auth_retry);
                // Retry sends MSG_PROGRESS with arg1 0, which restarts the full sequence from
                // enableNotify with a fresh timeout.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(MSG_PROGRESS);
                    }
                });
                break;
            }
        }
    }

    private void sendTimestamp(int timeStamp) {
        pendingCommand = BleCommandBuilder.CMD_TIMESTAMP;
        // The timestamp taken from the auth reply is turned into bytes by ByteUtils.fromInt and
        // sent back to the purifier.
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, characteristicUuid, BleCommandBuilder.buildTimestampCommand(ByteUtils.fromInt(timeStamp, true)), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                    handleStepFailure(BleCommandBuilder.CMD_TIMESTAMP);
                }
            }
        });
    }


    private void sendConnectKey(String connectKey) {
        // The confirm window ends here; the timeout restarts so a step the device never answers
        // still ends on the timeout view. Progress ticks keep running.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32 * 1000);
        pendingCommand = BleCommandBuilder.CMD_CONNECT_KEY;
        // The connect-key command is built from the device address together with the key from the
        // auth reply.
        BluetoothClientHolder.getClient().write(searchResult.getAddress(), serviceUuid, characteristicUuid, BleCommandBuilder.buildConnectKeyCommand(searchResult.getAddress(), connectKey), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                    handleStepFailure(BleCommandBuilder.CMD_CONNECT_KEY);
                }
            }
        });
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_PROGRESS: {
                // sendEmptyMessage leaves arg1 at 0, so both the first run from onCreate and a
                // retry land here. The timeout is armed and tick 1 is queued 300 ms later.
                if (msg.arg1 <= 0) {
                    updateState(STATE_AUTHING, 0);
                    enableNotify();
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32 * 1000);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 1, 0), 300);
                } else if (msg.arg1 <= 100) {
                    updateState(STATE_AUTHING, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, msg.arg1 + 1, 0), 300);
                }
                break;
            }
            case MSG_TIMEOUT: {
                // Timeout and denied both clear queued ticks and timeouts, so neither can redraw
                // over the result view.
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                updateState(STATE_TIMEOUT, 0);
                break;
            }
            case MSG_DENIED: {
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                updateState(STATE_DENIED, 0);
                break;
            }
            case MSG_SAVE: {
                // Only the timeout is cancelled here. The progress ticks are removed in the upload
                // callbacks.
                handler.removeMessages(MSG_TIMEOUT);
                saveBoundDevice();
                break;
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // During success, back does nothing. While authorizing, back asks for confirmation before
        // finishing. Timeout and denied use the default behaviour.
        if (state == STATE_SUCCESS) {

        } else if (state == STATE_AUTHING) {
            MessageDialog messageDialog = new MessageDialog(BindActivity.this);
            messageDialog.setMessage(getString(R.string.ap_guide_bind_auth_cancel));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ap_activity_guide_bind);
        setTitle(getString(R.string.ap_add_device, PluginUtils.getPluginName(this, getPlugin())));

        serviceUuid = AirPurifierConfig.getUuidA(getPlugin());
        characteristicUuid = AirPurifierConfig.getUuidB(getPlugin());

        databaseService = DatabaseService.getInstance(this);

        // The scan result is restored under the "device" key written in onSaveInstanceState, the
        // same string as EXTRA_DEVICE.
        if (savedInstanceState != null) {
            searchResult = savedInstanceState.getParcelable("device");
        } else {
            searchResult = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }

        AppLogger.debugTag(TAG, "mBleDevice:" + searchResult.getName() + " " + searchResult.getAddress());

        device.setUserId(BaseApplication.fromContext(BindActivity.this).getUserToken().getUserID());
        // The plugin name picks the type, module and starting channel. Any other plugin name
        // leaves them unset.
        if ("MaiAirPurifier".equals(getPlugin())) {
            device.setType(17);
            device.setModule(17001);
            device.setChannel(MaiAirPurifier.getInstance(this).getChannel());
        } else if ("Mai2AirPurifier".equals(getPlugin())) {
            device.setType(19);
            device.setModule(19001);
            device.setChannel(Mai2AirPurifier.getInstance(this).getChannel());
        }
        device.setSsid(searchResult.getName());
        device.setLocalData(true);
        String sn = searchResult.getAddress();
        // The nickname is the plugin name, a dash, and two byte pairs of the address with the
        // colon removed. For AA:BB:CC:DD:EE:FF, substring(12,14) gives "EE" and substring(15)
        // gives "FF", so the result is "<name>-EEFF".
        String pn = PluginUtils.getPluginName(this, getPlugin()) + "-" + sn.substring(sn.length() - 5, sn.length() - 3) + sn.substring(sn.length() - 2);
        // The upper-cased address is the device ID shared by device, deviceInfo and filterElement.
        device.setDeviceId(sn.toUpperCase());
        device.setNickName(pn);

        deviceInfo.setDeviceId(sn.toUpperCase());

        filterElement.setDeviceId(sn.toUpperCase());

        bindViews();

        // The first MSG_PROGRESS has arg1 0 and starts the bind 300 ms after creation.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", searchResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user comes back to this screen after a successful bind, they are sent on to the
        // device screen again.
        if (state == STATE_SUCCESS) {
            returnToStepOneDelayed();
        }
    }

    @Override
    protected void onDestroy() {
        // The link is closed whenever the activity is destroyed, including when the user leaves
        // mid-bind.
        disconnectDevice();
        super.onDestroy();
    }


}
