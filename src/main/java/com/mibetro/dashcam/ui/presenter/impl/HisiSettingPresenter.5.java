package com.mibetro.dashcam.ui.presenter.impl;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.CgiSettingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.DualStringFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardSwitchRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardValueRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterE;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterH;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterO;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterP;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStatusQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiTimeZoneSetter;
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
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivityRequest;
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
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestL;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.TimeZoneActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.CommonDialog;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

// This part of HisiSettingPresenter handles a changed setting: it picks the matching request
// for each menu item and applies the new value to the device.
public class HisiSettingPresenter extends BaseSettingPresenter {

    /**
     * applyValue compares each new value against this model. TIME_ZONE_SELECT, SYSTEMTIME_BY_GPS
     * and RESOLUTION_SETTING read it directly, so it must be loaded before those items can change.
     */
    private HisiMenu hisiMenu;
    /**
     * Started by the AUTO_SYNC item.
     */
    private AutoSyncController menuPresenter;
    private boolean busy = false;

    /**
     * Sends one changed setting to the device. A null or unchanged value only redraws the item.
     * Otherwise a progress dialog opens and the request for this item is sent. Some items first
     * check device state or ask for confirmation. On success the value is written into the menu
     * model, the item is refreshed and a success snack is shown; on failure only the failure snack
     * appears.
     */
    @Override
    public void applyValue(final SettingMenu menu, final String value) {
        // The item is kept in the field because several callbacks read
        // HisiSettingPresenter.this.menu when they finish, not the parameter. If a second call
        // arrives before a reply, those callbacks pass the newer item to onMenuChanged. The
        // refreshItem calls in the callbacks use the final parameter, which shadows the field
        // inside the anonymous classes, so they always refresh the item that was sent.
        this.menu = menu;
        // Only a non-null value that differs from the one DashCamUtils.getMenuValue derives from
        // hisiMenu is sent. A null or unchanged value goes to the final else, which only calls
        // onMenuChanged, so no request is made and no progress dialog appears.
        if (value != null && !value.equals(DashCamUtils.getMenuValue(menu, hisiMenu, null))) {
            // The dialog opens before the switch, so each branch has to close it. Most branches
            // close it in both callbacks. Branches that show a confirmation dialog, open another
            // screen or stop at the time zone tip close it right away.
            activity.showProgressDialog();
            switch (menu) {
                case VIDEO_RESOLUTION:
                case VIDEO_INSIDE_RESOLUTION:
                case VIDEO_BACK_RESOLUTION: {
                    String option;
                    // Three items share one request and differ only in the option key. The default
                    // label sits with VIDEO_RESOLUTION, so any other item reaching this switch
                    // would send "front_resolution".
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
                    // FrontResolutionCallback handles the reply for all three items and receives
                    // the item and value to store.
                    new SetDualValue(activity, new FrontResolutionCallback(this, menu, value)).send(option, value);
                    break;
                }
                case TOUCH_TONE:
                    HisiOptionSetterO hisiOptionSetterO = new HisiOptionSetterO(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            // This callback does not look at the Boolean: any reply counts as
                            // success and the value is stored. GLOBAL_MIRROR_TYPE, REVERSING_LINE,
                            // AUTO_BRIGHTNESS and COLLISION_LOOK_AROUND behave the same way, as do
                            // the "0" paths of BACK_SENSOR_RECORD and REVERSE_VIEW.
                            activity.hideProgressDialog();
                            getHisiMenu(HisiSettingPresenter.this).setTouchscreen_tones(value);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    });
                    hisiOptionSetterO.applyOptionO(value);
                    break;
                case GLOBAL_MIRROR_TYPE:
                    new SetGlobalMirrorRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case REVERSING_LINE:
                    new SetReversingLineRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case AUTO_BRIGHTNESS:
                    new HisiOptionSetterH(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case COLLISION_LOOK_AROUND:
                    new SetCollisionLookAroundRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SOS_TONE:
                    new StringFlagRequestJ(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            // From here on most branches check the Boolean. false shows the
                            // failure snack and leaves the menu model and the item as they were,
                            // the same as a transport error.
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
                case PARKING_COLLISION_INDICATOR:
                    new SetParkingCollisionIndicatorRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case PARKING_ACTIVITY_INDICATOR:
                    new StringFlagRequestI(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DRIVER_REMINDER:
                    new SetLockFlag(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case REMINDER_ENABLE:
                    new SetDisplayFlag(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case WIFI_BOOT_ENABLE:
                    new SetMotionRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    new SetGpsFlag(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case AUDIO_ENABLE:
                // Both audio items go through the same request and store into audioin_mute.
                case RECORD_AUDIO:
                    HisiOptionSetterA hisiOptionSetterA = new HisiOptionSetterA(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            // Unlike most branches, the failure path also calls onMenuChanged. It
                            // passes the menu field as it stands when the callback runs.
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
                            // This runs after any reply, accepted or refused, so the item is
                            // redrawn whatever the device answered.
                            onMenuChanged(HisiSettingPresenter.this.menu);
                        }
                    });
                    hisiOptionSetterA.applyOptionA(value);
                    break;
                case SCREEN_OFF_ENABLE:
                    new StringFlagRequestD(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case COLLISION_SENSITIVITY:
                // All three sensitivity items write the same collision_level field.
                case COLLISION_SENSITIVITY_2:
                case COLLISION_SENSITIVITY_3:
                    new SetCollisionLevelRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                // Both volume items go out through applyOptionE and store into volume.
                case VOLUME_2:
                    new HisiOptionSetterE(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DETECTION_MODE:
                case DETECTION_MODE_2:
                    // FLAG_VALUE is applied at once. Any other value first runs
                    // queryBooleanSetting, and onDetectionModeCheckResult decides what to do with
                    // the result. The subscription is registered with the activity through
                    // addDisposable, and errors go to onDetectionModeCheckError.
                    if (DashCamConstants.FLAG_VALUE.equals(value)) {
                        applyDetectionMode(value, menu);
                    } else {
                        activity.addDisposable(queryBooleanSetting().subscribe(result -> onDetectionModeCheckResult(value, menu, result), error -> onDetectionModeCheckError(error)));
                    }
                    break;
                case AUTO_SYNC_MEDIA:
                    // The reply is handled in AutoSyncMediaCallback, which gets this presenter and
                    // the item.
                    new SetBooleanCommandSix(activity, new AutoSyncMediaCallback(this, menu))
                            .send(value);
                    break;
                case ADAS_SWITCH:
                    // Only "1" first queries the external GPS module, with the result going to
                    // showCalibrationOrApply. Every other value goes straight to setAdasOn. Errors
                    // from the query go to reportAdasSaveError.
                    if ("1".equals(value)) {
                        activity.addDisposable(queryExternalGpsModule().subscribe(result -> showCalibrationOrApply(value, menu, result), error -> reportAdasSaveError(error)));
                    } else {
                        setAdasOn(value, menu);
                    }
                    break;
                case ENVIRONMENTAL_LABEL_MODE:
                    // Each ADAS item calls a different flag method on MultiStringFlagRequest, and
                    // that method must stay paired with the setter in onResponse. For example,
                    // ENVIRONMENTAL_LABEL_MODE uses sendFlagTwo with setAdas_environment_lable,
                    // and TRAFFIC_WARM_MODE uses sendFlagSeven with setAdas_nonmotor_vehicle.
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case LONG_PRESSURE_BAR_MODE:
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case LANE_CHANGE_MODE:
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DIRECTION_CHANGE_MODE:
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case COLLISION_MODE:
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case TRAFFIC_WARM_MODE:
                    new MultiStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case RESTRICTION_BOARD:
                    new SetVolumeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case EDOG_SWITCH:
                    // Only "1" first queries the external GPS module and then goes through
                    // applyEdogSetting. Any other value goes straight to setEdogOn, and query
                    // errors go to reportCalibrationSaveError.
                    if ("1".equals(value)) {
                        activity.addDisposable(queryExternalGpsModule().subscribe(result -> applyEdogSetting(value, menu, result), error -> reportCalibrationSaveError(error)));
                    } else {
                        setEdogOn(value, menu);
                    }
                    break;
                case EDOG_PHOTO:
                case EDOG_PHOTO_2:
                    // The e-dog items share DualStringFlagRequest. Photo uses sendFlagTwo, rate
                    // limit sendFlagThree and road conditions sendFlagFour, each paired with its
                    // own setter.
                    new DualStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case EDOG_RATE_LIMIT:
                case EDOG_RATE_LIMIT_2:
                    new DualStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case EDOG_ORM_ENABLE:
                    if ("1".equals(value)) {
                        // Only "1" first queries the 4G status; onAutoSyncResult receives the
                        // query result alone. Any other value goes to setEdogOn, the same call
                        // EDOG_SWITCH uses when turning off.
                        activity.addDisposable(query4gStatus().subscribe(result -> onAutoSyncResult(result), error -> onModifyErrorWithDevice(error)));
                    } else {
                        setEdogOn(value, menu);
                    }
                    break;
                case VOICE_CONTROL_SWITCH:
                    new HisiCardSwitchRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                            // As with the audio items, onMenuChanged runs on error and after every
                            // reply. The same pattern is used by UPLOAD_LOG_SAVE_ERROR,
                            // WDR_ENABLE, WATERMARK, the screen-off items, PARKING_ACTIVITY,
                            // PARKING_LIGHT, VOLTAGE_THRESHOLD, BATTERY_PROTECTION_LEVEL and
                            // REMOTE_LIVE.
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
                case UPLOAD_LOG_SAVE_ERROR:
                // Both items store into P1N0enable through sendCommandFive and redraw through
                // onMenuChanged on every outcome.
                case P0_UPLOADING_CONTROL:
                    new SetBooleanCommandFive(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case BACK_SENSOR_RECORD:
                    // "0" is sent at once through HisiOptionSetterP, and any reply counts as
                    // success. Any other value first queries the back sensor, and
                    // BacksensorCallback carries the value and item on from there.
                    if ("0".equals(value)) {
                        new HisiOptionSetterP(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case REVERSE_VIEW:
                    // Same split as BACK_SENSOR_RECORD. "0" goes out through SetNightFlag and any
                    // reply counts as success; other values first query the back sensor and
                    // continue in RearviewCallback.
                    if ("0".equals(value)) {
                        new SetNightFlag(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SPLIT_TIME:
                    new SetPowerFlag(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case REARVIEW_CAMERA_MIRROR_ENABLE:
                case FORWARD_CAMERA_MIRROR_ENABLE:
                case INSIDE_CAMERA_MIRROR_ENABLE:
                    // For these four plugin names the value goes straight to setParkingThreshold.
                    // For any other plugin, a value other than "0" is first checked through
                    // queryBooleanSetting and onMirrorCheckResult, and "0" is applied at once. All
                    // three mirror items take the same path.
                    if (!"MAIHisiDashCam".equals(activity.getPluginName()) && !"MAIHisiMirrorDashCam".equals(activity.getPluginName())
                            && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"Mai16HisDashCam".equals(activity.getPluginName())) {
                        if (!"0".equals(value)) {
                            activity.addDisposable(queryBooleanSetting().subscribe(result -> onMirrorCheckResult(value, menu, result), error -> onModifyErrorSimple(error)));
                        } else {
                            setParkingThreshold(value, menu);
                        }
                        // Both branches of the plugin check end in break. Without them this case
                        // would fall through into PARKING_AUTO_SHUTDOWN and open its power-loss
                        // dialog for a mirror setting.
                        break;
                    } else {
                        setParkingThreshold(value, menu);
                        break;
                    }
                case PARKING_AUTO_SHUTDOWN:
                case PARKING_AUTO_SHUTDOWN_2:
                // The braces give dialog its own scope. PARKING_PRERECORD declares a variable with
                // the same name, and without separate blocks the two would clash in the switch's
                // shared scope. The same reason applies to option, intent, resolution and
                // projectActivity.
                case PARKING_AUTO_SHUTDOWN_3: {
                    // value cannot be null here because of the outer check. FLAG_VALUE skips the
                    // confirmation and goes straight to applyAutoShutdown, which covers all three
                    // auto-shutdown items.
                    if (value.equals(DashCamConstants.FLAG_VALUE)) {
                        applyAutoShutdown(value, menu);
                        break;
                    }
                    // Any other value needs the user to accept the power-loss warning first, so
                    // the progress dialog closes before the dialog opens. Nothing is sent until
                    // onAutoShutdownConfirmed runs. Cancel has no listener, so the device and the
                    // menu model keep the old value and this code does not redraw the item.
                    activity.hideProgressDialog();
                    CommonDialog dialog = new CommonDialog(activity);
                    dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_parking_automatic_shutdown_power_loss_reminder));
                    dialog.setNegativeButton(activity.getString(R.string.cancel), null);
                    dialog.setPositiveButton(activity.getString(R.string.confirm), view -> onAutoShutdownConfirmed(value, menu, view));
                    dialog.show();
                    break;
                }
                case WDR_ENABLE:
                    new StringFlagRequestL(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case CARD_WARNING:
                    new HisiCardValueRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {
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
                    // The dialog closes before the request, so none shows while it runs.
                    // onResponse ignores the Boolean and does not store the value; it reloads the
                    // whole menu with loadMenu instead.
                    activity.hideProgressDialog();
                    new SetFlagWithValue(activity, new InteractorCallbacks.ResultCallback<Boolean>()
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
                case VOICE_CONTROL_LANGUAGE:
                    // The progress dialog is closed before this request as well. The callbacks
                    // still call hideProgressDialog, as every other branch does.
                    activity.hideProgressDialog();
                    SetLanguageRequestExecutor infos = new SetLanguageRequestExecutor(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                // On success the language is written to the default shared
                                // preferences under "saved.app.intl.default_language" as well as
                                // into the menu model. The voice screen is refreshed only when the
                                // host is a CommonRedesignSettingActivity.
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
                case LCD_BRIGHTNESS:
                    new SetLcdBrightnessRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SCREENSAVER_TIME:
                    new SetScreensaverTimeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case LOGO_SHOW:
                    new SetLogoShowRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case TIME_ZONE_SELECT: {
                    // This item sends nothing to the device. It closes the dialog and opens
                    // TimeZoneActivity with the whole hisiMenu serialized to JSON under the "menu"
                    // extra. Request code 1 identifies this launch when the activity result comes
                    // back.
                    activity.hideProgressDialog();
                    Intent intent = activity.buildIntent(TimeZoneActivity.class);
                    intent.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent, 1);
                    break;
                }
                case WATERMARK:
                    new SetWatermarkRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DATE_FORMAT:
                    new SetDateFormatRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                                // DATE_FORMAT redraws the whole list with notifyDataSetChanged
                                // instead of refreshing only this item. It is the only branch here
                                // that does so.
                                adapter.notifyDataSetChanged();
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                case VIDEO_ENCODE: {
                    // Only the plugin names listed here take the codec-and-resolution path below.
                    // Every other plugin sends just the codec through SetVideoEncodeRequest and
                    // leaves at the break inside this block.
                    if (!"MAIHisiDashCam".equals(activity.getPluginName()) && !"MAIHisiMirrorDashCam".equals(activity.getPluginName())
                            && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"MAI4KHisiDashCam".equals(activity.getPluginName())
                            && !"Mai16HisDashCam".equals(activity.getPluginName()) && !"Mai2500HisiDashCamIntl".equals(activity.getPluginName())
                            && !"Mai2500HisiDashCam".equals(activity.getPluginName()) && !"Mai2400HisiDashCam".equals(activity.getPluginName())
                            && !"Mai2401HisiDashCam".equals(activity.getPluginName())) {
                        new SetVideoEncodeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                                onMenuChanged(HisiSettingPresenter.this.menu);
                            }

                            @Override
                            public void onResponse(Boolean result) {
                                // On success the progress dialog is left open here while
                                // fetchHisiMenu reloads the menu. Only the refusal path closes it
                                // and redraws the item.
                                if (result) {
                                    fetchHisiMenu();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                    onMenuChanged(HisiSettingPresenter.this.menu);
                                }
                            }
                        }).send(value);
                        // This break stops unlisted plugins from also sending the
                        // codec-and-resolution pair below.
                        break;
                    }
                    // The first resolution offered for the chosen codec goes with the change.
                    String resolution = "hevc".equals(value) ? getHevcResolutions()[0] : getH264Resolutions()[0];
                    // The resolution array read above must hold at least one entry; an empty one
                    // throws ArrayIndexOutOfBoundsException before anything is sent. sendPair
                    // takes the codec first and the resolution second. For example, value "hevc"
                    // sends ("hevc", getHevcResolutions()[0]), and any other value pairs with
                    // getH264Resolutions()[0].
                    new SetResolutionRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            // As in the codec-only path, success leaves the dialog open for
                            // fetchHisiMenu. A refusal closes the dialog, but unlike that path it
                            // does not call onMenuChanged.
                            if (result) {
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
                case SPEED_UNIT:
                    new SetSpeedUnitRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            // Error code -9 shows the no-GPS tip instead of the generic failure.
                            // SYSTEMTIME_BY_GPS, TIME_ZONE, DAYLIGHT_SAVING_TIME, SPEED_MARK and
                            // LATITUDE_MARK map it the same way; every other branch shows only the
                            // generic failure.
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
                case SOUND_ENABLE:
                // Both sound items store into soundenable.
                case SOUND_ENABLE_2:
                    new SetSoundEnableRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case PARKING_OPTION:
                    // Every parking option value is first checked through queryBooleanSetting.
                    // onParkingOptionResult decides with the result, and errors go to
                    // onParkingOptionError.
                    activity.addDisposable(queryBooleanSetting().subscribe(result -> onParkingOptionResult(value, menu, result), error -> onParkingOptionError(error)));
                    break;
                case RECORD_OPTION:
                    // Every record option value is first checked through queryBooleanSetting.
                    // onRecordOptionCheckResult decides with the result, and errors go to
                    // onRecordOptionCheckError.
                    activity.addDisposable(queryBooleanSetting().subscribe(result -> onRecordOptionCheckResult(value, menu, result), error -> onRecordOptionCheckError(error)));
                    break;
                case EDOG_ROAD_CONDITIONS:
                    new DualStringFlagRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    // progress dialog closes and showTimeZoneTips runs instead. This reads the
                    // hisiMenu field directly, so the menu must already be loaded. The nested call
                    // from the TIME_ZONE branch also passes through this check.
                    if (DashCamConstants.FLAG_VALUE.equals(hisiMenu.getTime_zone())) {
                        activity.hideProgressDialog();
                        showTimeZoneTips();
                        break;
                    }
                    // SYSTEMTIME_BY_GPS, TIME_ZONE and DAYLIGHT_SAVING_TIME share
                    // HisiTimeZoneSetter. They differ only in the method called: setGpsTime,
                    // setTimeZone or setDaylightSaving.
                    new HisiTimeZoneSetter(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    }).setGpsTime(value);
                    break;
                case TIME_ZONE:
                    new HisiTimeZoneSetter(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                                    // When GPS time is on after a zone change, this method runs
                                    // again for SYSTEMTIME_BY_GPS with FLAG_RESET_VALUE. The
                                    // nested call overwrites the menu field and opens its own
                                    // progress dialog. It also goes through the unchanged-value
                                    // check, so it sends nothing if GPS time already holds
                                    // FLAG_RESET_VALUE. The refreshItem below still refreshes
                                    // TIME_ZONE because it uses the parameter.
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
                case DAYLIGHT_SAVING_TIME:
                    new HisiTimeZoneSetter(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    }).setDaylightSaving(value);
                    break;
                case NETWORK_TIME:
                    new SetNetworkTimeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case AUTO_SYNC:
                    // The value is not passed on: menuPresenter.start() runs for any changed
                    // value. This branch does not close the progress dialog itself.
                    menuPresenter.start();
                    break;
                case EMERGENCY_VIDEO:
                    new SetEmergencyVideoRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case EMERGENCY_VIDEO_SENS:
                // Both sensitivity items store into emergency_video_sens.
                case EMERGENCY_VIDEO_SENS_2:
                    new SetEmergencySensitivityRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case VOLUME_MUTE:
                    new SetVolumeMuteRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case VOLUME_LEVEL:
                // Both volume level items store into volume_level.
                case VOLUME_LEVEL_2:
                    new SetVolumeLevelRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SCREEN_OFF_TYPE:
                case SCREEN_OFF_TYPE_2:
                    new SetScreenOffTypeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                                // Four items share one request. Only SCREEN_STANDBY_MODE_2 stores
                                // into screen_saver_type; SCREEN_STANDBY_MODE, SCREEN_OFF_TYPE and
                                // SCREEN_OFF_TYPE_2 all store into screenoff_type. Adding an item
                                // to this case means choosing which field it writes.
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
                case PARKING_ACTIVITY:
                    new SetParkingActivityRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case PARKING_LIGHT:
                    new SetParkingLightRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case PARKING_MONITOR:
                    // Any value other than "0" first passes queryBooleanSetting and
                    // onParkingMonitorCheckResult. "0" goes straight to applyParkingMonitor.
                    if (!"0".equals(value)) {
                        activity.addDisposable(queryBooleanSetting().subscribe(result -> onParkingMonitorCheckResult(value, menu, result), error -> onParkingMonitorCheckError(error)));
                    } else {
                        applyParkingMonitor(value, menu);
                    }
                    break;
                case PARKING_PRERECORD: {
                    if (!"0".equals(value)) {
                        // A value other than "0" needs confirmation: the progress dialog closes,
                        // and only the open button leads to onPrerecordConfirmed. Cancel has no
                        // listener, so nothing is sent and this code does not redraw the item. "0"
                        // is applied at once.
                        activity.hideProgressDialog();
                        CommonDialog dialog = new CommonDialog(activity);
                        dialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_park_monitor_prerecord));
                        dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_park_monitor_prerecord_alert));
                        dialog.setNegativeButton(activity.getString(R.string.cancel), null);
                        dialog.setPositiveButton(activity.getString(com.mibetro.dashcam.R.string.dc_open), view -> onPrerecordConfirmed(value, menu, view));
                        dialog.show();
                    } else {
                        applyParkingPrerecord(value, menu);
                    }
                    break;
                }
                case PARKING_LEVEL:
                case PARKING_LEVEL_2:
                    // There is no direct path here: every value, including "0", is checked through
                    // queryBooleanSetting before onParkingLevelCheckResult acts on it.
                    activity.addDisposable(queryBooleanSetting().subscribe(result -> onParkingLevelCheckResult(value, menu, result), error -> onParkingLevelCheckError(error)));
                    break;
                case KEY_VOLUME:
                    new SetKeyVolumeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SERVICE_SWITCH: {
                    // FLAG_VALUE is applied directly. Any other value is applied only after
                    // ServiceStateQuery reports back through onServiceCheckResult, and errors go
                    // to onServiceCheckError.
                    if (DashCamConstants.FLAG_VALUE.equals(value)) {
                        applyServiceSwitch(value, menu);
                        break;
                    }
                    BaseProjectActivity projectActivity = activity;
                    projectActivity.addDisposable(new ServiceStateQuery(projectActivity).query().subscribe(result -> onServiceCheckResult(value, menu, result), error -> onServiceCheckError(error)));
                    break;
                }
                case GROUP_OPTION:
                case GROUP_OPTION_2:
                case GROUP_OPTION_3:
                    // The three group items send nothing here; applyGroupOption takes the value
                    // and the item.
                    applyGroupOption(value, menu);
                    break;
                case TAKE_STYLE_MODE:
                    new SetTakeStyleRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SCREEN_PROTECTION_MODE:
                    new SetScreenProtectionRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case VOLTAGE_THRESHOLD:
                // Both threshold items store into voltage_threshold and redraw through
                // onMenuChanged whatever the outcome.
                case VOLTAGE_THRESHOLD_2:
                    new SetVoltageThresholdRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case BATTERY_PROTECTION_LEVEL:
                    // The value is sent to the device's setbatteryprotection.cgi as the "level"
                    // parameter.
                    new CgiSettingRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DEMIST:
                // Both demist items store into demist_enable.
                case DEMIST_2:
                    new SetDemistRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SPEED_MARK:
                    new SetSpeedMarkRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case LATITUDE_MARK:
                    new SetLatitudeMarkRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case DEFAULT_DURATION:
                    new SetDefaultDurationRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case REMOTE_LIVE:
                    new SetRemoteLiveRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    new SetWifiBandRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                                // reporting success. reconnectDevice runs right after the band is
                                // stored and the item redrawn.
                                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_reconnect_dashcam));
                                reconnectDevice();
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value);
                    break;
                // INTERNAL_RECORD and SCREEN_MODE share RecordScreenSettingRequest but call
                // different methods, sendInternalRecord and sendScreenMode, and write different
                // fields.
                case INTERNAL_RECORD:
                    new RecordScreenSettingRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    new SetPictureModeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case SCREEN_MODE:
                    new RecordScreenSettingRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    new SetIrLedModeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                    // HisiStatusQuery runs first, and StateQueryCallback gets the value and item
                    // to act on once the status is known.
                    new HisiStatusQuery(activity, new StateQueryCallback(this, value, menu)).query();
                    break;
                case PARKING_RECORD_MODE:
                // Both parking record items store into parking_record_mode.
                case PARKING_RECORD_MODE_2:
                    new SetParkingRecordModeRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {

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
                case RESOLUTION_SETTING:
                case RESOLUTION_SETTING_2:
                    // The resolution is sent with the codec currently held in hisiMenu, in the
                    // same codec-then-resolution order that VIDEO_ENCODE uses. hisiMenu must
                    // already be loaded, because getVideoencode is read when the request is built,
                    // before any reply.
                    new SetResolutionRequest(activity, new InteractorCallbacks.ResultCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideProgressDialog();
                            if (result) {
                                // Success stores the resolution and then reloads the whole menu
                                // with loadMenu instead of refreshing one item. That keeps items
                                // that depend on the resolution in step with the device.
                                getHisiMenu(HisiSettingPresenter.this).setResolution(value);
                                activity.showSnack(activity.getString(R.string.modify_success));
                                loadMenu();
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).sendPair(hisiMenu.getVideoencode(), value);
                    break;
                // Items without a case send nothing here.
                default:
                    break;
            }
        } else {
            // A null or unchanged value only redraws the stored item; nothing reaches the device.
            onMenuChanged(this.menu);
        }
    }
}
