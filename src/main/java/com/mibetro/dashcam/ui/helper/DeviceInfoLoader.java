/*
 * Loads a platform device's data from several services and publishes each result to observers as
 * its own typed object. run picks a branch from the device's channel, and it also loads
 * sub-devices when the model supports tire pressure. Results are cached in fields so that
 * runSafely can replay the latest state. The detail and snapshot chains end by calling onInit,
 * through requestSimCards when an official SIM plugin is present. The camera status and
 * tire-pressure loads never call onInit.
 */
package com.mibetro.dashcam.ui.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.interactor.dashcamApi.DashcamStatusRequest;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceListService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.dashcam.model.DeviceSnapShot;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.dashcam.model.EmptySimList;
import com.mibetro.dashcam.model.HasTirePress;
import com.mibetro.dashcam.model.Hide4G;
import com.mibetro.dashcam.model.None4G;
import com.mibetro.dashcam.model.NoneTirePress;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;

import java.util.List;

import callback.ResponseCallback2;

import app.sim.SimCardListTask;

import offlinedevice.DeviceDetailService;
import offlinedevice.DeviceSnapShotService;

public class DeviceInfoLoader extends ObservableTask {

    private final Context context;
    private final PlatformDevice platformDevice;
    private final DashCam dashCam;
    /**
     * Result fields come in pairs: dashcamStatus/none4G, simCardInfo/emptySimList and
     * hasTirePress/noneTirePress. Each callback sets one field of a pair and clears the other, so
     * runSafely replays at most one of each pair.
     */
    private DashcamStatus dashcamStatus;
    private DeviceSnapShot snapShot;
    private DeviceWholeDetail deviceDetail;
    private SimCardInfo simCardInfo;
    private EmptySimList emptySimList;
    private HasTirePress hasTirePress;
    private NoneTirePress noneTirePress;
    /**
     * Time in milliseconds of the last detail or snapshot response, whether the body was null or
     * not; errors do not set it. It starts at 0, so the first run that isReady allows always
     * loads.
     */
    private long lastUpdateTime;
    private None4G none4G;

    public DeviceInfoLoader(Context context, TaskQueue taskQueue, PlatformDevice platformDevice) {
        super(taskQueue);
        this.context = context;
        this.platformDevice = platformDevice;
        // The DashCam model is looked up once by the device's plugin and is used by every later
        // capability check.
        this.dashCam = DashCamRegistry.getInstance(context)
                .getByPlugin(platformDevice.getPlugin());
    }

    private void loadDashcamStatus() {
        DashcamStatusRequest dashcamStatusRequest = new DashcamStatusRequest(context,
                new ResponseCallback2<DashcamStatus>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // Only this error code becomes None4G and clears any cached status; any
                        // other error leaves the cached state and the observers as they were.
                        if (errorCode == 503403) {
                            setChanged();
                            none4G = new None4G();
                            notifyObservers(none4G);
                            dashcamStatus = null;
                        }
                    }

                    @Override
                    public void onResponse(DashcamStatus response) {
                        // setChanged comes before each notifyObservers in this class. A null body
                        // is handled like the error above and published as None4G.
                        setChanged();
                        if (response != null) {
                            dashcamStatus = response;
                            notifyObservers(dashcamStatus);
                            none4G = null;
                        } else {
                            none4G = new None4G();
                            notifyObservers(none4G);
                            dashcamStatus = null;
                        }
                    }
                });
        dashcamStatusRequest.getStatus(platformDevice.getDeviceId());
    }

    private void loadDeviceDetail() {
        DeviceDetailService detailService = new DeviceDetailService(context,
                new ResponseCallback2<DeviceWholeDetail>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // On failure a delay is recorded with the current time before control goes
                        // back through onInit; lastUpdateTime is not changed.
                        setDelay(System.currentTimeMillis());
                        onInit();
                    }

                    @Override
                    public void onResponse(DeviceWholeDetail response) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (response != null) {
                            deviceDetail = response;
                            if (null != response.getDbDevice()) {
                                // The device record goes to the database, the account car is
                                // passed on as a fastjson string, and the sub-device list is
                                // stored under this device's id, all before observers hear of the
                                // detail.
                                DeviceDatabase.getInstance(context).saveDevice(response.getDbDevice());
                            }
                            if (null != response.getCarserviceAccountcar()) {
                                BaseApplication.fromContext(context).onAccountChanged(JSON.toJSONString(response.getCarserviceAccountcar()));
                            }
                            DeviceDatabase.getInstance(context)
                                    .updateSubDevices(platformDevice.getDeviceId(),
                                            response.getSubdeviceList());
                            setChanged();
                            notifyObservers(deviceDetail);
                            // When the model supports an official SIM and a plugin id is present,
                            // onInit is left to requestSimCards' callback, so this chain calls it
                            // only once; otherwise it is called right below.
                            if (dashCam.supportOfficialSim()) {
                                if (response.getSimPlugin() != null && !TextUtils.isEmpty(response.getSimPlugin().getPluginDeviceId())) {
                                    requestSimCards(response.getSimPlugin().getPluginDeviceId());
                                    return;
                                }
                            }
                        }
                        onInit();
                    }
                });
        detailService.getDeviceDetail(platformDevice.getDeviceId());
    }

    private void loadDeviceSnapShot() {
        DeviceSnapShotService snapShotService = new DeviceSnapShotService(context,
                new ResponseCallback2<DeviceSnapShot>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        setDelay(System.currentTimeMillis());
                        onInit();
                    }

                    @Override
                    public void onResponse(DeviceSnapShot response) {
                        // Follows the same steps as loadDeviceDetail's success path, except that
                        // the device comes from getDevice and no account data is passed on.
                        lastUpdateTime = System.currentTimeMillis();
                        if (response != null) {
                            snapShot = response;
                            if (null != response.getDevice()) {
                                DeviceDatabase.getInstance(context).saveDevice(response.getDevice());
                            }
                            DeviceDatabase.getInstance(context)
                                    .updateSubDevices(platformDevice.getDeviceId(),
                                            response.getSubdeviceList());
                            setChanged();
                            notifyObservers(snapShot);
                            if (dashCam.supportOfficialSim()) {
                                if (response.getSimPlugin() != null && !TextUtils.isEmpty(response.getSimPlugin().getPluginDeviceId())) {
                                    requestSimCards(response.getSimPlugin().getPluginDeviceId());
                                    return;
                                }
                            }
                        }
                        onInit();
                    }
                });
        snapShotService.getDashcamDetail(platformDevice.getDeviceId());
    }

    /**
     * Looks up SIM cards for the plugin device and publishes the first one as SimCardInfo, or
     * EmptySimList when the list is null or empty. Both outcomes, and errors too, end with onInit.
     * Example: a list of two cards publishes only index 0.
     */
    private void requestSimCards(String pluginDeviceId) {
        SimCardListTask simCardListTask = new SimCardListTask(context,
                new ResponseCallback2<List<SimCardInfo>>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        setDelay(System.currentTimeMillis());
                        onInit();
                    }

                    @Override
                    public void onResponse(List<SimCardInfo> response) {
                        setChanged();
                        if (response != null && response.size() > 0) {
                            simCardInfo = response.get(0);
                            notifyObservers(simCardInfo);
                            emptySimList = null;
                        } else {
                            emptySimList = new EmptySimList();
                            notifyObservers(emptySimList);
                            simCardInfo = null;
                        }
                        onInit();
                    }
                });

        simCardListTask.searchSimCards(pluginDeviceId);
    }

    /**
     * Marks tire pressure as present when any returned sub-device has type 1, then publishes
     * HasTirePress or NoneTirePress. Errors are ignored, so the cached pair and the observers keep
     * their previous state, and no onInit is called here.
     */
    public void loadTirePressure() {
        SubDeviceListService subDeviceListService = new SubDeviceListService(context,
                new ResponseCallback2<List<SubDevice>>() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onResponse(List<SubDevice> response) {
                        boolean hasTirePressure = false;
                        if (response != null && response.size() > 0) {
                            for (SubDevice subDevice : response) {
                                if (subDevice.getType() == 1) {
                                    hasTirePressure = true;
                                    break;
                                }
                            }
                        }
                        setChanged();
                        if (hasTirePressure) {
                            hasTirePress = new HasTirePress();
                            noneTirePress = null;
                            notifyObservers(hasTirePress);
                        } else {
                            hasTirePress = null;
                            noneTirePress = new NoneTirePress();
                            notifyObservers(noneTirePress);
                        }
                    }
                });
        subDeviceListService.requestSubDeviceList(platformDevice.getDeviceId());
    }

    @Override
    public void runSafely() {
        // Replays the cached state in a fixed order: the platform device first, then detail, SIM,
        // camera status, tire pressure and snapshot, each only if loaded. Hide4G is not cached, so
        // it is never replayed.
        super.runSafely();
        setChanged();
        notifyObservers(platformDevice);
        if (deviceDetail != null) {
            setChanged();
            notifyObservers(deviceDetail);
        }
        if (simCardInfo != null) {
            setChanged();
            notifyObservers(simCardInfo);
        } else if (emptySimList != null) {
            setChanged();
            notifyObservers(emptySimList);
        }
        if (dashcamStatus != null) {
            setChanged();
            notifyObservers(dashcamStatus);
        } else if (none4G != null) {
            setChanged();
            notifyObservers(none4G);
        }
        if (hasTirePress != null) {
            setChanged();
            notifyObservers(hasTirePress);
        } else if (noneTirePress != null) {
            setChanged();
            notifyObservers(noneTirePress);
        }
        if (snapShot != null) {
            setChanged();
            notifyObservers(snapShot);
        }
    }

    @Override
    public void run() throws Exception {
        // Reloads only when isReady allows it and more than 5000 ms have passed since
        // lastUpdateTime; otherwise onInit is called at once. Example: lastUpdateTime 10000 and
        // now 14000 give 4000, so nothing loads; at 15001 the gap is 5001 and loading starts.
        if (isReady() && (System.currentTimeMillis() - lastUpdateTime > 5 * 1000)) {
            Long channel = dashCam.getDeviceChannel(platformDevice);
            // 4G channels load the snapshot and the camera's power state. Other channels publish
            // Hide4G first, then load the detail.
            if (dashCam.support4G(channel)) {
                loadDeviceSnapShot();
                loadDashcamStatus();
            } else {
                setChanged();
                notifyObservers(new Hide4G());
                loadDeviceDetail();
            }
            // Starts alongside the channel branch; its result arrives on its own callback and does
            // not gate onInit.
            if (dashCam.supportTirePress()) {
                loadTirePressure();
            }
        } else {
            onInit();
        }
    }
}
