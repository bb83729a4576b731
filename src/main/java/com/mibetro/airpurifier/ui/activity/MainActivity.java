/*
 * Shows an air purifier's status screen and runs its Bluetooth session. On start it scans briefly,
 * connects, turns on notifications for one service/characteristic pair and then walks a fixed
 * request chain: connect key, channel ack, firmware, PM status, PM2.5, switch state, work mode,
 * run time and filter type. Each request records its command in pendingCommand, and notifyResponse
 * handles the reply for that command, saves values through DatabaseService and sends the next
 * request. When the chain ends (early if the switch state is 0), MSG_REFRESH disconnects, redraws
 * the views and starts a repeating passive scan that reads manufacturer advertising data while the
 * screen is resumed. A rejected key or a failed channel reply deletes the device record and closes
 * the screen.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DeleteDeviceRequest;
import com.mibetro.airpurifier.manager.BackgroundMonitor;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.AirPurifierAdvertsingData;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.view.AirpurifierProgressView;
import com.mibetro.airpurifier.ui.view.AirpurifierRunView;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;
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

import airpurifier.config.AirPurifierConfig;
import airpurifier.config.BleCommandBuilder;
import analytics.AppConstants;
import airpurifier.config.PluginUtils;
import callback.ResponseCallback2;

import java.io.File;
import java.util.UUID;

/**
 * Handles the back and more buttons of the title bar through onClick, and routes its own handler
 * messages through handleCustomMessage.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    private View qualityBackground;
    private View moreButton;
    private TextView titleText;
    private TextView subTitleText;
    private View connectingView;
    private View connectErrorView;
    private TextView retryButton;
    /**
     * Manufacturer-specific advertising item (type 255) from this device, seen during the current
     * passive scan. It is reset to null when each scan starts, so a scan without it disables the
     * more button instead of reusing older data.
     */
    private BeaconItem manufacturerBeacon;
    /**
     * Command whose notification reply is awaited. It is set before each write, and reset to 0
     * when the write fails or when any notification arrives, so a reply with no command awaited
     * matches no case in notifyResponse.
     */
    private byte pendingCommand;
    /**
     * Loaded from the database for the current device id, or a new record holding only that id;
     * the request chain and the advertising parser fill it in and save it.
     */
    private DBDeviceInfo deviceInfo;
    /**
     * Working copy of the device's filter record, replaced by each call to
     * getOrCreateFilterElement.
     */
    private DBDeviceFilterElement filterElement;
    private AirpurifierProgressView progressView;
    private AirpurifierRunView runView;
    private DatabaseService deviceManager;
    private UUID serviceUuid;
    private UUID characteristicUuid;

    private TextView usedTimeLowText;

    /**
     * Makes the initial scan send MSG_CONNECT only once, whichever of the found, stopped or
     * canceled callbacks arrives first.
     */
    private boolean searchFound;

    private CloudDownloadHelper fileDownloadHelper;

    /**
     * MSG_SEARCH starts one passive advertising scan; onSearchStopped schedules the next one,
     * which makes a loop.
     */
    private static final int MSG_SEARCH = 0;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_CONNECT_FAILED = 2;
    private static final int MSG_SHOW_ERROR = 3;
    private static final int MSG_REFRESH = 4;

    /**
     * True once the connect-and-query chain has reached MSG_REFRESH. onResume restarts the
     * advertising loop only then, and scanDevices clears it for a new connection attempt.
     */
    private boolean deviceReady;

    /**
     * Tapping the filter progress view opens the filter element settings for this device.
     */
    private View.OnClickListener progressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(createDeviceIntent(DeviceFilterElementSettingActivity.class));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_main);
        setRecordState(false, getResources().getColor(R.color.ap_colorPrimaryDark));
        AppLogger.debugTag(LOG_TAG, getCurrentDeviceId());
        // The UUID pair depends on the plugin name. Every write and the notify subscription use
        // this pair, and notifyResponse ignores notifications from any other pair.
        serviceUuid = AirPurifierConfig.getUuidA(getPluginName());
        characteristicUuid = AirPurifierConfig.getUuidB(getPluginName());
        // Used only by checkFirmwareUpdate, to find an already downloaded firmware file.
        fileDownloadHelper = new CloudDownloadHelper(this, PluginUtils.getSavePath(), 5);
        deviceManager = DatabaseService.getInstance(this);
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        // A device with no stored record gets a new one in memory; it is saved the first time the
        // chain or the advertising parser stores a value.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        // Drops any connection still open for this device, so the scan and connect below start
        // from a disconnected state.
        BluetoothClientHolder.getClient().disconnect(getCurrentDeviceId());
        initViews();
        showConnectingView();
        subTitleText.setText(getString(R.string.ap_device_connecting));
        // Runs the first scan 500 ms later on the shared handler; its callbacks then post
        // MSG_CONNECT.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanDevices();
            }
        }, 500);
    }

    private void connectToDevice() {
        // Stops any running scan, including the passive advertising loop, before connecting.
        BluetoothClientHolder.getClient().stopSearch();
        // A 5 s connect timeout, and service discovery with one retry and a 5 s timeout; a failure
        // of either ends in MSG_CONNECT_FAILED.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientHolder.getClient().connect(getCurrentDeviceId(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Code 0 means connected. Notifications are turned on before any write, because
                // every reply arrives through notifyResponse, whose onResponse then sends the
                // connect key.
                if (code == 0) {
                    AppLogger.debugTag("yk", " connect success");
                    BluetoothClientHolder.getClient().notify(getCurrentDeviceId(), serviceUuid, characteristicUuid, notifyResponse);
                } else {
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }
            }
        });
    }

    private void disconnectBle() {
        AppLogger.debugTag(LOG_TAG, "disconnect");
        BluetoothClientHolder.getClient().disconnect(getCurrentDeviceId());
    }

    /**
     * Third step of the chain, sent after the channel ack reply; the reply stores the firmware
     * version.
     */
    private void writeFirmwareVersionRequest() {
        pendingCommand = BleCommandBuilder.CMD_FIRMWARE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildFirmwareVersionRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // On a failed write only pendingCommand is cleared. No reply is then awaited, so
                // the chain stops at this step and the connecting view stays up until the user
                // leaves.
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        qualityBackground = findViewById(R.id.ap_quality_bg);
        titleText = findViewById(R.id.title_bar_title);
        subTitleText = findViewById(R.id.title_bar_sub_title);
        moreButton = findViewById(R.id.title_bar_more);
        setMoreIcon(R.drawable.ic_nav_more_white, this);
        connectingView = findViewById(R.id.ap_connecting);
        connectErrorView = findViewById(R.id.ap_connect_err);
        retryButton = findViewById(R.id.ap_retry_connect);
        retryButton.setOnClickListener(retryClickListener);
        // The title is set for the two known plugin names; any other name keeps the layout's
        // default title.
        if ("MaiAirPurifier".equals(getPluginName())) {
            titleText.setText(R.string.ap_mai_plugin_name);
        } else if ("Mai2AirPurifier".equals(getPluginName())) {
            titleText.setText(R.string.ap_mai2_plugin_name);
        }
        usedTimeLowText = findViewById(R.id.ap_device_used_time_low);
        progressView = findViewById(R.id.ap_progress_container);
        progressView.setOnProgressClickListener(progressClickListener);
        runView = findViewById(R.id.ap_run_container);
    }

    /**
     * Runs a single 3-second scan that only starts the connection. The connect call then targets
     * the current device id, whatever device the scan reported.
     */
    private void scanDevices() {
        deviceReady = false;
        // The more button stays disabled until advertising data from this device is seen in the
        // passive loop.
        moreButton.setEnabled(false);
        BluetoothClientHolder.getClient().stopSearch();
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientHolder.getClient().search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                searchFound = false;
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Ignores all reports after the first, so only one connect is requested per scan.
                if (searchFound) {
                    return;
                }
                AppLogger.debugTag(LOG_TAG, "scan onDeviceFounded ");
                handler.sendEmptyMessage(MSG_CONNECT);
                searchFound = true;
            }

            @Override
            public void onSearchStopped() {
                if (searchFound) {
                    return;
                }
                AppLogger.debugTag(LOG_TAG, "scan onSearchStopped " + searchFound);
                handler.sendEmptyMessage(MSG_CONNECT);
                searchFound = true;
            }

            @Override
            public void onSearchCanceled() {
                if (searchFound) {
                    return;
                }
                AppLogger.debugTag(LOG_TAG, "scan onSearchCanceled");
                handler.sendEmptyMessage(MSG_CONNECT);
                searchFound = true;
            }
        });
    }

    /**
     * Returns to the connecting view and repeats the whole scan-and-connect sequence.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConnectingView();
            scanDevices();
        }
    };

    /**
     * One passive 3-second scan for advertising data, handled by searchResponse, which schedules
     * the next one.
     */
    private void startSearch() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1)
                .build();

        BluetoothClientHolder.getClient().search(request, searchResponse);
    }

    private void showConnectErrorView() {
        connectingView.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showConnectingView() {
        connectingView.setVisibility(View.VISIBLE);
        connectErrorView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Redraws the background, subtitle, progress and run views from deviceInfo and the stored
     * filter element. Views that a branch does not set keep their previous state.
     */
    private void refreshDeviceView() {
        progressView.setVisibility(View.VISIBLE);
        runView.setVisibility(View.VISIBLE);
        Integer pmStatus = null;
        filterElement = getOrCreateFilterElement();
        // A PM status of null or 0 means no reading yet: "checking" subtitle and the excellent
        // background.
        if (deviceInfo.getPmStatus() == null || deviceInfo.getPmStatus() == 0) {
            subTitleText.setText(getString(R.string.ap_device_pm25_checking));
            qualityBackground.setBackgroundResource(R.drawable.ap_bg_main_excellent);
        } else {
            pmStatus = deviceInfo.getPmStatus();
            // Status 1, 2 and 3 pick a background; any other value leaves the background as it
            // was.
            if (pmStatus == 1) {
                qualityBackground.setBackgroundResource(R.drawable.ap_bg_main_excellent);
            } else if (pmStatus == 2) {
                qualityBackground.setBackgroundResource(R.drawable.ap_bg_main_good);
            } else if (pmStatus == 3) {
                qualityBackground.setBackgroundResource(R.drawable.ap_bg_main_bad);
            }
            // Filter type 0 shows the PM2.5 filter name; every other type shows the formaldehyde
            // name.
            subTitleText.setText(filterElement.getFilterType() == 0 ? getString(R.string.ap_filter_element_name_pm25) : getString(R.string.ap_filter_element_name_formaldehyde));
        }
        if (deviceInfo.getSwitchStatus() != null) {
            // All three run times are needed. If any is null, the progress and run views are not
            // updated here.
            if (filterElement.getSilentTime() != null && filterElement.getStandardTime() != null
                    && filterElement.getSpeedTime() != null) {
                // Example: silent 10, speed 20, standard 30 gives (10 + 20 + 30) * 2 = 120.
                int cycle = (filterElement.getSilentTime() + filterElement.getSpeedTime() + filterElement.getStandardTime()) * 2;
                double airCache = filterElement.getAirCache();
                if (deviceInfo.getSwitchStatus() == 0) {
                    usedTimeLowText.setVisibility(View.GONE);
                    subTitleText.setText(getString(R.string.ap_device_switch_standby));
                    progressView.showStandby();
                    runView.updateValues(cycle, airCache, false);
                } else {
                    // Any non-zero switch state is set to 1 in memory only; it is not saved here.
                    deviceInfo.setSwitchStatus(1);
                    deviceInfo.setWorkMode(deviceInfo.getWorkMode());
                    // The result of getUsedPercent is capped at 100, and the progress view
                    // receives 100 minus it. Example: 97 shows 3 and makes the low-time warning
                    // visible, since 97 is at least 95; 130 is capped to 100 and shows 0.
                    int remainingPercent = PluginUtils.getUsedPercent(filterElement.getSilentTime(), filterElement.getStandardTime(), filterElement.getSpeedTime());
                    if (remainingPercent >= 100) {
                        remainingPercent = 100;
                    }
                    if (pmStatus != null) {
                        progressView.showQuality(filterElement.getFilterType(), pmStatus, 100 - remainingPercent);
                    } else {
                        progressView.showChecking(100 - remainingPercent);
                    }
                    runView.updateValues(cycle, airCache, true);
                    usedTimeLowText.setVisibility(remainingPercent < 95 ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            // Switch state unknown: full checking progress and no run view.
            usedTimeLowText.setVisibility(View.GONE);
            progressView.showChecking(100);
            runView.hide();
        }
    }

    /**
     * Handles each passive scan. It collects this device's manufacturer advertising item, and when
     * the scan stops it stores the parsed values, redraws and schedules the next scan 2 s later.
     */
    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            AppLogger.debugTag(LOG_TAG, "onSearchStarted:");
            manufacturerBeacon = null;
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // Only this device counts, matched by address against the current device id without
            // regard to case.
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equalsIgnoreCase(getCurrentDeviceId())) {
                if (device.scanRecord != null) {
                    // Seeing this device's scan record during a scan enables the more button.
                    moreButton.setEnabled(true);
                    Beacon beacon = new Beacon(device.scanRecord);
                    for (BeaconItem beaconItem : beacon.mItems) {
                        // manufacturer-specific advertising data
                        if (beaconItem.type == 255) {
                            manufacturerBeacon = beaconItem;
                        }
                    }
                }
            }
        }

        @Override
        public void onSearchStopped() {
            // When the screen is not resumed it returns without rescheduling, which ends the loop;
            // onResume restarts it if deviceReady is set.
            if (MainActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (manufacturerBeacon != null) {
                AppLogger.debugTag(LOG_TAG, "len:" + manufacturerBeacon.len + "|data:" + ByteUtils.byteToHexString(manufacturerBeacon.bytes));
                // If parsing gives null, the method returns before rescheduling, so the loop stops
                // until the next onResume.
                AirPurifierAdvertsingData data = BleCommandBuilder.parseAdvertising(manufacturerBeacon.bytes);
                if (data == null) {
                    return;
                }
                deviceInfo.setPmStatus(data.getPm_status());
                deviceInfo.setPm25(data.getPm_25());
                deviceInfo.setWorkMode(data.getWorkMode());
                deviceInfo.setSwitchStatus(data.getSwitchStatus());
                filterElement = getOrCreateFilterElement();
                filterElement.setFilterType(data.getFilterType());
                filterElement.setStandardTime(data.getStandard_op_time());
                filterElement.setSpeedTime(data.getSpeed_op_time());
                filterElement.setSilentTime(data.getSilent_op_time());
                filterElement.setAirCache(PluginUtils.computeAirCache(data.getSilent_op_time(), data.getStandard_op_time(), data.getSpeed_op_time()));
                // The filter element is saved first so that its id can be linked into deviceInfo
                // before deviceInfo is saved.
                DBDeviceFilterElement element = deviceManager.saveFilterElement(filterElement);
                deviceInfo.setFilterId(element.getId());
                deviceManager.saveDeviceInfo(deviceInfo);
                refreshDeviceView();
            } else {
                // No advertising item from this device in this scan disables the more button
                // again.
                moreButton.setEnabled(false);
            }
            // Next passive scan in 2 s; onPause removes this pending message.
            handler.sendEmptyMessageDelayed(MSG_SEARCH, 2000);
        }

        @Override
        public void onSearchCanceled() {
            AppLogger.debugTag(LOG_TAG, "onSearchCanceled");
        }
    };


    /**
     * Removes the device after its key was rejected or the channel reply failed, then tells the
     * device list and closes this screen. With no stored device it does nothing, and the
     * connecting view stays up.
     */
    private void loadOfflineDeviceData() {
        final DBDevice device = getDevice();
        if (device != null) {
            // The local record is always deleted first.
            deviceManager.deleteDevice(device.getDeviceId());
            // Devices flagged as local data end here, without a server request.
            if (device.getLocalData() != null && device.getLocalData()) {
                showSnack(getString(R.string.ap_load_device_data_auth_error));
                PluginUtils.notifyDeviceListChanged(MainActivity.this);
                finish();
            } else {
                // Server-side deletion. Success and error end the same way: the same message, a
                // device list update, and the screen closes.
                new DeleteDeviceRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        showSnack(getString(R.string.ap_load_device_data_auth_error));
                        PluginUtils.notifyDeviceListChanged(MainActivity.this);
                        finish();
                    }

                    @Override
                    public void onResponse(Boolean resp) {
                        showSnack(getString(R.string.ap_load_device_data_auth_error));
                        PluginUtils.notifyDeviceListChanged(MainActivity.this);
                        finish();
                    }
                }).deleteDevice(device);
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_CONNECT:
                connectToDevice();
                break;
            case MSG_CONNECT_FAILED:
                subTitleText.setText(getString(R.string.ap_device_connect_err));
                showConnectErrorView();
                break;
            case MSG_SHOW_ERROR:
                showConnectErrorView();
                break;
            case MSG_REFRESH:
                // The chain is done. The Bluetooth session is closed, and later updates come only
                // from advertising data.
                deviceReady = true;
                disconnectBle();
                connectingView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                connectErrorView.setVisibility(View.GONE);
                refreshDeviceView();
                // The advertising loop starts only while resumed; otherwise onResume starts it,
                // since deviceReady is now true.
                if (MainActivity.this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
                }
                break;
            case MSG_SEARCH:
                startSearch();
                break;
        }
    }

    /**
     * Offers an update dialog only if the device reported a firmware version, stored OTA info
     * exists, the device version is older, and the OTA file has already been downloaded.
     */
    public void checkFirmwareUpdate() {
        if (!TextUtils.isEmpty(deviceInfo.getFWversion())) {
            DBDeviceOtaInfo otaInfo = deviceManager.getDeviceOtaInfo(getCurrentDeviceId());
            if (otaInfo != null && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                final File downloadFile = fileDownloadHelper.getDownloadFile(otaInfo.getFileUrl());
                if (downloadFile != null && downloadFile.exists()) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessage(getString(R.string.ap_device_ota_have_new_ota));
                    messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(getString(R.string.ap_device_ota_goto_push), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    messageDialog.show();
                }
            }
        }
    }

    /**
     * Second step of the chain, sent after the key is accepted; a non-null reply moves on to the
     * firmware request.
     */
    public void sendAckCommand() {
        pendingCommand = BleCommandBuilder.CMD_CHANNEL;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildAckCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Returns the stored filter record linked from deviceInfo. If none is linked, it creates and
     * saves a default one: type 0, zero run times and zero air cache.
     */
    public DBDeviceFilterElement getOrCreateFilterElement() {
        if (deviceInfo.getFilterId() == null) {
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            // The timestamp is corrected by the app's cloud time offset.
            long lastUpdate = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
            filterElement.setLastUpdateTime(lastUpdate);
            filterElement.setStandardTime(0);
            filterElement.setSpeedTime(0);
            filterElement.setSilentTime(0);
            filterElement.setAirCache(0d);
            // The saved element's id is put on deviceInfo but deviceInfo is not saved here;
            // callers that need the link saved do it themselves.
            DBDeviceFilterElement element = deviceManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(element.getId());
            return element;
        } else {
            return deviceManager.getFilterElement(deviceInfo.getFilterId());
        }
    }

    /**
     * notifyResponse has no case for CMD_FILTER_INFO, so a reply to this request only clears
     * pendingCommand.
     */
    public void requestFilterInfo() {
        pendingCommand = BleCommandBuilder.CMD_FILTER_INFO;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildFilterInfoRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Last step of the chain; every outcome of its reply posts MSG_REFRESH.
     */
    public void requestFilterType() {
        pendingCommand = BleCommandBuilder.CMD_FILTER_TYPE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildFilterTypeRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Run-time step, sent after the work mode reply; its reply updates the filter's three run
     * times and the air cache.
     */
    public void requestRunTime() {
        pendingCommand = BleCommandBuilder.CMD_RUN_TIME;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildRunTimeRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent after the PM status reply; the chain continues to the switch state whether or not a
     * value came back.
     */
    public void requestPm25() {
        pendingCommand = BleCommandBuilder.CMD_PM25;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildPm25Request(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Fourth step, sent after the firmware reply.
     */
    public void requestPmStatus() {
        pendingCommand = BleCommandBuilder.CMD_PM_STATUS;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildPmStatusRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Its reply decides whether the chain ends early (switch 0) or goes on to the work mode.
     */
    public void requestSwitchStatus() {
        pendingCommand = BleCommandBuilder.CMD_SWITCH;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildSwitchStatusRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent only when the device is switched on or its switch reply gave no value.
     */
    public void requestWorkMode() {
        pendingCommand = BleCommandBuilder.CMD_WORK_MODE;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildWorkModeRequest(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * First step of the chain, sent once notifications are on. Unlike the other requests, a failed
     * write here also disconnects and shows the error view.
     */
    private void writeStringCommand(String key) {
        pendingCommand = BleCommandBuilder.CMD_CONNECT_KEY;
        BluetoothClientHolder.getClient().write(getCurrentDeviceId(), serviceUuid, characteristicUuid, BleCommandBuilder.buildStringCommand(getCurrentDeviceId(), key), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = 0;
                    disconnectBle();
                    handler.sendEmptyMessage(MSG_SHOW_ERROR);
                }
            }
        });
    }

    /**
     * Replies to every request arrive here. Each case checks that the reply carries the awaited
     * command, stores its value, and sends the next request in the chain.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(serviceUuid) && character.equals(characteristicUuid)) {
                BleNotifyResult result = new BleNotifyResult(value);
                // Reads and clears the awaited command before the switch, so a request sent inside
                // a case sets a new pendingCommand that this clear does not overwrite.
                byte command = pendingCommand;
                pendingCommand = 0;
                switch (command) {
                    case BleCommandBuilder.CMD_CONNECT_KEY:
                        // A true reply moves on to the ack, while false or null deletes the
                        // device. A reply for another command deletes it only if it is an error;
                        // otherwise nothing further is sent.
                        if (result.getCmd() == BleCommandBuilder.CMD_CONNECT_KEY) {
                            Boolean data = (Boolean) result.getData();
                            if (data != null) {
                                if (data.booleanValue()) {
                                    sendAckCommand();
                                } else {
                                    loadOfflineDeviceData();
                                }
                            } else {
                                loadOfflineDeviceData();
                            }
                        } else {
                            //error
                            if (result.isError()) {
                                loadOfflineDeviceData();
                            }
                        }
                        break;
                    case BleCommandBuilder.CMD_CHANNEL:
                        // Any non-null channel value continues the chain. Null, or an error reply
                        // for another command, deletes the device.
                        if (result.getCmd() == BleCommandBuilder.CMD_CHANNEL) {
                            Integer data = (Integer) result.getData();
                            if (data != null) {
                                AppLogger.debugTag(LOG_TAG, " --- " + data);
                                writeFirmwareVersionRequest();
                            } else {
                                loadOfflineDeviceData();
                            }
                        } else {
                            //error
                            if (result.isError()) {
                                loadOfflineDeviceData();
                            }
                        }
                        break;
                    case BleCommandBuilder.CMD_FIRMWARE:
                        // The firmware version is optional: the chain goes on to PM status whether
                        // or not one was received.
                        if (result.getCmd() == BleCommandBuilder.CMD_FIRMWARE) {
                            String data = (String) result.getData();
                            if (data != null) {
                                AppLogger.debugTag(LOG_TAG, " --- " + data);
                                deviceInfo.setFWversion(data);
                                deviceManager.saveDeviceInfo(deviceInfo);
                                requestPmStatus();
                                return;
                            }
                        }
                        requestPmStatus();
                        break;
                    case BleCommandBuilder.CMD_PM_STATUS:
                        // A missing or mismatched value skips the save, but the chain still
                        // continues to PM2.5.
                        if (result.getCmd() == BleCommandBuilder.CMD_PM_STATUS && result.getData() != null) {
                            int pmStatus = (int) result.getData();
                            AppLogger.debugTag(LOG_TAG, "pmStatus --- " + pmStatus);
                            deviceInfo.setPmStatus(pmStatus);
                            deviceManager.saveDeviceInfo(deviceInfo);
                            requestPm25();
                        } else {
                            requestPm25();
                        }
                        break;
                    case BleCommandBuilder.CMD_PM25:
                        if (result.getCmd() == BleCommandBuilder.CMD_PM25 && result.getData() != null) {
                            int pm25 = (int) result.getData();
                            AppLogger.debugTag(LOG_TAG, "pm25 --- " + pm25);
                            deviceInfo.setPm25(pm25);
                            deviceManager.saveDeviceInfo(deviceInfo);
                            requestSwitchStatus();
                        } else {
                            requestSwitchStatus();
                        }
                        break;
                    case BleCommandBuilder.CMD_SWITCH:
                        if (result.getCmd() == BleCommandBuilder.CMD_SWITCH && result.getData() != null) {
                            int switchStatus = (int) result.getData();
                            AppLogger.debugTag(LOG_TAG, "switchStatus --- " + switchStatus);
                            deviceInfo.setSwitchStatus(switchStatus);
                            // A switched-off device ends the chain here. Work mode, run times and
                            // filter type are not requested, and the existing or default filter
                            // record is saved.
                            if (switchStatus == 0) {
                                filterElement = getOrCreateFilterElement();
                                deviceManager.saveDeviceInfo(deviceInfo);
                                deviceManager.saveFilterElement(filterElement);
                                handler.sendEmptyMessage(MSG_REFRESH);
                            } else {
                                requestWorkMode();
                            }
                        } else {
                            requestWorkMode();
                        }
                        break;
                    case BleCommandBuilder.CMD_WORK_MODE:
                        if (result.getCmd() == BleCommandBuilder.CMD_WORK_MODE && result.getData() != null) {
                            int workMode = (int) result.getData();
                            AppLogger.debugTag(LOG_TAG, "mode --- " + workMode);
                            deviceInfo.setWorkMode(workMode);
                            deviceManager.saveDeviceInfo(deviceInfo);
                            requestRunTime();
                        } else {
                            requestRunTime();
                        }
                        break;
                    case BleCommandBuilder.CMD_RUN_TIME:
                        if (result.getCmd() == BleCommandBuilder.CMD_RUN_TIME && result.getData() != null) {
                            AirPurifierRunTime runTime = (AirPurifierRunTime) result.getData();
                            // The filter record is loaded or created before its run times and the
                            // derived air cache are stored.
                            filterElement = getOrCreateFilterElement();
                            filterElement.setSilentTime(runTime.getSilent_op_time());
                            filterElement.setStandardTime(runTime.getStandard_op_time());
                            filterElement.setSpeedTime(runTime.getSpeed_op_time());
                            filterElement.setAirCache(PluginUtils.computeAirCache(runTime.getSilent_op_time(),
                                    runTime.getStandard_op_time(), runTime.getSpeed_op_time()));
                            deviceManager.saveFilterElement(filterElement);
                            requestFilterType();
                        } else {
                            requestFilterType();
                        }
                        break;
                    case BleCommandBuilder.CMD_FILTER_TYPE:
                        if (result.getCmd() == BleCommandBuilder.CMD_FILTER_TYPE && result.getData() != null) {
                            int filterType = (int) result.getData();
                            AppLogger.debugTag(LOG_TAG, "filterType --- " + filterType);
                            // The saved element's id is written back to deviceInfo, so the filter
                            // record stays linked to the device.
                            filterElement = getOrCreateFilterElement();
                            filterElement.setFilterType(filterType);
                            DBDeviceFilterElement element;
                            element = deviceManager.saveFilterElement(filterElement);
                            deviceInfo.setFilterId(element.getId());
                            deviceManager.saveDeviceInfo(deviceInfo);
                            handler.sendEmptyMessage(MSG_REFRESH);
                        } else {
                            handler.sendEmptyMessage(MSG_REFRESH);
                        }
                        break;
                }
            }
        }

        @Override
        public void onResponse(int code) {
            // Result of turning on notifications: success sends the connect key, failure
            // disconnects and shows the error view.
            if (code == 0) {
                writeStringCommand(getConnectKey());
            } else {
                disconnectBle();
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressed();
        } else if (v.getId() == R.id.title_bar_more) {
            startActivity(createDeviceIntent(DeviceSettingActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        disconnectBle();
        BackgroundMonitor.getInstance(this).unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any scan and drops a pending MSG_SEARCH, so the advertising loop does not run
        // while paused.
        super.onPause();
        BluetoothClientHolder.getClient().stopSearch();
        handler.removeMessages(MSG_SEARCH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the advertising loop only after the chain has completed; before that, the
        // scan-and-connect sequence is still in progress.
        if (deviceReady) {
            handler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
        }
    }
}
