/*
 * Runs the binding of a dash cam for BindActivity and fills one DBDevice and one DBDeviceInfo as
 * it goes. connect() reads the camera timestamp and then its menu settings. onConnecting() asks
 * for a value or code tied to the user ID and polls the card for the outcome. success() stores the
 * records and decides where to go next. Results reach the activity only as numbered messages on
 * its handler: connection callbacks first drop pending message 0 and settings callbacks drop
 * pending message 3. A cancelled flag and the activity's progress state gate the three methods
 * that start requests.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.KeyValueOrCodeRequest;
import com.mibetro.dashcam.interactor.cardvapi.KeyedPollingCardRequest;
import com.mibetro.dashcam.interactor.cardvapi.PollingCardRequest;
import com.mibetro.dashcam.interactor.cardvapi.TimestampRequest;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.presenter.ConnectionPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.gson.Gson;

import java.util.Map;

import callback.ResponseCallback2;
import analytics.AppConstants;

public class BindPresenter implements ConnectionPresenter {

    /**
     * Shared device store; only success() writes device and deviceInfo into it.
     */
    private final DeviceDatabase manager;
    private final BindActivity activity;
    /**
     * Built up across the callbacks and saved only in success(). getDevice and getDeviceInfo hand
     * out these same objects, not copies.
     */
    private final DBDevice device = new DBDevice();
    private final DBDeviceInfo deviceInfo = new DBDeviceInfo();

    /**
     * At most one of bindTask and connectTask is created per reply: bindTask for the "703" reply,
     * connectTask for a reply split on "+". cancel() stops whichever is non-null, checking
     * bindTask first.
     */
    private PollingCardRequest bindTask;
    private KeyedPollingCardRequest connectTask;

    /**
     * Set by cancel() and never cleared here, so once set this presenter starts no further
     * requests.
     */
    private boolean cancelled;
    /**
     * Null until a non-null timestamp reply arrives; loadMenuSettings copies its date into
     * deviceInfo only when it is set.
     */
    private CarDVTimestamp timestamp;
    /**
     * Assigned only in loadMenuSettings, so it stays false unless the plugin's guide work mode is
     * 1.
     */
    private boolean firstRun;
    /**
     * Last settings read; DeviceGuideActivity receives them on the first-run path.
     */
    private MenuSettings menuSettings;

    public BindPresenter(BindActivity activity) {
        this.activity = activity;
        manager = DeviceDatabase.getInstance(activity);
        // Writes a static flag on MainActivity from the plugin matching activity.getPlugin(), so
        // the value is shared outside this presenter.
        MainActivity.concurrentHttpEnabled = DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin()).supportConcurrentHttp();
    }

    @Override
    public DBDevice getDevice() {
        return device;
    }

    @Override
    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void cancel() {
        // The flag also stops requests that have not started yet, since every request-starting
        // method checks it.
        cancelled = true;
        if (bindTask != null) {
            bindTask.cancel();
        } else if (connectTask != null) {
            connectTask.cancel();
        }
    }

    @Override
    public void connect() {
        // Starts the timestamp-then-settings chain; loadTimestamp always continues into
        // loadMenuSettings.
        loadTimestamp();
    }

    @Override
    public void onConnecting() {
        // Proceeds only when not cancelled and activity.isProgressState() returns true. loadMenuSettings
        // and loadTimestamp use the same guard.
        if (cancelled || !activity.isProgressState()) {
            return;
        }
        // The reply is handled in three cases: empty gives message 1, exactly "703" starts
        // bindTask, and anything else is split on "+".
        KeyValueOrCodeRequest keyValueOrCodeRequest = new KeyValueOrCodeRequest(activity, new ResponseCallback2<String>() {
            @Override
            public void onFailure(int statusCode, String error) {
                activity.handler.removeMessages(0);
                // A failed request reports message 2, while an empty reply and polling failures
                // report message 1.
                activity.handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // Cancellation is checked only for non-empty replies, so an empty reply still
                    // sends message 1 after cancel().
                    if (cancelled) return;
                    if ("703".equals(response)) {
                        // Clears the static connect key, so later readers of
                        // MainActivity.connectKey find none on this path.
                        MainActivity.connectKey = null;
                        bindTask = new PollingCardRequest(activity, new ResponseCallback2<Boolean>() {

                            @Override
                            public void onFailure(int statusCode, String error) {
                                activity.handler.removeMessages(0);
                                activity.handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                // Both polling tasks map their outcome the same way: failure gives
                                // 1, true gives 3, false gives 2.
                                activity.handler.removeMessages(0);
                                if (response) {
                                    activity.handler.sendEmptyMessage(3);
                                } else {
                                    activity.handler.sendEmptyMessage(2);
                                }
                            }
                        });
                        bindTask.startPolling();
                    } else {
                        // Example: "AB12+K9" gives code "AB12" and connect key "K9". A reply with
                        // no "+" gives one part and ends with message 1, and any parts after the
                        // second are ignored.
                        String[] keys = response.split("\\+");
                        if (keys.length < 2) {
                            activity.handler.removeMessages(0);
                            activity.handler.sendEmptyMessage(1);
                            return;
                        }
                        String code = keys[0];
                        String connectKey = keys[1];
                        device.setConnectKey(connectKey);
                        // The key is kept on the device record, so success() saves it, and in
                        // MainActivity's static field.
                        MainActivity.connectKey = connectKey;
                        connectTask = new KeyedPollingCardRequest(activity, new ResponseCallback2<Boolean>() {
                            @Override
                            public void onFailure(int statusCode, String error) {
                                activity.handler.removeMessages(0);
                                activity.handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.handler.removeMessages(0);
                                if (response) {
                                    activity.handler.sendEmptyMessage(3);
                                } else {
                                    activity.handler.sendEmptyMessage(2);
                                }
                            }
                        });
                        // Polls with the code from the first part; the key is already stored
                        // above.
                        connectTask.startPolling(code);
                    }
                } else {
                    activity.handler.removeMessages(0);
                    activity.handler.sendEmptyMessage(1);
                }
            }
        });

        // The user ID from the application's token is sent as a decimal string.
        keyValueOrCodeRequest.fetchValueOrCode(String.valueOf(BaseApplication.fromContext(activity).getUserToken().getUserID()));
    }

    public void loadMenuSettings() {
        if (cancelled || !activity.isProgressState()) {
            return;
        }
        new GetMenuSettings(activity, new ResponseCallback2<MenuSettings>() {

            @Override
            public void onFailure(int statusCode, String error) {
                // A failed request, like a null reply, reports message 4 after pending message 3
                // is removed.
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(MenuSettings response) {
                activity.handler.removeMessages(3);
                if (response != null) {
                    menuSettings = response;
                    // Without a branch ID, type, module, channel and device ID are not set here,
                    // and success() falls back to the plugin's defaults.
                    if (response.getApkBranchId() != null) {
                        Map<String, IPlatformPlugin> map = BaseApplication.fromContext(activity).getPlatformPlugins();
                        // Message 5 stops the flow when DashCamUtils rejects the branch ID for
                        // this activity's plugin; nothing from the reply is written to device.
                        if (!DashCamUtils.isSupportedByPlugin(response.getApkBranchId(),
                                map.get(activity.getPlugin()))) {
                            activity.handler.sendEmptyMessage(5);
                            return;
                        }
                        // The cast truncates each quotient: a branch ID of 65012345 gives type 65
                        // and module 65012, and the full value becomes the channel.
                        device.setType((int) (response.getApkBranchId() / 1000000));
                        device.setModule((int) (response.getApkBranchId() / 1000));
                        device.setChannel(response.getApkBranchId());
                        String deviceId = response.getDID();
                        // From type 65 upward a device ID is required: an empty one gives message
                        // 6 and one rejected by isInvalidKey gives message 7, and both stop before
                        // the settings are copied.
                        if (device.getType() >= 65) {
                            if (TextUtils.isEmpty(deviceId)) {
                                activity.handler.sendEmptyMessage(6);
                                return;
                            } else if (DashCamUtils.isInvalidKey(deviceId)) {
                                activity.handler.sendEmptyMessage(7);
                                return;
                            }
                        }
                        // Below type 65 an empty ID is accepted and is just not set.
                        if (!TextUtils.isEmpty(deviceId)) {
                            device.setDeviceId(deviceId);
                            deviceInfo.setDeviceId(deviceId);
                        }
                    }
                    // Runs whether or not a branch ID was present, after the device fields above
                    // are set.
                    DashCamUtils.copyMenuSettings(deviceInfo, response);
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }
                    if (DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin()).getGuideWorkMode() == 1) {
                        // Any casing of "TRUE" counts, so "true" also marks a first run.
                        firstRun = "TRUE".equalsIgnoreCase(response.getApkGetFirstRunFlag());
                    }
                    // Message 8 is sent only after every check above has passed.
                    activity.handler.sendEmptyMessage(8);
                } else {
                    activity.handler.sendEmptyMessage(4);
                }
            }
        }).request();
    }

    public void loadTimestamp() {
        if (cancelled || !activity.isProgressState()) {
            return;
        }
        // Both outcomes continue to loadMenuSettings, so a missing timestamp never blocks binding.
        // A null reply keeps any earlier timestamp.
        TimestampRequest timestampRequest = new TimestampRequest(activity, new ResponseCallback2<CarDVTimestamp>() {
            @Override
            public void onFailure(int statusCode, String error) {
                loadMenuSettings();
            }

            @Override
            public void onResponse(CarDVTimestamp response) {
                if (response != null) {
                    timestamp = response;
                }
                loadMenuSettings();
            }
        });
        timestampRequest.fetchTimestamp();
    }

    @Override
    public void success() {
        // The user ID comes from the current token, not from the camera.
        device.setUserId(BaseApplication.fromContext(activity).getUserToken().getUserID());
        // A null channel means no branch ID was applied, so the plugin's first supported type and
        // its default channel are used instead.
        if (device.getChannel() == null) {
            IPlatformPlugin plugin = DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin());
            DeviceType deviceType = plugin.supportList().get(0);
            device.setType(deviceType.getType());
            device.setModule(deviceType.getModule());
            device.setChannel(plugin.getDefaultChannel());
        }
        // Server-adjusted time rounded down to whole seconds: with a clock of 10750 ms and a delta
        // of 500, 10250 / 1000 gives 10, times 1000 gives 10000.
        long time = (System.currentTimeMillis() - AppConstants.cloudTimeDelta) / 1000 * 1000;
        device.setBindTime(time);
        device.setLocalData(true);
        // These three plugins save at once and open the main screen without waiting for the enter
        // button, whatever firstRun holds.
        if ("MJMirrorDashCam".equals(activity.getPlugin()) || "MJDashCam1s".equals(activity.getPlugin()) || "Mai2800MstarDashCam".equals(activity.getPlugin())) {
            manager.saveDevice(device);
            manager.saveDeviceInfo(deviceInfo);
            DashCamUtils.sendAutoRefresh(activity);
            DashCamUtils.startMainActivity(activity, device.getDeviceId());
            activity.exitGuide(false);
        } else {
            // On a first run nothing is saved here; the device guide gets device and menuSettings
            // instead.
            if (!firstRun) {
                manager.saveDevice(device);
                manager.saveDeviceInfo(deviceInfo);
                DashCamUtils.sendAutoRefresh(activity);
            }
            // The next screen opens only when the user presses enter, and firstRun decides which
            // one.
            activity.setEnterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!firstRun) {
                        DashCamUtils.startMainActivity(activity, device.getDeviceId());
                    } else {
                        DeviceGuideActivity.startWithSettings(activity, device, menuSettings);
                    }
                    activity.exitGuide(false);
                }
            });
        }

        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        // Reporting is skipped on a first run and when RouterUtils returns no IConfigProvide. The
        // device is sent as JSON.
        if (configProvide != null && !firstRun) {
            configProvide.reportEvent(device.getUserId().intValue(), device.getType(), device.getModule(), device.getDeviceId(), new Gson().toJson(device));
        }
    }

}
