/*
 * Drives the device guide by wrapping callback-based device requests in RxJava Single and
 * Completable objects, with the device's MenuSettings as the shared state. Most queries answer at
 * once from cached settings. Otherwise they call goNext, fetch the settings through
 * GetMenuSettings and MenuSettingsCallback, then call finishGuide and answer from whatever got
 * cached; success and error take the same path. Setting writes go to the device and hand
 * SettingValueCallback a lambda that updates the matching MenuSettings field. The settings survive
 * recreation as JSON under "mstar_menu", written by restoreState and read back by the constructor.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.cardvapi.ApiBooleanWithArgF;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusCheckRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardvUrlInteractor;
import com.mibetro.dashcam.interactor.cardvapi.CheckCardvStatusInteractor;
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.OkPrefixRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetCrashResponseInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkMonitoringInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.SetParkingEnableInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkingLimitInteractor;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.presenter.impl.DataLoadable;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.utils.ConnectionChecker;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

public class MstarGuidePresenterImpl extends DeviceGuidePresenter {
    private static final String TAG = "MstarGuidePresenterImpl";
    /**
     * Set once the CardvUrlInteractor request in loadSettings succeeds. Until then, every
     * loadSettings call starts that request again.
     */
    private boolean languagesLoaded = false;
    /**
     * Cached device menu. It is null until it is parsed from saved state or the intent, applied by
     * applyName, or fetched from the device. Several methods treat null as "not fetched yet".
     */
    private MenuSettings menuSettings;

    public MstarGuidePresenterImpl(DeviceGuideActivity activity, Bundle bundle) {
        super(activity);
        // When a bundle is given, only the bundle is read. The intent is consulted only when the
        // bundle is null, so a bundle without "mstar_menu" leaves the settings null even if the
        // intent carries them.
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("mstar_menu"))) {
                this.menuSettings = JSON.parseObject(bundle.getString("mstar_menu"), MenuSettings.class);
            }
        } else {
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("mstar_menu"))) {
                this.menuSettings = JSON.parseObject(activity.getIntent().getStringExtra("mstar_menu"), MenuSettings.class);
            }
        }
    }

    MenuSettings getMenuSettings() {
        return this.menuSettings;
    }

    void setMenuSettings(MenuSettings menuSettings) {
        this.menuSettings = menuSettings;
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (this.menuSettings != null) {
            bundle.putString("mstar_menu", JSON.toJSONString(this.menuSettings));
        }
    }

    @Override
    public void requestName(final Consumer<String> consumer) {
        // goNext and finishGuide bracket the fetch. Both outcomes hand the consumer the JSON from
        // getCurrentName, which is null if no settings were ever obtained.
        this.goNext();
        addDisposable(createMenuSettingsCompletable()
                .subscribe(() -> emitMenuJson(consumer), error -> emitMenuJsonError(consumer, error)));
    }

    private void emitMenuJson(Consumer<String> consumer) throws Exception {
        this.finishGuide();
        consumer.accept(getCurrentName());
    }

    /**
     * Ends the same way as the success path; the error is not inspected.
     */
    private void emitMenuJsonError(Consumer<String> consumer, Throwable error) throws Exception {
        this.finishGuide();
        consumer.accept(getCurrentName());
    }

    @Override
    public Single<Boolean> checkDeviceName(String name) {
        // The name is sent through OkPrefixRequest. ParkLanguageCallback then stores it as the app
        // language and emits the device's Boolean, or false on error.
        return Single.create(emitter -> requestLanguage(name, emitter));
    }

    private void requestLanguage(String name, SingleEmitter<Boolean> emitter) throws Exception {
        new OkPrefixRequest(activity, new ParkLanguageCallback(this, name, emitter))
                .request(name);
    }

    @Override
    public void applyName(String name) {
        if (!TextUtils.isEmpty(name)) {
            menuSettings = JSON.parseObject(name, MenuSettings.class);
        }
    }

    @Override
    public Single<Boolean> setRearCameraEnabled(boolean enabled) {
        // The array is read on the calling thread before the Single is built. Enabled sends
        // values[0] and disabled sends values[2], so the resource array needs at least three
        // entries.
        String[] values = this.activity.getResources().getStringArray(R.array.park_monitoring_values);
        return Single.create(emitter -> requestParkMonitoring(enabled, values, emitter));
    }

    private void requestParkMonitoring(boolean enabled, String[] values, SingleEmitter<Boolean> emitter)
            throws Exception {
        new SetParkMonitoringInteractor(activity,
                new ParkMonitoringCallback(this, emitter))
                .request(enabled ? values[0] : values[2]);
    }

    @Override
    public Single<Boolean> setParkMonitorEnabled(boolean enabled) {
        return Single.create(emitter -> requestPowerOfMove(enabled, emitter));
    }

    private void requestPowerOfMove(boolean enabled, SingleEmitter<Boolean> emitter)
            throws Exception {
        // Enabled sends the argument "20MIN"; disabled sends "OFF".
        new ArgStatusCheckRequest(activity, new PowerOfMoveCallback(this, emitter))
                .checkStatusWithArg(enabled ? "20MIN" : "OFF");
    }

    @Override
    public Single<Boolean> saveSetting(final SettingMenu menuItem, final String value) {
        return Single.create(emitter -> setSettingValue(menuItem, value, emitter));
    }

    private void setSettingValue(SettingMenu menuItem, final String value, SingleEmitter<Boolean> emitter)
            throws Exception {
        // Each case sends one request with a SettingValueCallback that holds the emitter and a
        // lambda copying the value into the matching MenuSettings field. Menu items not listed
        // here fail the Single at once, with the item's name in the message.
        switch (menuItem) {
            case PARK_MONITOR_TOTAL_SWITCH:
                // Turning the switch off skips the connection check. Any other value checks the
                // connection first, and this subscription is held by the activity's disposables,
                // not the presenter's.
                if (DashCamConstants.VersionStateOff.equals(value)) {
                    saveLanguage(value, emitter);
                } else {
                    activity.addDisposable(new ConnectionChecker(2, activity)
                            .checkConnected()
                            .subscribe(result -> onParkSwitchResult(value, emitter, result)));
                }
                break;

            case PARK_MONITOR_RECORD_TIME:
                new SetParkingLimitInteractor(activity,
                        new SettingValueCallback(emitter, () -> setParkingLimitHours(value)))
                        .request(value);
                break;

            case CRASH_RESPONSE_STRATEGY:
                new SetCrashResponseInteractor(activity,
                        new SettingValueCallback(emitter, () -> setParkRespStrategy(value)))
                        .request(value);
                break;

            case TIME_LAPSE:
                new SetParkOptionAlt(activity,
                        new SettingValueCallback(emitter, () -> setTimelapse(value)))
                        .request(value);
                break;

            default:
                emitter.onError(new Exception(
                        "setSettingValue " + menuItem.getNameString() + " fail!"));
        }
    }

    @Override
    public Completable prepareConnection() {
        // guide work mode 3 needs no preparation request
        if (getDashCam().getGuideWorkMode() == 3) {
            return Completable.complete();
        }
        // ParkCompleteCallback completes on success and on error, so this Completable does not
        // fail because of the device's reply.
        return Completable.create(emitter -> requestParkComplete(emitter));
    }

    private void requestParkComplete(CompletableEmitter emitter) throws Exception {
        new StatusRequest(activity, new ParkCompleteCallback(this, emitter))
                .request();
    }

    @Override
    public void bindDevice(DBDeviceInfo deviceInfo) {
        // Copies the cached settings into the record before the camera manager saves it.
        DashCamUtils.copyMenuSettings(deviceInfo, this.menuSettings);
        this.activity.getCameraManager().saveDeviceInfo(deviceInfo);
    }

    @Override
    public Single<Boolean> checkConnection() {
        return Single.create(emitter -> requestAccLine(emitter));
    }

    private void requestAccLine(SingleEmitter<Boolean> emitter) throws Exception {
        new CheckCardvStatusInteractor(activity,
                new AccLineCallback(this, emitter)).request();
    }

    @Override
    public void queryRecordState(Consumer<Boolean> consumer) {
        // Always reports true without contacting the device.
        consumer.accept(true);
    }

    @Override
    public void queryPowerState(Consumer<Boolean> consumer) {
        // Answers synchronously when settings are cached; otherwise it fetches first. The answer
        // is false if the fetch leaves the settings null or the park-monitoring field empty.
        if (this.menuSettings != null) {
            consumer.accept(hasParkMonitoring());
        } else {
            this.goNext();
            addDisposable(createMenuSettingsCompletable()
                    .subscribe(() -> emitParkMonitoring(consumer),
                            error -> emitParkMonitoringError(consumer, error)));
        }
    }

    private boolean hasParkMonitoring() {
        // True only when the settings exist and their park-monitoring string is non-empty; null
        // and "" both count as absent.
        return this.menuSettings != null && !TextUtils.isEmpty(this.menuSettings.getParkMonitoring());
    }

    private void emitParkMonitoring(Consumer<Boolean> consumer) throws Exception {
        this.finishGuide();
        consumer.accept(hasParkMonitoring());
    }

    private void emitParkMonitoringError(Consumer<Boolean> consumer, Throwable error) throws Exception {
        this.finishGuide();
        consumer.accept(hasParkMonitoring());
    }

    @Override
    public void queryMonitorState(Consumer<Boolean> consumer) {
        // The model "MAIDashCam" is answered true without reading the settings. Other models
        // follow the same cache-or-fetch path as queryPowerState, keyed on the speech-sensitivity
        // field.
        if ("MAIDashCam".equals(getDeviceModel())) {
            consumer.accept(true);
        } else if (this.menuSettings != null) {
            consumer.accept(hasSpeechSens());
        } else {
            this.goNext();
            addDisposable(createMenuSettingsCompletable()
                    .subscribe(() -> emitSpeechSens(consumer),
                            error -> emitSpeechSensError(consumer, error)));
        }
    }

    private boolean hasSpeechSens() {
        return this.menuSettings != null && !TextUtils.isEmpty(this.menuSettings.getApkGetSpeechSens());
    }

    private void emitSpeechSens(Consumer<Boolean> consumer) throws Exception {
        this.finishGuide();
        consumer.accept(hasSpeechSens());
    }

    private void emitSpeechSensError(Consumer<Boolean> consumer, Throwable error) throws Exception {
        this.finishGuide();
        consumer.accept(hasSpeechSens());
    }

    @Override
    public void setWifiEnabled(boolean switchAfterPark) {
        this.goNext();
        Single<Boolean> parkSwitch;
        // With switchAfterPark, the preparation request runs first and the park switch follows
        // through andThen; without it, the switch is sent alone. In guide work mode 3,
        // prepareConnection completes at once, so both paths send only the switch.
        if (!switchAfterPark) {
            parkSwitch = createParkSwitchObservable();
        } else {
            parkSwitch = prepareConnection().andThen(createParkSwitchObservable());
        }
        Single<Boolean> finalParkSwitch = parkSwitch;
        addDisposable(finalParkSwitch.subscribe(
                result -> onAccResult(result),
                error -> onAccError(error)));
    }

    /**
     * The switch result goes to completeGuide. Any error reaching onAccError completes the guide
     * with false. finishGuide runs first in both cases.
     */
    private void onAccResult(Boolean result) throws Exception {
        this.finishGuide();
        this.completeGuide(result);
    }

    private void onAccError(Throwable ignored) throws Exception {
        this.finishGuide();
        this.completeGuide(false);
    }

    @Override
    public void loadSettings(final Consumer<Pair<List<String>, String>> consumer) {
        // The consumer may receive null when no non-empty language is cached (see
        // buildLanguageList).
        if (this.menuSettings != null) {
            consumer.accept(buildLanguageList());
        } else {
            this.goNext();
            addDisposable(createMenuSettingsCompletable().subscribe(() -> emitLanguages(consumer), error -> onLanguagesError(consumer, error)));
        }
        // Runs independently of the settings path above. Errors are swallowed, so a failed request
        // leaves the flag false and the next call retries.
        if (!languagesLoaded) {
            addDisposable(new CardvUrlInteractor(this.activity)
                    .subscribe(this::markLanguagesLoaded,
                            RxSchedulers.ignoreErrorConsumer));
        }
    }

    private void emitLanguages(Consumer<Pair<List<String>, String>> consumer) throws Exception {
        this.finishGuide();
        consumer.accept(buildLanguageList());
    }

    private void onLanguagesError(Consumer<Pair<List<String>, String>> consumer, Throwable error) throws Exception {
        this.finishGuide();
        consumer.accept(buildLanguageList());
    }

    private void markLanguagesLoaded() throws Exception {
        this.languagesLoaded = true;
    }

    @Override
    public Bundle getArguments() {
        // Builds the arguments from the activity's device and the current settings, which may be
        // null; the last two arguments are null.
        return DeviceGuideActivity.buildBundle(this.activity, this.activity.getDevice(), menuSettings, null, null);
    }

    @Override
    public String[] getValueList() {
        // Never returns null. With no settings, or with a null or empty hours list, the result is
        // an empty array.
        String[] strArr = new String[0];
        if (this.menuSettings != null) {
            String[] hours = this.menuSettings.getParkingLimitHoursList();
            if (hours != null && hours.length > 0) {
                return hours;
            }
        }
        return strArr;
    }

    @Override
    public String getCurrentName() {
        // Produces the same JSON form that applyName parses and restoreState stores.
        if (this.menuSettings != null) {
            return JSON.toJSONString(this.menuSettings);
        }
        return null;
    }

    @Override
    public Object getCurrentValue(SettingMenu menu) {
        // Reads the menu's value from the cached settings through DashCamUtils, passing null as
        // the second argument.
        return DashCamUtils.getMenuValue(menu, null, this.menuSettings);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String[] getValues(SettingMenu menu) {
        // Only the record-time menu uses the device-supplied hours list; every other menu uses its
        // fixed Mstar values.
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == menu) {
            return this.menuSettings.getParkingLimitHoursList();
        }
        return menu.getMstarValues();
    }

    @Override
    public FlowContainerDialog createSettingView(DataLoadable dataLoadable) {
        return null;
    }

    private Single<Boolean> createParkSwitchObservable() {
        return Single.create(emitter -> requestParkSwitch(emitter));
    }

    private void requestParkSwitch(SingleEmitter<Boolean> emitter) throws Exception {
        // The switch request always sends the argument "FALSE", and ParkSwitchCallback turns a
        // request error into false.
        new ApiBooleanWithArgF(this.activity,
                new ParkSwitchCallback(this, emitter))
                .request("FALSE");
    }

    private void saveLanguage(String value, SingleEmitter<Boolean> emitter) {
        // Sends the value to SetParkingEnableInteractor; its lambda stores the same value as the
        // settings' parking-enable field.
        new SetParkingEnableInteractor(this.activity,
                new SettingValueCallback(emitter, () -> setParkingEn(value)))
                .request(value);
    }

    private void setParkingEn(String value) {
        this.menuSettings.setParkingEn(value);
    }

    private void onParkSwitchResult(String value, SingleEmitter<Boolean> emitter, Boolean result) throws Exception {
        // When connected, the value is sent as usual. Otherwise the guide step is finished, an
        // alert is shown and the Single still succeeds with true, so callers cannot tell this path
        // from a successful write by its result.
        if (result) {
            saveLanguage(value, emitter);
            return;
        }
        this.finishGuide();
        DialogHelper.showParkMonitorFailAlert(this.activity);
        emitter.onSuccess(true);
    }

    private void setTimelapse(String value) {
        this.menuSettings.setTimelapse(value);
    }

    private Completable createMenuSettingsCompletable() {
        // Each subscription creates a fresh GetMenuSettings request. Because MenuSettingsCallback
        // also completes on errors, this Completable's error handlers run only if the request
        // itself throws.
        return Completable.create(emitter -> requestMenuSettings(emitter));
    }

    private void requestMenuSettings(CompletableEmitter emitter) throws Exception {
        new GetMenuSettings(this.activity, new MenuSettingsCallback(this, emitter)).request();
    }

    private void setParkingLimitHours(String value) {
        this.menuSettings.setParkingLimitHours(value);
    }

    private void setParkRespStrategy(String value) {
        this.menuSettings.setParkRespStrategy(value);
    }

    private Pair<List<String>, String> buildLanguageList() {
        // Null and empty entries are dropped. For example, a device list of "English", "" and null
        // becomes just "English", paired with the settings' current app language.
        List<String> languages = new ArrayList();
        if (this.menuSettings != null && this.menuSettings.getApkLanguageList() != null) {
            for (String apkLanguage : this.menuSettings.getApkLanguageList()) {
                if (!TextUtils.isEmpty(apkLanguage)) {
                    languages.add(apkLanguage);
                }
            }
        }
        // An empty result returns null instead of an empty Pair, so consumers of loadSettings must
        // handle null.
        if (languages.size() > 0) {
            return new Pair<>(languages, this.menuSettings.getApkLanguage());
        }
        return null;
    }

}
