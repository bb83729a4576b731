/*
 * Drives a dash-cam settings screen: it holds the device's menu settings, clock and Wi-Fi
 * password, serves values and labels to SettingMenuAdapter, and turns row taps and chosen values
 * into device requests. State arrives as JSON intent extras at construction, or onRefresh fetches
 * it through the chain loadTimestamp, loadWifiPassword, loadMenuSettings. A successful write
 * stores the new value in the matching MenuSettings field and refreshes the rows that depend on
 * it. Child screens open through createIntent with request code 1 and return the same extras,
 * which onActivityResult parses back; refresh packs the current state as this screen's own result.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkCheckRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkProbeRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusProbeRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetDateTimeFormatRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetTouchToneRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetCollisionRecordingRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoCodecRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetCollisionSensitivityRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordQualityRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetFcwsRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoResolutionRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardArgRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardFlagRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardSwitchRequest;
import com.mibetro.dashcam.interactor.cardvapi.CheckCardvStatusInteractor;
import com.mibetro.dashcam.interactor.cardvapi.DeviceLogUrlRequest;
import com.mibetro.dashcam.interactor.cardvapi.ExactOkNoArgRequest;
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.OkPrefixRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamModeRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamSettingRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamStateRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamUpdateRequest;
import com.mibetro.dashcam.interactor.cardvapi.PropertyRequest;
import com.mibetro.dashcam.interactor.cardvapi.RetryStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetCameraOption;
import com.mibetro.dashcam.interactor.cardvapi.SetCameraOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.SetCommonSensitivityInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetCrashResponseInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetFormatNoteRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetLcdPowerRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetParkMonitoringInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkOption;
import com.mibetro.dashcam.interactor.cardvapi.SetParkOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.SetParkingEnableInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkingLimitInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetPowerOffDelayInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordOption;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.StringValueRequest;
import com.mibetro.dashcam.interactor.cardvapi.TimestampRequest;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.CamAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.DeviceSDCardActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.ui.view.CardvPassportDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import com.mibetro.dashcam.utils.ResolutionFormatter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import callback.ResponseCallback2;

/**
 * Device writes go through request objects that report back through ResponseCallback2 onFailure or
 * onResponse, while activity, adapter, onInit and createIntent come from BaseSettingPresenter.
 */
public class DeviceSettingPresenter extends BaseSettingPresenter {
    /**
     * Extra keys shared by readIntentExtras, refresh, createIntent and onActivityResult; the menu
     * and time extras carry fastjson JSON of MenuSettings and CarDVTimestamp, and the Wi-Fi extra
     * carries a plain string.
     */
    public static final String MENU_EXTRA = "menu";
    public static final String WIFI_PWD_EXTRA = "wifi_pwd";
    public static final String TIME_EXTRA = "time";
    /**
     * Parallel arrays loaded from resources: the value at an index in micValues is shown with the
     * name at the same index in micNames, which is how getTitle maps them.
     */
    private String[] micValues;
    private String[] micNames;
    /**
     * Device clock as last fetched or received; null until loadTimestamp or an extra supplies it,
     * and onRefresh treats null as the first thing to load.
     */
    private CarDVTimestamp timestamp;
    /**
     * Device Wi-Fi password from PropertyRequest or an extra; onRefresh treats a null or empty
     * value as still missing.
     */
    private String wifiPwd;
    /**
     * Cached device settings that most getters read and each successful write in applyValue
     * updates field by field; null until loaded, and several getters then return empty results.
     */
    MenuSettings menuSettings;
    /**
     * The single dialog slot owned by showLoading and dismissLoading; showLoading replaces any
     * dialog already held here.
     */
    ProgressDialog loadingDialog8;

    /**
     * Passes DashCamConstants.VersionFlagOneBis to the base presenter, then seeds state from the
     * launching intent, so a screen opened with extras needs no fetch for them.
     */
    public DeviceSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter adapter) {
        super(activity, adapter, DashCamConstants.VersionFlagOneBis);
        readIntentExtras(activity.getIntent());
    }

    /**
     * Only non-empty JSON extras are parsed, so an absent extra leaves its field null and
     * onRefresh will fetch it. The mic name and value arrays are loaded only here, inside the
     * non-null intent branch.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            String timeJson = intent.getStringExtra(TIME_EXTRA);
            String menuJson = intent.getStringExtra(MENU_EXTRA);
            wifiPwd = intent.getStringExtra(WIFI_PWD_EXTRA);
            if (!TextUtils.isEmpty(timeJson)) {
                timestamp = JSON.parseObject(timeJson, CarDVTimestamp.class);
            }
            if (!TextUtils.isEmpty(menuJson)) {
                menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
            }
            micNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.apk_mic_values);
        }
    }

    /**
     * Fixed empty array, as are getValueOptions and getFilteredValues further down.
     */
    @Override
    public String[] getSettingNames() {
        return new String[0];
    }

    @Override
    public boolean isSupportedDevice() {
        // Fixed false, whatever settings are loaded.
        return false;
    }

    /**
     * Looks the row's value up in the cached settings through DashCamUtils.getMenuValue with a
     * null second argument; applyValue uses the same lookup to spot an unchanged value, so the two
     * must agree.
     */
    @Override
    public Object getCurrentValue(SettingMenu menu) {
        return DashCamUtils.getMenuValue(menu, null, menuSettings);
    }

    /**
     * The choices come from the SettingMenu constant itself, not from the device, so they are the
     * same whether or not settings are loaded.
     */
    @Override
    public String[] getValues(SettingMenu menu) {
        return menu.getMstarValues();
    }

    /**
     * Parking limit hour labels from the device settings; an empty array when the settings or the
     * list are missing.
     */
    @Override
    public String[] getOptionTitles() {
        String[] titles = new String[0];
        if (menuSettings == null || menuSettings.getParkingLimitHoursList() == null) {
            return titles;
        }
        return menuSettings.getParkingLimitHoursList();
    }

    /**
     * Language list reported by the device; an empty array until menu settings load.
     */
    @Override
    public String[] getMenuTitles() {
        if (menuSettings != null) {
            return menuSettings.getApkLanguageList();
        } else {
            return new String[0];
        }
    }

    /**
     * Maps the device's mic value to its display name by position: indexOf finds it in micValues
     * and the same index picks from micNames. An unknown value falls back to index 0, so with
     * values {A,B} and a device value C the first name is shown. An empty string comes back when
     * settings or the mic value are missing.
     */
    @Override
    public String getTitle() {
        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getApkGetMic())) {
            return "";
        }
        return micNames[indexOf(menuSettings.getApkGetMic(), micValues)];
    }

    @Override
    public String getSummary() {
        return "";
    }

    /**
     * Formats the device time for display. The device's date-time format, when present, is written
     * into the stored timestamp first, so the hint follows a DATEFORMAT change made in applyValue.
     * Any exception from formatting is printed and an empty hint is returned instead.
     */
    @Override
    public String getHint() {
        if (timestamp != null) {
            if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getDateTimeFormat())) {
                timestamp.setType(menuSettings.getDateTimeFormat());
            }
            try {
                return timestamp.formatDateString(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * No value options are offered by this presenter.
     */
    @Override
    public String[] getValueOptions(SettingMenu menu) {
        return new String[0];
    }

    @Override
    public String[] getFilteredValues(SettingMenu menu, boolean is4k) {
        return new String[0];
    }

    /**
     * Turns a resolution value into its label. The codec picks the list: H265 uses
     * getH265Resolutions, anything else getH264Resolutions. For the Mai2800MstarDashCam plugin the
     * label comes from a resource name array at the position of v in that list; other plugins
     * format the string through ResolutionFormatter, which is why v is cast to String. Null input
     * yields an empty string.
     */
    @Override
    public String formatValue(Object v, boolean is4k, boolean isDescription) {
        if (v == null) {
            return "";
        }

        String[] res;
        if (menuSettings != null && "H265".equals(menuSettings.getVideoCode())) {
            res = getH265Resolutions();
            int i = indexOfValue(res, v);
            // For this plugin the name array is indexed by the position found in the value array,
            // so both resource arrays must line up entry by entry.
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                String[] args = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2800_resolution_names);
                return args[i];
            }
        } else {
            res = getH264Resolutions();
            int i = indexOfValue(res, v);
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                String[] args = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_dr2800_resolution_names);
                return args[i];
            }
        }
        return ResolutionFormatter.format((String) v, is4k, isDescription);
    }

    /**
     * Picks the resolution value list by codec: H265 gives the H.265 list, any other or missing
     * codec the H.264 list. The local flag reflects only that codec check.
     */
    @Override
    public String[] getEntries() {
        boolean is4K = menuSettings != null && "H265".equals(menuSettings.getVideoCode());
        return is4K ? getH265Resolutions() : getH264Resolutions();
    }

    /**
     * Builds display labels parallel to getEntries. The flag changes only how each value is
     * formatted; the list itself still follows the current codec. For entries {X,Y} the result has
     * two labels, label i formatted from value i.
     */
    @Override
    public String[] getEntriesFor(boolean is4K) {
        String[] v = getEntries();
        String[] e = new String[v.length];
        for (int index = 0; index < v.length; index++) {
            String value = v[index];
            e[index] = formatValue(value, is4K, false);
        }
        return e;
    }

    /**
     * The Mai2800MstarDashCam plugin uses a fixed resource list; other devices report a
     * comma-separated string that is split into entries, so "A,B,C" gives three. With neither
     * source the result is an empty array.
     */
    private String[] getH264Resolutions() {
        String[] resolutions = new String[0];
        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            resolutions = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2800_resolution_values);
        } else if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getH264VideoResList())) {
            resolutions = menuSettings.getH264VideoResList().split(",");
        }
        return resolutions;
    }

    /**
     * Same selection as getH264Resolutions, using the H.265 resource array and the device's H.265
     * list.
     */
    private String[] getH265Resolutions() {
        String[] resolutions = new String[0];
        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            resolutions = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2800_resolution_values);
        } else if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getH265VideoResList())) {
            resolutions = menuSettings.getH265VideoResList().split(",");
        }
        return resolutions;
    }

    /**
     * Nothing to do here; loadMenuSettings redraws the adapter itself when data arrives.
     */
    @Override
    public void onDataLoaded() {
    }

    /**
     * Clearing the field after dismissing makes repeated calls from the several format and
     * download callbacks no-ops.
     */
    @Override
    public void dismissLoading() {
        if (loadingDialog8 != null) {
            loadingDialog8.dismiss();
            loadingDialog8 = null;
        }
    }

    /**
     * Starts the load chain at the first missing piece, posted with a 400 ms delay on the activity
     * handler: no timestamp starts at loadTimestamp, else an empty password at loadWifiPassword,
     * else missing settings at loadMenuSettings. Each step moves on even after a failure, so
     * starting at the timestamp re-fetches all three. With all three present nothing happens. The
     * progress dialog shown here is hidden only in the loadMenuSettings callbacks.
     */
    @Override
    public void onRefresh() {
        if (this.timestamp == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTimestamp();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiPwd)) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWifiPassword();
                }
            }, 400);
        } else if (menuSettings == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMenuSettings();
                }
            }, 400);
        }
    }

    /**
     * Linear search by equals that returns 0, not -1, when nothing matches, so a missing value
     * maps to the first entry of a parallel array.
     */
    public int indexOf(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sets this screen's activity result to the current state under the same extra keys a child
     * screen returns to onActivityResult; null fields are simply left out.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent();
        if (timestamp != null) {
            intent.putExtra(TIME_EXTRA, JSON.toJSONString(timestamp));
        }
        if (menuSettings != null) {
            intent.putExtra(MENU_EXTRA, JSON.toJSONString(menuSettings));
        }
        if (wifiPwd != null) {
            intent.putExtra(WIFI_PWD_EXTRA, wifiPwd);
        }
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Handles a tap on a row. Route rows open a child screen through createIntent with request
     * code 1, so their result comes back through onActivityResult; action rows send a device
     * request here and report the outcome with a snackbar.
     */
    @Override
    public void onMenuSelected(final SettingMenu key) {
        switch (key) {
            // Builds the About data from the cached settings, so this row expects settings to be
            // loaded. The firmware date is passed to new Date and shown as yyyy.MM.dd with English
            // digits; without a date the release date stays null.
            case ABOUT:
                String releaseDate = null;
                if (menuSettings.getFWversionDate() != null) {
                    releaseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(new Date(menuSettings.getFWversionDate()));
                }
                AboutActivity.AboutActIntentData data = new AboutActivity.AboutActIntentData(menuSettings.getFWversion(), releaseDate, null, null, null, DashCamConstants.VersionFlagOneBis, activity.getCurrentDeviceId(), menuSettings.getApkBranchId());
                AboutActivity.start(activity, data);
                break;
            // Asks for external-storage write permission first; requestDeviceLogUrl runs only from
            // the first callback given to requestPermissions.
            case GET_LOG:
                activity.requestPermissions(() -> requestDeviceLogUrl(), null, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            case SYSTEMTIME:
                new StatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_timeStamp_error));
                    }

                    @Override
                    public void onResponse(Boolean value) {
                        activity.hideProgressDialog();
                        if (value) {
                            Calendar now = Calendar.getInstance();
                            // Formatting with a fixed pattern and Locale.ENGLISH always yields six
                            // ASCII-digit parts, from year down to second, which are written into
                            // the timestamp. The phone's clock becomes the shown device time. With
                            // no timestamp loaded, nothing is written.
                            String[] time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(now.getTime()).split("-");
                            if (timestamp != null) {
                                timestamp.setYear(time[0]);
                                timestamp.setMonth(time[1]);
                                timestamp.setDay(time[2]);
                                timestamp.setHour(time[3]);
                                timestamp.setMinute(time[4]);
                                timestamp.setSecond(time[5]);
                            }
                            // Both the SYSTEMTIME row and its route row display the device time,
                            // so both are refreshed.
                            adapter.notifyMenuDependents(key);
                            adapter.notifyMenuDependents(SettingMenu.SYSTEMTIME_ROUTE);
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_already_correct_time));
                        } else {
                            // A false response uses the generic modify_fail text, while onFailure
                            // above uses the dedicated timestamp error text.
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).fetchStatus();
                break;
            // The dialog gets the cached password, which is still null if no load has supplied it,
            // and the current device id.
            case SET_WIFI_PASSPORT:
                AppLogger.debugTag("dadadada", " SET_WIFI_PASSPORT ");
                CardvPassportDialog dialog = new CardvPassportDialog(activity, wifiPwd, activity.getCurrentDeviceId());
                dialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_wifi_passport_title));
                dialog.show();
                break;
            // Opens the SD card screen with the activity's device intent; it is started without a
            // request code, so nothing comes back through onActivityResult.
            case SD_STATUS:
                Intent intent = activity.createDeviceIntent(DeviceSDCardActivity.class);
                activity.startActivity(intent);
                break;
            // Formatting swaps the activity's progress dialog for this presenter's own
            // loadingDialog8 and keeps the screen on. A true first response hands over to
            // retryWithDelay(0), which polls until done or gives up; failure, a false response,
            // and both ends of the polling call releaseScreen, so the screen is allowed to sleep
            // again on each outcome.
            case SD_FORMAT:
                activity.hideProgressDialog();
                showLoading(DashCamUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);

                RetryStatusRequest retryRequest = new RetryStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        releaseScreen();
                        activity.showSnack(DashCamUtils.getFormatFailMessage(activity));
                    }

                    @Override
                    public void onResponse(final Boolean value) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (value) {
                            retryWithDelay(0);
                        } else {
                            releaseScreen();
                            activity.showSnack(DashCamUtils.getFormatFailMessage(activity));
                        }
                    }
                });
                retryRequest.checkStatusWithRetry();
                break;
            // Keeps the screen on during the reset request and clears it in both callbacks. On
            // success the MAIDashCam plugin stays on this screen and shows an alert after 2000 ms
            // on the activity handler; other plugins show a snackbar, finish the activity and send
            // action.exit.devcice with sendBroadcastSync, so local receivers run before the call
            // returns.
            case RESET:
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new ExactOkNoArgRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(Boolean value) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (value) {
                            if ("MAIDashCam".equals(activity.getPluginName())) {
                                activity.handler.postDelayed(() -> showResetSuccessDialog(), 2000);
                            } else {
                                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                                activity.finish();
                                LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("action.exit.devcice"));
                            }
                        } else {
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                        }

                    }

                    // Single confirm button with no listener attached.
                    private void showResetSuccessDialog() {
                        MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success_alert_title));
                        messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success_alert));
                        messageDialog.setSingleButton(activity.getString(R.string.confirm), null);
                        messageDialog.show();
                    }
                }).requestExactOkNoArg();
                break;
            // Each route row opens a child screen with a fixed index passed as createIntent's
            // fragmentIndex and request code 1; the extras it returns are merged back in
            // onActivityResult.
            case SCREEN_POWER_DOWN_TIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 108), 1);
                break;
            case TIME_LAPSE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 104), 1);
                break;
            // This older route opens its own activity, while the redesign variant below goes to
            // the shared redesign screen.
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.startActivityForResult(createIntent(ParkMonitorEnterTimeActivity.class, 9), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 109), 1);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 110), 1);
                break;
            case GSENSOR_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 105), 1);
                break;
            case VOLUME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 106), 1);
                break;
            case AUDIO_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 107), 1);
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 102), 1);
                break;
            case WIFI_SETTING_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 117), 1);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 112), 1);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 119), 1);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 120), 1);
                break;
            // Both rows share one path: HDR_ROUTE selects index 101, WDR_ROUTE 100.
            // HdrFeatureGuard decides from the current video resolution whether to run the
            // callback, and openRedesignSettingAt then also requires a non-empty WDR value.
            // menuSettings is read directly here, so these rows expect settings to be loaded.
            case WDR_ROUTE:
            case HDR_ROUTE:
                int hdrFragmentPosition = SettingMenu.HDR_ROUTE.equals(key) ? 101 : 100;
                HdrFeatureGuard.runIfHdrSupported(activity, menuSettings.getVideoResolution(), () -> openRedesignSettingAt(hdrFragmentPosition));
                break;
            case VIDEO_CODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 111), 1);
                break;
            case P1N_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 103), 1);
                break;
            case DETECT_CRASH_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 123), 1);
                break;
            // These rows use CommonSettingActivity with its own index range, still with request
            // code 1.
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 8), 1);
                break;
            case ADAS_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 4), 1);
                break;
            case ADAS_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 5), 1);
                break;
            case VIDEO_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 1), 1);
                break;
            case ADVANCED_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 2), 1);
                break;
            // Calibration and the immediate wheel-path sync do not go through createIntent, so
            // they carry no state extras; stopSync comes from the base presenter.
            case CAMERA_CALIBRATE:
                CamAngleCheckActivity.start(activity);
                break;
            case SYNC_WHEELPATH_IMMEDIATELY:
                stopSync();
                break;
            case WHEELPATH_ENTRANCE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 118), 1);
                break;
            case SYSTEMTIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 116), 1);
                break;
            // The password screen gets the whole settings object as JSON plus
            // DashCamConstants.ModeSettingThree rather than the separate extras createIntent adds.
            case SET_WIFI_PASSPORT_REDESIGN:
                ChangePwdActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menuSettings), DashCamConstants.ModeSettingThree);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the redesign screen at the given index only when the device reports a WDR value;
     * otherwise the tap does nothing.
     */
    private void openRedesignSettingAt(int position) throws Exception {
        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getWDR())) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, position), 1);
        }
    }

    /**
     * Undoes what the format flow set up: hides the activity's progress dialog and lets the screen
     * turn off again.
     */
    void releaseScreen() {
        this.activity.hideProgressDialog();
        this.activity.getWindow().getDecorView().setKeepScreenOn(false);
    }

    /**
     * Polls format status after formatting starts. Each attempt waits 2000 ms, then asks
     * RetryStatusRequest; failure or false schedules the next attempt with the count plus one, and
     * true reports success. Counts 0 to 5 run, so six polls, at least 12 seconds, happen before
     * retryWithDelay(6) gives up with the format-fail message.
     */
    void retryWithDelay(int retryCount) {
        if (retryCount > 5) {
            releaseScreen();
            activity.showSnack(DashCamUtils.getFormatFailMessage(activity));
            return;
        }
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RetryStatusRequest retryRequest = new RetryStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        retryWithDelay(retryCount + 1);
                    }

                    @Override
                    public void onResponse(final Boolean value) {
                        if (value) {
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_format_success));
                            releaseScreen();
                        } else {
                            retryWithDelay(retryCount + 1);
                        }
                    }
                });
                retryRequest.checkStatusWithRetry();
            }
        }, 2000);
    }

    /**
     * Writes one setting to the device. A null value, or one equal to the current value as read by
     * getCurrentValue's lookup, sends nothing and only calls onInit. Otherwise progress is shown
     * and the key picks a request; the usual success path stores the value in the matching
     * MenuSettings field, refreshes rows depending on the key and shows modify_success, while
     * failure or a false result shows modify_fail. Some cases also call onInit after both
     * outcomes.
     */
    @Override
    public void applyValue(SettingMenu key, final String value) {
        Object oldValue = DashCamUtils.getMenuValue(key, null, menuSettings);
        if (value == null || value.equals(oldValue)) {
            onInit();
            return;
        }
        activity.showProgressDialog();
        switch (key) {
            case SD_FORMAT_ALERT:
                new SetFormatNoteRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setFormatNoteEn(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Unlike SD_FORMAT_ALERT above, this case calls onInit after success, rejection and
            // failure alike.
            case SCREEN_POWER_DOWN_TIME:
                new SetLcdPowerRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setLCDPower(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).request(value);
                break;
            // Response handling lives in LanguageCallback, which gets this presenter and the
            // value; nothing here stores the value or hides the progress dialog.
            case VOICE_LANGUAGE:
                new OkPrefixRequest(activity, new LanguageCallback(this, value)).requestOkPrefix(value);
                break;
            case SCREEN_STANDBY_MODE2_CHOICE:
                new ParamSettingRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setLcdStandbyMode(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestParamSetting(value);
                break;
            // The stored WDR value also gates openRedesignSettingAt for the HDR and WDR routes.
            case WDR:
                new ParamUpdateRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setWDR(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).requestParamUpdate(value);
                break;
            case TOUCH_SCREEN_VOICE:
                new SetTouchToneRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setTouchTone(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Turning parking off is written at once. Any other value first runs
            // createCheckObservable; onTotalSwitchResult writes it when the check emits true or
            // shows the park-monitor failure alert when it emits false. The subscription is handed
            // to activity.addDisposable.
            case PARK_MONITOR_TOTAL_SWITCH:
                if (DashCamConstants.VersionStateOff.equals(value)) {
                    updateParkingEnable(value, key);
                } else {
                    activity.addDisposable(createCheckObservable().subscribe(result -> onTotalSwitchResult(value, key, result), throwable -> onTotalSwitchError(throwable)));
                }
                break;
            case GSENSOR_TOTAL_SWITCH:
                new SetCollisionRecordingRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setEmergencyEn(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Collision sensitivity is written directly, while the parking sensitivity below must
            // pass the createCheckObservable check first.
            case GSENSOR_COMMON_SENSITIVITY:
                new SetCollisionSensitivityRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setEmergencySens(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Both keys go through the status check first; on true the write is sent with its own
            // callback class and the progress dialog stays up for it.
            case PARK_MONITOR_COMMON_SENSITIVITY:
                activity.addDisposable(createCheckObservable().subscribe(result -> onCommonSensitivityResult(value, key, result), throwable -> onCommonSensitivityError(throwable)));
                break;
            case CRASH_RESPONSE_STRATEGY:
                activity.addDisposable(createCheckObservable().subscribe(result -> onCrashResponseResult(value, key, result), throwable -> onCrashResponseError(throwable)));
                break;
            // Failure code -9 gets the dc_setting_gps_close text instead of modify_fail; onInit
            // runs after either outcome.
            case SPEED_WATERMARK:
                new SetCameraOptionAlt(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        if (code == -9){
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_setting_gps_close));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setSpeedStamp(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).request(value);
                break;
            case VIDEO_QUALITY:
                new SetRecordQualityRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkRecQuality(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Both keys store into the same P1N field; notifyMenuDependents gets whichever key was
            // tapped.
            case P1N_N:
            case P1N:
                new CardFlagRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setP1N(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).request(value);
                break;
            // The codec decides which resolution list getEntries shows, so after a successful
            // write the current resolution is read back with StringValueRequest and the whole list
            // is redrawn with notifyDataSetChanged. The codec is stored before that read and stays
            // changed if the read fails; the progress dialog is already hidden during the read,
            // and onInit runs only after a read response.
            case VIDEO_CODE:
                new SetVideoCodecRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(final Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setVideoCode(value);
                            new StringValueRequest(activity, new ResponseCallback2<String>() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(String result) {
                                    if (result != null) {
                                        menuSettings.setVideoResolution(result);
                                        adapter.notifyDataSetChanged();
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                    onInit();
                                }
                            }).fetchValue();
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Both keys store into videoResolution, which HdrFeatureGuard reads for the HDR and
            // WDR routes.
            case VIDEO_RESOLUTION_AND_FPS:
            case VIDEO_RESOLUTION:
                new SetVideoResolutionRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(final Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setVideoResolution(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Off is written at once. Any other value hides progress and asks for confirmation
            // with the power-loss reminder; only the right button continues, through
            // onParkingPowerOffConfirmed, which shows progress again. Cancel sends nothing and
            // keeps the old value.
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
                if (DashCamConstants.VersionStateOff.equals(value)) {
                    updatePowerOffDelay(value, key);
                } else {
                    activity.hideProgressDialog();
                    MessageDialog messageDialog = new MessageDialog(activity);
                    messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_parking_automatic_shutdown_power_loss_reminder));
                    messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    messageDialog.setRightButton(activity.getString(R.string.confirm), v1 -> onParkingPowerOffConfirmed(value, key, v1));
                    messageDialog.show();
                }
                break;
            case PARK_MONITOR_RECORD_TIME:
                new SetParkingLimitInteractor(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setParkingLimitHours(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Both keys share the GSensor field and call onInit after either outcome.
            case GSENSOR_4:
            case GSENSOR:
                new ParamStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setGSensor(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).requestParamStatus(value);
                break;
            // Same pattern as the parking switch: off is written directly, other values run the
            // check, and onTimeLapseResult asks for confirmation before updateTimelapse writes.
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                if (DashCamConstants.VersionStateOff.equals(value)) {
                    updateTimelapse(value, key);
                } else {
                    activity.addDisposable(createCheckObservable().subscribe(result -> onTimeLapseResult(value, key, result), throwable -> onTimeLapseError(throwable)));
                }
                break;
            // Values other than the literal OFF are first checked with CheckCardvStatusInteractor;
            // only the answer YES lets updateParkMonitoring write, and any other answer hides
            // progress and shows the park-monitor failure dialog.
            case PARK_MONITORING_ACC:
            case PARK_MONITOR_THRESHOLD_4:
                if (!"OFF".equals(value)) {
                    new CheckCardvStatusInteractor(activity, new ResponseCallback2<String>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(String result) {
                            if ("YES".equals(result)) {
                                updateParkMonitoring(value, key);
                            } else {
                                activity.hideProgressDialog();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_park_monitor_fail));
                                messageDialog.setSingleButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }
                    }).request();
                } else {
                    updateParkMonitoring(value, key);
                }
                break;
            // These keys write the same parkMonitoring field as updateParkMonitoring, but without
            // any status check.
            case PARK_MONITORING:
            case PARK_MONITORING_3:
                new SetParkMonitoringInteractor(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setParkMonitoring(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Which device field backs this row depends on whether the settings carry an
            // ApkLogoStamp value: if so that field is written and requestVariant gets true,
            // otherwise the value goes to the time-stamp flag with false. The same null test runs
            // before sending and after the reply, so both agree unless the settings are replaced
            // in between.
            case LOGO_WATER_MARK:
                new CardSwitchRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            if (menuSettings.getApkLogoStamp() != null) {
                                menuSettings.setApkLogoStamp(value);
                            } else {
                                menuSettings.setApkTimeStampEn(value);
                            }
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestVariant(value, menuSettings.getApkLogoStamp() != null);
                break;
            case WIFI_SETTING:
                new SetRecordOption(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkPwrOnWifi(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case SPEEDUNIT:
                new SetRecordOptionAlt(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setSpeedUnit(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Stores the mic value that getTitle maps to a display name, so the title follows once
            // dependents refresh.
            case AUDIO_N:
            case AUDIO:
                new CardArgRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkGetMic(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).request(value);
                break;
            case VOLUME_4:
            case VOLUME:
                new ParamStateRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkGetVol(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).requestParamState(value);
                break;
            case BOOT_MUSIC:
                new SetParkOption(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setBootMusic(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case VOICE_CONTROL_2:
            case VOICE_CONTROL:
                new ArgOkCheckRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onInit();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkGetSpeechSens(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onInit();
                    }
                }).checkOkCheck(value);
                break;
            case AUTO_SYNC_WHEELPATH:
                // The only case that sends nothing to the device: the preference is flipped inside
                // an Observable composed with RxSchedulers.ioMainTransformer, and the chosen value
                // is ignored. The emitter sends true unless the preference access throws, which
                // routes to onAutoSyncError.
                activity.addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // toggles the stored auto-sync preference
                        boolean old = (Boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.auto_synchronize", Boolean.FALSE);
                        // A missing key reads as false, so the first toggle stores true.
                        SharedPrefsUtil.putDefault(activity, "com.mibetro.dashcam.auto_synchronize", !old);
                        e.onNext(Boolean.TRUE);
                        e.onComplete();
                    }
                }).compose(RxSchedulers.ioMainTransformer()).subscribe(result -> onAutoSyncResult(key, result), throwable -> onAutoSyncError(throwable)));
                break;
            case RECORD_TIME:
                new ArgStatusProbeRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setLoopingVideo(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).checkStatusProbe(value);
                break;
            // The ADAS keys below follow the plain pattern without onInit, each storing one field:
            // LDWS, FCWS, ADAS, SAG and AdasMark.
            case ADAS_LANE_DEPARTURE:
                new ParamModeRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setLDWS(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestParamMode(value);
                break;
            case ADAS_LIMBER_CRASH:
                new SetFcwsRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setFCWS(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            case ADAS:
                new ArgOkProbeRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setADAS(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).checkOkProbe(value);
                break;
            case ADAS_LIMBER_LAUNCH:
                new ArgOkRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setSAG(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).checkOkWithArg(value);
                break;
            case ADAS_DISPLAY:
                new SetCameraOption(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setAdasMark(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // The format also drives getHint's time text, so both time rows are refreshed along
            // with this one.
            case DATEFORMAT:
                new SetDateTimeFormatRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setDateTimeFormat(value);
                            adapter.notifyMenuDependents(key);
                            adapter.notifyMenuDependents(SettingMenu.SYSTEMTIME);
                            adapter.notifyMenuDependents(SettingMenu.SYSTEMTIME_ROUTE);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            // Both keys store into the power-tone field.
            case SOUNDENABLE:
            case TURN_ON_OFF_ALERT:
                new ArgStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideProgressDialog();
                        if (result) {
                            menuSettings.setApkPowerTone(value);
                            adapter.notifyMenuDependents(key);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).checkStatus(value);
                break;
            default:
                break;
        }
    }

    /**
     * Not cancelable, so only dismissLoading or a later call closes it. Any earlier dialog in the
     * slot is dismissed first, so at most one is held at a time.
     */
    @Override
    public void showLoading(String message) {
        if (loadingDialog8 != null) {
            loadingDialog8.dismiss();
            loadingDialog8 = null;
        }
        loadingDialog8 = new ProgressDialog(activity);
        loadingDialog8.setCancelable(false);
        loadingDialog8.setMessage(message);
        loadingDialog8.show();
    }

    /**
     * True once the settings carry an H.264 or H.265 resolution list; false while settings are
     * null. An empty string still counts, since only null is tested.
     */
    @Override
    public boolean isEnabled() {
        return menuSettings != null && (menuSettings.getH264VideoResList() != null || menuSettings.getH265VideoResList() != null);
    }

    /**
     * Last step of the load chain and the one that hides its progress dialog. On success the
     * settings replace the cache, are uploaded and merged into the stored device record, then the
     * list is redrawn and refresh sets the activity result.
     */
    public void loadMenuSettings() {
        new GetMenuSettings(activity, new ResponseCallback2<MenuSettings>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                // Failure code -3 additionally shows the activity's other-connected dialog, posted
                // to the UI thread.
                if (code == -3) {
                    activity.runOnUiThread(() -> showOtherConnectedDialog());
                }
            }

            private void showOtherConnectedDialog() {
                activity.showOtherConnectedDialog();
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onResponse(final MenuSettings value) {
                activity.hideProgressDialog();
                if (value != null) {
                    menuSettings = value;
                    // For the general device type the device language is saved as the app default;
                    // any value containing the traditional Chinese label is stored as the plain
                    // Chinese label instead.
                    if (DashCamUtils.isGeneralDeviceType()) {
                        String checkedLanguage = value.getApkLanguage();
                        if (checkedLanguage.contains(activity.getString(com.mibetro.dashcam.R.string.dc_language_traditional_chinese))) {
                            checkedLanguage = activity.getString(com.mibetro.dashcam.R.string.dc_language_chinese);
                        }
                        SharedPrefsUtil.putDefault(activity, "saved.app.intl.default_language", checkedLanguage);
                    }
                    DashCamUtils.uploadSettingMenus(activity, activity.getChannel(), value);
                    // An existing record for this device id is updated in place; otherwise a new
                    // one gets the device type name as its BSSID. The timestamp date is added only
                    // when a timestamp is loaded.
                    DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(activity).getDeviceInfo(activity.getCurrentDeviceId());
                    DBDeviceInfo info;
                    if (dbDeviceInfo != null) {
                        info = dbDeviceInfo;
                    } else {
                        info = new DBDeviceInfo();
                        info.setBssid(activity.getDeviceTypeName());
                        info.setDeviceId(activity.getCurrentDeviceId());
                    }
                    DashCamUtils.copyMenuSettings(info, value);
                    if (timestamp != null) {
                        info.setTimestamp(timestamp.getDate());
                    }
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(info);

                    adapter.notifyDataSetChanged();
                    refresh();
                } else {
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                }
            }
        }).request();
    }

    /**
     * Takes back the state a child screen returns. Only request code 1 with RESULT_OK and data
     * counts; each non-empty extra replaces its cached object wholesale and redraws the list,
     * while an absent one keeps the current value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String menuJson = data.getStringExtra(MENU_EXTRA);
            String timeJson = data.getStringExtra(TIME_EXTRA);
            if (!TextUtils.isEmpty(menuJson)) {
                this.menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
                adapter.notifyDataSetChanged();
            }
            if (!TextUtils.isEmpty(timeJson)) {
                this.timestamp = JSON.parseObject(timeJson, CarDVTimestamp.class);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * First step of the load chain: a non-null result replaces the timestamp, a null or failed
     * fetch keeps the old one, and either way loadWifiPassword follows.
     */
    public void loadTimestamp() {
        new TimestampRequest(activity, new ResponseCallback2<CarDVTimestamp>() {
            @Override
            public void onFailure(int code, String msg) {
                loadWifiPassword();
            }

            @Override
            public void onResponse(CarDVTimestamp value) {

                if (value != null) {
                    timestamp = value;
                }
                loadWifiPassword();
            }
        }).fetchTimestamp();
    }

    /**
     * Second step: a response stores the password as returned, even null, and a failure leaves it
     * alone; both paths go on to loadMenuSettings.
     */
    public void loadWifiPassword() {
        new PropertyRequest(activity, new ResponseCallback2<String>() {
            @Override
            public void onFailure(int code, String msg) {
                loadMenuSettings();
            }

            @Override
            public void onResponse(String password) {
                wifiPwd = password;
                loadMenuSettings();
            }
        }).fetchProperty();
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
    }

    /**
     * Close-button handler of the download dialog: it clears loadingDialog8 and cancels the task
     * by the URL downloadDeviceLog started it with.
     */
    private void onDownloadCancelClick(DownloadTask task, String path, View v) {
        dismissLoading();
        task.cancel(path);
    }

    /**
     * Adds the three state extras to the base intent so the child screen starts with the current
     * timestamp, settings and password; null fields are left out, and onActivityResult reads the
     * same keys back.
     */
    @Override
    public Intent createIntent(Class activityClass, Integer fragmentIndex) {
        Intent intent = super.createIntent(activityClass, fragmentIndex);
        if (timestamp != null) {
            intent.putExtra(TIME_EXTRA, JSON.toJSONString(timestamp));
        }
        if (menuSettings != null) {
            intent.putExtra(MENU_EXTRA, JSON.toJSONString(menuSettings));
        }
        if (wifiPwd != null) {
            intent.putExtra(WIFI_PWD_EXTRA, wifiPwd);
        }
        return intent;
    }

    /**
     * Wraps one status check as an Observable: each subscription sends a new
     * CheckCardvStatusInteractor request whose CardvStatusCallback receives the emitter. Callers
     * subscribe with a result and an error handler and hand the disposable to the activity.
     */
    private Observable<Boolean> createCheckObservable() {
        return Observable.create(emitter -> checkCardvStatus(emitter));
    }

    private void checkCardvStatus(ObservableEmitter<Boolean> emitter) throws Exception {
        new CheckCardvStatusInteractor(activity, new CardvStatusCallback(this, emitter)).request();
    }

    /**
     * Same upload call that loadMenuSettings makes, open to package-level callers with other
     * settings objects.
     */
    void uploadMenuSettings(MenuSettings settings) {
        DashCamUtils.uploadSettingMenus(activity, activity.getChannel(), settings);
    }

    /**
     * Shows an indeterminate, non-cancelable dialog without a close button while the device is
     * asked for the log path. A failure or a null path ends with the fetch-failure snackbar;
     * otherwise the dialog closes and the download starts. dismissLoading also clears anything
     * still held in loadingDialog8.
     */
    private void requestDeviceLogUrl() {
        ProgressDialog dialog = new ProgressDialog.ProgressBuilder().setIndeterminate(true).setCloseVisible(false).build(activity);
        dialog.setCancelable(false);
        dialog.show();
        new DeviceLogUrlRequest(activity, new ResponseCallback2<String>() {
            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                dialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(String path) {
                if (path == null) {
                    dismissLoading();
                    dialog.dismiss();
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                    return;
                }
                dismissLoading();
                dialog.dismiss();
                downloadDeviceLog(path);
            }
        }).request();
    }

    private void downloadDeviceLog(String path) {
        File dir = new File(FileUtil.getFilesSubPath("device_log") + File.separator + activity.deviceId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        DownloadTask task = new DownloadTask.Builder(activity).setSaveDir(dir).setFileNameGenerator(new FileNameGenerator()).build();
        // Worked example for the short tag: a 17-character identifier AA:BB:CC:DD:EE:FF gives
        // characters 12 and 13, EE, plus the last two, FF, so EEFF.
        String deviceTag = activity.getDeviceTypeName();
        // takes the last two colon-separated pairs of the identifier
        String shortTag = deviceTag.substring(deviceTag.length() - 5, deviceTag.length() - 3) + deviceTag.substring(deviceTag.length() - 2);
        // The extension keeps its dot: a path ending in name.tar gives .tar, and one with no dot
        // at all gives .zip.
        int lastIndexOf = path.lastIndexOf(".");
        String extension = lastIndexOf >= 0 ? path.substring(lastIndexOf) : ".zip";
        Date date = new Date();
        File target = new File(dir,
                activity.getPluginName() + "_" + shortTag + "_" + DateUtils.formatDateWithPattern(date, "yyyyMMdd") + "_" + DateUtils.formatDateWithPattern(date, "HHmmss") + extension);
        String url = "http://" + ApiUrls.getDeviceHost(activity) + path;
        // This dialog is determinate with a close button wired to onDownloadCancelClick, and is
        // also handed to the base presenter's setLoadingDialog.
        ProgressDialog dialog = new ProgressDialog.ProgressBuilder().setIndeterminate(false).setCloseVisible(true).setCloseListener(view -> onDownloadCancelClick(task, url, view)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
        setLoadingDialog(dialog);
        // Each end state, cancel, failure, error or completion, closes this dialog and clears
        // loadingDialog8; only completion shows the success message.
        task.start(url, null, new DownloadListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                dismissLoading();
            }

            @Override
            public void onStart() {}

            @Override
            public void onFailed() {
                dismissLoading();
                dialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onPause() {}

            @Override
            public void onComplete(File file) {
                // The downloaded file is renamed to the target name built above, inside the same
                // directory.
                file.renameTo(target);
                dismissLoading();
                dialog.dismiss();
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_get_device_log_success));
                messageDialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_know), null);
                messageDialog.show();
            }

            @Override
            public void onError() {
                dismissLoading();
                dialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                AppLogger.debugTag("sss", "===> : onError");
            }

            @Override
            public void onProgress(long total, long current) {
                // Percent is current over total as a float, times 100, rounded: 512 of 2048 bytes
                // gives 25, shown on the bar and in the message.
                int round = Math.round(current / (total * 1.0F) * 100.0F);
                dialog.setProgress(round);
                dialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(round)));
            }
        }, true);
    }

    /**
     * The check itself failed: hide progress, report modify_fail and call onInit, the same cleanup
     * as updateTimelapse's failure path.
     */
    private void onTimeLapseError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        onInit();
    }

    /**
     * Hides progress before any dialog. True shows the wire-open confirmation with the plugin
     * name, whose confirm action shows progress again and writes the value; false shows the
     * time-lapse not-connected alert and sends nothing.
     */
    private void onTimeLapseResult(String value2, SettingMenu key, Boolean result) throws Exception {
        activity.hideProgressDialog();
        if (result) {
            DialogHelper.showWireOpenConfirm(activity, null, () -> onTimelapseConfirmed(value2, key), activity.getPluginName());
        } else {
            DialogHelper.showTimelapseNotConnectedAlert(activity);
        }
    }

    /**
     * Only reached if reading or writing the preference throws; the row is not refreshed.
     */
    private void onAutoSyncError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * The result is always true here, so it is not examined; refreshing the key's dependents
     * redraws the toggled row.
     */
    private void onAutoSyncResult(SettingMenu key, Boolean result) throws Exception {
        activity.hideProgressDialog();
        adapter.notifyMenuDependents(key);
        activity.showSnack(activity.getString(R.string.modify_success));
    }

    /**
     * A check error shows modify_fail, unlike a false check, which shows the park-monitor alert.
     */
    private void onCrashResponseError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * A true check sends the crash-response value with a ParkStrategyCallback built from this
     * presenter, the value and the key, leaving the progress dialog up for that request. False
     * hides progress and shows the park-monitor failure alert.
     */
    private void onCrashResponseResult(String value2, SettingMenu key, Boolean result) throws Exception {
        if (result) {
            new SetCrashResponseInteractor(activity, new ParkStrategyCallback(this, value2, key)).request(value2);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Same error handling as onCrashResponseError, for the parking sensitivity check.
     */
    private void onCommonSensitivityError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Same shape as onCrashResponseResult, sending the sensitivity through
     * SetCommonSensitivityInteractor with a ParkSensCallback.
     */
    private void onCommonSensitivityResult(String value2, SettingMenu key, Boolean result) throws Exception {
        if (result) {
            new SetCommonSensitivityInteractor(activity, new ParkSensCallback(this, value2, key)).request(value2);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Same error handling, for the parking master switch check.
     */
    private void onTotalSwitchError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * On true, updateParkingEnable writes the value with the progress dialog still up; on false
     * the alert is shown and nothing is sent.
     */
    private void onTotalSwitchResult(String value2, SettingMenu key, Boolean result) throws Exception {
        if (result) {
            updateParkingEnable(value2, key);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showParkMonitorFailAlert(activity);
        }
    }

    /**
     * Progress is shown again because onTimeLapseResult hid it before the confirm dialog.
     */
    private void onTimelapseConfirmed(String value2, SettingMenu key) throws Exception {
        activity.showProgressDialog();
        updateTimelapse(value2, key);
    }

    /**
     * applyValue hid progress before asking, so it is shown again before the write.
     */
    private void onParkingPowerOffConfirmed(String value2, SettingMenu key, View v) {
        activity.showProgressDialog();
        updatePowerOffDelay(value2, key);
    }

    /**
     * Writes the time-lapse value for either time-lapse key and stores it in the timelapse field
     * on success; onInit runs after every response and failure.
     */
    public void updateTimelapse(String value2, final SettingMenu key) {
        new SetParkOptionAlt(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                onInit();
            }

            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                if (result) {
                    menuSettings.setTimelapse(value2);
                    adapter.notifyMenuDependents(key);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                onInit();
            }
        }).request(value2);
    }


    /**
     * Used by the ACC and threshold keys after the status check, or straight away for OFF; stores
     * into the parkMonitoring field and does not call onInit.
     */
    public void updateParkMonitoring(String value2, final SettingMenu key) {
        new SetParkMonitoringInteractor(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean value) {
                activity.hideProgressDialog();
                if (value) {
                    menuSettings.setParkMonitoring(value2);
                    adapter.notifyMenuDependents(key);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).request(value2);
    }

    /**
     * Writes the parking enter time for both enter-time keys; stores powerOffDelay on success and
     * calls onInit after either outcome.
     */
    public void updatePowerOffDelay(String value2, final SettingMenu key) {
        new SetPowerOffDelayInteractor(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                onInit();
            }

            @Override
            public void onResponse(Boolean value) {
                activity.hideProgressDialog();
                if (value) {
                    menuSettings.setPowerOffDelay(value2);
                    adapter.notifyMenuDependents(key);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                onInit();
            }
        }).request(value2);
    }


    /**
     * Writes the parking master switch. A true response stores parkingEn and reports success; a
     * false one only hides the progress dialog, with no message and no onInit.
     */
    private void updateParkingEnable(String value2, final SettingMenu key) {
        new SetParkingEnableInteractor(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean value) {
                activity.hideProgressDialog();
                if (value) {
                    menuSettings.setParkingEn(value2);
                    adapter.notifyMenuDependents(key);
                    activity.showSnack(activity.getString(R.string.modify_success));
                }
            }
        }).request(value2);
    }
}
