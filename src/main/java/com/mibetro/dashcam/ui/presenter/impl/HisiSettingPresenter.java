/*
 * Backs a device settings screen. It holds the device menu model, the device attributes and the
 * Wi-Fi key, turns each changed setting into one device request, and routes taps on the other
 * items to the screens that edit them. State comes in as JSON in the "menu", "deviceAttr" and
 * "wifi_pwd" intent extras, or is fetched by the chain loadDeviceAttr, then loadWifiPassword, then
 * loadMenu. applyValue picks one request per item, and the reply callback writes the value into
 * hisiMenu and redraws the adapter, so the list reads the model and not the switch. Some items
 * first pass a parking-wire, external GPS or 4G check, built as an Observable and registered with
 * activity.addDisposable. createIntent, refresh and onActivityResult pass the models to child
 * screens and back under the same extra keys.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.BoolModeFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.EdogAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetDataCollectAuth;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiAdasAttr;
import com.mibetro.dashcam.interactor.hisicardvapi.GetStatus4g;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsAttachStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StringSettingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVoiceFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.LogFileRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDataCollectAuth;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequest;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.io.File;
import android.content.Intent;
import android.text.TextUtils;
import androidx.core.util.Consumer;
import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAdasRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionDetectionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetEdogRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLapseRecordRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivityRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingThresholdRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPreRecordRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SettingValueRequest;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ResolutionFormatter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.NetworkUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import callback.ActionCallback;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAudioAlert;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestM;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import android.Manifest;
import android.app.Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.mibetro.dashcam.interactor.hisicardvapi.DvrStateRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FactoryResetRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FormatSdCardRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSystemTimeRequest;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.CameraAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.RotateCamActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingDeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.view.HisiPassportDialog;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import java.util.Calendar;
import com.mibetro.dashcam.interactor.hisicardvapi.CgiSettingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FourStringFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardValueRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterD;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterH;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterN;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterP;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStatusQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiTimeZoneSetter;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandOne;
import com.mibetro.dashcam.interactor.hisicardvapi.MultiStringFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.QueryBackSensor;
import com.mibetro.dashcam.interactor.hisicardvapi.RecordScreenSettingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandFive;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandSix;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionLevelRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionLookAroundRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDateFormatRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDefaultDurationRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDemistRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDisplayFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDualValue;
import com.mibetro.dashcam.interactor.hisicardvapi.SetEmergencySensitivityRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetEmergencyVideoRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetFlagWithValue;
import com.mibetro.dashcam.interactor.hisicardvapi.SetGlobalMirrorRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetGpsFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetIrLedModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetKeyVolumeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLanguageRequestExecutor;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLatitudeMarkRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLcdBrightnessRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLockFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLogoShowRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetMotionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetNetworkTimeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetNightFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingCollisionIndicatorRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingLightRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingRecordModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPictureModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPowerFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetRemoteLiveRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetResolutionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetReversingLineRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetScreenOffTypeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetScreenProtectionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetScreensaverTimeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSoundEnableRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSpeedMarkRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSpeedUnitRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetTakeStyleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVideoEncodeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVoltageThresholdRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVolumeLevelRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVolumeMuteRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVolumeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetWatermarkRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetWifiBandRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestD;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestI;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestJ;
import com.mibetro.dashcam.ui.activity.TimeZoneActivity;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.utils.JsonUtils;
import callback.ResponseCallback2;

/**
 * The base presenter gets the VersionFlagOneBis flag. The fields below are filled from the
 * launching intent during construction and then kept current by request callbacks on this
 * instance. Those callbacks reach the fields directly or through the static accessors further
 * down.
 */
public class HisiSettingPresenter extends BaseSettingPresenter {
    /**
     * Menu model for the connected device. It stays null until initData, isSupportedDevice,
     * getHisiMenu, loadMenu, fetchHisiMenu, setHisiMenu or onActivityResult fills it, and setting
     * replies patch single fields of it. getDisabledValues, getHiddenValues, toggleAutoSync,
     * setAutoShutdown and several applyValue branches read it without a null check, so they expect
     * it to be loaded.
     */
    private HisiMenu hisiMenu;
    /**
     * Device attributes such as the software version and the device time. While this is null,
     * onPrepare schedules a reload, onRefresh starts the load chain, and onMenuSelected only calls
     * loadDeviceAttr instead of handling the tap.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Device Wi-Fi key, taken from the "wifi_pwd" extra or from GetHisiWifiInfo. createIntent and
     * refresh pass it on only when it is non-null, and onRefresh reloads it when it is null or
     * empty.
     */
    private String wifiPassword;
    /**
     * Built once in initData with the hisiMenu reference that exists at that moment, so a later
     * assignment of a new menu object to hisiMenu does not reach it. It drives the
     * AUTO_SYNC_WHEELPATH switch and reports back through the three callbacks passed to it there.
     */
    private AutoSyncController menuPresenter;
    private String[] h264ResolutionValues;
    private String[] hevcResolutionValues;
    private String[] frontSupportValues;
    private String[] insideSupportValues;
    /**
     * Shared DVR status manager. onDataLoaded sets it only for devices with a rear or inside
     * camera. cancelPending unregisters with the same hashCode string that onDataLoaded
     * registered, so the two keys must stay the same.
     */
    private DvrStatusManager commandManager;
    /**
     * Set true when queryDataCollectAuth reads exactly "1", and false by any other reply or by
     * revokeDataCollectAuth. isSupported returns it, and openCloudDogAgreement passes it as the
     * "isAgree" extra.
     */
    private boolean dataCollectAuthorized = false;
    /**
     * Copy of the back-camera flag from the last DvrState posted on the "dvr_status" bus, written
     * by updateCameraState. The ROTATE_PLAY_STREAM_ROUTE branch can also set it true after its own
     * DVR state query.
     */
    private boolean supportBack = false;
    /**
     * Front-camera flag from the same bus. onStartCalibrationClick reads it: while it is false,
     * sensor subtype "0" is requested before the angle check screen opens.
     */
    private boolean front = false;
    /**
     * Parallel name and value arrays for the microphone setting, loaded in initData. getTitle
     * finds the device value in micValues and returns the name at the same index, so the two
     * resource arrays must have the same length and order.
     */
    private String[] micNames;
    private String[] micValues;
    /**
     * Same name and value pairing for the screen protection mode, which getSummary reads.
     */
    private String[] screenModeNames;
    private String[] screenModeValues;
    /**
     * Read only by onPtzAdasChecked. While it is false, the branch that opens the PTZ screen first
     * requests sensor subtype "0".
     */
    private boolean ptzPrompted = false;

    private boolean isAgree = false;
    /**
     * Read by the ROTATE_PLAY_STREAM_ROUTE branch of onMenuSelected. When it is true, the rotation
     * screen opens without first querying the DVR state.
     */
    private boolean backCamEnabled = false;
    /**
     * Read by PTZ_WATCH. While it is false, sensor subtype "0" is requested before the PTZ watch
     * screen opens.
     */
    private boolean frontCamera = false;
    private boolean busy = false;

    /**
     * initData runs after the base constructor because it uses the activity field that the base
     * sets. It reads the intent and resources and registers an observer with the activity as
     * lifecycle owner.
     */
    public HisiSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter adapter) {
        super(activity, adapter, DashCamConstants.VersionFlagOneBis);
        initData(activity.getIntent());
    }

    /**
     * Receives the parking-wire check for CRASH_RESPONSE_STRATEGY. True sends the new mode. False
     * closes the progress dialog that applyValue opened and shows the parking-monitor failure
     * alert; nothing is sent and hisiMenu keeps the old value.
     */
    private void applyCollisionStrategy(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            // The flag argument is true when the loaded menu already has a
            // collision_response_strategy value, so hisiMenu must be non-null here.
            // ModeFlagCallback receives the presenter, the value and the item for the reply.
            new BoolModeFlagRequest(activity, new ModeFlagCallback(this, value, menu))
                    .sendModeFlag(value, hisiMenu.getCollision_response_strategy() != null);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Error path of the CRASH_RESPONSE_STRATEGY wire check. The progress dialog closes and a
     * failure snack shows; nothing is sent and the model keeps its old value.
     */
    private void onCollisionStrategyError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Receives the parking-wire check for EVNET_DETECT_TOTAL_SWITCH and DETECTION_MODE_2. True
     * hands over to setParkingActivityEnable, which opens its own progress dialog again before
     * sending. False sends nothing and shows the failure alert.
     */
    private void onCheckedForSetting(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            setParkingActivityEnable(value, menu);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Confirm action of the wire-open dialog for time-lapse. The progress dialog is shown again
     * because onStatusCheckedForConfirm closed it before asking the user.
     */
    private void confirmStatusSetting(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setLapseRecordOn(value, menu);
    }

    /**
     * Error path of the parking-wire check for the event-detect switches. It is package-private,
     * unlike the other error handlers, but it does the same thing: it closes the dialog and shows
     * the failure snack.
     */
    void onStatusSettingError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Right button of the pre-record dialog. The progress dialog was closed before the dialog
     * opened, so it is reopened before setPreRecordEnable sends the value.
     */
    private void onConfirmClick(String value, SettingMenu menu, View view) {
        activity.showProgressDialog();
        setPreRecordEnable(value, menu);
    }

    /**
     * Receives the parking-wire check for RECORD_OPTION. True sends the value through
     * StringFlagRequest, and StringFlagCallback handles the reply. False shows the parking-monitor
     * failure alert and sends nothing.
     */
    private void applyStringFlag(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            new StringFlagRequest(activity, new StringFlagCallback(this, value, menu)).send(value);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Error path of the RECORD_OPTION wire check; nothing is sent.
     */
    private void onStringFlagError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Confirm action of the wire-open dialog for PARK_MONITOR_TOTAL_SWITCH. The progress dialog
     * reopens because onCheckedForConfirm closed it before the dialog appeared.
     */
    private void confirmSetting(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setCollisionDetectionEnable(value, menu);
    }

    /**
     * Receives the parking-wire check for PARK_MONITOR_TOTAL_SWITCH. The progress dialog closes
     * first in both cases because the next step waits on the user: true asks for confirmation,
     * false shows the failure alert.
     */
    private void onCheckedForConfirm(String value, SettingMenu menu, Boolean result) throws Exception {
        activity.hideProgressDialog();
        if (result) {
            DialogHelper.showWireOpenConfirm(activity, null, () -> confirmSetting(value, menu), activity.getPluginName());
        } else {
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Turns the callback-based GPS attachment query into a one-shot Observable: onResponse emits
     * the result and completes, and onError signals an Exception that carries the message. If the
     * device reports no external GPS module, no request is sent.
     */
    private Observable<Boolean> queryExternalGpsModuleObservable() {
        if (activity.getDashCam().externalGpsModule()) {
            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The request is created inside subscribe, so each subscription sends a new
                    // query and nothing is sent before someone subscribes.
                    new GpsAttachStatusRequest(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int code, String msg) {
                            emitter.onError(new Exception(msg));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    }).sendQuery();
                }
            }).compose(RxSchedulers.ioMainTransformer());
        }
        // Without an external GPS module the check always passes
        return Observable.just(Boolean.TRUE);
    }

    /**
     * Error path of the wire check for PARK_MONITOR_TOTAL_SWITCH. The switch is not sent and
     * hisiMenu keeps its old value.
     */
    private void onConfirmSettingError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Wraps the GetStatus4g request in a one-shot Observable that says whether 4G is up.
     * CLOUD_ELECTRONIC_DOG and the time-lapse switches use it, and a request error reaches the
     * subscriber's error handler.
     */
    private Observable<Boolean> query4gStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                new GetStatus4g(activity, new ResponseCallback2<Status4g>() {
                    @Override
                    public void onError(int code, String msg) {
                        e.onError(new Exception(msg));
                    }

                    @Override
                    public void onResponse(Status4g status4g) {
                        // Only the exact string "1" counts as up. A null reply, a null status or
                        // any other string such as "0" emits false rather than an error.
                        e.onNext(status4g != null && "1".equals(status4g.getStatus4G()));
                        e.onComplete();
                    }
                }).send();
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }

    /**
     * Receives the 4G check for TIME_LAPSE and TIME_LAPSE_TOTAL_SWITCH. True asks for
     * confirmation, and only the confirm button leads to confirmStatusSetting. False shows the
     * time-lapse not-connected alert and sends nothing.
     */
    void onStatusCheckedForConfirm(String value, SettingMenu menu, Boolean result) throws Exception {
        activity.hideProgressDialog();
        if (result) {
            DialogHelper.showWireOpenConfirm(activity, null, () -> confirmStatusSetting(value, menu), activity.getPluginName());
        } else {
            DialogHelper.showTimelapseNotConnectedAlert(activity);
        }
    }

    /**
     * One-shot Observable of the parking-wire status, shared by the parking, record-option,
     * collision and event-detect items. No scheduler transformer is added here, so subscribers run
     * on the thread on which ParkingWireStatusRequest calls back.
     */
    private Observable<Boolean> queryParkingWireStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                new ParkingWireStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        e.onError(new Exception(msg));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        e.onNext(result);
                        e.onComplete();
                    }
                }).sendQuery();
            }
        });
    }

    /**
     * Error path of the 4G check for time-lapse. Besides the snack, the whole list is redrawn so
     * the switch shows the unchanged model value again.
     */
    private void onSettingErrorRefresh(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends "0" to withdraw data-collection authorisation. Any reply, true or false, marks this
     * presenter unauthorised, and an error leaves the flag unchanged. setEdogOn reaches it through
     * accessResetGpsSetting when it stores "0".
     */
    private void revokeDataCollectAuth() {
        new SetDataCollectAuth(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(Boolean result) {
                setDataCollectAuthorized(HisiSettingPresenter.this, false);
            }
        }).send("0");
    }

    /**
     * Start button of the lens calibration dialog. Whether the sensor command goes first depends
     * on the front flag from the bus, and the value 5 is passed to openCameraAngleCheck as its
     * camera type.
     */
    private void onStartCalibrationClick(View view) {
        if (!front) {
            sendDeviceCommand("0");
        }
        openCameraAngleCheck(5);
    }

    /**
     * Observer for the "dvr_status" bus. It reads the state without a null check, so any posted
     * state must be non-null.
     */
    private void updateCameraState(DvrState state) {
        supportBack = state.supportBack();
        front = state.isFrontCamera();
    }

    /**
     * Receives the external GPS check when ADAS is turned on. At data type 114 no ADAS request is
     * sent here: the progress dialog closes and a lens calibration dialog offers
     * onStartCalibrationClick. At any other data type setAdasOn sends the value. False explains
     * that ADAS needs GPS and sends nothing.
     */
    private void onCheckedForAdas(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            if (getDataType() == 114) {
                activity.hideProgressDialog();
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_start_correct),
                        view -> onStartCalibrationClick(view));
                messageDialog.show();
            } else {
                setAdasOn(value, menu);
            }
        } else {
            activity.hideProgressDialog();
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_gps_close_adas_alert));
            messageDialog.setSingleButton(activity.getString(R.string.know), null);
            messageDialog.show();
        }
    }

    /**
     * Downloads the log file that the device names into a folder for this device, with a
     * determinate progress dialog whose close button cancels the task. The cancel, failure,
     * completion and error callbacks each close both that dialog and the base loading dialog.
     */
    private void downloadDeviceLog(LogFileBean logFileBean) {
        // The folder path is the device_log files sub-path plus the device id, so logs from
        // different devices stay apart; mkdirs also creates any missing parent folders.
        File downloadFile = new File(FileUtil.getFilesSubPath("device_log") + File.separator + activity.deviceId);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        final DownloadTask src = new DownloadTask.DownloadManagerBuilder(activity)
                .setDirectory(downloadFile)
                .setFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String name) {
                        // Plugin name, then characters taken from the end of the device type name, then the original extension
                        String s = activity.getDeviceTypeName();
                        // Takes the two characters that start five from the end, plus the last two
                        // characters. For a type name "ABCDEFG" this gives "CD" + "FG" = "CDFG",
                        // so a file "x.log" is saved as the plugin name followed by "CDFG.log". A
                        // type name under five characters, or a file name with no dot, throws
                        // here.
                        String suffix = s.substring(s.length() - 5, s.length() - 3) + s.substring(s.length() - 2);
                        return activity.getDashCam().getPluginName() + suffix + name.substring(name.lastIndexOf("."));
                    }
                })
                .build();

        // The device host is read from AppConstants when the download starts. The reported file
        // path is appended with no separator added, so that path supplies any slash between host
        // and path.
        String url = "http://" + AppConstants.getDeviceHost() + logFileBean.getFile();
        // Determinate dialog with a visible close button. The close button goes to
        // onDownloadCloseClick with the same task and URL.
        final ProgressDialog progressDialog = new ProgressDialog.ProgressBuilder()
                .setIndeterminate(false)
                .setCloseVisible(true)
                .setCloseListener(view -> onDownloadCloseClick(src, url, view))
                .build(activity);
        // The back key cannot dismiss this dialog, so the close button is the only way for the
        // user to leave before the download finishes.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The dialog is also given to the base presenter through setLoadingDialog. The listener
        // still dismisses it directly in each callback that ends the download.
        setLoadingDialog(progressDialog);

        src.download(url, null, new DownloadListener() {
            @Override
            public void onCancel() {
                progressDialog.dismiss();
                dismissLoading();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed() {
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete(File result) {
                dismissLoading();
                progressDialog.dismiss();

                // On success the user only learns that the log is saved; the file is not opened or
                // shared from here.
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_get_device_log_success));
                messageDialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_know), null);
                messageDialog.show();
            }

            @Override
            public void onError() {
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                AppLogger.debugTag("sss", "===> : onError");
            }

            @Override
            public void onProgress(long totalBytes, long downloadedBytes) {
                // Percentage done, rounded. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                // Because the division is float, a total of 0 with nothing downloaded gives NaN,
                // and Math.round turns NaN into 0.
                int i = Math.round(downloadedBytes / (totalBytes * 1.0F) * 100.0F);
                progressDialog.setProgress(i);
                progressDialog.setMessage(
                        activity.getString(
                                R.string.file_download_progress,
                                String.valueOf(i)));
            }
        }, true);
    }

    /**
     * Error path of the external GPS check for ADAS; no ADAS request is sent.
     */
    private void onAdasError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * First step of GET_LOG, run once storage permission is granted. An indeterminate dialog with
     * no close button stays up while LogFileRequest asks the device for its log file. An error and
     * a null reply both end with the fetch-failed snack. A reply with a file goes on to
     * downloadDeviceLog.
     */
    private void requestDeviceLog() {
        final ProgressDialog progressDialog = new ProgressDialog.ProgressBuilder()
                .setIndeterminate(true)
                .setCloseVisible(false)
                .build(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new LogFileRequest(activity, new ResponseCallback2<LogFileBean>() {
            @Override
            public void onError(int code, String msg) {
                // This dialog is local and is not passed to setLoadingDialog, so it is dismissed
                // here explicitly next to dismissLoading.
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(LogFileBean logFileBean) {
                if (logFileBean == null) {
                    dismissLoading();
                    progressDialog.dismiss();
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                    return;
                }
                dismissLoading();
                progressDialog.dismiss();
                // The waiting dialog closes before downloadDeviceLog opens the progress dialog, so
                // the two never show at the same time.
                downloadDeviceLog(logFileBean);
            }
        }).requestLogFile();
    }

    /**
     * Receives the external GPS check when the electronic dog is turned on. True sends the value
     * through setEdogOn. False closes the progress dialog and explains that the feature needs GPS;
     * nothing is sent.
     */
    private void onCheckedForEdog(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            setEdogOn(value, menu);
        } else {
            activity.hideProgressDialog();
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_gps_close_edog_alert));
            messageDialog.setSingleButton(activity.getString(R.string.know), null);
            messageDialog.show();
        }
    }

    /**
     * Error path of that GPS check; the e-dog value is not sent.
     */
    private void onEdogError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Reads the data-collection authorisation. Exactly "1" sets the flag true, and any other
     * reply, null included, sets it false; an error leaves it unchanged. When the host is
     * CommonRedesignSettingActivity, its cloud dog setting is redrawn from the new flag.
     */
    private void queryDataCollectAuth() {
        new GetDataCollectAuth(activity, new ResponseCallback2<String>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(String value) {
                setDataCollectAuthorized(HisiSettingPresenter.this, "1".equals(value));
                if (activity instanceof CommonRedesignSettingActivity) {
                    ((CommonRedesignSettingActivity) activity).refreshCloudDogSetting();
                }
            }
        }).query();
    }

    /**
     * Called by setAdasOn at data type 4. After the switch has been sent, the five ADAS fields are
     * read back from the device into hisiMenu, so the items show what the device reports. The
     * whole list is redrawn, and the progress dialog closes on both outcomes.
     */
    private void refreshAdasAttr() {
        new GetHisiAdasAttr(activity, new ResponseCallback2<HisiAdasAttr>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiAdasAttr attr) {
                activity.hideProgressDialog();
                // The reply is used without a null check, so the request must deliver a non-null
                // attribute object.
                getHisiMenu(HisiSettingPresenter.this).setAdas_on(attr.getAdas_on());
                getHisiMenu(HisiSettingPresenter.this).setAdas_environment_lable(attr.getAdas_environment_lable());
                getHisiMenu(HisiSettingPresenter.this).setAdas_lane_departure(attr.getAdas_lane_departure());
                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_crash(attr.getAdas_limber_crash());
                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_launch(attr.getAdas_limber_launch());
                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send();
    }

    /**
     * Static accessors like this one give anonymous callbacks access to private state through a
     * presenter argument. They read and write the fields directly.
     */
    static boolean isSupportBack(HisiSettingPresenter presenter) {
        return presenter.supportBack;
    }

    /**
     * Front H264 options that the device reports as supported. The result is an empty array when
     * the menu or its support block is missing. getValueOptions uses it for FRONT_CAMERA.
     */
    private String[] getFrontH264Formats() {
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getFront().getH264()
                : values;
    }

    /**
     * Called by setEdogOn at data type 6. After the switch has been sent, the three e-dog fields
     * are read back from the device into hisiMenu, then the whole list is redrawn and the result
     * snack shows.
     */
    private void refreshEdogAttr() {
        new EdogAttrRequest(activity, new ResponseCallback2<HisiEdogAttr>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiEdogAttr attr) {
                activity.hideProgressDialog();
                getHisiMenu(HisiSettingPresenter.this).setEdog_on(attr.getEdog_on());
                getHisiMenu(HisiSettingPresenter.this).setEdog_photo_enable(attr.getEdog_photo_enable());
                getHisiMenu(HisiSettingPresenter.this).setEdog_ratelimit_enable(attr.getEdog_ratelimit_enable());
                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).requestEdogAttr();
    }

    /**
     * Used by the SYSTEMTIME callback and by fetchHisiMenu to reach the attributes from inside
     * anonymous callbacks.
     */
    static HisiDeviceAttr getDeviceAttr(HisiSettingPresenter presenter) {
        return presenter.deviceAttr;
    }

    /**
     * HEVC counterpart of getFrontH264Formats, used by getValueOptions when the codec is "hevc".
     */
    private String[] getFrontHevcFormats() {
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getFront().getHevc()
                : values;
    }

    static HisiMenu getHisiMenu(HisiSettingPresenter presenter) {
        return presenter.hisiMenu;
    }

    /**
     * H264 resolution values, chosen first by plugin name and, for two plugin names, also by
     * channel. formatValue looks up an index in this list and reads the label at that index from a
     * name array, so each value array must line up index by index with its names.
     */
    private String[] getH264ResolutionValues() {
        String[] values = new String[0];
        // For these three plugin names, the resource array is kept. The whole chain is exclusive:
        // each branch assigns values outright, and the final else-if falls back to the
        // device-reported front H264 list only when no plugin name matches.
        if ("MAIHisiDashCam".equals(activity.getPluginName())
                || "MAIHisiMirrorDashCam".equals(activity.getPluginName())
                || "MAIHisiDashCam2".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(activity.getPluginName()) ||
                "Mai2500HisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
            // getChannel() is compared with Long.equals, so it must not return null. Only the two
            // channel ids listed here pick the inland array; any other channel picks the general
            // array.
            if (activity.getChannel().equals(Long.valueOf(40001001L)) || activity.getChannel().equals(Long.valueOf(40001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(49001001L)) || activity.getChannel().equals(Long.valueOf(49001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
            // Device-reported fallback for plugin names with no fixed list. If video_format is
            // null, the empty array is returned.
            values = hisiMenu.getVideo_format().getFront().getH264();
        }
        return values;
    }

    /**
     * Sends flag "1" and ignores both the reply and any error. onActivityResult calls it when
     * request code 4 comes back with result code 20.
     */
    private void sendStartupFlag() {
        new HisiCardFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(Boolean result) {
            }
        }).sendCommand("1");
    }

    /**
     * Writer used by the anonymous callbacks in revokeDataCollectAuth and queryDataCollectAuth.
     */
    static void setDataCollectAuthorized(HisiSettingPresenter presenter, boolean authorized) {
        presenter.dataCollectAuthorized = authorized;
    }

    /**
     * HEVC counterpart of getH264ResolutionValues, with the same channel rule for the same two
     * plugin names. Its first entry is the resolution VIDEO_CODE sends when switching to "hevc" on
     * a listed plugin.
     */
    private String[] getHevcResolutionValues() {
        String[] values = new String[0];
        // Like the H264 lookup, this is one exclusive chain. A matched plugin name always keeps
        // its resource array, and the device menu is used only when no name matches.
        if ("MAIHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_265_resolution_values);
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName())
                || "MAIHisiDashCam2".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(activity.getPluginName()) ||
                "Mai2500HisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(40001001L)) || activity.getChannel().equals(Long.valueOf(40001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(49001001L)) || activity.getChannel().equals(Long.valueOf(49001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_resolution_values);
            }
        } else if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
            values = hisiMenu.getVideo_format().getFront().getHevc();
        }
        return values;
    }

    /**
     * Asks the DvrStatusManager instance for the current plugin to request the given sensor
     * subtype. No callback is passed, so the result is not observed here.
     */
    private void sendDeviceCommand(String subType) {
        DvrStatusManager.getInstance(activity, activity.getPluginName()).requestSensor(subType, null);
    }

    /**
     * Used by the rotate route to record a back camera reported by its own DVR state query.
     */
    static void setSupportBack(HisiSettingPresenter presenter, boolean supportBack) {
        presenter.supportBack = supportBack;
    }

    /**
     * Inside-camera H264 options; empty when the menu or support block is missing.
     */
    private String[] getInsideH264Formats() {
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getInside().getH264()
                : values;
    }

    /**
     * Writer kept beside the readers; the load callbacks in this class assign deviceAttr directly.
     */
    static void setDeviceAttr(HisiSettingPresenter presenter, HisiDeviceAttr deviceAttr) {
        presenter.deviceAttr = deviceAttr;
    }


    /**
     * The entries follow the current codec. Only the exact string "hevc" selects the HEVC list; a
     * null menu or any other codec string selects H264.
     */
    @Override
    public String[] getEntries() {
        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            return getHevcResolutionValues();
        } else {
            return getH264ResolutionValues();
        }
    }

    /**
     * Maps each raw resolution value to its label through formatValue, with the lapse flag false.
     * The result keeps the order and length of getEntries.
     */
    @Override
    public String[] getEntriesFor(boolean is360) {
        String[] vals = getEntries();
        String[] entries = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            entries[i] = formatValue(vals[i], is360, false);
        }
        return entries;
    }

    /**
     * Option values come from the SettingMenu constant itself, not from the device model.
     */
    @Override
    public String[] getValues(SettingMenu menu) {
        return menu.getHisiValues();
    }

    /**
     * Reads the item's current value from hisiMenu through DashCamUtils. applyValue uses the same
     * lookup to skip values that have not changed.
     */
    @Override
    public Object getCurrentValue(SettingMenu menu) {
        return DashCamUtils.getMenuValue(menu, hisiMenu, null);
    }

    /**
     * Resolution options for one camera under the current codec, taken from the device's
     * video_format_support block. Only INNER_CAMERA, FRONT_CAMERA and REAR_CAMERA give values. Any
     * other item, or a null menu, gives an empty array.
     */
    @Override
    public String[] getValueOptions(SettingMenu menu) {
        String[] value = new String[0];
        if (hisiMenu != null) {
            if ("hevc".equals(hisiMenu.getVideoencode())) {
                switch (menu) {
                    case INNER_CAMERA:
                        value = getInnerHevcResolutions();
                        break;
                    case FRONT_CAMERA:
                        value = getFrontHevcFormats();
                        break;
                    case REAR_CAMERA:
                        value = getRearHevcResolutions();
                        break;
                    default:
                        break;
                }
            } else {
                switch (menu) {
                    case INNER_CAMERA:
                        value = getInsideH264Formats();
                        break;
                    case FRONT_CAMERA:
                        value = getFrontH264Formats();
                        break;
                    case REAR_CAMERA:
                        value = getRearH264Resolutions();
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Display labels for getValueOptions, in the same order and at the same indexes.
     */
    @Override
    public String[] getFilteredValues(SettingMenu menu, boolean is360) {
        String[] vals = getValueOptions(menu);
        String[] names = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            names[i] = formatValue(vals[i], is360, false);
        }
        return names;
    }

    /**
     * Inner-camera HEVC options; empty without a menu or support block.
     */
    private String[] getInnerHevcResolutions() {
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getInside().getHevc();
        }
        return new String[0];
    }

    /**
     * Rear H264 options; empty without a menu or support block.
     */
    private String[] getRearH264Resolutions() {
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getRear().getH264();
        }
        return new String[0];
    }

    /**
     * Rear HEVC options; empty without a menu or support block. isSupportedDevice checks that this
     * list and the H264 one are present.
     */
    private String[] getRearHevcResolutions() {
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getRear().getHevc();
        }
        return new String[0];
    }

    /**
     * Writer used by fetchHisiMenu's callback to replace the whole menu model.
     */
    static void setHisiMenu(HisiSettingPresenter presenter, HisiMenu menu) {
        presenter.hisiMenu = menu;
    }

    /**
     * Writer for the Wi-Fi key; loadWifiPassword assigns the field directly instead.
     */
    static void setWifiPassword(HisiSettingPresenter presenter, String password) {
        presenter.wifiPassword = password;
    }

    /**
     * Lets callbacks reach revokeDataCollectAuth; setEdogOn uses it when the e-dog is switched to
     * "0".
     */
    static void accessResetGpsSetting(HisiSettingPresenter presenter) {
        presenter.revokeDataCollectAuth();
    }

    static void accessDownloadDeviceLog(HisiSettingPresenter presenter, LogFileBean bean) {
        presenter.downloadDeviceLog(bean);
    }

    /**
     * Lets setAdasOn's callback reach refreshAdasAttr at data type 4.
     */
    static void accessLoadAdasAttr(HisiSettingPresenter presenter) {
        presenter.refreshAdasAttr();
    }

    /**
     * Lets setEdogOn's callback reach refreshEdogAttr at data type 6.
     */
    static void accessLoadEdogAttr(HisiSettingPresenter presenter) {
        presenter.refreshEdogAttr();
    }

    /**
     * Reads the three state extras that the caller or createIntent supplied, then sets up the
     * auto-sync controller and the DVR status observer. An empty or missing JSON extra leaves its
     * model field null for the load chain to fill. With no intent at all, the four name and value
     * arrays also stay null.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            String deviceAttrJson = intent.getStringExtra("deviceAttr");
            wifiPassword = intent.getStringExtra("wifi_pwd");
            if (!TextUtils.isEmpty(menuJson)) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrJson)) {
                deviceAttr = JSON.parseObject(deviceAttrJson, HisiDeviceAttr.class);
            }
            // The name and value pairs are read from resources once here, and getTitle and
            // getSummary index into them on each draw.
            micNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_apk_mic_values);
            screenModeNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.screen_standby_mode2_names);
            screenModeValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.screen_standby_mode2_values);
        }
        // The controller gets the current hisiMenu reference and three callbacks, in order:
        // onAutoSyncChanged, toggleAutoSync and showModifyFailed. The controller decides when each
        // one runs.
        menuPresenter = new AutoSyncController(activity, hisiMenu, this::onAutoSyncChanged, this::toggleAutoSync, this::showModifyFailed);
        // Observed with the activity as lifecycle owner. Each posted DvrState refreshes
        // supportBack and front through updateCameraState.
        LiveDataBus.getInstance().with("dvr_status", DvrState.class).observe(activity, state -> updateCameraState(state));
    }

    /**
     * Guards an action behind the ADAS state. With no current ADAS value nothing happens at all.
     * When isFirstValue holds for ADAS, a note names the feature, and its Setting button calls
     * onConfirm with true while Cancel does nothing. Otherwise onConfirm gets false at once, with
     * no dialog.
     */
    private void showAdasConfirmDialog(Consumer<Boolean> onConfirm, String featureName) {
        SettingMenu menu = SettingMenu.ADAS;
        if (getCurrentValue(menu) != null) {
            if (isFirstValue(menu)) {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_please_note));
                // The feature name fills the placeholder in the note string, so the resource needs
                // a single string placeholder.
                messageDialog.setMessage(String.format(activity.getString(com.mibetro.dashcam.R.string.dc_ptz_note_adas_open), featureName));
                messageDialog.setLeftButton(activity.getString(R.string.cancel), null);

                // The Setting button goes through a static helper, so the dialog listener holds
                // only the consumer.
                messageDialog.setRightButton(activity.getString(R.string.setting), v -> onAdasSettingClick(onConfirm, v));
                messageDialog.show();
            } else {
                onConfirm.accept(Boolean.FALSE);
            }
        }
    }

    /**
     * Static, so the lambda captures no presenter; the raw Consumer receives Boolean.TRUE.
     */
    private static void onAdasSettingClick(Consumer consumer, View view) {
        consumer.accept(Boolean.TRUE);
    }

    /**
     * Outcome of the PTZ boot-position note. True opens the ADAS redesign screen at data type 114
     * with request code 1. False may request sensor subtype "0" first, then opens the PTZ screen
     * with the serialised menu and last argument 0; PTZ_WATCH passes 1 instead.
     */
    private void onPtzAdasChecked(Boolean on) {
        if (on) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 114), 1);
        } else {
            if (!ptzPrompted)
                sendDeviceCommand(0 + "");
            PTZSettingActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), 0);
        }
    }

    /**
     * Opens the WDR or HDR editor only when the menu reports a non-empty wdr_enable. The WDR_ROUTE
     * and HDR_ROUTE branch supplies dataType 100 or 101.
     */
    private void startWdrSetting(int dataType) throws Exception {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, dataType), 1);
        }
    }

    /**
     * Adapter for the heartbeat result. The action runs only when the connection check failed, and
     * the code argument is not used.
     */
    private static void runIfCheckFailed(ActionCallback action, Boolean ok, Integer code) throws Exception {
        if (!ok) {
            action.run();
        }
    }

    /**
     * Starts a heartbeat connect attempt and forwards its result to runIfCheckFailed, so the
     * action from onDataLoaded's delayed task runs only when the device does not answer.
     */
    private void runIfNotConnected(ActionCallback action) throws Exception {
        ConnectionHeartbeatManager.getInstance(activity).connect((ok, code) -> runIfCheckFailed(action, ok, code));
    }

    private void onDownloadClick(DownloadTask task, String url, View view) {
        dismissLoading();
        task.start(url);
    }

    /**
     * The close button stops the log download and dismisses the progress dialog.
     */
    private void onDownloadCloseClick(DownloadTask task, String url, View view) {
        dismissLoading();
        task.cancel(url);
    }

    /**
     * Runs the action only for a false result. Any exception from it is caught and its stack trace
     * printed, so a failing action does not break the load callback that called it.
     */
    private static void runIfFalse(ActionCallback action, Boolean result) {
        if (!result) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the attributes and runs the action only when loading failed. loadDeviceAttrThen passes
     * false only on an error; a null reply calls nothing, so the action does not run in that case
     * either.
     */
    private void runIfDeviceAttrNotLoaded(ActionCallback action) throws Exception {
        loadDeviceAttrThen(loaded -> runIfFalse(action, loaded));
    }

    /**
     * Receives the 4G check for CLOUD_ELECTRONIC_DOG. With 4G up, the agreement screen opens with
     * request code 2, and onActivityResult then sends the e-dog on. Without 4G, a notice explains
     * that 4G is needed and nothing is sent.
     */
    private void onCloudDogChecked(Boolean on) throws Exception {
        activity.hideProgressDialog();
        if (on) {
            openCloudDogAgreement(2);
        } else {
            showCloudDogFourGDialog();
        }
    }

    /**
     * Error path of the 4G check for the cloud e-dog; the switch is not sent.
     */
    private void onCloudDogError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Receives the parking-wire check for a non-zero parking threshold. False shows the failure
     * alert and keeps the old threshold in the model.
     */
    private void onParkingThresholdChecked(String value, SettingMenu menu, Boolean connected) throws Exception {
        if (connected) {
            setParkingThreshold(value, menu);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Error path of that wire check; the threshold is not sent.
     */
    private void onParkingThresholdError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Right button of the power-loss warning. It reopens the progress dialog that applyValue
     * closed before asking, then sends the time.
     */
    private void onAutoShutdownConfirm(String value, SettingMenu menu, View view) {
        activity.showProgressDialog();
        setAutoShutdown(value, menu);
    }

    /**
     * Receives the parking-wire check for the common parking sensitivity items. True sends the
     * value through SettingValueRequest, and SettingValueCallback handles the reply. False sends
     * nothing and shows the failure alert.
     */
    private void onSettingValueChecked(String value, SettingMenu menu, Boolean connected) throws Exception {
        if (connected) {
            new SettingValueRequest(activity, new SettingValueCallback(this, value, menu)).send(value);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Error path of the sensitivity wire check; nothing is sent.
     */
    private void onSettingValueError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Sends the parking activity switch and stores it in parking_activity_enable only on a true
     * reply; a false reply shows the failure snack. It opens its own progress dialog, so it works
     * when called straight from applyValue or after a wire check that left the dialog open.
     */
    private void setParkingActivityEnable(String newValue, SettingMenu menu) {
        activity.showProgressDialog();
        new SetParkingActivityRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                // showModifyFailed closes the dialog and shows the failure snack, and the model
                // keeps its old value.
                showModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();
                if (response) {
                    getHisiMenu(HisiSettingPresenter.this).setParking_activity_enable(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).send(newValue);
    }

    /**
     * Sends the parking-monitor master switch. The progress dialog must already be open:
     * applyValue opened it for "0", and confirmSetting opens it on the confirmed path. On any
     * reply, false included, the value is stored in collision_detection_enable and the whole list
     * is redrawn.
     */
    private void setCollisionDetectionEnable(String newValue, SettingMenu menu) {
        new SetCollisionDetectionRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                getHisiMenu(HisiSettingPresenter.this).setCollision_detection_enable(newValue);

                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(newValue);
    }

    /**
     * Sends the parking pre-record switch and stores pre_record_enable on any reply, false
     * included. The caller has already opened the progress dialog.
     */
    private void setPreRecordEnable(String newValue, SettingMenu menu) {
        new SetPreRecordRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                getHisiMenu(HisiSettingPresenter.this).setPre_record_enable(newValue);

                adapter.refreshItem(menu);
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(newValue);
    }

    /**
     * Sends the e-dog switch for ELECTRONIC_DOG, CLOUD_ELECTRONIC_DOG and the request code 2
     * return. At data type 6 the reply only starts refreshEdogAttr, which closes the dialog and
     * stores the device's own values. Otherwise edog_on takes the new value on any reply. "0" also
     * withdraws data-collection authorisation, and at data type 113 the cloud dog setting is
     * redrawn.
     */
    private void setEdogOn(String newValue, SettingMenu menu) {
        new SetEdogRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                if (getDataType() == 6) {
                    accessLoadEdogAttr(HisiSettingPresenter.this);
                } else {
                    activity.hideProgressDialog();
                    getHisiMenu(HisiSettingPresenter.this).setEdog_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));

                    if ("0".equals(newValue)) {
                        accessResetGpsSetting(HisiSettingPresenter.this);
                    }

                    if (getDataType() == 113) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshCloudDogSetting();
                        }
                    }
                }
            }
        }).send(newValue);
    }

    /**
     * Sends the ADAS switch. At data type 4 the reply starts refreshAdasAttr instead of a local
     * update. Otherwise adas_on takes the value on any reply, and at data type 114 the host
     * redesign activity redraws its ADAS setting.
     */
    private void setAdasOn(String newValue, SettingMenu menu) {
        new SetAdasRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                if (getDataType() == 4) {
                    accessLoadAdasAttr(HisiSettingPresenter.this);
                } else {
                    activity.hideProgressDialog();
                    getHisiMenu(HisiSettingPresenter.this).setAdas_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));

                    if (getDataType() == 114) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshAdasSetting();
                        }
                    }
                }
            }
        }).send(newValue);
    }

    /**
     * Sends the time-lapse switch. lapserec_on changes only on a true reply, but the item list is
     * rebuilt from buildMenuItems after each outcome, error included, so the list matches the
     * model whether or not the switch was stored.
     */
    private void setLapseRecordOn(String newValue, SettingMenu menu) {
        new SetLapseRecordRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));

                adapter.setMenuItems(buildMenuItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                if (response) {
                    getHisiMenu(HisiSettingPresenter.this).setLapserec_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                adapter.setMenuItems(buildMenuItems());
                adapter.notifyDataSetChanged();
            }
        }).send(newValue);
    }

    /**
     * Sends the parking threshold and stores parking_threshold only on a true reply; an error or a
     * false reply keeps the old value.
     */
    private void setParkingThreshold(String newValue, SettingMenu menu) {
        new SetParkingThresholdRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();
                if (response) {
                    getHisiMenu(HisiSettingPresenter.this).setParking_threshold(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).send(newValue);
    }

    /**
     * Which values the two record-mode items offer depends on whether the inner camera is open and
     * whether the DVR state reports a back camera. The state comes from the shared
     * DvrStatusManager, not from the supportBack field, and both it and hisiMenu must be non-null.
     */
    @Override
    public String[] getDisabledValues(SettingMenu menu) {
        String[] values = getValues(menu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        // The four checks cover every combination, so PARK_RECORD_MODE never reaches the base
        // class. Inner camera open with a back camera keeps all values; inner open alone keeps
        // indexes 0 and 1; back camera alone keeps 0 and 2; neither keeps only 0. The values array
        // needs at least three entries.
        if (menu == SettingMenu.PARK_RECORD_MODE) {
            if (hisiMenu.innerCamIsOpen() && state.supportBack())
                return values;
            if (hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{values[0], values[1]};
            if (!hisiMenu.innerCamIsOpen() && state.supportBack())
                return new String[]{values[0], values[2]};
            if (!hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{values[0]};
        } else if (menu == SettingMenu.LAPSE_RECORD_MODE) {
            // With a back camera, indexes 0 and 1 stay; otherwise only index 0 stays.
            if (state.supportBack())
                return new String[]{values[0], values[1]};
            return new String[]{values[0]};
        }

        return super.getDisabledValues(menu);
    }

    /**
     * Applies the same index rules as getDisabledValues to getValuesList, so both lists agree for
     * the record-mode items; other items go to the base class. The raw List elements are cast to
     * String.
     */
    @Override
    public String[] getHiddenValues(SettingMenu menu) {
        List values = getValuesList(menu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        if (menu == SettingMenu.PARK_RECORD_MODE) {
            if (hisiMenu.innerCamIsOpen() && state.supportBack())
                return (String[]) values.toArray(new String[0]);
            if (hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(1)};
            if (!hisiMenu.innerCamIsOpen() && state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(2)};
            if (!hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{(String) values.get(0)};
        } else if (menu == SettingMenu.LAPSE_RECORD_MODE) {
            if (state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(1)};
            return new String[]{(String) values.get(0)};
        }
        return super.getHiddenValues(menu);
    }

    /**
     * Parking duration labels reported by the device; empty when the menu or the list is missing.
     */
    @Override
    public String[] getOptionTitles() {
        if (hisiMenu != null && hisiMenu.getParking_duration() != null) {
            return hisiMenu.getParking_duration();
        }
        return new String[0];
    }

    /**
     * Shows the device time. devts is parsed with the fixed yyyyMMddHHmmss pattern in the English
     * locale and formatted again with the dc_system_time_format pattern. A parse failure prints
     * the error and gives an empty string, and so does a missing deviceAttr.
     */
    @Override
    public String getHint() {
        if (deviceAttr != null) {
            Date date = null;
            try {
                // The SYSTEMTIME branch of onMenuSelected writes devts in this same pattern, so
                // both places must change together.
                date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(deviceAttr.getDevts());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return new SimpleDateFormat(activity.getString(com.mibetro.dashcam.R.string.dc_system_time_format), Locale.ENGLISH).format(date.getTime());
            }
        }
        return "";
    }

    /**
     * Display name of the screen protection mode. indexOfString returns 0 for an unknown value, so
     * a device value missing from screenModeValues shows the first name instead of failing.
     */
    @Override
    public String getSummary() {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreen_protection_mode()))
            return screenModeNames[indexOfString(hisiMenu.getScreen_protection_mode(), screenModeValues)];
        return "";
    }

    /**
     * Display name of the microphone setting, found the same way as in getSummary: an audioin_mute
     * value not in micValues shows micNames[0].
     */
    @Override
    public String getTitle() {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute()))
            return micNames[indexOfString(hisiMenu.getAudioin_mute(), micValues)];
        return "";
    }

    /**
     * Runs from cancelPending. When the phone is not on the device's network, card verification is
     * reset, the heartbeat stops and the process is unbound from Wi-Fi at once. When it is on the
     * device's network, the pending check is cancelled, the heartbeat paused, and the unbind and
     * rebind run after a 300 ms delay.
     */
    public void checkWifiAndSync() {
        // The SSID argument is empty when the activity has no device.
        if (!NetworkUtils.isConnectedToWifi(activity, activity.getDeviceTypeName(), activity.getDevice() != null ? activity.getDevice().getSsid() : "")) {
            CardVerifyScheduler.getInstance(activity).reset();
            ConnectionHeartbeatManager.getInstance(activity).stop();
            NetworkUtils.unbindProcessFromWifi(activity);
            return;
        }

        CardVerifyScheduler.getInstance(activity).cancelCheck();
        ConnectionHeartbeatManager.getInstance(activity).pause();
        // 释放wifi绑定
        handler.postDelayed(() -> resetWifiConnection(), 300L);
    }

    /**
     * Unbinds the process from Wi-Fi, then lets DashCamUtils renew the binding with the
     * application context. The WIFI_BAND branch also calls this after the band changes.
     */
    private void resetWifiConnection() {
        NetworkUtils.unbindProcessFromWifi(activity);
        DashCamUtils.refreshWifiBinding(activity.getApplicationContext());
    }

    /**
     * Callback given to AutoSyncController. It flips the path model's switch and shows success
     * without writing to hisiMenu. toggleAutoSync is the variant that also stores autosync_enable
     * and sets the activity result.
     */
    public void onAutoSyncChanged() {
        activity.hideProgressDialog();
        adapter.refreshItem(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuPresenter.getPathModel().setSwitchOpen(!menuPresenter.getPathModel().isSwitchOpen());
        activity.showSnack(activity.getString(R.string.modify_success));
    }

    /**
     * Turns a raw resolution value into a label. For the plugin names listed below, the label
     * comes from the name array that lines up with the current codec's value list. For other
     * plugin names it comes from ResolutionFormatter, which needs res to be a String. A null value
     * gives an empty string.
     */
    @Override
    public String formatValue(Object res, boolean is360, boolean isLapseRecord) {
        if (res == null)
            return "";

        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            // indexOfValue looks up res in the same value list that getEntries offers, so the name
            // array chosen below must line up index by index with that list.
            int index = indexOfValue(getHevcResolutionValues(), res);
            if ("MAIHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_resolution_names)[index];
            } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_006_resolution_names)[index];
            } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0011_resolution_names)[index];
            } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0016_resolution_names)[index];
            }
        } else {
            // H264 path: three plugin names share one name array, just as they share one value
            // array in getH264ResolutionValues.
            int index = indexOfValue(getH264ResolutionValues(), res);
            if ("MAIHisiDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiMirrorDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_resolution_names)[index];
            } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_dr0011_resolution_names)[index];
            } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_dr0016_resolution_names)[index];
            }
        }
        // Reached by plugin names with no name array in the branches above. On the HEVC path this
        // includes plugin names that have a value list but no name array here.
        return ResolutionFormatter.format((String) res, is360, isLapseRecord);
    }

    /**
     * Checks that the menu from the "menu" extra reports both H264 and HEVC lists for the rear
     * camera. hisiMenu is parsed from the extra only if it is still null. Without a non-empty
     * extra the answer is false, even if the model was loaded some other way.
     */
    @Override
    public boolean isSupportedDevice() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(menuJson)) {
                if (hisiMenu == null)
                    hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
                return hisiMenu != null
                        && hisiMenu.getVideo_format_support() != null
                        && hisiMenu.getVideo_format_support().getRear() != null
                        && hisiMenu.getVideo_format_support().getRear().getH264() != null
                        && hisiMenu.getVideo_format_support().getRear().getHevc() != null;
            }
        }
        return false;
    }

    /**
     * While the attributes are missing, dispatches a base-class DelayedTask that runs
     * runIfDeviceAttrNotLoaded; BaseSettingPresenter interprets the task's numeric arguments.
     */
    @Override
    public void onPrepare() {
        if (deviceAttr == null) {
            dispatchTask(new BaseSettingPresenter.DelayedTask(0, 10,
                    1000L, 2, this::runIfDeviceAttrNotLoaded));
        }
    }

    /**
     * Head of the load chain: attributes, then loadWifiPassword, then loadMenu. A reply with
     * attributes stores them and moves on, and a null reply stops the chain. On error code -3,
     * showOtherConnectedDialog runs on the UI thread and the chain stops. Any other error skips
     * ahead to the Wi-Fi key.
     */
    public void loadDeviceAttr() {
        new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(errorCode == -3){//device connected other phone
                    activity.runOnUiThread(this::showOtherConnected);
                }else{
                    loadWifiPassword();
                }
            }

            @Override
            public void onResponse(HisiDeviceAttr entity) {
                if (entity != null) {
                    deviceAttr = entity;
                    loadWifiPassword();
                }
            }

            private void showOtherConnected(){
                activity.showOtherConnectedDialog();
            }
        }).requestDeviceAttr();
    }

    /**
     * Loads whichever of attributes, Wi-Fi key and menu is missing first, 400 ms after showing the
     * progress dialog. The later pieces follow through the chain, so at most one delayed call is
     * posted, and none when all three are loaded. Separately, data type 113 re-reads the
     * data-collection authorisation, and data type 129 reloads the menu at once.
     */
    @Override
    public void onRefresh() {
        if (deviceAttr == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDeviceAttr();
                }
            }, 400);
        } else {
            if (TextUtils.isEmpty(wifiPassword)) {
                activity.showProgressDialog();
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWifiPassword();
                    }
                }, 400);
            } else if (hisiMenu == null) {
                activity.showProgressDialog();
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMenu();
                    }
                }, 400);
            }
        }
        if (getDataType() == 113) {
            queryDataCollectAuth();
        } else if (getDataType() == 129) {
            loadMenu();
        }
    }

    /**
     * Fetches the menu, replaces hisiMenu and rebuilds the item list from it. The progress dialog
     * closes on every outcome. An error or a null reply shows the connection error and keeps the
     * old model.
     */
    public void loadMenu() {
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu entity) {
                activity.hideProgressDialog();
                if (entity != null) {
                    hisiMenu = entity;
                    // 配置默认语言
                    if (DashCamUtils.isGeneralDeviceType()) {
                        // For general device types, the device's default language is stored as the
                        // app's default language preference. voicecontrollanguage_default wins
                        // when both defaults are set; language_default is used only when the first
                        // is null.
                        if (entity.getVoicecontrollanguage_default() != null || entity.getLanguage_default() != null) {
                            String language = "";
                            if (entity.getVoicecontrollanguage_default() != null) {
                                language = entity.getVoicecontrollanguage_default();
                            } else if (entity.getLanguage_default() != null) {
                                language = entity.getLanguage_default();
                            }
                            // Any label that contains the dc_language_traditional_chinese string,
                            // not only an exact match, is stored as dc_language_chinese. Other
                            // labels are stored unchanged.
                            if (language.contains(activity.getString(com.mibetro.dashcam.R.string.dc_language_traditional_chinese))) {
                                language = activity.getString(com.mibetro.dashcam.R.string.dc_language_chinese);
                            }
                            // LANGUAGE_SELECT in applyValue writes the same preference key.
                            SharedPrefsUtil.putDefault(activity, "saved.app.intl.default_language", language);
                        }
                    }
                    // 动态更新界面
                    DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), entity, deviceAttr);
                    // The list is rebuilt after hisiMenu is replaced and the enabled settings are
                    // uploaded, so buildMenuItems sees the new model.
                    adapter.setMenuItems(buildMenuItems());
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    /**
     * Loads the attributes and reports success to the consumer before continuing the chain with
     * loadWifiPassword. An error reports false. A null reply reports nothing and does not continue
     * the chain.
     */
    public void loadDeviceAttrThen(Consumer<Boolean> consumer) {
        new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                consumer.accept(false);
            }

            @Override
            public void onResponse(HisiDeviceAttr entity) {
                if (entity != null) {
                    deviceAttr = entity;
                    consumer.accept(true);
                    loadWifiPassword();
                }
            }
        }).requestDeviceAttr();
    }

    /**
     * Callback given to AutoSyncController. It flips the path model, writes the matching on/off
     * label into autosync_enable, updates the items that depend on AUTO_SYNC_WHEELPATH, and calls
     * refresh so the caller receives the new menu. hisiMenu must be loaded.
     */
    public void toggleAutoSync() {
        activity.hideProgressDialog();
        menuPresenter.getPathModel().setSwitchOpen(!menuPresenter.getPathModel().isSwitchOpen());
        // The label is read after the flip, so it records the new switch state.
        hisiMenu.setAutosync_enable(DashCamUtils.getOnOffLabel(menuPresenter.getPathModel().isSwitchOpen()));
        adapter.notifyMenuDependents(SettingMenu.AUTO_SYNC_WHEELPATH);
        activity.showSnack(activity.getString(R.string.modify_success));
        refresh();
    }

    /**
     * Sends the auto-shutdown or parking entry time. Devices whose menu has
     * nomove_autoshutdown_time get the flagged request, and the value is stored in that field;
     * other devices store it in parking_entertime. onMenuChanged runs after each outcome, so the
     * item redraws from the model.
     */
    public void setAutoShutdown(String time, SettingMenu menu) {
        new SetAudioAlert(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                onMenuChanged(menu);
            }

            @Override
            public void onResponse(Boolean entity) {
                activity.hideProgressDialog();
                if (entity) {
                    // The same presence test chose the request flag when the request was sent. The
                    // two agree unless hisiMenu is replaced while the request is in flight.
                    if (hisiMenu.getNomove_autoshutdown_time() != null) {
                        hisiMenu.setNomove_autoshutdown_time(time);
                    } else {
                        hisiMenu.setParking_entertime(time);
                    }
                    adapter.notifyMenuDependents(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                onMenuChanged(menu);
            }
        }).sendWithFlag(time, hisiMenu.getNomove_autoshutdown_time() != null);
    }

    /**
     * Sends the parking activity sensitivity and stores it in parking_activity_sens on a true
     * reply. After a successful change to level "4", the over-high-temperature alert is also
     * shown.
     */
    public void setParkingSensitivity(String level, SettingMenu menu) {
        activity.showProgressDialog();
        new StringFlagRequestM(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                showModifyFailed();
            }

            @Override
            public void onResponse(Boolean entity) {
                activity.hideProgressDialog();
                if (entity) {
                    hisiMenu.setParking_activity_sens(level);
                    adapter.notifyMenuDependents(menu);
                    if("4".equals(level)){
                        DialogHelper.showOverHighTempAlert(activity);
                    }
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).sendStringFlag(level);
    }

    /**
     * Shared failure handler: closes the progress dialog and shows the failure snack. It is also
     * the failure callback given to AutoSyncController.
     */
    public void showModifyFailed(){
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Handles a tap on an item that opens a screen or runs an action; applyValue handles value
     * changes instead. Most routes start CommonSettingActivity or CommonRedesignSettingActivity
     * with request code 1 and a position number that those screens read.
     */
    @Override
    public void onMenuSelected(SettingMenu menu) {
        // If either model is missing, the tap is dropped: only the load chain starts, and the user
        // has to tap again once it finishes.
        if (hisiMenu == null || deviceAttr == null) {
            loadDeviceAttr();
            return;
        }
        switch (menu) {
            case AR_NAVIGATION:
                SettingCommonHelperActivity.start(activity, activity.getCurrentDeviceId(), HelperModel.GUIDE_AR_NAV);
                break;
            case SYSTEMTIME:
                // Sets the device clock. On a true reply devts becomes the phone's current time in
                // the yyyyMMddHHmmss pattern that getHint parses, so the item shows the new time
                // without another query.
                activity.showProgressDialog();
                new SetSystemTimeRequest(activity, new ResponseCallback2<Boolean>() {

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        activity.hideProgressDialog();
                        if (success) {
                            Calendar cal = Calendar.getInstance();
                            String builder = new SimpleDateFormat(
                                    "yyyyMMddHHmmss", Locale.ENGLISH).format(cal
                                    .getTime());
                            HisiSettingPresenter.getDeviceAttr(HisiSettingPresenter.this).setDevts(builder);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity
                                    .getString(com.mibetro.dashcam.R.string.dc_already_correct_time));

                        } else
                            activity.showSnack(activity
                                    .getString(com.mibetro.dashcam.R.string.dc_correct_time_fail));
                    }
                }).send();
                break;
            case SD_FORMAT:
                // Keeps the screen on while formatting runs; both outcomes switch it off again.
                showLoading(DashCamUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FormatSdCardRequest(activity, new ResponseCallback2<Boolean>() {
                    private void retrySdFormat() throws Exception {
                        onMenuSelected(SettingMenu.SD_FORMAT);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        // The retry action calls onMenuSelected for SD_FORMAT again, so it passes
                        // the model check and starts a new format with a new loading message.
                        DashCamUtils.showFormatFailedDialog(activity, () -> {
                            retrySdFormat();
                        });
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity
                                .getString(com.mibetro.dashcam.R.string.dc_sd_format_success));
                    }
                }).send();
                break;
            case RESET:
                // Factory reset. The screen stays on while it runs. An error only clears
                // keep-screen-on and shows the error snack. Success closes this activity and
                // broadcasts the exit action.
                activity.showProgressDialog();
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FactoryResetRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                        activity.finish();
                        // sendBroadcastSync runs the local receivers before it returns.
                        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("action.exit.devcice"));
                    }
                }).send();
                break;
            case ELECTRONIC_DOG_CACHE_PROVINCE:
                activity.startActivity(createIntent(ElectronicDogCacheProvinceActivity.class, null));
                break;
            case SET_WIFI_PASSPORT:
                // The current key, which may still be null, is passed to the dialog along with the
                // device id.
                HisiPassportDialog wifiPassportDialog = new HisiPassportDialog(activity, wifiPassword, activity.getCurrentDeviceId());
                wifiPassportDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_wifi_passport_title));
                wifiPassportDialog.show();
                break;
            case ABOUT:
                // deviceAttr is non-null here because of the check at the top of this method.
                AboutActivity.start(activity, new AboutActivity.AboutActIntentData(deviceAttr.getSoftversion(), deviceAttr.getSoftversion_date(), deviceAttr.getEdogversion(), null, null, DashCamConstants.VersionFlagOneBis, activity.getCurrentDeviceId(), deviceAttr.getDevchannel()));
                break;
            case ADAS_CAMERA_LENS_CALIBRATION:
                // Camera type 4 is passed to openCameraAngleCheck; the calibration dialog in
                // onCheckedForAdas passes 5.
                openCameraAngleCheck(4);
                break;
            case SET_WIFI_PASSPORT_REDESIGN:
                ChangePwdActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis);
                break;
            case SYNC_WHEELPATH_IMMEDIATELY:
                stopSync();
                break;
            case VIDEO_SETTING:
                // Routes built with createIntent carry the current menu, attributes and Wi-Fi key
                // as extras. With request code 1, onActivityResult reads the updated menu and
                // attributes back.
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 1), 1);
                break;
            case PARK_MONITORING_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 3), 1);
                break;
            case ADAS_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 4), 1);
                break;
            case ADAS_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 5), 1);
                break;
            case ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 6), 1);
                break;
            case ELECTRONIC_DOG_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 7), 1);
                break;
            case ADVANCED_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 2), 1);
                break;
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 8), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.startActivityForResult(createIntent(ParkMonitorEnterTimeActivity.class, 9), 1);
                break;
            case VIDEO_CODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 111), 1);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 110), 1);
                break;
            case GSENSOR_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 105), 1);
                break;
            case TIME_LAPSE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 104), 1);
                break;
            case WDR_ROUTE:
            case HDR_ROUTE:
                // HDR_ROUTE maps to 101 and WDR_ROUTE to 100. HdrFeatureGuard decides from the
                // current resolution whether the action runs, and startWdrSetting adds its own
                // check on wdr_enable.
                int hdrMode = SettingMenu.HDR_ROUTE.equals(menu) ? 101 : 100;
                HdrFeatureGuard.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> {
                    startWdrSetting(hdrMode);
                });
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 102), 1);
                break;
            case P1N_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 103), 1);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 112), 1);
                break;
            case AUDIO_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 107), 1);
                break;
            case CLOUD_ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 113), 1);
                break;
            case ADAS_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 114), 1);
                break;
            case ADAS_ALERT_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 115), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 109), 1);
                break;
            case SYSTEMTIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 116), 1);
                break;
            case WIFI_SETTING_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 117), 1);
                break;
            case WHEELPATH_ENTRANCE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 118), 1);
                break;
            case VOLUME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 106), 1);
                break;
            case SCREEN_PROTECTION_MODE_CHOICE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 127), 1);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 119), 1);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 120), 1);
                break;
            case EVENT_DETECTION_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 121), 1);
                break;
            case MONITOR_LIGHT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 122), 1);
                break;
            case DETECT_CRASH_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 123), 1);
                break;
            case VIDEO_RESOLUTION_AND_FPS:
            case VIDEO_RESOLUTION_AND_FPS_NEW:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 128), 1);
                break;
            case PICTURE_MODE:
                activity.startActivityForResult(
                        createIntent(CommonRedesignSettingActivity.class, 129),
                        1);
                break;
            case IRLED_MODE:
                activity.startActivityForResult(
                        createIntent(CommonRedesignSettingActivity.class, 130),
                        1);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                SetSatelliteLocateAct.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 124), 1);
                break;
            case ROTATE_PLAY_STREAM_ROUTE:
                // The rotation screen opens directly when the front camera can rotate or mirror,
                // or when backCamEnabled is set. Otherwise the DVR state is queried first. A back
                // camera is recorded and the screen opens; no back camera shows a notice. The
                // progress dialog closes on an error and after any reply.
                if (hisiMenu.frontSupportRotateOrMirror()) {
                    RotateCamActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis, backCamEnabled, 1);
                } else if (backCamEnabled) {
                    RotateCamActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis, backCamEnabled, 1);
                } else {
                    activity.showProgressDialog();
                    new DvrStateRequest(activity, new ResponseCallback2<DvrState>() {

                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.hideProgressDialog();
                            AppLogger.debug("getdvrState error  " + errorCode + "     " + msg);
                        }

                        @Override
                        public void onResponse(final DvrState result) {
                            if (result != null) {
                                if (result.supportBack()) {
                                    // Stored so that isSupportBack returns true on the next line.
                                    // A later "dvr_status" post can overwrite it.
                                    HisiSettingPresenter.setSupportBack(HisiSettingPresenter.this, true);
                                    RotateCamActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(HisiSettingPresenter.getHisiMenu(HisiSettingPresenter.this)), DashCamConstants.VersionFlagOneBis, HisiSettingPresenter.isSupportBack(HisiSettingPresenter.this), 1);
                                } else {
                                    activity.showSnackById(com.mibetro.dashcam.R.string.dc_rotate_play_stream_no_backcam);
                                }
                            } else {
                                AppLogger.debug("dvrState is null");
                            }
                            activity.hideProgressDialog();
                        }
                    }).requestDvrState();
                }
                break;
            case BOOT_UP_ALLOW_P2P_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 125), 1);
                break;
            case VOLTAGE_PROTECT_NINE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 126), 1);
                break;
            case PICTURE_QUALITY:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 131), 1);
                break;
            case PTZ:
                // The boot-position confirmation reports its outcome to onPtzAdasChecked.
                showAdasConfirmDialog(HisiSettingPresenter.this::onPtzAdasChecked, activity.getString(com.mibetro.dashcam.R.string.dc_default_boot_position));
                break;
            case PTZ_WATCH:
                // Sensor subtype "0" is requested first while frontCamera is false. The PTZ screen
                // opens with last argument 1, where onPtzAdasChecked passes 0.
                if (!frontCamera) sendDeviceCommand("0");
                PTZSettingActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(hisiMenu), 1);
                break;
            case GET_LOG:
                // requestDeviceLog runs only through the storage-permission request.
                activity.requestPermissions(this::requestDeviceLog, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

        }
    }

    /**
     * Same as loadMenu but without the default-language step. It replaces hisiMenu, uploads the
     * enabled settings, rebuilds the list and redraws the item last passed to applyValue.
     * VIDEO_CODE calls it after a codec change.
     */
    public void fetchHisiMenu() {
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity
                        .getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu menu) {
                activity.hideProgressDialog();
                if (menu != null) {
                    HisiSettingPresenter.setHisiMenu(HisiSettingPresenter.this, menu);
                    DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), menu, HisiSettingPresenter.getDeviceAttr(HisiSettingPresenter.this));
                    adapter.setMenuItems(buildMenuItems());
                    adapter.notifyDataSetChanged();
                    // this.menu is the item stored by the latest applyValue call.
                    onMenuChanged(HisiSettingPresenter.this.menu);
                } else activity.showSnack(activity
                        .getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }
        }).send();
    }

    /**
     * Runs the base cancellation, releases the Wi-Fi binding through checkWifiAndSync, and
     * unregisters from the DVR status manager when onDataLoaded registered, using the same
     * hashCode string.
     */
    @Override
    public void cancelPending() {
        super.cancelPending();
        checkWifiAndSync();
        if (commandManager != null) commandManager.unregisterClient(String.valueOf(this.hashCode()));
    }

    /**
     * Notice that the cloud e-dog needs 4G, shown when the 4G check reports it is down. It has
     * only an acknowledge button, and nothing is sent.
     */
    public void showCloudDogFourGDialog() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_4g_dialog_title));
        dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        dialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_i_know), null);
        dialog.show();
    }

    /**
     * Linear search that returns the first index whose entry equals dst. A value not found, or a
     * null dst, returns 0 rather than -1, so getTitle and getSummary fall back to the first name.
     * For src {"a","b"}, "b" gives 1 and "c" gives 0.
     */
    public int indexOfString(String dst, String[] src) {
        for (int i = 0; i < src.length; i++) {
            if (src[i].equals(dst)) return i;
        }
        return 0;
    }

    /**
     * Category 3 opens CameraAngleCheckActivity with the camera type. Any other category opens
     * SettingDeviceCameraAngleCheckActivity, which also receives the fixed argument 1.
     */
    public void openCameraAngleCheck(int cameraType) {
        if (3 == activity.getDashCam().getDashCamCategory()) {
            CameraAngleCheckActivity.start(activity, activity.getCurrentDeviceId(), cameraType);
        } else {
            SettingDeviceCameraAngleCheckActivity.start(activity, activity.getCurrentDeviceId(),
                    1, cameraType);
        }
    }

    /**
     * After the data loads, dispatches a delayed task whose action runs only when a heartbeat
     * connect fails. It also registers for DVR status when the device has a rear or inside camera.
     */
    @Override
    public void onDataLoaded() {
        dispatchTask(new BaseSettingPresenter.DelayedTask(0, 3, 3000L, 1, callback -> runIfNotConnected(callback)));
        // Devices with a second camera report their DVR status to this presenter
        if (activity.getDashCam().supportRearCamera() || activity.getDashCam().supportInsideCamera()) {
            commandManager = DvrStatusManager.getInstance(activity, activity.getPluginName());
            commandManager.registerClient(String.valueOf(hashCode()));
        }
    }

    /**
     * Publishes the current state as this activity's result with RESULT_OK, under the same three
     * extra keys that initData and createIntent use. Null fields are left out, and
     * onActivityResult keeps its current value for any extra that is missing or empty.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent();
        HisiMenu hisiMenu2 = hisiMenu;
        if (hisiMenu2 != null)
            intent.putExtra("menu", JSON.toJSONString(hisiMenu2));
        HisiDeviceAttr hisiDeviceAttr2 = deviceAttr;
        if (hisiDeviceAttr2 != null)
            intent.putExtra("deviceAttr", JSON.toJSONString(hisiDeviceAttr2));
        String str = wifiPassword;
        if (str != null)
            intent.putExtra("wifi_pwd", str);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Maps the DATEFORMAT value to a pattern: "0" gives year-month-day, "1" month-day-year and "2"
     * day-month-year. Any other value, or no value, keeps the year-month-day default. The time
     * part is the same in all three.
     */
    public SimpleDateFormat getDateFormat() {
        Object mode = getCurrentValue(SettingMenu.DATEFORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(mode)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(mode)) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(mode)) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return format;
    }

    /**
     * Opens the cloud e-dog agreement screen with the current authorisation as "isAgree". For
     * request codes 2 and 3, onActivityResult re-reads the authorisation on RESULT_OK, and for
     * code 2 it also sends the e-dog on.
     */
    public void openCloudDogAgreement(int requestCode) {
        Intent intent = createIntent(SetCloudDogAgreementAct.class, null);
        intent.putExtra("isAgree", dataCollectAuthorized);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(com.mibetro.dashcam.R.anim.second_activity_in,
                com.mibetro.dashcam.R.anim.first_activity_out);
    }

    /**
     * Applies a changed value for one item. The item is stored in this.menu first, and the
     * callbacks' onMenuChanged calls read that field, so a second applyValue before a reply sends
     * those redraws to the newer item. A null or unchanged value sends nothing and only redraws.
     * Otherwise the progress dialog opens, and branches that need the user's confirmation close it
     * again first.
     */
    @Override
    public void applyValue(final SettingMenu menu, final String value) {
        this.menu = menu;
        // The comparison uses the same lookup as getCurrentValue. With ADAS at "1", applying "1"
        // sends nothing.
        if (value != null && !value.equals(DashCamUtils.getMenuValue(menu, hisiMenu, null))) {
            activity.showProgressDialog();
            switch (menu) {
                case VIDEO_RESOLUTION:
                case VIDEO_INSIDE_RESOLUTION:
                // The three resolution items share one request with an option key: rear, inside or
                // front. Front is also the default key.
                case VIDEO_BACK_RESOLUTION: {
                    String option;
                    switch (menu) {
                        case VIDEO_BACK_RESOLUTION:
                            option = "rear_resolution";
                            break;
                        case VIDEO_INSIDE_RESOLUTION:
                            option = "inside_resolution";
                            break;
                        case VIDEO_RESOLUTION:
                        default:
                            option = "front_resolution";
                            break;
                    }
                    // The option key goes first and the value second. FrontResolutionCallback gets
                    // this presenter, the item and the value for the reply.
                    new SetDualValue(activity, new FrontResolutionCallback(this, menu, value)).send(option, value);
                    break;
                }
                case TOUCH_SCREEN_VOICE:
                    // Touch-screen tones are stored on any reply, true or false; only an error
                    // keeps the old value.
                    HisiOptionSetterN hisiOptionSetterO = new HisiOptionSetterN(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setTouchscreen_tones(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    });
                    hisiOptionSetterO.applyOptionO(value);
                    break;
                case MIRROR_MODE:
                    // Mirror type, stored in globalmirror_type on any reply.
                    new SetGlobalMirrorRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setGlobalmirror_type(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).send(value);
                    break;
                case REVERSE_ASSIST_LINE:
                    // Reversing line switch, stored in reversing_line_enable on any reply.
                    new SetReversingLineRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setReversing_line_enable(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).send(value);
                    break;
                case AUTO_BRIGHTNESS_ADJUST:
                    // Auto brightness, sent with HisiOptionSetterH.applyOptionI and stored in
                    // auto_brightness_enable on any reply.
                    new HisiOptionSetterH(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setAuto_brightness_enable(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).applyOptionI(value);
                    break;
                case CAMERA_SURROUND_VIEW:
                    // Look-around switch, stored in collision_looks_around on any reply.
                    new SetCollisionLookAroundRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setCollision_looks_around(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).send(value);
                    break;
                case EMERGENCY_VIDEO_ALERT_SOUND:
                    // Emergency video tone, sent by StringFlagRequestJ. emgr_tone changes only on
                    // a true reply.
                    new StringFlagRequestJ(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEmgr_tone(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendStringFlag(value);
                    break;
                case COllISION_PILOT_LAMP:
                    // Collision indicator lamp. parking_collision_indicator_enable changes only on
                    // a true reply.
                    new SetParkingCollisionIndicatorRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setParking_collision_indicator_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case ACTIVITY_PILOT_LAMP:
                    // Activity indicator lamp, sent by StringFlagRequestI and stored in
                    // parking_activity_indicator_enable.
                    new StringFlagRequestI(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setParking_activity_indicator_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendStringFlag(value);
                    break;
                case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                    // Driving reminder switch, sent by SetLockFlag and stored in
                    // driving_reminder_enable on a true reply.
                    new SetLockFlag(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setDriving_reminder_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SD_FORMAT_ALERT:
                    // Sent by SetDisplayFlag and stored in reminder_enable on a true reply.
                    new SetDisplayFlag(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setReminder_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case WIFI_SETTING:
                    // Wi-Fi start switch, sent with SetMotionRequest.sendMotion and stored in
                    // wifibootenable.
                    new SetMotionRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setWifibootenable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendMotion(value);
                    break;
                case BOOT_MUSIC:
                    // Boot music, sent by SetGpsFlag and stored in bootmusic.
                    new SetGpsFlag(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setBootmusic(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case AUDIO:
                case AUDIO_N:
                    // AUDIO and AUDIO_N share audioin_mute, which getTitle maps to a name.
                    // onMenuChanged runs after each outcome, error included, so a failed change
                    // redraws the item in its old state.
                    HisiOptionSetterA hisiOptionSetterA = new HisiOptionSetterA(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAudioin_mute(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    });
                    hisiOptionSetterA.applyOptionA(value);
                    break;
                case SCREEN_POWER_DOWN_TIME:
                    // Screen auto-sleep time, sent by StringFlagRequestD and stored in
                    // screenautosleep_time.
                    new StringFlagRequestD(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setScreenautosleep_time(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendStringFlag(value);
                    break;
                case GSENSOR:
                case GSENSOR_N:
                case GSENSOR_4:
                    // The three G-sensor items share one request and the collision_level field.
                    new SetCollisionLevelRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setCollision_level(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VOLUME:
                case VOLUME_4:
                    // VOLUME and VOLUME_4 share the volume field and are sent with
                    // HisiOptionSetterD.applyOptionE.
                    new HisiOptionSetterD(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setVolume(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).applyOptionE(value);
                    break;
                // Both items end in setParkingActivityEnable and write parking_activity_enable.
                // EVENT_DETECTION sends the same request with no wire check.
                case EVNET_DETECT_TOTAL_SWITCH:
                case DETECTION_MODE_2:
                    // FLAG_VALUE is applied at once. Any other value first runs
                    // queryParkingWireStatus, and onCheckedForSetting decides what to do with
                    // the result. The subscription is registered with the activity through
                    // addDisposable, and errors go to onStatusSettingError.
                    if (DashCamConstants.FLAG_VALUE.equals(value)) {
                        setParkingActivityEnable(value, menu);
                    } else {
                        activity.addDisposable(queryParkingWireStatus().subscribe(result -> onCheckedForSetting(value, menu, result), error -> onStatusSettingError(error)));
                    }
                    break;
                case AUTO_SYNC_MEDIA:
                    // Automatic media sync. AutoSyncMediaCallback handles the reply, with this
                    // presenter and the item.
                    new SetBooleanCommandSix(activity, new AutoSyncMediaCallback(this, menu))
                            .sendCommandSix(value);
                    break;
                case ADAS:
                    // Only "1" first queries the external GPS module, with the result going to
                    // onCheckedForAdas. Every other value goes straight to setAdasOn. Errors
                    // from the query go to onAdasError.
                    if ("1".equals(value)) {
                        activity.addDisposable(queryExternalGpsModuleObservable().subscribe(result -> onCheckedForAdas(value, menu, result), error -> onAdasError(error)));
                    } else {
                        setAdasOn(value, menu);
                    }
                    break;
                case ADAS_DISPLAY:
                    // The ADAS sub-switches share MultiStringFlagRequest and differ by send
                    // method: display uses sendFlagTwo, lane departure Three, limber crash Four,
                    // limber launch Five, pedestrian Six and rider Seven. Each is paired with its
                    // own field.
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_environment_lable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagTwo(value);
                    break;
                case ADAS_LIMBER_LAUNCH:
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_launch(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagFive(value);
                    break;
                case ADAS_LANE_DEPARTURE:
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_lane_departure(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagThree(value);
                    break;
                case ADAS_LIMBER_CRASH:
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_crash(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagFour(value);
                    break;
                case ADAS_PEDESTRIAN_COLLISION:
                    // Pedestrian collision, stored in adas_people_crash on a true reply.
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_people_crash(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagSix(value);
                    break;
                case ADAS_RIDER_COLLISION:
                    // Rider collision, stored in adas_nonmotor_vehicle on a true reply.
                    new MultiStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setAdas_nonmotor_vehicle(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagSeven(value);
                    break;
                case SPEED_LIMIT_LABELS_REMIND:
                    // Speed-limit board reminder, sent with SetVolumeRequest.sendVolume and stored
                    // in restrictionboard.
                    new SetVolumeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setRestrictionboard(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendVolume(value);
                    break;
                case ELECTRONIC_DOG:
                    // Only "1" first queries the external GPS module and then goes through
                    // onCheckedForEdog. Any other value goes straight to setEdogOn, and query
                    // errors go to onEdogError.
                    if ("1".equals(value)) {
                        activity.addDisposable(queryExternalGpsModuleObservable().subscribe(result -> onCheckedForEdog(value, menu, result), error -> onEdogError(error)));
                    } else {
                        setEdogOn(value, menu);
                    }
                    break;
                // CLOUD_ELECTRONIC_DOG_EYE shares this branch and writes the same
                // edog_photo_enable field.
                case ELECTRONIC_DOG_PHOTO:
                case CLOUD_ELECTRONIC_DOG_EYE:
                    // The e-dog items share FourStringFlagRequest. Photo uses sendFlagTwo, rate
                    // limit sendFlagThree and road conditions sendFlagFour, each paired with its
                    // own setter.
                    new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEdog_photo_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagTwo(value);
                    break;
                // CLOUD_ELECTRONIC_DOG_ROAD_FACILITY shares this branch and writes the same
                // edog_ratelimit_enable field.
                case ELECTRONIC_DOG_RATELIMIT:
                case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
                    new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEdog_ratelimit_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagThree(value);
                    break;
                // Turning the cloud e-dog off goes through setEdogOn, which for "0" also withdraws
                // data-collection authorisation.
                case CLOUD_ELECTRONIC_DOG:
                    if ("1".equals(value)) {
                        // Only "1" first queries the 4G status; onCloudDogChecked receives the
                        // query result alone. Any other value goes to setEdogOn, the same call
                        // EDOG_SWITCH uses when turning off.
                        activity.addDisposable(query4gStatus().subscribe(result -> onCloudDogChecked(result), error -> onCloudDogError(error)));
                    } else {
                        setEdogOn(value, menu);
                    }
                    break;
                // Voice control switch in voicecontrolenable. onMenuChanged runs after each
                // outcome, error included.
                case VOICE_CONTROL_2:
                    new SetVoiceFlag(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setVoicecontrolenable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                // P1N and P1N_N share one request and the field written by setP1N0enable.
                // onMenuChanged runs after each outcome.
                case P1N:
                case P1N_N:
                    new SetBooleanCommandFive(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setP1N0enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).sendCommandFive(value);
                    break;
                // Back sensor recording. "0" is sent directly and stored on any reply. Any other
                // value first queries the back sensor, and BacksensorCallback gets the value and
                // the item.
                case BACKSENSORREC:
                    if ("0".equals(value)) {
                        new HisiOptionSetterP(activity, new ResponseCallback2<Boolean>() {

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean result) {
                                activity.hideProgressDialog();
                                getHisiMenu(HisiSettingPresenter.this).setBacksensorrec(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            }
                        }).applyOptionP(value);
                    } else {
                        new QueryBackSensor(activity, new BacksensorCallback(this, value, menu)).query();
                    }
                    break;
                // Rear view is split the same way: "0" goes straight to SetNightFlag and is stored
                // on any reply, while other values go through QueryBackSensor with
                // RearviewCallback.
                case REARVIEW:
                    if ("0".equals(value)) {
                        new SetNightFlag(activity, new ResponseCallback2<Boolean>() {

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean result) {
                                activity.hideProgressDialog();
                                getHisiMenu(HisiSettingPresenter.this).setRearview(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            }
                        }).send(value);
                    } else {
                        new QueryBackSensor(activity, new RearviewCallback(this, value, menu)).query();
                    }
                    break;
                // Recording split time, sent by SetPowerFlag and stored in splittime.
                case RECORD_TIME:
                    new SetPowerFlag(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setSplittime(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case PARK_MONITOR_THRESHOLD:
                case PARK_MONITOR_THRESHOLD_2:
                case PARK_MONITOR_THRESHOLD_4:
                    // For these four plugin names the value goes straight to setParkingThreshold.
                    // For any other plugin, a value other than "0" is first checked through
                    // queryParkingWireStatus and onParkingThresholdChecked, and "0" is applied at once. All
                    // three mirror items take the same path.
                    if (!"MAIHisiDashCam".equals(activity.getPluginName()) && !"MAIHisiMirrorDashCam".equals(activity.getPluginName())
                            && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"Mai16HisDashCam".equals(activity.getPluginName())) {
                        if (!"0".equals(value)) {
                            activity.addDisposable(queryParkingWireStatus().subscribe(result -> onParkingThresholdChecked(value, menu, result), error -> onParkingThresholdError(error)));
                        } else {
                            setParkingThreshold(value, menu);
                        }
                        break;
                    } else {
                        // The listed plugin names skip the wire check for every value, "0"
                        // included. Both inner branches end in break, which keeps control from
                        // falling into the entry-time block below and running its confirmation
                        // too.
                        setParkingThreshold(value, menu);
                        break;
                    }
                case PARK_MONITOR_ENTERTIME:
                case PARK_MONITOR_ENTERTIME_4:
                case PARK_MONITOR_ENTERTIME_NO_OFF: {
                    // value cannot be null here because of the outer check. FLAG_VALUE skips the
                    // confirmation and goes straight to setAutoShutdown, which covers all three
                    // auto-shutdown items.
                    if (value.equals(DashCamConstants.FLAG_VALUE)) {
                        setAutoShutdown(value, menu);
                        break;
                    }
                    // Any other value needs the user to accept the power-loss warning first, so
                    // the progress dialog closes before the dialog opens. Nothing is sent until
                    // onAutoShutdownConfirm runs. Cancel has no listener, so the device and the
                    // menu model keep the old value and this code does not redraw the item.
                    activity.hideProgressDialog();
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_parking_automatic_shutdown_power_loss_reminder));
                    dialog.setLeftButton(activity.getString(R.string.cancel), null);
                    dialog.setRightButton(activity.getString(R.string.confirm), view -> onAutoShutdownConfirm(value, menu, view));
                    dialog.show();
                    break;
                }
                // WDR switch in wdr_enable. onMenuChanged runs after each outcome. The WDR route
                // in onMenuSelected opens only while wdr_enable is non-empty.
                case WDR:
                    new StringSettingRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setWdr_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).sendStringSetting(value);
                    break;
                case FATIGUE_DRIVING:
                    // Stored in car_warning on a true reply.
                    new HisiCardValueRequest(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setCar_warning(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendCommand(value);
                    break;
                case TIME_REFRESH_RATE:
                    // The progress dialog closes before the request is sent, so no dialog shows
                    // while it runs. On any reply, true or false, the success snack shows and
                    // loadMenu replaces the whole model. The second send argument is false.
                    activity.hideProgressDialog();
                    new SetFlagWithValue(activity, new ResponseCallback2<Boolean>()
                    {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.showSnack(activity.getString(R.string.modify_success));
                            loadMenu();
                        }
                    }).send(value, false);
                    break;
                case LANGUAGE_SELECT:
                    // As with the refresh rate, the dialog closes first. On a true reply the value
                    // becomes both the default-language preference, under the key loadMenu also
                    // writes, and voicecontrollanguage_default. A host redesign activity then
                    // redraws its voice setting.
                    activity.hideProgressDialog();
                    SetLanguageRequestExecutor infos = new SetLanguageRequestExecutor(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                SharedPrefsUtil.putDefault(activity, "saved.app.intl.default_language", value);
                                getHisiMenu(HisiSettingPresenter.this).setVoicecontrollanguage_default(value);
                                if (activity instanceof CommonRedesignSettingActivity) {
                                    ((CommonRedesignSettingActivity) activity).refreshVoiceSetting();
                                }
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    });
                    infos.applyOptionPlaceholder(value);
                    break;
                case SCREEN_BRIGHTLNESS:
                    // LCD brightness, stored in lcdbrightness on a true reply.
                    new SetLcdBrightnessRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setLcdbrightness(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SCREEN_SAVER:
                    // Screensaver time, stored in screensaver_time on a true reply.
                    new SetScreensaverTimeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setScreensaver_time(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case LOGO_WATER_MARK:
                    // Logo watermark, stored in logoshowenable on a true reply.
                    new SetLogoShowRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setLogoshowenable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SYSTEMTIME_BY_TIMEZONE: {
                    // Sends nothing. The time zone screen opens with the serialised menu and
                    // request code 1, so onActivityResult takes the updated menu back.
                    activity.hideProgressDialog();
                    Intent intent = activity.createDeviceIntent(TimeZoneActivity.class);
                    intent.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent, 1);
                    break;
                }
                case SPEED_WATERMARK:
                    // Speed watermark in watermark_on. onMenuChanged runs after each outcome.
                    new SetWatermarkRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setWatermark_on(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case DATEFORMAT:
                    // Date format. The whole list is redrawn, not just this item, and
                    // getDateFormat reads the stored value.
                    new SetDateFormatRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setDateformat(value);
                                adapter.notifyDataSetChanged();
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VIDEO_CODE: {
                    // Plugin names outside these nine send only the codec and reload the menu on
                    // success. The nine listed send the codec together with a resolution, further
                    // below.
                    if (!"MAIHisiDashCam".equals(activity.getPluginName()) && !"MAIHisiMirrorDashCam".equals(activity.getPluginName())
                            && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"MAI4KHisiDashCam".equals(activity.getPluginName())
                            && !"Mai16HisDashCam".equals(activity.getPluginName()) && !"Mai2500HisiDashCamIntl".equals(activity.getPluginName())
                            && !"Mai2500HisiDashCam".equals(activity.getPluginName()) && !"Mai2400HisiDashCam".equals(activity.getPluginName())
                            && !"Mai2401HisiDashCam".equals(activity.getPluginName())) {
                        new SetVideoEncodeRequest(activity, new ResponseCallback2<Boolean>() {

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                                onMenuChanged(HisiSettingPresenter.this.menu);
                            }

                            @Override
                            public void onResponse(Boolean result) {
                                if (result) {
                                    // On success the progress dialog stays open until
                                    // fetchHisiMenu's reply closes it.
                                    fetchHisiMenu();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                    onMenuChanged(HisiSettingPresenter.this.menu);
                                }
                            }
                        }).send(value);
                        break;
                    }
                    // The first resolution offered for the chosen codec goes with the change.
                    String resolution = "hevc".equals(value) ? getHevcResolutionValues()[0] : getH264ResolutionValues()[0];
                    // The resolution array read above must hold at least one entry; an empty one
                    // throws ArrayIndexOutOfBoundsException before anything is sent. sendPair
                    // takes the codec first and the resolution second. For example, value "hevc"
                    // sends ("hevc", getHevcResolutionValues()[0]), and any other value pairs with
                    // getH264ResolutionValues()[0].
                    new SetResolutionRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            if (result) {
                                // Success reloads the menu through fetchHisiMenu, which closes the
                                // dialog and redraws the stored item.
                                fetchHisiMenu();
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendPair(value, resolution);
                    break;
                }
                case SPEEDUNIT:
                    // Speed unit. Error code -9 shows dc_no_gps_tips instead of the general
                    // failure text; the GPS time, time zone, daylight-saving and mark items below
                    // use the same mapping.
                    new SetSpeedUnitRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setSpeed_unit(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SOUNDENABLE:
                case TURN_ON_OFF_ALERT:
                    // SOUNDENABLE and TURN_ON_OFF_ALERT share soundenable.
                    new SetSoundEnableRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setSoundenable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case CRASH_RESPONSE_STRATEGY:
                    // Every parking option value is first checked through queryParkingWireStatus.
                    // applyCollisionStrategy decides with the result, and errors go to
                    // onCollisionStrategyError.
                    activity.addDisposable(queryParkingWireStatus().subscribe(result -> applyCollisionStrategy(value, menu, result), error -> onCollisionStrategyError(error)));
                    break;
                case RECORD_OPTION:
                    // Every record option value is first checked through queryParkingWireStatus.
                    // applyStringFlag decides with the result, and errors go to
                    // onStringFlagError.
                    activity.addDisposable(queryParkingWireStatus().subscribe(result -> applyStringFlag(value, menu, result), error -> onStringFlagError(error)));
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    // Road conditions, stored in edog_roadconditions_enable on a true reply.
                    new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEdog_roadconditions_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendFlagFour(value);
                    break;
                case SYSTEMTIME_BY_GPS:
                    // While the stored time zone equals FLAG_VALUE, GPS time is not sent: the
                    // progress dialog closes and showTimezonePicker runs instead. This reads the
                    // hisiMenu field directly, so the menu must already be loaded. The nested call
                    // from the TIME_ZONE branch also passes through this check.
                    if (DashCamConstants.FLAG_VALUE.equals(hisiMenu.getTime_zone())) {
                        activity.hideProgressDialog();
                        showTimezonePicker();
                        break;
                    }
                    // SYSTEMTIME_BY_GPS, TIME_ZONE and DAYLIGHT_SAVING_TIME use the same reply
                    // handling; they differ only in the request sent: the GPS time switch, the
                    // time zone or the daylight-saving switch.
                    new SetBooleanCommandOne(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setGpstime_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendCommandOne(value);
                    break;
                case TIME_ZONE:
                    // Time zone. On a true reply the zone is stored. If GPS time is on
                    // (FLAG_VALUE), applyValue runs again to set SYSTEMTIME_BY_GPS to
                    // FLAG_RESET_VALUE. That nested call replaces this.menu and opens the progress
                    // dialog again, while this callback still redraws TIME_ZONE through its
                    // captured menu.
                    new HisiTimeZoneSetter(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setTime_zone(value);
                                if (DashCamConstants.FLAG_VALUE.equals(getHisiMenu(HisiSettingPresenter.this)
                                        .getGpstime_enable())) {
                                    applyValue(SettingMenu.SYSTEMTIME_BY_GPS,
                                            DashCamConstants.FLAG_RESET_VALUE);
                                }
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).setTimeZone(value);
                    break;
                case SYSTEMTIME_BY_SUMMER_HOURS:
                    // Daylight saving, sent as the setdaylightsaving command with the
                    // daylight_saving_time parameter.
                    new CgiSettingRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setDaylight_saving_time(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send("setdaylightsaving", "daylight_saving_time", value);
                    break;
                case SYSTEMTIME_BY_INTERNET:
                    // Network time switch, stored in networktime_enable.
                    new SetNetworkTimeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setNetworktime_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case AUTO_SYNC_WHEELPATH:
                    // The value is not passed on: menuPresenter.toggleAutoSync() runs for any changed
                    // value. This branch does not close the progress dialog itself.
                    menuPresenter.toggleAutoSync();
                    break;
                case GSENSOR_TOTAL_SWITCH:
                    // Emergency video switch, stored in emergency_video_enable.
                    new SetEmergencyVideoRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEmergency_video_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case GSENSOR_COMMON_SENSITIVITY:
                case GSENSOR_COMMON_FIVE_SENSITIVITY:
                    // Both sensitivity items share emergency_video_sens.
                    new SetEmergencySensitivityRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setEmergency_video_sens(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VOLUME_SWITCH:
                    // Mute switch, stored in volum_mute_enable.
                    new SetVolumeMuteRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setVolum_mute_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VOLUME_SENS:
                case VOLUME_SENS_NEW:
                    // Both items share volume_level.
                    new SetVolumeLevelRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setVolume_level(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SCREEN_STANDBY_MODE:
                case SCREEN_STANDBY_MODE_2:
                case SCREEN_STANDBY_MODE_NEW:
                case SCREEN_STANDBY_MODE_3:
                    // The four standby items share one request. Only SCREEN_STANDBY_MODE_2 stores
                    // into screen_saver_type; the other three store into screenoff_type.
                    // onMenuChanged runs after each outcome.
                    new SetScreenOffTypeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                if (menu == SettingMenu.SCREEN_STANDBY_MODE_2) {
                                    getHisiMenu(HisiSettingPresenter.this).setScreen_saver_type(value);
                                } else {
                                    getHisiMenu(HisiSettingPresenter.this).setScreenoff_type(value);
                                }
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case EVENT_DETECTION:
                    // Same request as setParkingActivityEnable, but with no wire check and with
                    // onMenuChanged after each outcome.
                    new SetParkingActivityRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setParking_activity_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case MONITOR_LIGHT:
                    // Parking light, stored in parking_light_enable. onMenuChanged runs after each
                    // outcome.
                    new SetParkingLightRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setParking_light_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case PARK_MONITOR_TOTAL_SWITCH:
                    // Any value other than "0" first passes queryParkingWireStatus and
                    // onCheckedForConfirm. "0" goes straight to setCollisionDetectionEnable.
                    if (!"0".equals(value)) {
                        activity.addDisposable(queryParkingWireStatus().subscribe(result -> onCheckedForConfirm(value, menu, result), error -> onConfirmSettingError(error)));
                    } else {
                        setCollisionDetectionEnable(value, menu);
                    }
                    break;
                case PARK_MONITOR_PRERECORD_SWITCH: {
                    if (!"0".equals(value)) {
                        // A value other than "0" needs confirmation: the progress dialog closes,
                        // and only the open button leads to onConfirmClick. Cancel has no
                        // listener, so nothing is sent and this code does not redraw the item. "0"
                        // is applied at once.
                        activity.hideProgressDialog();
                        MessageDialog dialog = new MessageDialog(activity);
                        dialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_park_monitor_prerecord));
                        dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_park_monitor_prerecord_alert));
                        dialog.setLeftButton(activity.getString(R.string.cancel), null);
                        dialog.setRightButton(activity.getString(com.mibetro.dashcam.R.string.dc_open), view -> onConfirmClick(value, menu, view));
                        dialog.show();
                    } else {
                        setPreRecordEnable(value, menu);
                    }
                    break;
                }
                case PARK_MONITOR_COMMON_SENSITIVITY:
                case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                    // There is no direct path here: every value, including "0", is checked through
                    // queryParkingWireStatus before onSettingValueChecked acts on it.
                    activity.addDisposable(queryParkingWireStatus().subscribe(result -> onSettingValueChecked(value, menu, result), error -> onSettingValueError(error)));
                    break;
                case BUTTON_VOICE:
                    // Key volume, stored in key_volume.
                    new SetKeyVolumeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setKey_volume(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case TIME_LAPSE:
                case TIME_LAPSE_TOTAL_SWITCH: {
                    // FLAG_VALUE is applied directly. Any other value is applied only after
                    // query4gStatus reports back through onStatusCheckedForConfirm, and errors go
                    // to onSettingErrorRefresh.
                    if (DashCamConstants.FLAG_VALUE.equals(value)) {
                        setLapseRecordOn(value, menu);
                        break;
                    }
                    activity.addDisposable(query4gStatus().subscribe(result -> onStatusCheckedForConfirm(value, menu, result), error -> onSettingErrorRefresh(error)));
                    break;
                }
                case EVNET_DETECT_COMMON_SENSITIVITY:
                case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                    // The three group items send nothing here; setParkingSensitivity takes the value
                    // and the item.
                    setParkingSensitivity(value, menu);
                    break;
                case PHOTO_STYLE_CHOICE:
                    // Photo style, stored in takestyle_mode.
                    new SetTakeStyleRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setTakestyle_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SCREEN_PROTECTION_MODE_CHOICE:
                    // Stored in screen_protection_mode, which getSummary maps to a name.
                    new SetScreenProtectionRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setScreen_protection_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VOLTAGE_PROTECT:
                case VOLTAGE_PROTECT_CLONED:
                    // Both voltage items share voltage_threshold. onMenuChanged runs after each
                    // outcome.
                    new SetVoltageThresholdRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setVoltage_threshold(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case VOLTAGE_PROTECT_NINE:
                    // Battery protection level, sent as the setbatteryprotection.cgi command with
                    // the level parameter. onMenuChanged runs after each outcome.
                    new CgiSettingRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setBattery_protection_level(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send("setbatteryprotection.cgi", "level", value);
                    break;
                case DEMIST_CHOICE:
                case FRONT_DEMIST_MODE:
                    // Both demist items share demist_enable.
                    new SetDemistRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setDemist_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case SPEED_MARK_CHOICE:
                    // Speed mark, with the -9 no-GPS message on error.
                    new SetSpeedMarkRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setSpeed_mark_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case LATITUDE_MARK_CHOICE:
                    // Latitude mark, with the same error mapping.
                    new SetLatitudeMarkRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(errorCode == -9 ? com.mibetro.dashcam.R.string.dc_no_gps_tips
                                    : R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setLatitude_mark_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case PARK_MONITOR_RECORD_TIME:
                    // Parking record duration, stored in default_duration.
                    new SetDefaultDurationRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setDefault_duration(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case BOOT_UP_ALLOW_P2P_CHOICE:
                    // Stored in remote_live_enable. onMenuChanged runs after each outcome.
                    new SetRemoteLiveRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setRemote_live_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    }).send(value);
                    break;
                case WIFI_BAND:
                    new SetWifiBandRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setWifi_band(value);
                                adapter.refreshItem(menu);
                                // On success the snack asks the user to reconnect instead of
                                // reporting success. resetWifiConnection runs right after the band is
                                // stored and the item redrawn.
                                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_reconnect_dashcam));
                                resetWifiConnection();
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case INTERNAL_RECORD_SWITCH:
                    // Internal recording switch, sent with
                    // RecordScreenSettingRequest.sendInternalRecord. PICTURE_MODE_DISPLAY uses the
                    // same class with sendScreenMode and stores screen_mode.
                    new RecordScreenSettingRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setInternal_record_enable(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendInternalRecord(value);
                    break;
                case PICTURE_MODE:
                    // Stored in picture_mode on a true reply.
                    new SetPictureModeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setPicture_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case PICTURE_MODE_DISPLAY:
                    new RecordScreenSettingRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setScreen_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendScreenMode(value);
                    break;
                case IRLED_MODE:
                    // Stored in irled_mode on a true reply.
                    new SetIrLedModeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setIrled_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case STATUS_OPTION:
                    // HisiStatusQuery runs first, and StateQueryCallback gets the value and the
                    // item.
                    new HisiStatusQuery(activity, new StateQueryCallback(this, value, menu)).query();
                    break;
                case PARK_RECORD_MODE:
                case LAPSE_RECORD_MODE:
                    // Both record-mode items share parking_record_mode. The choices offered come
                    // from getDisabledValues and getHiddenValues.
                    new SetParkingRecordModeRequest(activity, new ResponseCallback2<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setParking_record_mode(value);
                                adapter.refreshItem(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VIDEO_RESOLUTION_AND_FPS:
                case VIDEO_RESOLUTION_AND_FPS_NEW:
                    // Resolution with frame rate. sendPair puts the current codec first and the
                    // chosen value second, the same order VIDEO_CODE uses. On a true reply the
                    // resolution is stored and loadMenu replaces the whole model.
                    new SetResolutionRequest(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                getHisiMenu(HisiSettingPresenter.this).setResolution(value);
                                activity.showSnack(activity.getString(R.string.modify_success));
                                loadMenu();
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendPair(hisiMenu.getVideoencode(), value);
                    break;
                default:
                    break;
            }
        } else {
            // The value is null or unchanged, so only the stored item is redrawn.
            onMenuChanged(this.menu);
        }
    }

    /**
     * On error the menu is still loaded, just without a Wi-Fi password. A response with no item
     * leaves the menu unloaded.
     */
    public void loadWifiPassword() {
        new GetHisiWifiInfo(activity, new ResponseCallback2<HisiWifiInfo>() {
            @Override
            public void onError(int code, String message) {
                loadMenu();
            }

            @Override
            public void onResponse(HisiWifiInfo item) {
                if (item != null) {
                    // Stored before loadMenu, so the list built when the menu arrives, and later
                    // createIntent calls, carry the key.
                    wifiPassword = item.getWifikey();
                    loadMenu();
                }
            }
        }).send();
    }

    /**
     * Results from child screens. Request code 1 with RESULT_OK and data reloads the models from
     * the extras and keeps any field whose extra is empty. Code 5 with result 20 turns ADAS on,
     * and code 4 with result 20 sends the startup flag. Codes 2 and 3 re-read the authorisation on
     * RESULT_OK, and code 2 then sends the cloud e-dog on whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String hisiMenuJson = data.getStringExtra("menu");
            String deviceAttrJson = data.getStringExtra("deviceAttr");
            if (!TextUtils.isEmpty(hisiMenuJson)) {
                hisiMenu = JSON.parseObject(hisiMenuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrJson)) {
                deviceAttr = JSON.parseObject(deviceAttrJson, HisiDeviceAttr.class);
            }
            // The whole list is redrawn because any menu field may have changed.
            adapter.notifyDataSetChanged();
        } else if (requestCode == 5 && resultCode == 20) {
            activity.showProgressDialog();
            setAdasOn("1", SettingMenu.ADAS);
        } else if (requestCode == 4 && resultCode == 20) {
            sendStartupFlag();
        } else if (requestCode == 2 || requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                queryDataCollectAuth();
            }
            if (requestCode == 2) {
                activity.showProgressDialog();
                setEdogOn("1", SettingMenu.CLOUD_ELECTRONIC_DOG);
            }
        }
    }

    /**
     * Voice-control language options, or an empty array when no menu is loaded.
     */
    @Override
    public String[] getSettingNames() {
        return null != hisiMenu ? hisiMenu.getVoicecontrollanguage_support() : new String[0];
    }

    /**
     * Adds the current state to the base intent under the keys that initData reads; null fields
     * are left out.
     */
    @Override
    public Intent createIntent(Class clazz, Integer position) {
        Intent i = super.createIntent(clazz, position);
        if (null != hisiMenu) {
            i.putExtra("menu", JSON.toJSONString(hisiMenu));
        }
        if (deviceAttr != null) {
            i.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        }
        if (null != wifiPassword) {
            i.putExtra("wifi_pwd", wifiPassword);
        }
        return i;
    }

    /**
     * Queries the DVR state. A non-null reply is stored in the shared DvrStatusManager, where
     * getDisabledValues and getHiddenValues read it, and true is reported. Errors and null replies
     * report false.
     */
    @Override
    public void checkSupport(Consumer<Boolean> callback) {
        new DvrStateRequest(activity, new ResponseCallback2<DvrState>() {
            @Override
            public void onError(int code, String message) {
                callback.accept(false);
            }

            @Override
            public void onResponse(DvrState item) {
                if (item != null) {
                    DvrStatusManager.getInstance(activity, activity.getPluginName()).setState(item);
                    callback.accept(true);
                } else {
                    callback.accept(false);
                }
            }
        }).requestDvrState();
    }

    /**
     * Support here means data collection is authorised.
     */
    @Override
    public boolean isSupported() {
        return dataCollectAuthorized;
    }

    /**
     * Returns the loaded menu. Failing that, it parses the "menu" extra with JsonUtils and keeps
     * the result. A parse error is printed and the still-null field is returned, and with no extra
     * the result is null.
     */
    @Override
    public HisiMenu getHisiMenu() {
        if (null != hisiMenu) {
            return hisiMenu;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            String h = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(h)) {
                try {
                    if (null == hisiMenu) {
                        hisiMenu = JsonUtils.fromString(h, HisiMenu.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hisiMenu;
            }
        }
        return null;
    }

    /**
     * Language options used as titles; empty when no menu is loaded.
     */
    @Override
    public String[] getMenuTitles() {
        return null != hisiMenu ?  hisiMenu.getLanguage_support() : new String[0];
    }
}
