/*
 * Drives the first-run guide for one family of dashcams by turning device requests into RxJava
 * Single and Completable results for the guide screens. It caches two device models, the attribute
 * object and the settings menu. These are restored from the saved bundle or intent extras, filled
 * by the package's callback classes through the static accessors, and written out by restoreState
 * and bindDevice. Queries that need the caches load attributes and then the menu when either is
 * missing, wrap the load in goNext and finishGuide, and answer the consumer whether or not the
 * load succeeded. saveSetting sends one setting to the device and passes along an action that
 * writes the value into the cached menu.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.interactor.hisicardvapi.PrepareConnectionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingSensitivityRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.SetFlagWithValue;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAutoFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiOption;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLanguageRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDateRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetResolutionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.BoolModeFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionDetectionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivityStrategyRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDefaultDurationRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivityIndicatorRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivitySensRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionSensRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardSwitchRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StartRecordingRequest;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.presenter.impl.DataLoadable;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

public class HisiGuidePresenterImpl extends DeviceGuidePresenter {
    private static final String TAG = "HisiGuidePresenterImpl";

    /**
     * Device attributes. The query methods skip reloading only when this and menu are both
     * non-null.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Device settings menu. Most reads and every saveSetting follow-up go through it, and
     * getCurrentName serialises it as the guide's name value.
     */
    private HisiMenu menu;

    public HisiGuidePresenterImpl(DeviceGuideActivity mActivity, Bundle savedInstanceState) {
        super(mActivity);
        // Saved state takes precedence over intent extras, so a recreated activity keeps what
        // restoreState wrote. A missing or empty string leaves the field null.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("hisi_attr")))
                this.deviceAttr = JSON.parseObject(savedInstanceState.getString("hisi_attr"), HisiDeviceAttr.class);
            if (!TextUtils.isEmpty(savedInstanceState.getString("hisi_menu")))
                this.menu = JSON.parseObject(savedInstanceState.getString("hisi_menu"), HisiMenu.class);

        } else {
            if (!TextUtils.isEmpty(mActivity.getIntent().getStringExtra("hisi_attr")))
                this.deviceAttr = JSON.parseObject(mActivity.getIntent().getStringExtra("hisi_attr"), HisiDeviceAttr.class);
            if (!TextUtils.isEmpty(mActivity.getIntent().getStringExtra("hisi_menu")))
                this.menu = JSON.parseObject(mActivity.getIntent().getStringExtra("hisi_menu"), HisiMenu.class);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (null != deviceAttr)
            savedInstanceState.putString("hisi_attr", JSON.toJSONString(deviceAttr));
        if (null != menu)
            savedInstanceState.putString("hisi_menu", JSON.toJSONString(menu));
    }

    @Override
    public void requestName(Consumer<String> consumer) {
        // Always reloads attributes and menu, then gives the consumer the menu as JSON, or null if
        // no menu was ever obtained. The error branch answers the same way, so the guide always
        // moves on.
        goNext();
        //加载菜单和设备信息
        addDisposable(loadDeviceAttrAndMenu().subscribe(() -> {
            finishGuide();
            consumer.accept(getCurrentName());
        }, throwable -> {
            finishGuide();
            consumer.accept(getCurrentName());
        }));
    }

    /**
     * Used by queryMonitorState. It is true only when the menu reports a non-empty voice-control
     * value.
     */
    private boolean hasVoiceControlEnabled() {
        return menu != null && !TextUtils.isEmpty(menu.getVoicecontrolenable());
    }

    private Completable loadDeviceAttrAndMenu() {
        // Completable.create defers each request until subscription, and andThen starts the menu
        // request only after the attribute step completes, so the two never overlap. Both
        // callbacks complete on device errors, so the chain completes even when a request fails.
        return Completable.create(this::loadDeviceAttr).andThen(Completable.create(this::loadMenu));
    }

    /**
     * Package-level accessors that let the callback classes, which hold only a presenter
     * reference, read and replace the private caches.
     */
    static HisiMenu getMenu(HisiGuidePresenterImpl presenter) {
        return presenter.menu;
    }

    static void setDeviceAttr(HisiGuidePresenterImpl presenter, HisiDeviceAttr deviceAttr) {
        presenter.deviceAttr = deviceAttr;
    }

    static void setMenu(HisiGuidePresenterImpl presenter, HisiMenu menu) {
        presenter.menu = menu;
    }

    @Override
    public void onReset() {
        // Stops the connection heartbeat and resumes it straight away, in that order.
        ConnectionHeartbeatManager heartbeatManager = ConnectionHeartbeatManager.getInstance(activity);
        heartbeatManager.stop();
        heartbeatManager.resume();
    }

    @Override
    public Single<Boolean> checkDeviceName(String name) {
        return Single.create(emitter -> requestLanguageSet(name, emitter));
    }

    @Override
    public void applyName(String json) {
        // Counterpart of getCurrentName: it replaces the menu with the parsed JSON and ignores
        // null or empty input.
        if (!TextUtils.isEmpty(json)) {
            this.menu = JSON.parseObject(json, HisiMenu.class);
        }
    }

    @Override
    public Single<Boolean> setRearCameraEnabled(boolean enable) {
        // Maps the flag to a parking sensitivity request; requestParkingSensitivity picks the
        // value sent. Device errors reach the subscriber as errors.
        return Single.create(emitter -> requestParkingSensitivity(enable, emitter));
    }

    @Override
    public Single<Boolean> setParkMonitorEnabled(boolean enable) {
        // Maps the flag to a parking enter-time command. A device error becomes a Single error
        // through ParkingEntertimeCallback.
        return Single.create(emitter -> requestParkingEntertime(enable, emitter));
    }

    @Override
    public Single<Boolean> saveSetting(SettingMenu setting, String value) {
        // Each branch sends value with its own request and gives SettingValueCallback the emitter
        // plus an action that writes value into the matching cached menu field. In the branches
        // wrapped in checkConnection, the setting is sent only after the parking-wire query
        // returns true.
        return Single.create(emitter -> {
            switch (setting) {
                case CAMERA_SURROUND_VIEW:
                    SetDateRequest date = new SetDateRequest(activity, new SettingValueCallback(emitter, () -> setCollisionLooksAround(value)));
                    date.sendDate(value);
                    break;
                case COllISION_PILOT_LAMP:
                    SetLanguageRequest language = new SetLanguageRequest(activity, new SettingValueCallback(emitter, () -> setParkingCollisionIndicator(value)));
                    language.sendLanguage(value);
                    break;
                case ACTIVITY_PILOT_LAMP:
                    SetParkingActivityIndicatorRequest indicatorRequest = new SetParkingActivityIndicatorRequest(activity, new SettingValueCallback(emitter, () -> setParkingActivityIndicator(value)));
                    indicatorRequest.send(value);
                    break;
                case PARK_MONITOR_THRESHOLD_4:
                    SetParkingSensitivityRequest thresholdRequest = new SetParkingSensitivityRequest(activity, new SettingValueCallback(emitter, () -> setParkingThreshold(value)));
                    thresholdRequest.send(value);
                    break;
                case EVNET_DETECT_COMMON_SENSITIVITY:
                case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                    // If the wire query returns false, the loading indicator is hidden and the
                    // park-monitor failure alert is shown. If the query itself fails, the
                    // modify-failure snack is shown instead.
                    activity.addDisposable(checkConnection().subscribe(enable -> {
                                if (enable) {
                                    SetParkingActivitySensRequest activitySensRequest = new SetParkingActivitySensRequest(activity, new SettingValueCallback(emitter, () -> setParkingActivitySens(value)));
                                    activitySensRequest.send(value);
                                } else {
                                    activity.hideLoading();
                                    DialogHelper.showParkMonitorFailAlert(activity);
                                }
                            },
                            throwable -> {
                                activity.hideLoading();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }));
                    break;
                case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                    activity.addDisposable(checkConnection().subscribe(enable -> {
                                if (enable) {
                                    SetParkingActivityStrategyRequest strategyRequest = new SetParkingActivityStrategyRequest(activity, new SettingValueCallback(emitter, () -> setParkingActivityResStrategy(value)));
                                    strategyRequest.send(value);
                                } else {
                                    activity.hideLoading();
                                    DialogHelper.showParkMonitorFailAlert(activity);
                                }
                            },
                            throwable -> {
                                activity.hideLoading();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }));
                    break;
                case PARK_MONITOR_COMMON_SENSITIVITY:
                case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                    activity.addDisposable(checkConnection().subscribe(enable -> {
                                if (enable) {
                                    SetCollisionSensRequest collisionSensRequest = new SetCollisionSensRequest(activity, new SettingValueCallback(emitter, () -> setCollisionDetectionSens(value)));
                                    collisionSensRequest.send(value);
                                } else {
                                    activity.hideLoading();
                                    DialogHelper.showParkMonitorFailAlert(activity);
                                }
                            },
                            throwable -> {
                                activity.hideLoading();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }));
                    break;
                case CRASH_RESPONSE_STRATEGY:
                    activity.addDisposable(checkConnection().subscribe(enable -> {
                                if (enable) {
                                    // isCrash is read from the menu itself. A non-empty collision
                                    // response strategy means value is sent and stored as that
                                    // strategy; otherwise it goes to parking delay time. For
                                    // example, an empty strategy with value "10" calls
                                    // sendModeFlag("10", false) and later stores "10" as the delay
                                    // time.
                                    boolean isCrash = !TextUtils.isEmpty(menu.getCollision_response_strategy());
                                    BoolModeFlagRequest boolModeFlag = new BoolModeFlagRequest(activity, new SettingValueCallback(emitter, () -> setCrashResponseStrategy(isCrash, value)));
                                    boolModeFlag.sendModeFlag(value, isCrash);
                                } else {
                                    activity.hideLoading();
                                    DialogHelper.showParkMonitorFailAlert(activity);
                                }
                            },
                            throwable -> {
                                activity.hideLoading();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }));
                    break;
                case TIME_LAPSE:
                    // This case and the ones after it send at once, without the parking-wire
                    // check.
                    SetAutoFlag autoFlag = new SetAutoFlag(activity, new SettingValueCallback(emitter, () -> setLapserecOn(value)));
                    autoFlag.send(value);
                    break;

                case PARK_MONITOR_TOTAL_SWITCH:
                    SetCollisionDetectionRequest collisionDetectionRequest = new SetCollisionDetectionRequest(activity, new SettingValueCallback(emitter, () -> setCollisionDetectionEnable(value)));
                    collisionDetectionRequest.send(value);
                    break;
                case EVENT_DETECTION:
                    HisiCardSwitchRequest cardSwitchRequest = new HisiCardSwitchRequest(activity, new SettingValueCallback(emitter, () -> setParkingActivityEnable(value)));
                    cardSwitchRequest.sendCommand(value);
                    break;
                case MONITOR_LIGHT:
                    SetResolutionRequest resolutionRequest = new SetResolutionRequest(activity, new SettingValueCallback(emitter, () -> setParkingLightEnable(value)));
                    resolutionRequest.sendResolution(value);
                    break;
                case PARK_MONITOR_RECORD_TIME:
                    SetDefaultDurationRequest durationRequest = new SetDefaultDurationRequest(activity, new SettingValueCallback(emitter, () -> setDefaultDuration(value)));
                    durationRequest.send(value);
                    break;
                default:
                    // Any setting without a case here fails the Single, with the setting's name in
                    // the message.
                    emitter.onError(new Exception("setSettingValue " + setting.getNameString() + " fail!"));
            }
        });
    }

    /**
     * This and the similar setters below are the follow-up actions passed in saveSetting. Each one
     * requires menu to be non-null.
     */
    private void setLapserecOn(String value) {
        menu.setLapserec_on(value);
    }

    private void setCollisionDetectionEnable(String value) {
        menu.setCollision_detection_enable(value);
    }

    private void setParkingActivityEnable(String value) {
        menu.setParking_activity_enable(value);
    }

    private void setParkingLightEnable(String value) {
        menu.setParking_light_enable(value);
    }

    private void setDefaultDuration(String value) {
        menu.setDefault_duration(value);
    }

    @Override
    public Completable prepareConnection() {
        // When the guide work mode is 3 or the device model equals the one listed string, the
        // preparation request is skipped and the Completable completes at once. Otherwise
        // PrepareConnectionRequest runs, and CompletableCallback completes it even on device
        // error.
        if (this.getDashCam().getGuideWorkMode() == 3 || "Mai1300HisDashCam".equals(this.getDeviceModel())) {
            return Completable.complete();
        }
        return Completable.create(this::requestVideoEncodeSetting);
    }

    @Override
    public void bindDevice(DBDeviceInfo deviceInfo) {
        // Copies whatever both caches hold at this point onto the record, then saves it through
        // the camera manager.
        DashCamUtils.copyHisiDeviceAttr(deviceInfo, deviceAttr);
        DashCamUtils.copyHisiMenu(deviceInfo, menu);
        activity.getCameraManager().saveDeviceInfo(deviceInfo);
    }

    @Override
    public Single<Boolean> checkConnection() {
        // Emits the ParkingWireStatusRequest answer. A device error becomes a Single error through
        // ParkingWireCallback, which saveSetting turns into the modify-failure snack.
        return Single.create(this::requestParkingWire);
    }

    @Override
    public void queryRecordState(Consumer<Boolean> consumer) {
        // Answers true at once, without querying the device.
        consumer.accept(true);
    }

    @Override
    public void queryPowerState(Consumer<Boolean> consumer) {
        // Reloads when either cache is missing, then answers from whatever menu is cached
        // afterwards. A failed load still calls the consumer.
        if (deviceAttr == null || menu == null) {
            goNext();
            addDisposable(loadDeviceAttrAndMenu().subscribe(() -> {
                finishGuide();
                consumer.accept(hasParkingSettings());
            }, throwable -> {
                finishGuide();
                consumer.accept(hasParkingSettings());
            }));
        } else {
            consumer.accept(hasParkingSettings());
        }
    }

    private boolean hasParkingSettings() {
        // True when the menu has a non-empty parking threshold or collision-detection switch. A
        // null menu gives false.
        return menu != null && (!TextUtils.isEmpty(menu.getParking_threshold()) || !TextUtils.isEmpty(menu.getCollision_detection_enable()));
    }

    @Override
    public void queryMonitorState(Consumer<Boolean> consumer) {
        // Uses the same load-if-missing pattern as queryPowerState, answering with
        // hasVoiceControlEnabled.
        if (null == deviceAttr || menu == null) {
            goNext();
            addDisposable(loadDeviceAttrAndMenu().subscribe(() -> {
                finishGuide();
                consumer.accept(hasVoiceControlEnabled());
            }, throwable -> {
                finishGuide();
                consumer.accept(hasVoiceControlEnabled());
            }));
        } else {
            consumer.accept(hasVoiceControlEnabled());
        }
    }

    @Override
    public void setWifiEnabled(boolean on) {
        goNext();
        // Turning off only switches work mode; turning on runs prepareConnection first. The
        // success branch passes the device's Boolean to completeGuide. Because the callbacks turn
        // device errors into false or completion, the error branch is reached by exceptions thrown
        // while creating or sending a request.
        addDisposable((!on ? buildWorkModeSwitch() : prepareConnection().andThen(buildWorkModeSwitch()))
                .subscribe(res -> {
                    finishGuide();
                    completeGuide(res);
                }, throwable -> {
                    finishGuide();
                    completeGuide(false);
                }));
    }

    @Override
    public void loadSettings(Consumer<Pair<List<String>, String>> consumer) {
        // Uses the same load-if-missing pattern, answering with buildLanguageOptions, which may be
        // null.
        if (null == deviceAttr || menu == null) {
            goNext();
            addDisposable(loadDeviceAttrAndMenu().subscribe(() -> {
                finishGuide();
                consumer.accept(buildLanguageOptions());
            }, throwable -> {
                finishGuide();
                consumer.accept(buildLanguageOptions());
            }));
        } else {
            consumer.accept(buildLanguageOptions());
        }
    }

    /**
     * Collects the menu's supported languages, drops null or empty entries, and pairs them with
     * the menu's default language. For example, support ["English", "", "Deutsch"] gives a
     * two-item list. When no usable entry remains it returns null rather than an empty pair, so
     * consumers must handle null.
     */
    private Pair<List<String>, String> buildLanguageOptions() {
        List<String> languages = new ArrayList<>();
        if (menu != null && menu.getLanguage_support() != null) {
            for (String language : menu.getLanguage_support()) {
                if (!TextUtils.isEmpty(language)) {
                    languages.add(language);
                }
            }
        }

        if (!languages.isEmpty()) {
            return new Pair<>(languages, menu.getLanguage_default());
        } else {
            return null;
        }
    }

    @Override
    public Bundle getArguments() {
        // Packs the device and both caches into arguments for the next guide screen, with null as
        // the third argument.
        return DeviceGuideActivity.buildBundle(activity, activity.getDevice(), null, deviceAttr, menu);
    }

    @Override
    public String[] getValueList() {
        // Never returns null: a missing menu, a null duration array or an empty one all give an
        // empty array.
        String[] values = new String[0];

        if (menu != null) {
            values = menu.getParking_duration();
            if (values == null || values.length <= 0) {
                values = new String[0];
            }
        }
        return values;
    }

    @Override
    public String getCurrentName() {
        // The whole menu as JSON serves as the guide's name value, and applyName parses it back.
        if (menu != null) {
            return JSON.toJSONString(menu);
        }
        return null;
    }

    @Override
    public Object getCurrentValue(SettingMenu settingMenu) {
        // Reads the setting's current value from the cached menu through DashCamUtils, passing
        // null as the third argument.
        return DashCamUtils.getMenuValue(settingMenu, this.menu, null);
    }

    @Override
    public String[] getValues(SettingMenu settingMenu) {
        // Record-time choices come from the device's own parking-duration list; every other
        // setting uses the fixed list on the enum.
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == settingMenu) {
            return menu.getParking_duration();
        }
        return settingMenu.getHisiValues();
    }

    @Override
    public String getTitle() {
        // The menu's video-encode value is used as the title; there is none when no menu is
        // cached.
        return this.menu != null ? menu.getVideoencode() : null;
    }

    @Override
    public FlowContainerDialog createSettingView(DataLoadable data) {
        // The codec tip view is built only when the menu reports a video encoding; otherwise null
        // means no extra view.
        if (null != menu && null != menu.getVideoencode())
            return settingHelper.createCodecTipView(menu.getVideoencode(), data);

        return null;
    }


    private Single<Boolean> buildWorkModeSwitch() {
        // Defers requestWorkModeSwitch until subscription, so the request goes out only when
        // setWifiEnabled subscribes.
        return Single.create(this::requestWorkModeSwitch);
    }


    // firmware version 86 and above take the extra flag when setting the language
    private boolean isVersionSupported() {
        // The result becomes the second argument of SetFlagWithValue.send in requestLanguageSet.
        return activity.getDeviceType() >= 0x56;
    }

    private void setCollisionLooksAround(String value) {
        menu.setCollision_looks_around(value);
    }

    private void setParkingCollisionIndicator(String value) {
        menu.setParking_collision_indicator_enable(value);
    }

    private void setParkingActivityIndicator(String value) {
        menu.setParking_activity_indicator_enable(value);
    }

    private void setParkingThreshold(String value) {
        menu.setParking_threshold(value);
    }

    private void setParkingActivitySens(String value) {
        menu.setParking_activity_sens(value);
    }

    private void setParkingActivityResStrategy(String value) {
        menu.setParking_activity_res_strategy(value);
    }

    private void setCollisionDetectionSens(String value) {
        menu.setCollision_detection_sens(value);
    }

    private void setCrashResponseStrategy(boolean isCrash, String value) {
        // Makes the same choice as the isCrash branch in saveSetting, with isCrash fixed before
        // sending, so the stored field matches the flag that was sent.
        if (isCrash) {
            menu.setCollision_response_strategy(value);
        } else {
            menu.setParking_delaytime(value);
        }
    }

    private void requestWorkModeSwitch(SingleEmitter<Boolean> emitter) throws Exception {
        BooleanResultCallback callback = new BooleanResultCallback(this, emitter);
        // Work mode 3 sends GetHisiOption; any other mode starts recording. Both answer through
        // BooleanResultCallback, so a device error arrives as false.
        if (getDashCam().getGuideWorkMode() == 3)
            new GetHisiOption(activity, callback).send();
        else
            new StartRecordingRequest(activity, callback).sendStartRecording();
    }

    private void requestLanguageSet(String name, SingleEmitter<Boolean> emitter) throws Exception {
        new SetFlagWithValue(activity, new LanguageSetCallback(this, name, emitter))
                .send(name, isVersionSupported());
    }

    private void requestParkingSensitivity(boolean enable, SingleEmitter<Boolean> emitter) throws Exception {
        // Disabled sends "0". Enabled sends "3" when the device model equals the listed string and
        // "1" for any other model; for example, enable true on another model sends "1".
        new SetParkingSensitivityRequest(activity, new ParkingSensitivityCallback(this, emitter))
                .send(enable ? "Mai1300HisDashCam".equals(getDeviceModel()) ? "3" : "1" : "0");
    }

    private void requestParkingEntertime(boolean enable, SingleEmitter<Boolean> emitter) throws Exception {
        // Enabled sends "20MIN" and disabled sends "0".
        new HisiCardOptionRequest(activity, new ParkingEntertimeCallback(this, emitter)).sendCommand(enable ? "20MIN" : "0");
    }

    private void requestParkingWire(SingleEmitter<Boolean> emitter) throws Exception {
        new ParkingWireStatusRequest(activity, new ParkingWireCallback(this, emitter)).sendQuery();
    }

    private void requestVideoEncodeSetting(CompletableEmitter emitter) throws Exception {
        new PrepareConnectionRequest(activity, new CompletableCallback(this, emitter)).send();
    }

    private void loadDeviceAttr(CompletableEmitter emitter) throws Exception {
        // Each loader only starts its request. Completion comes from its callback, which also
        // completes on error.
        new DeviceAttrRequest(activity, new DeviceAttrCallback(this, emitter)).requestDeviceAttr();
    }

    private void loadMenu(CompletableEmitter emitter) throws Exception {
        new GetHisiMenu(activity, new MenuCallback(this, emitter)).send();
    }
}
