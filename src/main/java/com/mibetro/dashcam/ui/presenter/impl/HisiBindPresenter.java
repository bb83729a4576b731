/*
 * Runs the steps that bind a dash cam over Wi-Fi and saves it once bound. onConnecting sends the
 * user's ID to the device, stores the returned token and starts a retrying bind request with the
 * returned timestamp; connect fetches the device attributes and, only if they pass, the menu. Each
 * outcome reaches the activity as a handler message code, and a cancelled flag checked before each
 * step stops new requests. success fills the remaining device fields, saves the device and moves
 * on to the main or guide screen.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiBindTask;
import com.mibetro.dashcam.interactor.hisicardvapi.RetryingBindRequest;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.hisi.HisiBindResult;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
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

public class HisiBindPresenter implements ConnectionPresenter {

    private final BindActivity activity;
    /**
     * Built up across the steps: token, type, module, channel and device id come from responses
     * before success saves it.
     */
    private final DBDevice device = new DBDevice();
    /**
     * Filled from the attributes and the menu, and saved as soon as the menu arrives.
     */
    private final DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private final DeviceDatabase deviceStore;
    /**
     * Set only after the token step succeeds, so cancel() before then has nothing to release.
     */
    private RetryingBindRequest connectTask;

    /**
     * Never cleared once set, so a cancelled presenter starts no further requests.
     */
    private boolean cancelled;
    private HisiDeviceAttr deviceAttr;
    private HisiMenu menu;
    /**
     * Set when guide work mode is 1 and the device reports guide mode "1"; it decides between
     * saving now and handing off to the guide screen.
     */
    private boolean guided;

    public HisiBindPresenter(BindActivity activity) {
        this.activity = activity;
        deviceStore = DeviceDatabase.getInstance(activity);
        // Copies the plugin's concurrent HTTP support into a static field on MainActivity when the
        // presenter is built.
        MainActivity.concurrentHttpEnabled = DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin()).supportConcurrentHttp();
    }

    @Override
    public DBDevice getDevice() {
        return device;
    }

    @Override
    public void onConnecting() {
        // A cancel or a failed Wi-Fi check ends this step without this method sending any message.
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        new HisiBindTask(activity, new ResponseCallback2<HisiBindResult>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(HisiBindResult result) {
                // A missing result, token or timestamp is handled like a request error: message 0
                // is withdrawn and 1 sent.
                if (result == null || TextUtils.isEmpty(result.getToken()) || TextUtils.isEmpty(result.getTimestamp())) {
                    activity.handler.removeMessages(0);
                    activity.handler.sendEmptyMessage(1);
                    return;
                }
                device.setConnectKey(result.getToken());
                MainActivity.connectKey = result.getToken();
                // Stored Wi-Fi keys are cleared once the new token is held.
                MainActivity.wifiPublicKey = null;
                AppConstants.wifiPassword = null;

                // Checked again because cancel may have happened while the bind request was in
                // flight.
                if (cancelled) {
                    return;
                }
                connectTask = new RetryingBindRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.handler.removeMessages(0);
                        activity.handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Boolean successful) {
                        activity.handler.removeMessages(0);
                        // Sends message 3 on success and 2 when the result is false; message 0 is
                        // withdrawn either way.
                        if (successful) {
                            activity.handler.sendEmptyMessage(3);
                        } else {
                            activity.handler.sendEmptyMessage(2);
                        }
                    }
                });
                connectTask.load(result.getTimestamp());
            }
        }).bindDevice(String.valueOf(BaseApplication.fromContext(activity).getUserToken().getUserID()));
    }

    @Override
    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (null != connectTask) {
            connectTask.release();
        }
    }

    @Override
    public void connect() {
        fetchDeviceAttr();
    }

    public void fetchMenu() {
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(HisiMenu result) {
                // A null menu is handled like a request error.
                if (result == null) {
                    activity.handler.removeMessages(3);
                    activity.handler.sendEmptyMessage(4);
                    return;
                }
                menu = result;

                // The menu is copied into deviceInfo and saved at once, before success runs.
                DashCamUtils.copyHisiMenu(deviceInfo, result);
                deviceStore.saveDeviceInfo(deviceInfo);

                activity.handler.sendEmptyMessage(8);
            }
        }).send();
    }

    public void fetchDeviceAttr() {
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(HisiDeviceAttr result) {
                // Message 3 is withdrawn on every response, before the result is checked.
                activity.handler.removeMessages(3);
                if (result == null) {
                    activity.handler.sendEmptyMessage(4);
                    return;
                }
                deviceAttr = result;
                Map<String, IPlatformPlugin> plugins = BaseApplication.fromContext(activity).getPlatformPlugins();
                if (result.getDevchannel() != null) {
                    // The plugin check is skipped when no plugin map exists; an unsupported
                    // channel stops here with message 5.
                    if (plugins != null
                            && !DashCamUtils.isSupportedByPlugin(
                            result.getDevchannel(),
                            plugins.get(activity.getPlugin()))
                    ) {
                        activity.handler.sendEmptyMessage(5);
                        return;
                    }
                    // the channel number encodes type and module
                    device.setType((int) (result.getDevchannel() / 1000000L));
                    // For example a channel of 65012345 gives type 65 and module 65012.
                    device.setModule((int) (result.getDevchannel() / 1000));
                    device.setChannel(result.getDevchannel());
                }
                String did = result.getDid();
                // Only types of 65 and up must report a device id, which must also pass the key
                // check (messages 6 and 7); lower types store whatever id came back, null
                // included.
                if (device.getType() >= 65) {
                    if (TextUtils.isEmpty(did)) {
                        activity.handler.sendEmptyMessage(6);
                        return;
                    }
                    if (DashCamUtils.isInvalidKey(did)) {
                        activity.handler.sendEmptyMessage(7);
                        return;
                    }
                }
                device.setDeviceId(did);
                deviceInfo.setDeviceId(did);
                DashCamUtils.copyHisiDeviceAttr(deviceInfo, result);
                // guided only ever becomes true here; a later response with another guide mode
                // leaves it set.
                if (DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin()).getGuideWorkMode() == 1) {
                    String guidemode = result.getGuidemode();
                    if ("1".equalsIgnoreCase(guidemode)) {
                        guided = true;
                    }
                }
                // The menu is fetched only after the attributes pass every check.
                fetchMenu();
            }
        }).requestDeviceAttr();
    }

    @Override
    public void success() {
        device.setUserId(BaseApplication.fromContext(activity).getUserToken().getUserID());
        // Without a channel from the attributes, type and module come from the plugin's first
        // supported type and the channel from its default.
        if (device.getChannel() == null) {
            IPlatformPlugin plugin = DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin());
            DeviceType deviceType = plugin.supportList().get(0);
            device.setType(deviceType.getType());
            device.setModule(deviceType.getModule());
            device.setChannel(plugin.getDefaultChannel());
        }
        // Subtracts the cloud time offset and truncates to whole seconds, e.g. 1234567 ms becomes
        // 1234000.
        long bindTime = (System.currentTimeMillis() - analytics.AppConstants.cloudTimeDelta) / 1000 * 1000;
        device.setBindTime(bindTime);
        device.setLocalData(true);
        // In guide work mode an unguided device is saved now and opens the main screen when the
        // user taps enter, while a guided one is not saved here and is passed with its attributes
        // and menu to the guide screen on tap. Otherwise the device is saved and the main screen
        // opens straight away.
        if (DashCamRegistry.getInstance(activity).getByPlugin(activity.getPlugin()).getGuideWorkMode() == 1) {
            if (!guided) {
                deviceStore.saveDevice(device);
                deviceStore.saveDeviceInfo(deviceInfo);
                DashCamUtils.sendAutoRefresh(activity);
            }
            activity.setEnterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!guided) {
                        DashCamUtils.startMainActivity(activity, device.getDeviceId());
                    } else {
                        DeviceGuideActivity.startWithHisi(activity, device, deviceAttr, menu);
                    }
                    activity.exitGuide(false);
                }
            });
        } else {
            deviceStore.saveDevice(device);
            deviceStore.saveDeviceInfo(deviceInfo);
            DashCamUtils.sendAutoRefresh(activity);
            DashCamUtils.startMainActivity(activity, device.getDeviceId());
            activity.exitGuide(false);
        }

        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        // Guided devices are not reported here.
        if (configProvide != null && !guided)
            configProvide.reportEvent(device.getUserId().intValue(), device.getType(), device.getModule(), device.getDeviceId(), new Gson().toJson(device));
    }

}
