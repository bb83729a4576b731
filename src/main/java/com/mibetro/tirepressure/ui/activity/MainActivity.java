/*
 * Shows live tire readings for one paired Bluetooth LE tire-pressure device and moves the device's
 * stored history into the local database and then out through upload requests. While the screen is
 * resumed, a repeating passive scan reads the device's advertising record and redraws the car
 * image and the four wheel panels. A pull-to-refresh instead runs a scan, connect, subscribe and
 * verify sequence, then a fixed chain of one-at-a-time command reads. The chain covers the
 * firmware version, front and rear pressure and temperature criteria, and four sensor IDs,
 * followed by a timestamp write and a loop of 1024-byte history page reads. Each stage reports
 * through Handler messages processed in handleCustomMessage, and the shared field pendingCommand
 * tells the reply listener which request an incoming notification answers.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.DeleteDeviceRequest;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.UploadDeviceTrackRequest;
import com.mibetro.tirepressure.manager.BackgroundChecker;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.CriterionData;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceHistory;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.model.TireAdvertsingData;
import com.mibetro.tirepressure.model.TirePressureSensor;
import com.mibetro.tirepressure.ui.view.TirepressureDataView;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;

import callback.ResponseCallback2;
import app.tirepressure.TirePressureHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import tirepressure.TireCommandCodec;
import tirepressure.TireConstants;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Listens for clicks on the title bar's back and more buttons; all Bluetooth results are turned
 * into Handler messages or chained requests inside the listeners below.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Handler message codes, all consumed by handleCustomMessage: MSG_SEARCH restarts the passive
     * scan, MSG_NOTIFY_OPEN and MSG_REQUEST carry a result code in arg1, MSG_DATA carries raw page
     * bytes in obj, and MSG_LOAD_DONE, MSG_DATA_TIMEOUT and MSG_DISCONNECT_ERROR each end a
     * refresh.
     */
    private static final int MSG_SEARCH = 0;
    private static final int MSG_NOTIFY_OPEN = 1;
    private static final int MSG_DATA = 2;         //数据传输
    private static final int MSG_REQUEST = 3;    //数据传输指令
    private static final int MSG_DISCONNECT_ERROR = 4;
    private static final int MSG_DATA_TIMEOUT = 5;
    private static final int MSG_LOAD_DONE = 6;
    private static final int MSG_CONNECT = 7;

    /**
     * Size of pageBuffer and the byte count that triggers processPageBuffer, so one page is
     * exactly 1024 received bytes.
     */
    public static final int PAGE_SIZE = 1024;
    /**
     * Page numbers wrap at this value: after page 59 the next request is for page (59 + 1) % 60 =
     * 0.
     */
    public static final int PAGE_WRAP = 60;

    private UUID serviceUuid = TireConstants.getServiceUuid();
    /**
     * Used only by syncDeviceTime for the timestamp write.
     */
    private UUID timeCharUuid = TireConstants.getCharacteristicUuid103();
    /**
     * Commands are written to this characteristic and their replies arrive as notifications from
     * it; connectDevice subscribes to it with dataNotifyResponse.
     */
    private UUID writeCharUuid = TireConstants.getCharacteristicUuid101();
    /**
     * History page requests are written to this characteristic, and page bytes come back as
     * notifications from it through notifyResponse.
     */
    private UUID notifyCharUuid = TireConstants.getCharacteristicUuid102();

    private View moreButton;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set only when a load finishes with MSG_LOAD_DONE, so failed or timed-out loads do not
     * throttle the next refresh; the starting 0 lets the first refresh always scan.
     */
    private long lastRefreshTime = 0L;
    private ImageView carBodyView;
    private TirepressureDataView leftFrontData;
    private TirepressureDataView rightFrontData;
    private TirepressureDataView leftRearData;
    private TirepressureDataView rightRearData;
    private ImageView leftFrontWheel;
    private ImageView rightFrontWheel;
    private ImageView leftRearWheel;
    private ImageView rightRearWheel;
    private ImageView leftFrontBattery;
    private ImageView rightFrontBattery;
    private ImageView leftRearBattery;
    private ImageView rightRearBattery;

    /**
     * Manufacturer-data item from the most recent passive scan of this device; cleared when a scan
     * starts, so null at scan end means the device was not heard.
     */
    private BeaconItem selectedBeacon;
    /**
     * Ensures startScan's listener posts MSG_CONNECT at most once per scan, whichever of found,
     * stopped or canceled fires first.
     */
    private boolean searching;

    private DatabaseService deviceDatabase;
    /**
     * Loaded in onCreate or created empty there; each command reply updates one field and saves
     * the whole record.
     */
    private DBDeviceInfo deviceInfo;
    /**
     * False from startScan until a load ends by success, timeout or error; gates the settings
     * button and the passive scan restart in onResume.
     */
    private boolean deviceReady;
    /**
     * Command whose reply is awaited; each request method sets it before writing, and
     * dataNotifyResponse reads and clears it to dispatch the reply, so 0 means no reply is
     * expected.
     */
    private byte pendingCommand;

    private CloudDownloadHelper downloader;

    /**
     * Listener for the repeating passive scan started by searchDevices; it never connects, it only
     * reads advertising data.
     */
    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onDeviceFounded(SearchResult device) {
            if (device == null || TextUtils.isEmpty(device.getAddress())) {
                return;
            }

            // Only the current device counts; addresses are compared ignoring case.
            if(device.getAddress().equalsIgnoreCase(getCurrentDeviceId())){
                if(device.scanRecord != null){
                    // Any scan record from the device enables the more button, though opening
                    // settings still needs deviceReady.
                    moreButton.setEnabled(true);
                    Beacon beacon = new Beacon(device.scanRecord);
                    // AD type 0xff is manufacturer-specific data in the BLE advertising format; if
                    // several such items appear, the loop keeps the last one.
                    for (BeaconItem beaconItem:beacon.mItems) {
                        if(beaconItem.type == 0xff) {
                            selectedBeacon = beaconItem;
                        }
                    }
                }
            }
        }

        @Override
        public void onSearchStarted() {
            AppLogger.debugTag(TAG, "onSearchStarted:");
            selectedBeacon = null;
        }

        @Override
        public void onSearchStopped() {
            // Nothing is drawn or rescheduled unless the screen is resumed, which ends the scan
            // loop once the activity pauses.
            if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                //未能搜索到广播
                if (selectedBeacon == null) {
                    moreButton.setEnabled(false);
                } else{
                    AppLogger.debugTag(TAG,"len:"+selectedBeacon.len+"|data:"+ByteUtils.byteToHexString(selectedBeacon.bytes));
                    // The parsed result may be null, in which case updateView shows the warning
                    // car image.
                    TireAdvertsingData tireAdvertsingData = TireCommandCodec.parseTireAdvertising(selectedBeacon.bytes);
                    updateView(tireAdvertsingData);
                }
                //延时2秒开始重新扫码
                handler.sendEmptyMessageDelayed(MSG_SEARCH,2 * 1000L);
            }
        }

        @Override
        public void onSearchCanceled() {
            AppLogger.debugTag(TAG, "onSearchCanceled");
        }
    };
    /**
     * Receives replies to the command chain and advances it; each case saves what it learned and
     * writes the next request, so exactly one command is outstanding at a time.
     */
    private final BleNotifyResponse dataNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Replies come from the write characteristic; notifications on the history
            // characteristic are ignored here and handled by notifyResponse.
            if (!service.equals(serviceUuid) || !character.equals(writeCharUuid)) {
                return;
            }
            BleNotifyResult result = new BleNotifyResult(value);
            // The awaited command is read and cleared before dispatch, so a second notification
            // for the same request lands in the default case and is ignored.
            byte command = pendingCommand;
            pendingCommand = 0;
            switch (command) {
                case TireCommandCodec.CMD_VERIFY:
                    // Authentication succeeds only when the reply is a verify reply with data
                    // true; a false value or an error result removes the device through
                    // handleAuthError.
                    if (result.getCmd() == TireCommandCodec.CMD_VERIFY) {
                        Boolean data = (Boolean) result.getData();
                        if (data != null && data) {
                            requestFirmwareVersion();
                        } else {
                            handleAuthError();
                        }
                    } else if (result.isError()) {
                        handleAuthError();
                    }
                    break;
                case TireCommandCodec.CMD_GET_CRITERION_PRESSURE:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_CRITERION_PRESSURE) {
                        CriterionData data = (CriterionData) result.getData();
                        if (data != null) {
                            // Orientation 1 is the front value, which leads to the rear request;
                            // orientation 2 is the rear value, which moves on to temperatures; any
                            // other orientation skips straight to temperatures.
                            if (data.getOrientation() == 1) {
                                deviceInfo.setFrontPressure(data.getValue());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestRearPressureStep();
                            } else if (data.getOrientation() == 2) {
                                deviceInfo.setRearPressure(data.getValue());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestFrontTemperature();
                            } else {
                                requestFrontTemperature();
                            }
                            // The break is taken only for a non-null payload; a mismatched reply
                            // or null data falls through to requestFrontTemperature so the chain
                            // still moves on.
                            break;
                        }
                    }
                    requestFrontTemperature();
                    break;

                case TireCommandCodec.CMD_GET_CRITERION_TEMPERATURE:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_CRITERION_TEMPERATURE) {
                        CriterionData data = (CriterionData) result.getData();
                        if (data != null) {
                            // Same front-then-rear pattern as pressure; after the rear
                            // temperature, or any other orientation, the chain moves to the sensor
                            // IDs.
                            if (data.getOrientation() == 1) {
                                deviceInfo.setFrontTemperature(data.getValue());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestRearTemperature();
                            } else if (data.getOrientation() == 2) {
                                deviceInfo.setRearTemperature(data.getValue());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestSensor1();
                            } else {
                                requestSensor1();
                            }
                            break;
                        }
                    }
                    requestSensor1();
                    break;

                case TireCommandCodec.CMD_GET_VERSION:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_VERSION) {
                        String data = (String) result.getData();
                        if (data != null) {
                            // The reported version is saved even when the tail request follows, so
                            // the tail can be appended to it.
                            deviceInfo.setFWversion(data);
                            deviceDatabase.saveDeviceInfo(deviceInfo);
                            // Only when VersionUtils.isOlderVersion("0.3.14", data) returns true
                            // is the extra version tail requested; otherwise pressures come next.
                            if(VersionUtils.isOlderVersion("0.3.14",data)){
                                requestFirmwareVersionTail();
                                break;
                            }
                        }
                    }
                    requestFrontPressure();
                    break;

                case TireCommandCodec.CMD_GET_SUB_VERSION:
                    if (result.getCmd() == TireCommandCodec.CMD_GET_SUB_VERSION) {
                        String data = (String) result.getData();
                        // The tail is appended only when both it and the stored version are
                        // non-empty, so a missing base version is never replaced by the tail
                        // alone.
                        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                            deviceInfo.setFWversion(deviceInfo.getFWversion() + data);
                            deviceDatabase.saveDeviceInfo(deviceInfo);
                        }
                    }
                    requestFrontPressure();
                    break;

                case TireCommandCodec.CMD_GET_SENSOR_ID:

                    if (result.getCmd() == TireCommandCodec.CMD_GET_SENSOR_ID) {
                        SensorID data = (SensorID) result.getData();
                        if (data != null) {
                            // Positions map 1 to LF, 2 to RF, 3 to RR and 4 to LR; each saves its
                            // hex ID and asks for the next position, and after position 4 or an
                            // unknown position the chain moves to the time sync.
                            if (data.getPosition() == 1) {
                                deviceInfo.setLFSensorId(data.getIDHexString());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestSensor2();
                            } else if (data.getPosition() == 2) {
                                deviceInfo.setRFSensorId(data.getIDHexString());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestSensor3();
                            } else if (data.getPosition() == 3) {
                                deviceInfo.setRRSensorId(data.getIDHexString());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                requestSensor4();
                            } else if (data.getPosition() == 4) {
                                deviceInfo.setLRSensorId(data.getIDHexString());
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                syncDeviceTime();
                            } else {
                                syncDeviceTime();
                            }
                            break;
                        }
                    }
                    syncDeviceTime();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponse(int code) {
            // A successful subscription is the trigger for authentication: the verify command uses
            // the key from getConnectKey(); a failed subscription drops the link and reports
            // MSG_DISCONNECT_ERROR.
            if (code == Code.REQUEST_SUCCESS) {
                writeCommand(getConnectKey());
            } else {
                disconnectDevice();
                handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
            }
        }
    };

    /**
     * First request after a successful verify; the reply is handled in the CMD_GET_VERSION case.
     */
    private void requestFirmwareVersion() {
        pendingCommand = TireCommandCodec.CMD_GET_VERSION;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetVersionCommand(),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        // A failed write gets no reply, so the awaited command is cleared and the
                        // chain skips ahead to pressures itself.
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestFrontPressure();
                        }
                    }
                });
    }

    //一页历史数据的缓冲区
    private byte[] pageBuffer = new byte[PAGE_SIZE];
    //-1 表示当前没有在接收数据
    private int bufferOffset = -1;

    /**
     * Forwards each history notification to the Handler so that buffering runs in
     * handleCustomMessage; the subscription result reaches MSG_NOTIFY_OPEN through arg1.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (!service.equals(serviceUuid) || !character.equals(notifyCharUuid)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(MSG_DATA, value));
        }

        @Override
        public void onResponse(int code) {
            handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_OPEN, code, 0));
        }
    };

    /**
     * Looks up the title bar, the refresh frame and the twelve per-wheel views used by updateView
     * and bindSensorView; it must run before any scan callback touches moreButton.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(TirePressureHelper.getPluginDisplayName(this, getPluginName()));
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        moreButton = findViewById(R.id.title_bar_more);
        setMoreIcon(R.drawable.ic_nav_more_white, this);
        // Stays disabled until a passive scan hears the device.
        moreButton.setEnabled(false);

        // Pull-down only; load-more is turned off, and each pull goes through onRefresh.
        refreshLayout = findViewById(R.id.pull_refresh_frame);
        final CommonRefreshHeader refreshHeader = new CommonRefreshHeader(getApplicationContext());
        refreshHeader.getRefreshText().setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
        refreshHeader.getRefreshing().setImageResource(R.mipmap.tp_ic_loading_white);
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((smartRefreshLayout) -> {
            onRefresh(smartRefreshLayout);
        });

        carBodyView = findViewById(R.id.car_body);
        leftFrontData = findViewById(R.id.car_left_front_data);
        rightFrontData = findViewById(R.id.car_right_front_data);
        leftRearData = findViewById(R.id.car_left_rear_data);
        rightRearData = findViewById(R.id.car_right_rear_data);
        leftFrontWheel = findViewById(R.id.car_left_front_wheel);
        rightFrontWheel = findViewById(R.id.car_right_front_wheel);
        leftRearWheel = findViewById(R.id.car_left_rear_wheel);
        rightRearWheel = findViewById(R.id.car_right_rear_wheel);
        leftFrontBattery = findViewById(R.id.car_left_front_battery);
        rightFrontBattery = findViewById(R.id.car_right_front_battery);
        leftRearBattery = findViewById(R.id.car_left_rear_battery);
        rightRearBattery = findViewById(R.id.car_right_rear_battery);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Throttle of 10 * 60 * 1000 = 600000 ms: a pull 5 minutes after a successful load only
        // closes the spinner, while one 11 minutes after it starts a full scan.
        if(System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000){
            startScan();
        }else{
            this.refreshLayout.finishRefresh();
        }
    }

    /**
     * Subscribes to history notifications; the outcome arrives as MSG_NOTIFY_OPEN, which requests
     * the first page.
     */
    private void enableDataNotify() {
        BluetoothClientHolder.getClient().notify(getCurrentDeviceId(), serviceUuid, notifyCharUuid, notifyResponse);
    }

    /**
     * Resets bufferOffset to 0 before writing so the page's bytes are accepted, reports the write
     * result as MSG_REQUEST, and arms a 10 second MSG_DATA_TIMEOUT that processPageBuffer cancels
     * when the page completes.
     */
    private void requestDataPage( boolean isFirst, int page) {
        bufferOffset = 0;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, notifyCharUuid,
                TireCommandCodec.buildLoadHistoryCommand(isFirst, page),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        handler.sendMessage(handler.obtainMessage(MSG_REQUEST, code, 0));
                    }
                });
        handler.sendEmptyMessageDelayed(MSG_DATA_TIMEOUT, 10 * 1000L);
    }

    /**
     * Starts the connect path of a refresh: it halts the passive scan loop and runs a short scan
     * whose end, or first result, posts MSG_CONNECT.
     */
    private void startScan() {
        deviceReady = false;
        searching = false;
        // Removing queued MSG_SEARCH and stopping the current search keeps the passive scan from
        // running during the connection.
        handler.removeMessages(MSG_SEARCH);
        BluetoothClientHolder.getClient().stopSearch();
        moreButton.setEnabled(false);
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1)   // 先扫BLE
                .build();
        BluetoothClientHolder.getClient().search(request, new SearchResponse() {
            @Override
            public void onDeviceFounded(SearchResult device) {
                // The searching flag lets only the first of "device found" or "scan stopped" post
                // MSG_CONNECT. The found address is not compared, and a connect to getCurrentDeviceId()
                // is tried even when nothing was found.
                if (searching) {
                    return;
                }
                AppLogger.debugTag(TAG, "scan onDeviceFounded ");
                handler.sendEmptyMessage(MSG_CONNECT);
                searching = true;
            }

            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onSearchStopped() {
                if (searching) {
                    return;
                }
                AppLogger.debugTag(TAG, "scan onSearchStopped ");
                handler.sendEmptyMessage(MSG_CONNECT);
                searching = true;
            }

            @Override
            public void onSearchCanceled() {
                if (searching) {
                    return;
                }
                AppLogger.debugTag(TAG, "scan onSearchCanceled ");
                handler.sendEmptyMessage(MSG_CONNECT);
                searching = true;
            }
        });
    }

    /**
     * One 3000 ms BLE scan per call; searchResponse schedules the next call itself when the scan
     * stops.
     */
    private void searchDevices() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000,1)   // 先扫BLE
                .build();
        BluetoothClientHolder.getClient().search(request, searchResponse);
    }

    /**
     * Reached after the sensor ID steps or when one of them fails; writes the phone's current time
     * in milliseconds to the time characteristic.
     */
    private void syncDeviceTime() {
        long timestamp = System.currentTimeMillis();
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, timeCharUuid,
                TireCommandCodec.buildSyncTimestampCommand(timestamp),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        // Time sync success opens the history characteristic; its pages are read
                        // next.
                        if (code == Code.REQUEST_SUCCESS) {
                            AppLogger.debugTag(TAG, "syncDeviceTime success!");
                            // Time sync success opens the history characteristic, and its pages
                            // are read next.
                            enableDataNotify();
                        } else {
                            AppLogger.debugTag(TAG, "syncDeviceTime fail, disconnect!");
                            disconnectDevice();
                            handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
                        }
                    }
                });
    }

    /**
     * Fills one wheel panel and toggles its two icons from the sensor's 0/1 flags.
     */
    private void bindSensorView(TirePressureSensor sensor, TirepressureDataView tirepressureDataView, ImageView imageView, ImageView batteryView) {
        tirepressureDataView.setSensor(sensor);
        // A missing sensor, a null validity flag or any non-zero validity value hides both icons.
        if(sensor == null || sensor.getInvaild() == null || sensor.getInvaild().intValue() != 0) {
            imageView.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
        }else{
            // The wheel warning icon shows when any of the four LP, HP, LT or HT flags equals 1;
            // null flags count as not set here.
            if(
                    (sensor.getLP() != null && sensor.getLP().intValue() == 1)
                            ||
                            (sensor.getHP() != null && sensor.getHP().intValue() == 1)
                            ||
                            (sensor.getLT() != null && sensor.getLT().intValue() == 1)
                            ||
                            (sensor.getHT() != null && sensor.getHT().intValue() == 1)) {
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }
            // The battery icon shows only when the battery flag equals 1.
            if(sensor.getBattery() != null && sensor.getBattery().intValue() == 1) {
                batteryView.setVisibility(View.VISIBLE);
            }else{
                batteryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws all four wheels from one advertising record and picks the car image; it starts from
     * the normal image and any wheel can switch it to the warning image.
     */
    private void updateView(TireAdvertsingData tireAdvertsingData) {
        if (tireAdvertsingData != null) {
            AppLogger.debugTag(TAG, "updateView:"+ JSON.toJSONString(tireAdvertsingData));
            carBodyView.setImageResource(R.mipmap.tp_ic_home_car_normal);

            TirePressureSensor lf_sensor = tireAdvertsingData.getLF_Sensor();
            bindSensorView(lf_sensor,leftFrontData,leftFrontWheel,leftFrontBattery);
            // The car stays normal for this wheel only when the sensor exists and all five flags
            // are non-null and not 1; unlike bindSensorView, a null flag or a null sensor counts
            // as a warning, and validity is not consulted.
            if(lf_sensor != null
                    &&
                    lf_sensor.getLP() != null && lf_sensor.getLP().intValue() != 1
                    &&
                    lf_sensor.getHP() != null && lf_sensor.getHP().intValue() != 1
                    &&
                    lf_sensor.getLT() != null && lf_sensor.getLT().intValue() != 1
                    &&
                    lf_sensor.getHT() != null && lf_sensor.getHT().intValue() != 1
                    &&
                    lf_sensor.getBattery() != null && lf_sensor.getBattery().intValue() != 1
            ){}else{
                carBodyView.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }
            TirePressureSensor rf_sensor = tireAdvertsingData.getRF_Sensor();
            bindSensorView(rf_sensor,rightFrontData,rightFrontWheel,rightFrontBattery);
            if(rf_sensor != null
                    &&
                    rf_sensor.getLP() != null && rf_sensor.getLP().intValue() != 1
                    &&
                    rf_sensor.getHP() != null && rf_sensor.getHP().intValue() != 1
                    &&
                    rf_sensor.getLT() != null && rf_sensor.getLT().intValue() != 1
                    &&
                    rf_sensor.getHT() != null && rf_sensor.getHT().intValue() != 1
                    &&
                    rf_sensor.getBattery() != null && rf_sensor.getBattery().intValue() != 1
            ){}else{
                carBodyView.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }
            TirePressureSensor lr_sensor = tireAdvertsingData.getLR_Sensor();
            bindSensorView(lr_sensor,leftRearData,leftRearWheel,leftRearBattery);
            if(lr_sensor != null
                    &&
                    lr_sensor.getLP() != null && lr_sensor.getLP().intValue() != 1
                    &&
                    lr_sensor.getHP() != null && lr_sensor.getHP().intValue() != 1
                    &&
                    lr_sensor.getLT() != null && lr_sensor.getLT().intValue() != 1
                    &&
                    lr_sensor.getHT() != null && lr_sensor.getHT().intValue() != 1
                    &&
                    lr_sensor.getBattery() != null && lr_sensor.getBattery().intValue() != 1
            ){}else{
                carBodyView.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }
            TirePressureSensor rr_sensor = tireAdvertsingData.getRR_Sensor();
            bindSensorView(rr_sensor,rightRearData,rightRearWheel,rightRearBattery);
            if(rr_sensor != null
                    &&
                    rr_sensor.getLP() != null && rr_sensor.getLP().intValue() != 1
                    &&
                    rr_sensor.getHP() != null && rr_sensor.getHP().intValue() != 1
                    &&
                    rr_sensor.getLT() != null && rr_sensor.getLT().intValue() != 1
                    &&
                    rr_sensor.getHT() != null && rr_sensor.getHT().intValue() != 1
                    &&
                    rr_sensor.getBattery() != null && rr_sensor.getBattery().intValue() != 1
            ){}else{
                carBodyView.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }
        }else{
            // No parsed advertising record means the warning car image.
            carBodyView.setImageResource(R.mipmap.tp_ic_home_car_warn);
        }
    }

    /**
     * Uploads stored history rows five at a time and deletes each batch after its request answers,
     * recursing until the list is exhausted, then posts MSG_LOAD_DONE.
     */
    private void loadHistoryBatch(int start, List<DBDeviceHistory> histories) {
        // Stops the upload recursion once the activity is destroyed, so no MSG_LOAD_DONE is
        // posted.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (start >= histories.size()) {
            handler.sendEmptyMessage(MSG_LOAD_DONE);
            return;
        }
        // Always five slots; with 12 rows the calls start at 0, 5 and 10, the last batch has slots
        // 3 and 4 null, and the call at 15 posts MSG_LOAD_DONE.
        final DBDeviceHistory[] batch = new DBDeviceHistory[5];

        for (int i = 0; i < 5; i++) {
            int index = start + i;
            if (index < histories.size()) {
                batch[i] = histories.get(index);
            }
        }
        new UploadDeviceTrackRequest(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int arg0, String arg1) {
                // A failed upload ends the loop; the rows not yet deleted stay in the database and
                // are picked up by finishHistoryLoad on a later refresh.
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // Rows are deleted only after onResponse, and any onResponse is treated as success
                // regardless of the Boolean value.
                for (DBDeviceHistory history : batch) {
                    if (history != null) {
                        deviceDatabase.deleteHistory(history);
                    }
                }
                loadHistoryBatch(start + 5, histories);
            }
        }).uploadDeviceTrack(batch);
    }

    /**
     * Sends the verify command built from the device ID and connect key; its reply is handled by
     * the CMD_VERIFY case of dataNotifyResponse.
     */
    private void writeCommand(String connectKey) {
        pendingCommand = TireCommandCodec.CMD_VERIFY;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildVerifyCommand(getCurrentDeviceId(), connectKey),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        // With no write there is no reply, so the link is dropped and the refresh
                        // ends through MSG_DISCONNECT_ERROR.
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            disconnectDevice();
                            handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
                        }
                    }
                });
    }

    /**
     * On failed authentication, removes the device record locally and, for devices not marked
     * local-only, also through DeleteDeviceRequest; it then shows the auth error, asks
     * TirePressureHelper for an auto refresh and closes this screen.
     */
    private void handleAuthError() {
        DBDevice dbDevice = getDevice();
        // When getDevice() returns null, nothing is deleted and the screen stays open.
        if (dbDevice != null) {
            deviceDatabase.deleteDevice(dbDevice.getDeviceId());
            if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
                showSnack(getString(R.string.tp_load_device_data_auth_error));
                TirePressureHelper.requestAutoRefresh(this);
                finish();
            } else {
                // Both outcomes of the remote delete end the same way, so the screen closes even
                // when the remote delete fails.
                new DeleteDeviceRequest(MainActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int i, String s) {
                        showSnack(getString(R.string.tp_load_device_data_auth_error));
                        TirePressureHelper.requestAutoRefresh(MainActivity.this);
                        finish();
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        showSnack(getString(R.string.tp_load_device_data_auth_error));
                        TirePressureHelper.requestAutoRefresh(MainActivity.this);
                        finish();
                    }
                }).deleteDevice(dbDevice);
            }
        }
    }

    /**
     * Handles one full 1024-byte page: stores it as a history row when its header checks pass,
     * then either requests the following page or ends the page loop.
     */
    private void processPageBuffer() {

        AppLogger.debugTag(TAG,"writeOnePageData");
        // Marks reception as idle, so bytes arriving before the next requestDataPage are dropped
        // by MSG_DATA, and cancels the timeout armed for this page.
        bufferOffset = -1;
        handler.removeMessages(MSG_DATA_TIMEOUT);

        // 解析页头部分
        int ts = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 0, 3), true);
        // Header fields come from fixed offsets: bytes 0 to 3 hold ts, 4 to 7 and 8 to 11 hold two
        // words compared with fixed constants below, and 16 to 19 hold the page number.
        int writeCurrentCode = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 4, 7), true);
        int writeDoneCode = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 8, 11), true);
        int currentPage = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 16, 19), true);

        AppLogger.debugTag(TAG,"writeCurrentCode:"+writeCurrentCode);
        AppLogger.debugTag(TAG,"writeDoneCode:"+writeDoneCode);
        AppLogger.debugTag(TAG,"currentPage:"+currentPage);
        
        //找到历史数据
        if (writeCurrentCode == 287454020 && currentPage >= 0) {

            // Built only when the second word matches its constant and the page number is
            // non-negative.
            DBDeviceHistory history = new DBDeviceHistory();
            history.setDeviceId(getCurrentDeviceId());
            // The multiplication is done in long arithmetic, so a ts of 1,700,000,000 becomes
            // 1,700,000,000,000 without int overflow.
            history.setStartTs(ts * 1000L);
            // Everything from offset 24 to the end of the page is stored as the row's payload.
            history.setData(ByteUtils.getBytes(pageBuffer, 24, 1023));
            deviceDatabase.insertHistory(history);

            if (writeDoneCode == 1432778632) {//数据全部发送完毕，开始准备下一个页
                // Pages are fetched in sequence with isFirst false; from page 59 the request goes
                // to page 0.
                requestDataPage(false, (currentPage + 1) % PAGE_WRAP);
                return;
            }
        }

        // Reached when the header word does not match, the page number is negative, or a stored
        // page lacks the done word; in each case reading ends and the upload phase begins.
        finishHistoryLoad();
    }

    /**
     * Uploads every stored history row of the current device, not only those read in this session,
     * so leftovers from earlier failed uploads are included.
     */
    private void finishHistoryLoad() {
        AppLogger.debugTag(TAG, "completeHistoryData!!");
        List<DBDeviceHistory> histories = deviceDatabase.getHistories(getCurrentDeviceId());
        if (histories != null && histories.size() > 0) {
            loadHistoryBatch(0, histories);
        } else {
            handler.sendEmptyMessage(MSG_LOAD_DONE);
        }
    }

    /**
     * Stops any scan and connects with a 5000 ms connect timeout, one service discovery retry and
     * a 5000 ms discovery timeout.
     */
    private void connectDevice() {
        BluetoothClientHolder.getClient().stopSearch();
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientHolder.getClient().connect(getCurrentDeviceId(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == Code.REQUEST_SUCCESS) {
                    // Subscribing to the write characteristic comes before any command so the
                    // verify reply can be received; that subscription's onResponse sends the
                    // verify command.
                    BluetoothClientHolder.getClient().notify(getCurrentDeviceId(), serviceUuid, writeCharUuid, dataNotifyResponse);
                } else {
                    handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
                }
            }
        });
    }

    /**
     * Used at every end of a refresh and in onDestroy; the connection is keyed by the current
     * device ID.
     */
    private void disconnectDevice() {
        AppLogger.debugTag(TAG, "disconnect");
        BluetoothClientHolder.getClient().disconnect(getCurrentDeviceId());
    }

    /**
     * Starts the criterion reads with the front pressure (argument 0x01); on write failure it
     * skips the rear pressure and goes to temperatures.
     */
    private void requestFrontPressure() {
        pendingCommand = TireCommandCodec.CMD_GET_CRITERION_PRESSURE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetCriterionPressureCommand((byte) 0x01),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestFrontTemperature();
                        }
                    }
                });
    }

    /**
     * Asks for the front temperature criterion (0x01); on write failure it skips to the sensor ID
     * reads.
     */
    private void requestFrontTemperature() {
        pendingCommand = TireCommandCodec.CMD_GET_CRITERION_TEMPERATURE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetCriterionTemperatureCommand((byte) 0x01),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestSensor1();
                        }
                    }
                });
    }

    /**
     * Asks for the ID at sensor position 1; on write failure all four ID reads are skipped and the
     * time sync runs.
     */
    private void requestSensor1() {
        pendingCommand = TireCommandCodec.CMD_GET_SENSOR_ID;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetSensorIdCommand((byte) 0x01),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            syncDeviceTime();
                        }
                    }
                });
    }

    /**
     * Last ID read, for position 4; its reply, or a failed write, leads to the time sync.
     */
    private void requestSensor4() {
        pendingCommand = TireCommandCodec.CMD_GET_SENSOR_ID;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetSensorIdCommand((byte) 0x04),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            syncDeviceTime();
                        }
                    }
                });
    }

    /**
     * Second ID read, for position 2; on write failure the remaining ID reads are skipped.
     */
    private void requestSensor2() {
        pendingCommand = TireCommandCodec.CMD_GET_SENSOR_ID;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetSensorIdCommand((byte) 0x02),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            syncDeviceTime();
                        }
                    }
                });
    }

    /**
     * Third ID read, for position 3; on write failure position 4 is skipped as well.
     */
    private void requestSensor3() {
        pendingCommand = TireCommandCodec.CMD_GET_SENSOR_ID;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetSensorIdCommand((byte) 0x03),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            syncDeviceTime();
                        }
                    }
                });
    }

    /**
     * Asks for the rear pressure criterion (0x02) after the front reply; on write failure it goes
     * on to temperatures.
     */
    private void requestRearPressureStep() {
        pendingCommand = TireCommandCodec.CMD_GET_CRITERION_PRESSURE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetCriterionPressureCommand((byte) 0x02),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestFrontTemperature();
                        }
                    }
                });
    }

    /**
     * Asks for the rear temperature criterion (0x02) after the front reply; on write failure it
     * goes on to the sensor IDs.
     */
    private void requestRearTemperature() {
        pendingCommand = TireCommandCodec.CMD_GET_CRITERION_TEMPERATURE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetCriterionTemperatureCommand((byte) 0x02),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestSensor1();
                        }
                    }
                });
    }

    /**
     * Asks for the extra version tail that the CMD_GET_SUB_VERSION case appends; on write failure
     * it goes on to pressures.
     */
    private void requestFirmwareVersionTail() {
        pendingCommand = TireCommandCodec.CMD_GET_SUB_VERSION;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, writeCharUuid,
                TireCommandCodec.buildGetSubVersionCommand(),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != Code.REQUEST_SUCCESS) {
                            pendingCommand = 0x00;
                            requestFrontPressure();
                        }
                    }
                });
    }

    /**
     * Dispatches all Handler messages posted by the Bluetooth listeners, so buffer and state
     * changes for history loading take place here.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_SEARCH:
                searchDevices();
                break;
            case MSG_NOTIFY_OPEN:
                // A successful subscription starts paging with isFirst true at page 0.
                if (msg.arg1 == Code.REQUEST_SUCCESS) {
                    AppLogger.debugTag(TAG, "DataCharacter notify open success!");
                    requestDataPage(true, 0);
                } else {
                    AppLogger.debugTag(TAG, "DataCharacter notify open fail, disconnect!");
                    disconnectDevice();
                    handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
                }
                break;
            case MSG_REQUEST:
                // A successful page request only logs; its bytes arrive later as MSG_DATA, and the
                // armed timeout covers a page that never completes.
                if (msg.arg1 == Code.REQUEST_SUCCESS) {
                    AppLogger.debugTag(TAG, "DataCharacter request success!");
                } else {
                    AppLogger.debugTag(TAG, "DataCharacter request fail, disconnect!");
                    disconnectDevice();
                    handler.removeMessages(MSG_DATA_TIMEOUT);
                    handler.sendEmptyMessage(MSG_DISCONNECT_ERROR);
                }
                break;
            case MSG_DATA:
                // Bytes are dropped while reception is idle (-1) or the page is already full.
                if (bufferOffset < 0 || bufferOffset >= PAGE_SIZE) {
                    return;
                }
                byte[] data = (byte[]) msg.obj;
                // Copies bytes until the page fills; with bufferOffset at 1020 and a 20-byte
                // notification, 4 bytes complete the page, processPageBuffer runs, and the other
                // 16 bytes are discarded.
                for (int i = 0; i < data.length; i++) {
                    pageBuffer[bufferOffset++] = data[i];
                    if (bufferOffset >= PAGE_SIZE) {
                        processPageBuffer();
                        break;
                    }
                }
                break;
            case MSG_DATA_TIMEOUT:
                // A page that does not complete in 10 seconds ends the refresh as a failure; pages
                // already stored stay in the database for a later upload.
                deviceReady = true;
                bufferOffset = -1;
                disconnectDevice();
                refreshLayout.finishRefresh();
                // The snack, the passive scan restart and the OTA check run only while resumed;
                // onResume restarts the scan otherwise.
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    showSnack(getString(R.string.tp_load_device_data_fail));
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300L);
                    showOtaDialog();
                }
                break;
            case MSG_LOAD_DONE:
                deviceReady = true;
                bufferOffset = -1;
                disconnectDevice();
                refreshLayout.finishRefresh();
                // Only a completed load restarts the ten-minute refresh throttle.
                lastRefreshTime = System.currentTimeMillis();
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300L);
                    showOtaDialog();
                }
                break;
            case MSG_CONNECT:
                connectDevice();
                break;
            case MSG_DISCONNECT_ERROR:
                // Every failure path of a refresh ends here, marking the device ready so settings
                // and passive scanning work again.
                deviceReady = true;
                refreshLayout.finishRefresh();
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    showSnack(getString(R.string.tp_load_device_data_fail));
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300L);
                    showOtaDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers a firmware upgrade after a refresh when the stored version is known, stored OTA info
     * exists, VersionUtils.isOlderVersion(current, OTA version) returns true, and the OTA file is
     * already present on disk.
     */
    public void showOtaDialog(){
        if(!TextUtils.isEmpty(deviceInfo.getFWversion())) {
            DBDeviceOtaInfo deviceOtaInfo = deviceDatabase.getDeviceOtaInfo(getCurrentDeviceId());
            if (deviceOtaInfo != null) {
                if (VersionUtils.isOlderVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                    // The file is only looked up here; when it is missing, no dialog is shown and
                    // nothing is downloaded.
                    File downloadFile = downloader.getDownloadFile(deviceOtaInfo.getFileUrl());
                    if (downloadFile != null && downloadFile.exists()) {
                        MessageDialog messageDialog = new MessageDialog(this);
                        messageDialog.setMessage(getString(R.string.tp_device_ota_have_new_ota));
                        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                        messageDialog.setRightButton(getString(R.string.tp_device_ota_goto_push), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The right button opens FWUpgradeActivity; the left button only
                                // closes the dialog.
                                startActivity(newIntent(FWUpgradeActivity.class));
                            }
                        });
                        messageDialog.show();
                    }

                }
            }
        }
    }

    /**
     * Back leaves the screen; the more button opens settings only while deviceReady is true, so
     * taps during a refresh are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressed();
        } else if (v.getId() == R.id.title_bar_more && deviceReady) {
            startActivity(newIntent(DeviceSettingActivity.class));
        }
    }

    /**
     * Loads the device record, builds the views, drops any existing link, and triggers the first
     * refresh after 500 ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_main);
        setRecordState(false, getResources().getColor(R.color.tp_colorPrimaryDark));
        AppLogger.debugTag(TAG, getCurrentDeviceId());
        // The downloader is kept for showOtaDialog, which asks it where the OTA file would be
        // stored.
        downloader = new CloudDownloadHelper(this, TirePressureHelper.getOtaDirectory(), 5);
        deviceDatabase = DatabaseService.getInstance(this);
        deviceInfo = deviceDatabase.getDeviceInfo(getCurrentDeviceId());
        // A device with no saved info gets a new record holding only its ID; replies fill the
        // rest.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        initViews();
        // Any link still open for this device is dropped so the refresh starts from a fresh
        // connection.
        BluetoothClientHolder.getClient().disconnect(getCurrentDeviceId());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh calls onRefresh, which scans because lastRefreshTime is still 0.
                refreshLayout.autoRefresh();
            }
        },500L);
    }

    /**
     * Drops the link and unregisters the BackgroundChecker instance before the base teardown.
     */
    @Override
    protected void onDestroy() {
        disconnectDevice();
        BackgroundChecker.getInstance(this).unregister();
        super.onDestroy();
    }

    /**
     * Stops the passive scan and removes its queued restart so nothing scans while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BluetoothClientHolder.getClient().stopSearch();
        handler.removeMessages(MSG_SEARCH);
    }

    /**
     * Restarts passive scanning only when no refresh is in progress; during a refresh, the message
     * that ends it restarts scanning instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (deviceReady) {
            handler.sendEmptyMessageDelayed(MSG_SEARCH, 500L);
        }
    }
}
