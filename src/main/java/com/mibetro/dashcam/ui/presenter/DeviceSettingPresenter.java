/*
 * Drives a dashcam settings screen over a BLE link. It restores a menu snapshot (menu2) and device
 * attributes from the launching intent and answers the adapter's queries for option lists, titles,
 * hints and values. It also turns each user choice into a protobuf set request. applyValue fills a
 * MenuSetRequest with a numeric menu id, wraps it in a DashcamPacket and sends it through
 * bleConnection's client. The reply callback checks the result code, and only on success writes
 * the new string into menu2 and notifies the adapter. onMenuSelected runs one-shot actions (time
 * sync, SD format, reset) or opens sub-screens, reloadMenu and reloadMenuFromDevice re-read the
 * whole menu into BleMenuParse, and putMenuExtras and onActivityResult carry menu2 and deviceAttr
 * between screens as JSON.
 */
package com.mibetro.dashcam.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.DeviceCommandSender;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.dashcam.utils.ResolutionFormatter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.google.protobuf.nano.MessageNano;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import callback.ActionCallback;
import callback.CommandCallback;

/**
 * Holds the shared state behind every settings action. menu2 is the one in-memory copy of the
 * device settings that the getters read, and the set callbacks change it only after the device
 * confirms. deviceAttr supplies the time hint and the about-screen data.
 */
public class DeviceSettingPresenter extends BaseSettingPresenter {

    public static final int INVALID_VALUE = -1;
    /**
     * Written by resetPlaceholderMenus into several menu fields in place of a value reported by
     * the device.
     */
    public static final String EMPTY_PLACEHOLDER = "#";
    /**
     * Mode passed to the task dispatched by onDataLoaded.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Boolean extra read in onActivityResult. When a returning screen sets it to true, the
     * presenter ignores any returned JSON and reads the full menu from the device again.
     */
    public static final String IS_REQUEST_KEY = "IS_REQUEST";

    /**
     * Current settings snapshot. It is null until it is restored from the intent, parsed lazily in
     * isSupportedDevice or getHisiMenu, or replaced by setDeviceData or onActivityResult.
     * getHiddenValues, getDisabledValues, isSupported, resetPlaceholderMenus and the set callbacks
     * use it without a null check, so it must be loaded before they run.
     */
    public HisiMenu menu2;
    /**
     * Device attributes restored from the intent. getHint reads its devts timestamp, ABOUT reads
     * its version fields and applyWwanInfo copies 4G data into it. onPrepare and onRefresh treat
     * null as nothing loaded yet and start the WWAN query.
     */
    public HisiDeviceAttr deviceAttr;
    /**
     * Fourteen-digit layout with year, month, day, hour, minute and second run together without
     * separators. The SYSTEMTIME case formats with it, and getHint parses devts in the same
     * layout. Locale.ENGLISH keeps the digits ASCII whatever the phone's locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.ENGLISH);

    /**
     * Parallel to micNames. getTitle finds the device's audioin_mute value here and shows the name
     * at the same index in micNames, so the two resource arrays must keep the same length and
     * order.
     */
    private String[] micValues;
    private String[] micNames;
    /**
     * Boolean parsed from the latest switch value by applyValue or a send helper. It is set just
     * before being copied into the outgoing message.
     */
    private boolean switchOn;
    /**
     * Filled by loadWwanInfo's success callback. applyWwanInfo copies its channel and version into
     * deviceAttr when it is non-null.
     */
    private WwanProtos.Wwan.DeviceInfo wwanDeviceInfo;
    /**
     * Taken from the wifi_pwd extra and passed on to child screens by putMenuExtras, but only when
     * non-null.
     */
    private String wifiPassword;

    /**
     * Command sender built on the same BLE model. runWithRequestCallback sends through it, and
     * cancelPending uses it to notify the device once.
     */
    private final DeviceCommandSender requestHelper;
    /**
     * BLE model found by the activity's current device id, with that id's database record passed
     * along. The packets built directly in this class are sent through its getBleClient().
     */
    final BleDeviceModel bleConnection;
    /**
     * Guards cancelPending so that requestHelper.notifyDevice runs on the first call only.
     */
    private boolean initialized = false;
    /**
     * Parser for menu lists returned by the device. It is built with this presenter and with
     * whatever menu2 and deviceAttr objects exist when the constructor reaches that line.
     */
    private BleMenuParse menuDataHelper;

    /**
     * Order matters here. The BLE model and command sender are set up first, then menu2,
     * deviceAttr and the mic arrays are restored from the intent, and only then is BleMenuParse
     * created, so it receives the restored objects rather than nulls when the intent carried them.
     */
    public DeviceSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter adapter) {
        super(activity, adapter, DashCamConstants.VersionFlagTwoBis);
        bleConnection = BleDeviceManager.getInstance().getOrUpdateDevice(activity.getCurrentDeviceId(), DeviceDatabase.getInstance(activity).getDeviceById(activity.getCurrentDeviceId()));
        this.requestHelper = new DeviceCommandSender(bleConnection);
        Intent intent = activity.getIntent();
        internalRestoreDataFromIntent(intent);
        menuDataHelper = new BleMenuParse(this.activity, this,this.menu2,this.deviceAttr);

    }

    /**
     * Delegates to DashCamUtils.getMenuValue with the current menu2 and a null third argument.
     * applyValue uses the same lookup to skip unchanged values, and buildDateFormat reads
     * DATEFORMAT through this method.
     */
    @Override
    public Object getCurrentValue(SettingMenu settingMenu) {
        return DashCamUtils.getMenuValue(settingMenu,menu2,null);
    }

    /**
     * Sends through the command sender and runs the action both when the send fails and when it
     * succeeds, so callers get one continuation after the round-trip whatever the outcome. In both
     * paths an exception thrown by the action is printed and not rethrown.
     */
    public void runWithRequestCallback(ActionCallback action) {
        requestHelper.send(new CommandCallback() {
            @Override
            public void onFailure() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void success() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the supported-resolution list for one camera by encoder. When videoencode equals
     * "hevc" exactly, the HEVC lists are used; any other value, including null, selects the H.264
     * lists. For example, videoencode "hevc" with REAR_CAMERA returns
     * video_format_support.rear.hevc. A null menu2 or a setting other than the three cameras
     * yields an empty array.
     */
    @Override
    public String[] getValueOptions(SettingMenu settingMenu) {
        HisiMenu menu = menu2;
        if(menu != null) {
            if ("hevc".equals(menu.getVideoencode())) {
                switch (settingMenu) {
                    case FRONT_CAMERA:
                        return getFrontHevcSupported();
                    case INNER_CAMERA:
                        return getInsideHevcSupported();
                    case REAR_CAMERA:
                        return getRearHevcSupported();
                    default:
                        break;
                }
            } else {
                switch (settingMenu) {
                    case FRONT_CAMERA:
                        return getFrontH264Supported();
                    case INNER_CAMERA:
                        return getInsideH264Supported();
                    case REAR_CAMERA:
                        return getRearH264Supported();
                    default:
                        break;
                }
            }
        }
        return new String[0];
    }

    /**
     * Each of these six helpers returns one encoder list from video_format_support for one camera,
     * or an empty array when menu2 or video_format_support is null. They assume the per-camera
     * object (front, inside or rear) is present whenever video_format_support exists.
     */
    private String[] getFrontH264Supported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getFront().getH264()
                : new String[0];
    }

    private String[] getFrontHevcSupported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getFront().getHevc()
                : new String[0];
    }

    private String[] getInsideH264Supported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getInside().getH264()
                : new String[0];
    }

    private String[] getInsideHevcSupported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getInside().getHevc()
                : new String[0];
    }

    private String[] getRearH264Supported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getRear().getH264()
                : new String[0];
    }

    private String[] getRearHevcSupported() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format_support() != null ? menu2.getVideo_format_support().getRear().getHevc()
                : new String[0];
    }

    /**
     * These two read video_format rather than video_format_support, and only for the front camera.
     * getEntries picks between them by encoder.
     */
    private String[] getFrontH264Formats() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format() != null ? menu2.getVideo_format().getFront().getH264() : new String[0];
    }

    private String[] getFrontHevcFormats() {
        HisiMenu menu = menu2;
        return menu != null && menu.getVideo_format() != null ? menu2.getVideo_format().getFront().getHevc() : new String[0];
    }

    /**
     * Copies resolution lists from a device reply into a front-camera format object, matching the
     * encoder string exactly. Entries with any other encoder are ignored, and a later entry for
     * the same encoder overwrites an earlier one.
     */
    private void fillFrontFormats(HisiMenu.VideoFormat.Front front, SettingMenuProtos.SettingMenu.VideoEncoderResolution.List list) {
        for (SettingMenuProtos.SettingMenu.VideoEncoderResolution resolution : list.list) {
            if ("h264".equals(resolution.encoder)) {
                front.setH264(resolution.resolutions);
            } else if ("hevc".equals(resolution.encoder)) {
                front.setHevc(resolution.resolutions);
            }
        }
    }

    /**
     * The values come from the SettingMenu constant itself, not from the device menu, so they are
     * fixed for each setting.
     */
    @Override
    public String[] getValues(SettingMenu settingMenu) {
        return settingMenu.getHisiValues();
    }

    /**
     * Returns the device's parking_duration list as option titles, or an empty array when the menu
     * or that field is missing.
     */
    @Override
    public String[] getOptionTitles() {
        HisiMenu menu = menu2;
        if (menu != null && menu.getParking_duration() != null) {
            return menu2.getParking_duration();
        }
        return new String[]{};
    }

    /**
     * For the two parking modes, the visible subset depends on whether the inner camera is open
     * and whether the shared DVR state reports a rear camera. In PARK_RECORD_MODE, index 0 is
     * always kept, index 1 follows the inner camera and index 2 follows the rear camera; for
     * example, inner closed with rear supported gives entries 0 and 2. In LAPSE_RECORD_MODE, index
     * 1 follows the rear camera. The list must have at least three or two entries respectively
     * when those branches run.
     */
    @Override
    public String[] getHiddenValues(SettingMenu settingMenu) {
        List<String> vlist = getValuesList(settingMenu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        if (settingMenu == SettingMenu.PARK_RECORD_MODE) {
            if (menu2.innerCamIsOpen() && state.supportBack()) {
                return vlist.toArray(new String[]{});
            } else if (menu2.innerCamIsOpen() && !state.supportBack()) {
                return new String[]{vlist.get(0), vlist.get(1)};
            } else if (!menu2.innerCamIsOpen() && state.supportBack()) {
                return new String[]{vlist.get(0), vlist.get(2)};
            } else if (!menu2.innerCamIsOpen() && !state.supportBack()) {
                return new String[]{vlist.get(0)};
            }
        } else if (settingMenu == SettingMenu.LAPSE_RECORD_MODE) {
            if (state.supportBack()) {
                return new String[]{vlist.get(0), vlist.get(1)};
            } else {
                return new String[]{vlist.get(0)};
            }
        }
        return super.getHiddenValues(settingMenu);
    }


    /**
     * Maps the device's audioin_mute value to a display name through indexOfValue. An unknown
     * value resolves to index 0, so the first mic name is shown instead of an error. A missing
     * menu or an empty value gives an empty title.
     */
    @Override
    public String getTitle() {
        HisiMenu menu = menu2;
        if (menu != null && !TextUtils.isEmpty(menu.getAudioin_mute())) {
            return micNames[indexOfValue(menu2.getAudioin_mute(), micValues)];
        }
        return "";
    }

    @Override
    public String getSummary() {
        return "";
    }

    /**
     * Re-formats devts, stored in the same fourteen-digit layout as timeFormat, into the display
     * pattern from the dc_system_time_format string resource. An empty devts, or a ParseException
     * (which is only printed), leaves date null, and the hint is then an empty string.
     */
    @Override
    public String getHint() {
        if (deviceAttr != null) {
            Date date = null;
            try {
                DateFormat format = new SimpleDateFormat(
                        "yyyyMMddHHmmss", Locale.ENGLISH);
                if (!TextUtils.isEmpty(deviceAttr.getDevts())) {
                    date = format.parse(deviceAttr.getDevts());
                }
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
     * Applies the same camera-dependent index selection as getHiddenValues, but to the setting's
     * fixed values from getValues rather than the adapter list. With both cameras available in
     * PARK_RECORD_MODE, the whole array is returned. The minimum lengths are the same: three
     * entries for park mode and two for lapse mode where index 1 or 2 is read.
     */
    @Override
    public String[] getDisabledValues(SettingMenu settingMenu) {
        String[] values = getValues(settingMenu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        if (settingMenu == SettingMenu.PARK_RECORD_MODE) {
            if (menu2.innerCamIsOpen() && state.supportBack()) {
                return values;
            } else if (menu2.innerCamIsOpen() && !state.supportBack()) {
                return new String[]{values[0], values[1]};
            } else if (!menu2.innerCamIsOpen() && state.supportBack()) {
                return new String[]{values[0], values[2]};
            } else if (!menu2.innerCamIsOpen() && !state.supportBack()) {
                return new String[]{values[0]};
            }
        } else if (settingMenu == SettingMenu.LAPSE_RECORD_MODE) {
            if (state.supportBack()) {
                return new String[]{values[0], values[1]};
            } else {
                return new String[]{values[0]};
            }
        }
        return super.getDisabledValues(settingMenu);
    }

    /**
     * Formats each supported resolution through formatValue, passing replaceStyle as the removeFps
     * flag and noFormat as false. The result keeps the length and order of getValueOptions, so a
     * position chosen in the UI maps back to the raw value at the same index.
     */
    @Override
    public String[] getFilteredValues(SettingMenu settingMenu, boolean replaceStyle) {
        String[] values = getValueOptions(settingMenu);
        String[] fvalues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            fvalues[i] = formatValue(values[i], replaceStyle, false);
        }
        return fvalues;
    }

    /**
     * Null becomes an empty string. Any other value is cast to String before formatting, so
     * callers must pass strings.
     */
    @Override
    public String formatValue(Object value, boolean removeFps, boolean noFormat) {
        if (value == null) {
            return "";
        }
        return ResolutionFormatter.format((String) value, removeFps, noFormat);
    }

    /**
     * Chooses the front camera's current format list by encoder. HEVC is chosen only when menu2
     * exists and videoencode is "hevc". Every other case, including a null menu, goes to the H.264
     * helper, which itself returns an empty array for a null menu.
     */
    @Override
    public String[] getEntries() {
        if(menu2!=null) {
            if ("hevc".equals(menu2.getVideoencode()))
                return getFrontHevcFormats();
        }
        return getFrontH264Formats();
    }

    /**
     * Uses the same element-by-element formatting as getFilteredValues, applied to getEntries, so
     * positions line up with the raw entries.
     */
    @Override
    public String[] getEntriesFor(boolean replaceStyle) {
        String[] values = getEntries();
        String[] fvalues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            fvalues[i] = formatValue(values[i], replaceStyle, false);
        }
        return fvalues;
    }

    /**
     * Requires a non-empty menu extra in the launching intent even when menu2 is already set. It
     * parses that JSON only if menu2 is still null, then requires the rear-camera support object
     * with both H.264 and HEVC lists. Any missing level, or no intent or extra, returns false.
     */
    @Override
    public boolean isSupportedDevice() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String menu = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(menu)) {
                // An existing menu2 is kept as it is, including any values changed by set
                // callbacks since launch. Only a missing menu is rebuilt from the intent JSON.
                if (this.menu2 == null) {
                    this.menu2 = JsonUtils.fromString(menu, HisiMenu.class);
                }
                if (this.menu2 == null || this.menu2.getVideo_format_support() == null || this.menu2.getVideo_format_support().getRear() == null
                        || this.menu2.getVideo_format_support().getRear().getH264() == null || this.menu2.getVideo_format_support().getRear().getHevc() == null)
                    return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the voice-control languages the device reports, or an empty array when there is no
     * menu.
     */
    @Override
    public String[] getSettingNames() {
        HisiMenu menu = this.menu2;
        if (menu != null) {
            return menu.getVoicecontrollanguage_support();
        }
        return new String[]{};
    }

    /**
     * Takes one of two load paths. Without deviceAttr it starts the WWAN query, whose success then
     * calls reloadMenu. With attributes but no menu, it waits 500 ms and reloads only if menu2 is
     * still missing. Separately, data type 129 forces an immediate reloadMenu, so for that screen
     * this request can go out alongside either path.
     */
    @Override
    public void onPrepare() {
        if (deviceAttr == null) {
            activity.showProgressDialog();
            loadWwanInfo();
        } else if (menu2 == null) {
            activity.showProgressDialog();
            handler.postDelayed(this::reloadMenuIfMissing, 500);
        }
        if (getDataType() == 129) {
            reloadMenu();
        }
    }

    /**
     * Runs the same three checks as onPrepare, in the same order. A change to one load path should
     * be mirrored in the other.
     */
    @Override
    public void onRefresh() {
        if (deviceAttr == null) {
            this.activity.showProgressDialog();
            loadWwanInfo();
        } else if (menu2 == null) {
            this.activity.showProgressDialog();
            handler.postDelayed(this::reloadMenuIfMissing, 500);
        }
        if (getDataType() == 129) {
            reloadMenu();
        }
    }

    /**
     * Checks again after the delay because menu2 may have arrived in the meantime, for example
     * through setDeviceData or onActivityResult. Only a still-missing menu triggers a fetch.
     */
    private void reloadMenuIfMissing() {
        if (menu2 == null) {
            reloadMenu();
        }
    }

    /**
     * Handles rows that trigger an action or open another screen, whereas applyValue changes a
     * value. Nothing happens without menu2. The ComRdnIntentData is created once up front, and
     * each route case only sets its data type on it before the shared redesign screen is launched.
     */
    @Override
    public void onMenuSelected(SettingMenu s) {
        if (menu2 == null) {
            AppLogger.debug("===> mMenu is null");
            return;
        }
        ComRdnIntentData data = new ComRdnIntentData(this.activity,false,DashCamConstants.VersionFlagTwoBis, this);
        switch (s) {
            // Pushes the phone's current local time to the device. newTime is captured before
            // sending, so on success exactly the sent string is written into both menu2.systime
            // and deviceAttr.devts, and getHint stays current without a reload. The result handler
            // gets force false, so only the time-corrected snack appears, not the generic success
            // snack as well.
            case SYSTEMTIME: {
                SettingMenuProtos.SettingMenu.SysTime sysTime = new SettingMenuProtos.SettingMenu.SysTime();
                Date d = Calendar.getInstance().getTime();
                String newTime = sysTime.v = timeFormat.format(d);
                SettingMenuProtos.SettingMenu.MenuSetRequest timeReq = DashCamUtils.newMenuSetRequest();
                timeReq.menu.mid = 32;
                timeReq.menu.setSysTime(sysTime);
                DashcamProtos.DashcamPacket packet1 = DashCamUtils.buildSetPacket(timeReq);
                byte[] data2 = MessageNano.toByteArray(packet1);
                bleConnection.getBleClient().send(2,data2 , true, new DashcamPacketCallback(packet1.type, packet1.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket pkt) {
                        handleSetResult(pkt, () -> {
                            menu2.setSystime(newTime);
                            if (deviceAttr != null) {
                                deviceAttr.setDevts(newTime);
                            }
                            adapter.notifyMenuDependents(s);
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_already_correct_time));
                        }, false);
                    }
                });
                break;
            }
            // Formatting uses sendWithTimeout with 90 * 1000 = 90000 ms and keeps the screen on
            // while waiting. Both callbacks dismiss the loader and clear keep-screen-on before
            // showing their result. The failure dialog's retry action re-enters this same case, so
            // each retry builds and sends a fresh packet.
            case SD_FORMAT: {
                activity.hideProgressDialog();
                showLoading(DashCamUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                DashcamProtos.DashcamPacket packet3 = new DashcamProtos.DashcamPacket();
                packet3.type = 4;
                packet3.id = 4;
                SystemSettingProtos.SystemSetting req2 = new SystemSettingProtos.SystemSetting();
                packet3.setSystemSetting(req2);
                byte[] data3 = MessageNano.toByteArray(packet3);
                bleConnection.getBleClient().sendWithTimeout(2, data3, true, new DashcamPacketCallback(packet3.type, packet3.id) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        DashCamUtils.showFormatFailedDialog(activity, () -> {
                            //重试
                            onMenuSelected(SettingMenu.SD_FORMAT);
                        });
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket pkt) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_success));
                    }
                }, 90*1000);
                break;
            }
            // Factory reset sends a bare system-setting packet with the third send argument false,
            // unlike the set requests in this class, which pass true. The screen stays on until
            // either callback clears it. On success the activity is finished, so the user leaves
            // this settings screen.
            case RESET: {
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
                packet.type = 4;
                packet.id = 5;
                SystemSettingProtos.SystemSetting req3 = new SystemSettingProtos.SystemSetting();
                packet.setSystemSetting(req3);
                byte[] data1 = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data1, false, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket pkt) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                        activity.finish();
                    }
                });
                break;
            }
            // Requires deviceAttr to be loaded. The about screen receives the software version and
            // date, the edog version, the 4G channel and version, the device id and the device
            // channel, all taken from the current deviceAttr.
            case ABOUT:
                AboutActivity.start(this.activity, new AboutActivity.AboutActIntentData(deviceAttr.getSoftversion(), deviceAttr.getSoftversion_date(),
                        deviceAttr.getEdogversion(), deviceAttr.getmBle4gChannel(), deviceAttr.getmBle4gVersion(),DashCamConstants.VersionFlagTwoBis,activity.getCurrentDeviceId(),deviceAttr.getDevchannel()));
                break;
            // The password-change screen, and the satellite-location screen below, receive the
            // whole menu as JSON plus the device id. They are not opened through ComRdnIntentData.
            case SET_WIFI_PASSPORT_REDESIGN:
                ChangePwdActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu2), DashCamConstants.VersionFlagTwoBis);
                break;
            // The only route in this class started for a result, with request code 1. createIntent
            // packs the snapshot extras in, and onActivityResult reads the edited menu and
            // attributes back for that code.
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 8), 1);
                break;
            // Each route case follows one pattern: set a number on the shared ComRdnIntentData
            // through runAndOpenRoute, then open the redesign screen. That number is the only
            // thing that differs between these cases, so changing one changes which page the
            // shared screen is given.
            case P1N_ROUTE:
                runAndOpenRoute(() -> data.setDataType(103), data);
                break;
            case VIDEO_CODE_ROUTE:
                runAndOpenRoute(() -> data.setDataType(111), data);
                break;
            case GSENSOR_ROUTE:
                runAndOpenRoute(() -> data.setDataType(105), data);
                break;
            case TIME_LAPSE_ROUTE:
                runAndOpenRoute(() -> data.setDataType(104), data);
                break;
            // Both rows pass the current resolution and a callback to
            // HdrFeatureGuard.runIfHdrSupported. The callback opens the data-type-101 page only
            // when the menu reports a non-empty wdr_enable value.
            case HDR_ROUTE:
            case WDR_ROUTE:
                HdrFeatureGuard.runIfHdrSupported(activity,
                        menu2.getResolution(),
                        () -> openHdrSettingIfSupported(data));
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                runAndOpenRoute(() -> data.setDataType(102), data);
                break;
            case VOICE_CONTROL_ROUTE:
                runAndOpenRoute(() -> data.setDataType(112), data);
                break;
            case AUDIO_ROUTE:
                runAndOpenRoute(() -> data.setDataType(107), data);
                break;
            case CLOUD_ELECTRONIC_DOG_ROUTE:
                runAndOpenRoute(() -> data.setDataType(113), data);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                runAndOpenRoute(() -> data.setDataType(109), data);
                break;
            case SYSTEMTIME_ROUTE:
                runAndOpenRoute(() -> data.setDataType(116), data);
                break;
            case WIFI_SETTING_ROUTE:
                runAndOpenRoute(() -> data.setDataType(117), data);
                break;
            case VOLUME_ROUTE:
                runAndOpenRoute(() -> data.setDataType(106), data);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                runAndOpenRoute(() -> data.setDataType(119), data);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                runAndOpenRoute(() -> data.setDataType(120), data);
                break;
            case EVENT_DETECTION_ROUTE:
                runAndOpenRoute(() -> data.setDataType(121), data);
                break;
            case MONITOR_LIGHT_ROUTE:
                runAndOpenRoute(() -> data.setDataType(122), data);
                break;
            case DETECT_CRASH_ROUTE:
                runAndOpenRoute(() -> data.setDataType(123), data);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                runAndOpenRoute(() -> data.setDataType(124), data);
                break;
            case VOLTAGE_PROTECT_NINE_ROUTE:
                runAndOpenRoute(() -> data.setDataType(126), data);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                SetSatelliteLocateAct.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu2), DashCamConstants.VersionFlagTwoBis);
                break;
            case BOOT_UP_ALLOW_P2P_ROUTE:
                runAndOpenRoute(() -> data.setDataType(125), data);
                break;
            // Data type 129 here is the same value that onPrepare and onRefresh check to force a
            // menu reload.
            case PICTURE_MODE:
                runAndOpenRoute(() -> data.setDataType(129), data);
                break;
            case IRLED_MODE:
                runAndOpenRoute(() -> data.setDataType(130), data);
                break;
            case VIDEO_RESOLUTION_AND_FPS_NEW:
                runAndOpenRoute(() -> data.setDataType(128), data);
                break;
            case PICTURE_QUALITY:
                runAndOpenRoute(() -> data.setDataType(131), data);
                break;
            default:
                break;
        }
    }

    /**
     * Used as the body of the task scheduled in onDataLoaded. It sends through the command sender
     * and, after either reply or failure, runs the action inside runSafely.
     */
    private void runSafelyAsync(ActionCallback r) throws Exception {
        runWithRequestCallback(()->runSafely(r));
    }

    /**
     * Prints any exception thrown by the action and does not rethrow it.
     */
    private static void runSafely(ActionCallback r) throws Exception {
        try {
            r.run();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the setup action, here setting the data type, before launching, so the launched screen
     * receives the updated data. If setup throws, the screen is not opened and the exception is
     * only printed.
     */
    private void runAndOpenRoute(ActionCallback r, ComRdnIntentData data) {
        try {
            r.run();
            CommonRedesignSettingActivity.launchWithPresenter(data);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the WDR page only when the device reports some wdr_enable value. An empty or missing
     * value means the tap does nothing.
     */
    private void openHdrSettingIfSupported(ComRdnIntentData data)throws Exception {
        if (menu2 != null && !TextUtils.isEmpty(menu2.getWdr_enable())) {
            runAndOpenRoute(()->data.setDataType(101),data);
        }
    }


    /**
     * Reads the three extras that putMenuExtras writes (menu, deviceAttr, wifi_pwd) and parses the
     * JSON with fastjson. Empty strings leave the fields as they are. The mic name and value
     * arrays are loaded here as well, so with a null intent they stay null.
     */
    private void internalRestoreDataFromIntent(Intent intent) {
        if (intent != null) {
            String menu = intent.getStringExtra("menu");
            String deviceAttr = intent.getStringExtra("deviceAttr");
            wifiPassword = intent.getStringExtra("wifi_pwd");
            if (!TextUtils.isEmpty(menu)) {
                this.menu2 = JSON.parseObject(menu, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttr)) {
                this.deviceAttr = JSON.parseObject(deviceAttr, HisiDeviceAttr.class);
            }
            micNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_apk_mic_values);
        }
    }

    /**
     * Result codes 7 and 8 take the busy branch in both dialog handlers, which run the caller's
     * onBusy action instead of the generic failure path.
     */
    private boolean isRetryableCode(int result) {
        return result == 7 || result == 8;
    }

    /**
     * Maps a boolean to the "1" or "0" string form of a switch value.
     */
    private String toSwitchValue(boolean on) {
        return on ? "1" : "0";
    }

    /**
     * True only when the reply carries a setting-menu result object. A null packet, or a reply
     * without a result, counts as failure in every handler that calls this.
     */
    private boolean hasSettingResult(DashcamProtos.DashcamPacket response) {
        return response != null
                && response.getSettingMenu() != null
                && response.getSettingMenu().getResult() != null;
    }

    /**
     * Shared failure path: hides progress, shows the modify_fail snack and calls onMenuChanged
     * with the setting last recorded in menu by applyValue. menu2 still holds the old value at
     * this point, because set callbacks write only on success.
     */
    void showModifyFailed() {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        this.onMenuChanged(menu);
    }

    /**
     * Success means that a result is present and its code is exactly 0. Any other code, including
     * the busy codes 7 and 8, counts as failure here.
     */
    private boolean isSetSuccess(DashcamProtos.DashcamPacket response) {
        return hasSettingResult(response)
                && response.getSettingMenu().getResult().code == 0;
    }

    /**
     * Passes force true, so a successful reply shows the modify_success snack before onOk runs.
     * Callers that want no success snack call handleSetResult with false directly, as SYSTEMTIME,
     * reloadMenuFromDevice and setDataCollectAuth do.
     */
    void handleSetResultSilently(DashcamProtos.DashcamPacket response, ActionCallback onOk) {
        handleSetResult(response, onOk, true);
    }

    /**
     * Hides the progress dialog before checking anything. On success it shows the snack if force
     * is set, then runs onOk with any exception printed. Any failure shows the modify_fail snack
     * but, unlike showModifyFailed, does not call onMenuChanged.
     */
    private void handleSetResult(DashcamProtos.DashcamPacket response, ActionCallback onOk, boolean force) {
        activity.hideProgressDialog();
        if (isSetSuccess(response)) {
            if (force) {
                activity.showSnack(activity.getString(R.string.modify_success));
            }
            try {
                onOk.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            activity.showSnack(activity.getString(R.string.modify_fail));
        }
    }

    /**
     * Has three outcomes. Code 0 shows the success snack and runs onOk. Codes 7 and 8 run onBusy,
     * which callers use for a warning dialog. Any other code, a missing result, or an exception
     * thrown by either callback goes to showModifyFailed.
     */
    public void handleSetResultWithDialog(DashcamProtos.DashcamPacket response, ActionCallback onOk, ActionCallback onBusy) {
        activity.hideProgressDialog();
        try {
            if (hasSettingResult(response)) {
                int code = response.getSettingMenu().getResult().code;
                if (isSetSuccess(response)) {
                    activity.showSnack(activity.getString(R.string.modify_success));
                    onOk.run();
                } else if (isRetryableCode(code)) {
                    onBusy.run();
                } else {
                    showModifyFailed();
                }
            } else {
                showModifyFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showModifyFailed();
        }
    }

    /**
     * Branches exactly like handleSetResultWithDialog but shows no success snack, leaving onOk to
     * decide whether and when to show it. The parking detect and time-lapse helpers rely on this
     * to show it only after their confirmation dialog.
     */
    public void handleSetResultWithRetryDialog(DashcamProtos.DashcamPacket response, ActionCallback onOk, ActionCallback onBusy) {
        activity.hideProgressDialog();
        try {
            if (hasSettingResult(response)) {
                int code = response.getSettingMenu().getResult().code;
                if (isSetSuccess(response)) {
                    onOk.run();
                } else if (isRetryableCode(code)) {
                    onBusy.run();
                } else {
                    showModifyFailed();
                }
            } else {
                showModifyFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showModifyFailed();
        }
    }

    /**
     * Entry point for changing one setting. It records the setting in menu for later onMenuChanged
     * calls and skips the round-trip when val already equals the current menu value. Otherwise it
     * shows progress and sends one set request chosen by the switch. In each branch that sends,
     * menu2 changes only inside the success continuation, so a failed or rejected set leaves the
     * old value in place.
     */
    @Override
    public void applyValue(SettingMenu mSetting, String val) {
        this.menu = mSetting;
        // val must be non-null because equals is called on it. An unchanged value still notifies
        // onMenuChanged but sends nothing and shows no progress.
        if (val.equals(DashCamUtils.getMenuValue(mSetting, menu2,null))) {
            onMenuChanged(menu);
            return;
        }
        activity.showProgressDialog();
        // req is created once here and shared by most cases. sendParkingTimeLapse,
        // sendParkingActivityDetect and sendTransparentMode fill in its menu id and payload. The
        // detect and time-lapse helpers reuse that same req when they resend with the switch off.
        SettingMenuProtos.SettingMenu.MenuSetRequest req = DashCamUtils.newMenuSetRequest();
        switch (mSetting) {
            // The three camera rows share one message, and only the field for the chosen camera is
            // set, so one request changes one camera. On success CameraSettingCallback refreshes
            // dependents and reloads the whole menu instead of writing val into menu2.
            case FRONT_CAMERA:
            case INNER_CAMERA:
            case REAR_CAMERA: {
                SettingMenuProtos.SettingMenu.VideoSpecifications videoSpecifications = new SettingMenuProtos.SettingMenu.VideoSpecifications();
                switch (mSetting) {
                    case FRONT_CAMERA:
                        videoSpecifications.front = val;
                        break;
                    case INNER_CAMERA:
                        videoSpecifications.inside = val;
                        break;
                    case REAR_CAMERA:
                        videoSpecifications.rear = val;
                        break;
                    default:
                        break;
                }
                req.menu.mid = 82;
                req.menu.setVideoSpecifications(videoSpecifications);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new CameraSettingCallback(this, packet.type, packet.id, val, mSetting));
                break;
            }
            // Typical switch pattern: isEnabledValue turns val into the boolean sent to the
            // device, while the original string val is what gets stored in menu2 after success, so
            // menu2 keeps the string form.
            case COllISION_PILOT_LAMP: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.ParkingCollisionIndicator parkingCollisionIndicator = new SettingMenuProtos.SettingMenu.ParkingCollisionIndicator();
                parkingCollisionIndicator.onoff = switchOn;
                req.menu.mid = 87;
                req.menu.setParkingCollisionIndicator(parkingCollisionIndicator);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setParking_collision_indicator_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case ACTIVITY_PILOT_LAMP: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.ParkingActivityIndicator parkingActivityIndicator = new SettingMenuProtos.SettingMenu.ParkingActivityIndicator();
                parkingActivityIndicator.onoff = switchOn;
                req.menu.mid = 88;
                req.menu.setParkingActivityIndicator(parkingActivityIndicator);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setParking_activity_indicator_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case CAMERA_SURROUND_VIEW: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.CameraLooksAround cameraLooksAround = new SettingMenuProtos.SettingMenu.CameraLooksAround();
                cameraLooksAround.onoff = switchOn;
                req.menu.mid = 86;
                req.menu.setCameraLooksAround(cameraLooksAround);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setCollision_looks_around(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // Builds its own request req1 instead of using the shared req. On success the
            // SYSTEMTIME_ROUTE row is refreshed as well, because buildDateFormat reads this stored
            // value to choose the date pattern.
            case DATEFORMAT: {
                SettingMenuProtos.SettingMenu.SysTimeDateFormat sysTime = new SettingMenuProtos.SettingMenu.SysTimeDateFormat();
                sysTime.v = Integer.parseInt(val);
                SettingMenuProtos.SettingMenu.MenuSetRequest req1 = DashCamUtils.newMenuSetRequest();
                req1.menu.mid = 34;
                req1.menu.setSysTimeDateFormat(sysTime);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req1);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        handleSetResultSilently(response, () -> {
                            menu2.setDateformat(val);
                            adapter.notifyMenuDependents(mSetting);
                            adapter.notifyMenuDependents(SettingMenu.SYSTEMTIME_ROUTE);
                        });
                    }
                });
                break;
            }
            case WIFI_SETTING: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch sysWifiApAutoBootSwitch = new SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch();
                sysWifiApAutoBootSwitch.onoff = switchOn;
                req.menu.mid = 24;
                req.menu.setSysWifiApAutoBootSwitch(sysWifiApAutoBootSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setWifibootenable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // AUDIO and AUDIO_N write the same audioin_mute field, which getTitle later maps to a
            // mic name.
            case AUDIO_N:
            case AUDIO: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch soundRecordVoiceSwitch = new SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch();
                soundRecordVoiceSwitch.onoff = switchOn;
                req.menu.mid = 20;
                req.menu.setSoundRecordVoiceSwitch(soundRecordVoiceSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setAudioin_mute(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // Time-lapse rows delegate to sendParkingTimeLapse, which may ask for confirmation
            // before the value is stored.
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH: {
                sendParkingTimeLapse(mSetting, val, req,true);
                break;
            }
            // Uses the dialog handler, so a busy reply (code 7 or 8) shows a specific tip instead
            // of the failure snack. After success, a val equal to VersionDefaultZero also sends a
            // data-collection-authorisation request with that same constant. When isTargetKey(val)
            // is true, the agreement screen opens with the current edog_auth state.
            case CLOUD_ELECTRONIC_DOG: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoEdogSwitch siwtch = new SettingMenuProtos.SettingMenu.SmartgoEdogSwitch();
                siwtch.onoff = switchOn;
                req.menu.mid = 14;
                req.menu.setSmartgoEdogSwitch(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultWithDialog(response, () -> {
                            menu2.setEdog_on(val);
                            if(DashCamConstants.VersionDefaultZero.equals(val)){
                                setDataCollectAuth(DashCamConstants.VersionDefaultZero);
                            }
                            if (isTargetKey(val)) {
                                SetCloudDogAgreementAct.startWithAnimation(activity, activity.getCurrentDeviceId(), DashCamUtils.isEnabledValue(menu2.getEdog_auth()), 2, DashCamConstants.VersionFlagTwoBis);
                            }
                            adapter.notifyDataSetChanged();
                        }, () -> {
                            showDialogTip(com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_4g_dialog_title, com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_dog_4g_dialog_content);
                        });
                    }
                });
                break;
            }
            // Two rows share one device switch here and store into the same menu2 field. The
            // road-facility and rate-limit case below does the same.
            case CLOUD_ELECTRONIC_DOG_EYE:
            case ELECTRONIC_DOG_PHOTO: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch siwtch = new SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch();
                siwtch.onoff = switchOn;
                req.menu.mid = 45;
                req.menu.setSmartgoEdogPhotoSwitch(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,() -> {
                            menu2.setEdog_photo_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch siwtch = new SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch();
                siwtch.onoff = switchOn;
                req.menu.mid = 47;
                req.menu.setSmartgoEdogRoadconditionsSwitch(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setEdog_roadconditions_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
            case ELECTRONIC_DOG_RATELIMIT: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch siwtch = new SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch();
                siwtch.onoff = switchOn;
                req.menu.mid = 46;
                req.menu.setSmartgoEdogRatelimitSwitch(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setEdog_ratelimit_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // Besides notifying dependents, this case and several others call onMenuChanged(menu)
            // on success, where menu is the setting recorded at the start of applyValue.
            case VOICE_CONTROL_2: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch voiceControlSwitch = new SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch();
                voiceControlSwitch.onoff = switchOn;
                req.menu.mid = 15;
                req.menu.setSmartgoVoiceControlSwitch(voiceControlSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setVoicecontrolenable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // val is a number of seconds and must be a decimal integer for Integer.parseInt.
            case RECORD_TIME: {
                SettingMenuProtos.SettingMenu.VideoSplitTime videoSplitSwitch = new SettingMenuProtos.SettingMenu.VideoSplitTime();
                videoSplitSwitch.seconds = Integer.parseInt(val);
                req.menu.mid = 2;
                req.menu.setVideoSplitTime(videoSplitSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2,data , true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setSplittime(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // A val equal to VersionDefaultZero sends the shutdown timer at once. Any other value
            // first hides progress and asks the user to confirm a power-loss reminder. Cancel
            // sends nothing; confirm shows progress again and sends through
            // onPowerLossTimeConfirmed. The break inside the if leaves the switch, so the dialog
            // is skipped.
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
            case PARK_MONITOR_ENTERTIME_NO_OFF: {
                if(val.equals(DashCamConstants.VersionDefaultZero)) {
                    sendAutoShutdownTimer(val,mSetting);
                    break;
                }
                activity.hideProgressDialog();
                MessageDialog dialogMessage = new MessageDialog(activity);
                dialogMessage.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_parking_automatic_shutdown_power_loss_reminder));
                dialogMessage.setLeftButton(activity.getString(R.string.cancel), null);
                dialogMessage.setRightButton(activity.getString(R.string.confirm),
                       v -> onPowerLossTimeConfirmed(val,mSetting,v));
                dialogMessage.show();
                break;
            }
            // The WDR switch value stored here is the field openHdrSettingIfSupported later checks
            // for non-emptiness.
            case WDR: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.VideoHdrSwitch videoHdrSwitch = new SettingMenuProtos.SettingMenu.VideoHdrSwitch();
                videoHdrSwitch.onoff = switchOn;
                req.menu.mid = 3;
                req.menu.setVideoHdrSiwtch(videoHdrSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2,data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setWdr_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case SPEED_WATERMARK: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.VideoWatermarkSwitch videoWatermarkSwitch = new SettingMenuProtos.SettingMenu.VideoWatermarkSwitch();
                videoWatermarkSwitch.onoff = switchOn;
                req.menu.mid = 4;
                req.menu.setVideoWatermarkSwitch(videoWatermarkSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ){
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setWatermark_on(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case SPEEDUNIT: {
                SettingMenuProtos.SettingMenu.SysSpeedUnit speedUnit = new SettingMenuProtos.SettingMenu.SysSpeedUnit();
                speedUnit.v = Integer.parseInt(val);
                req.menu.mid = 35;
                req.menu.setSysSpeedUnit(speedUnit);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setSpeed_unit(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // Changing the encoder changes which resolution lists apply. Instead of writing val
            // locally, the whole menu is re-read from the device, and getValueOptions then follows
            // the new videoencode.
            case VIDEO_CODE: {
                SettingMenuProtos.SettingMenu.VideoEncoder videoEncoder = new SettingMenuProtos.SettingMenu.VideoEncoder();
                videoEncoder.s = val;
                req.menu.mid = 0;
                req.menu.setVideoEnc(videoEncoder);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            reloadMenuFromDevice();
                        });
                    }
                });
                break;
            }
            // Writes the resolution locally first and then reloads the full menu. HDR_ROUTE passes
            // this stored resolution to HdrFeatureGuard.
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS: {
                SettingMenuProtos.SettingMenu.VideoResolution videoRes = new SettingMenuProtos.SettingMenu.VideoResolution();
                videoRes.s = val;
                req.menu.mid  = 1;
                req.menu.setVideoRes(videoRes);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setResolution(val);
                            reloadMenu();
                        });
                    }
                });
                break;
            }
            // One user switch maps to two list entries, types 1 and 0, both given the same on/off.
            // The array has exactly two slots, filled in that order.
            case SOUNDENABLE: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[] arr = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[2];
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch powerOnTone = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch powerOffTone = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                powerOnTone.type = 1;
                powerOnTone.onoff = switchOn;
                arr[0] = powerOnTone;

                powerOffTone.type = 0;
                powerOffTone.onoff = switchOn;
                arr[1] = powerOffTone;

                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List ls = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
                ls.list = arr;
                req.menu.mid = 17;
                req.menu.setSoundPowerOnoffToneSwitch(ls);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);

                bleConnection.getBleClient().send(2,data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setSoundenable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case CRASH_RESPONSE_STRATEGY: {
                SettingMenuProtos.SettingMenu.ParkingCollisionReactTime parkingCollisionReactTime = new SettingMenuProtos.SettingMenu.ParkingCollisionReactTime();
                parkingCollisionReactTime.minutes = Integer.parseInt(val);
                req.menu.mid = 8;
                req.menu.setParkingCollisionReactTime(parkingCollisionReactTime);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setCollision_response_strategy(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // Two guards run before sending. For one specific plugin name, a DVR state without
            // external GPS shows a tip and stops. A time_zone of "0" opens the timezone picker
            // instead. In both cases the progress dialog is hidden and no request goes out.
            case SYSTEMTIME_BY_GPS: {
                if (this.activity.getPluginName().equals("Mai3400DashCam")
                        && !DvrStatusManager.getInstance(activity, activity.getPluginName()).getState().hasExternalGps()) {
                    activity.hideProgressDialog();
                    this.activity.showSnack(this.activity.getString(com.mibetro.dashcam.R.string.dc_no_gps_tips));
                    break;
                }
                if ("0".equals(menu2.getTime_zone())) {
                    activity.hideProgressDialog();
                    showTimezonePicker();
                    break;
                }
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch sysTimeSyncWithGpsSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch();
                sysTimeSyncWithGpsSwitch.onoff = switchOn;
                req.menu.mid = 30;
                req.menu.setSysTimeSyncWithGpsSwitch(sysTimeSyncWithGpsSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, ()->{
                                    menu2.setGpstime_enable(val);
                                    adapter.notifyMenuDependents(mSetting);
                                }
                        );
                    }
                });
                break;
            }
            case SYSTEMTIME_BY_INTERNET: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch sysTimeSyncWithNetworkSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch();
                sysTimeSyncWithNetworkSwitch.onoff = switchOn;
                req.menu.mid = 31;
                req.menu.setSysTimeSyncWithNetworkSwitch(sysTimeSyncWithNetworkSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setNetworktime_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case GSENSOR_TOTAL_SWITCH: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch sers = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch();
                sers.onoff = switchOn;
                req.menu.mid = 12;
                req.menu.setSmartgoEmerRecordSwitch(sers);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setEmergency_video_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // This case and GSENSOR_COMMON_FIVE_SENSITIVITY send the same menu id 13 and store the
            // same field. They differ only in the result handler: the five-level row uses the
            // dialog variant, whose busy reply shows the over-temperature alert.
            case GSENSOR_COMMON_SENSITIVITY: {
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity smartgoEmerRecordCollisionSensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
                smartgoEmerRecordCollisionSensitivity.sens = Integer.parseInt(val);
                req.menu.mid = 13;
                req.menu.setSmartgoEmerRecordCollisionSensitivity(smartgoEmerRecordCollisionSensitivity);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            adapter.notifyMenuDependents(mSetting);
                            menu2.setEmergency_video_sens(val);
                        });
                    }
                });
                break;
            }
            case VOLUME_SWITCH: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.SoundSpeakerMute task = new SettingMenuProtos.SettingMenu.SoundSpeakerMute();
                task.onoff = switchOn;
                req.menu.mid = 18;
                req.menu.setSoundSpeakerMute(task);
                DashcamProtos.DashcamPacket pt = DashCamUtils.buildSetPacket(req);
                byte[] taskData = MessageNano.toByteArray(pt);
                bleConnection.getBleClient().send(2, taskData, true, new DashcamPacketCallback(pt.type, pt.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()->{
                            menu2.setVolum_mute_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case VOLUME_SENS:
            case VOLUME_SENS_NEW: {
                SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel task = new SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel();
                task.level = Integer.parseInt(val);
                req.menu.mid = 19;
                req.menu.setSoundSpeakerVolumeLevel(task);
                DashcamProtos.DashcamPacket pt = DashCamUtils.buildSetPacket(req);
                byte[] dta = MessageNano.toByteArray(pt);
                bleConnection.getBleClient().send(2, dta,  true, new DashcamPacketCallback(pt.type, pt.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()->{
                            menu2.setVolume_level(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // SCREEN_STANDBY_MODE_2 uses menu id 89 and stores into screen_saver_type. The other
            // three variants use 21 and store into screenoff_type.
            case SCREEN_STANDBY_MODE:
            case SCREEN_STANDBY_MODE_2:
            case SCREEN_STANDBY_MODE_NEW:
            case SCREEN_STANDBY_MODE_3: {
                SettingMenuProtos.SettingMenu.SysScreenOffMode screenOffMode = new SettingMenuProtos.SettingMenu.SysScreenOffMode();
                req.menu.mid = mSetting == SettingMenu.SCREEN_STANDBY_MODE_2 ? 89 : 21;
                screenOffMode.mode = Integer.parseInt(val);
                req.menu.setSysScreenOffMode(screenOffMode);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            if (mSetting == SettingMenu.SCREEN_STANDBY_MODE_2) {
                                menu2.setScreen_saver_type(val);
                            } else {
                                menu2.setScreenoff_type(val);
                            }
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // Detect rows delegate to sendParkingActivityDetect, which can ask for confirmation
            // before storing.
            case EVENT_DETECTION:
            case EVNET_DETECT_TOTAL_SWITCH: {
                sendParkingActivityDetect(mSetting, val, req, true);
                break;
            }
            case MONITOR_LIGHT: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch parkingLedLightEffectSwitch = new SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch();
                parkingLedLightEffectSwitch.onoff = switchOn;
                req.menu.mid = 10;
                req.menu.setParkingLedLightEffectSwitch(parkingLedLightEffectSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            adapter.notifyMenuDependents(mSetting);
                            menu2.setParking_light_enable(val);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // A busy reply here calls DialogHelper.showOverHighTempAlert instead of showing the
            // failure snack.
            case PARK_MONITOR_TOTAL_SWITCH: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.ParkingCollisionSwitch parkingCollisionSwitch = new SettingMenuProtos.SettingMenu.ParkingCollisionSwitch();
                parkingCollisionSwitch.onoff = switchOn;
                req.menu.mid = 6;
                req.menu.setParkingCollisionSwitch(parkingCollisionSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultWithDialog(response, () -> {
                            menu2.setCollision_detection_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        }, () -> DialogHelper.showOverHighTempAlert(activity));
                    }
                });
                break;
            }
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX: {
                SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity parkingCollisionSensitivity = new SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity();
                parkingCollisionSensitivity.level = Integer.parseInt(val);
                req.menu.mid  = 7;
                req.menu.setParkingCollisionSensitivity(parkingCollisionSensitivity);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setCollision_detection_sens(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case VOLTAGE_PROTECT_CLONED:
            case VOLTAGE_PROTECT: {
                SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold parkingVolProtectionThreshold = new SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold();
                parkingVolProtectionThreshold.v = Integer.parseInt(val);
                req.menu.mid = 51;
                req.menu.setParkingVolProtectionThreshold(parkingVolProtectionThreshold);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setVoltage_threshold(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // Uses a different message and menu id (68) from VOLTAGE_PROTECT, and stores into
            // battery_protection_level rather than voltage_threshold.
            case VOLTAGE_PROTECT_NINE: {
                SettingMenuProtos.SettingMenu.Parking_protection_threshold parkingProtectionThreshold = new SettingMenuProtos.SettingMenu.Parking_protection_threshold();
                parkingProtectionThreshold.level =  Integer.parseInt(val);
                req.menu.mid = 68;
                req.menu.setParkingProtectionThreshold(parkingProtectionThreshold);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setBattery_protection_level(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case BUTTON_VOICE: {
                SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch soundKeyToneOnoffSwitch = new SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch();
                soundKeyToneOnoffSwitch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 50;
                req.menu.setSoundKeyToneSwitch(soundKeyToneOnoffSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setKey_volume(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case LOGO_WATER_MARK: {
                switchOn = DashCamUtils.isEnabledValue(val);
                SettingMenuProtos.SettingMenu.Video70mailogoSwitch siwtch = new SettingMenuProtos.SettingMenu.Video70mailogoSwitch();
                siwtch.onoff = switchOn;
                req.menu.mid = 49;
                req.menu.setVideo70MaiLogo(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setLogoshowenable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case P1N: {
                SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch videoAntiFlickerSwitch = new SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch();
                videoAntiFlickerSwitch.type = Integer.parseInt(val);
                req.menu.mid = 5;
                req.menu.setVideoAntiFlicker(videoAntiFlickerSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setP1N0enable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // Nothing is stored locally; after success the full menu is reloaded, and reloadMenu
            // hides progress itself.
            case VOICE_LANGUAGE: {
                SettingMenuProtos.SettingMenu.SoundPlaybackLanguage playbackLanguage = new SettingMenuProtos.SettingMenu.SoundPlaybackLanguage();
                playbackLanguage.s = val;
                req.menu.mid = 16;
                req.menu.setSoundPlaybackLanguage(playbackLanguage);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> reloadMenu());
                    }
                });
                break;
            }
            // Reloads through reloadMenuFromDevice, whose reply goes through handleSetResult. A
            // reply without code 0 therefore shows the failure snack even though that step is a
            // read.
            case SCREEN_POWER_DOWN_TIME: {
                SettingMenuProtos.SettingMenu.SysScreenSleepTime sleepTime = new SettingMenuProtos.SettingMenu.SysScreenSleepTime();
                sleepTime.time = Integer.parseInt(val);
                req.menu.mid = 52;
                req.menu.setSysScreenAutoSleepTime(sleepTime);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> reloadMenuFromDevice());
                    }
                });
                break;
            }
            // The three sensitivity variants share menu id 54. After success, a val of "4" also
            // shows DialogHelper.showOverHighTempAlert, the same dialog that a busy reply shows.
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY: {
                SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity si = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity();
                si.level = Integer.parseInt(val);
                req.menu.mid = 54;
                req.menu.setParkingActivityDetectSensitivity(si);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultWithDialog(response, () -> {
                                    menu2.setParking_activity_sens(val);
                                    adapter.notifyMenuDependents(mSetting);
                                    if ("4".equals(val)) {
                                        DialogHelper.showOverHighTempAlert(activity);
                                    }
                                }, () -> DialogHelper.showOverHighTempAlert(activity)
                        );
                    }
                });
                break;
            }
            case GSENSOR_COMMON_FIVE_SENSITIVITY: {
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity smartgoEmerRecordCollisionSensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
                smartgoEmerRecordCollisionSensitivity.sens = Integer.parseInt(val);
                req.menu.mid = 13;
                req.menu.setSmartgoEmerRecordCollisionSensitivity(smartgoEmerRecordCollisionSensitivity);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultWithDialog(response,()->{menu2.setEmergency_video_sens(val);
                            adapter.notifyMenuDependents(mSetting);}, () -> DialogHelper.showOverHighTempAlert(activity));
                    }
                });
                break;
            }
            case PARKING_ACTIVITY_RESPONSE_STRATEGY: {
                SettingMenuProtos.SettingMenu.ParkingActivityDetectReactTime parkingActivityDetectReactTime = new SettingMenuProtos.SettingMenu.ParkingActivityDetectReactTime();
                parkingActivityDetectReactTime.minutes = Integer.parseInt(val);
                req.menu.mid = 70;
                req.menu.setParkingActivityDetectReactTime(parkingActivityDetectReactTime);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultWithDialog(response, () -> {
                            menu2.setParking_activity_res_strategy(val);
                            adapter.notifyMenuDependents(mSetting);
                        }, () -> DialogHelper.showOverHighTempAlert(activity));
                    }
                });
                break;
            }
            // This case and several later ones parse numbers with DashCamUtils.parseIntOrZero
            // instead of Integer.parseInt.
            case PHOTO_STYLE_CHOICE: {
                SettingMenuProtos.SettingMenu.VideoTakeStyleMode takeStyleMode = new SettingMenuProtos.SettingMenu.VideoTakeStyleMode();
                takeStyleMode.mode = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 55;
                req.menu.setVideoTakeStyleMode(takeStyleMode);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setTakestyle_mode(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case SCREEN_PROTECTION_MODE_CHOICE:  {
                SettingMenuProtos.SettingMenu.SysScreenProtectionMode sysScreenProtectionMode = new SettingMenuProtos.SettingMenu.SysScreenProtectionMode();
                sysScreenProtectionMode.mode = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 56;
                req.menu.setSysScreenProtectionMode(sysScreenProtectionMode);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,  new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setScreen_protection_mode(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case VOLUME: {
                SettingMenuProtos.SettingMenu.SoundAudioOutVolumeLevel soundAudioOutVolumeLevel = new SettingMenuProtos.SettingMenu.SoundAudioOutVolumeLevel();
                soundAudioOutVolumeLevel.level = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 57;
                req.menu.setSoundAudioOutVolumeLevel(soundAudioOutVolumeLevel);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setVolume(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case FRONT_DEMIST_MODE:
            case DEMIST_CHOICE: {
                SettingMenuProtos.SettingMenu.VideoDemistSwitch demistSwitch = new SettingMenuProtos.SettingMenu.VideoDemistSwitch();
                demistSwitch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 58;
                req.menu.setVideoDemistSwitch(demistSwitch);
                DashcamProtos.DashcamPacket packets2 = DashCamUtils.buildSetPacket(req);
                byte[] days = MessageNano.toByteArray(packets2);
                bleConnection.getBleClient().send(2, days,true, new DashcamPacketCallback(packets2.type, packets2.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, ()->{
                            menu2.setDemist_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case SPEED_MARK_CHOICE: {
                SettingMenuProtos.SettingMenu.VideoSpeedMarkSwitch videoWatermarkSwitch = new SettingMenuProtos.SettingMenu.VideoSpeedMarkSwitch();
                videoWatermarkSwitch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 59;
                req.menu.setVideoSpeedMarkSwitch(videoWatermarkSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,() -> {
                            menu2.setSpeed_mark_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case LATITUDE_MARK_CHOICE: {
                SettingMenuProtos.SettingMenu.VideoLatitudeMarkSwitch videoLatitudeMarkSwitch = new SettingMenuProtos.SettingMenu.VideoLatitudeMarkSwitch();
                videoLatitudeMarkSwitch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 60;
                req.menu.setVideoLatitudeMarkSwitch(videoLatitudeMarkSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setLatitude_mark_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            // Stores default_duration; the duration options that getOptionTitles lists come from
            // parking_duration.
            case PARK_MONITOR_RECORD_TIME: {
                SettingMenuProtos.SettingMenu.ParkingMonitorDuration monitorDuration = new SettingMenuProtos.SettingMenu.ParkingMonitorDuration();
                monitorDuration.defaultvalue = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 66;
                req.menu.setParkingMonitorDuration(monitorDuration);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setDefault_duration(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case BOOT_UP_ALLOW_P2P_CHOICE: {
                SettingMenuProtos.SettingMenu.VideoRemoteLiveSwitch remoteLiveSwitch = new SettingMenuProtos.SettingMenu.VideoRemoteLiveSwitch();
                remoteLiveSwitch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 65;
                req.menu.setVideoRemoteLiveSwitch(remoteLiveSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setRemote_live_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH: {
                SettingMenuProtos.SettingMenu.ParkingDrivingReminder drivingReminder = new SettingMenuProtos.SettingMenu.ParkingDrivingReminder();
                drivingReminder.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 69;
                req.menu.setParkingDrivingReminder(drivingReminder);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setDriving_reminder_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // On success the chosen language is saved in default shared preferences under a fixed
            // key and copied into menu2. When the host is the redesign screen, its voice settings
            // are refreshed.
            case LANGUAGE_SELECT: {
                SettingMenuProtos.SettingMenu.SmartVoiceControlLanguage systemLanguage = new SettingMenuProtos.SettingMenu.SmartVoiceControlLanguage();
                systemLanguage.s = val;
                req.menu.mid = 73;
                req.menu.setSmartgoVoiceControlLanguage(systemLanguage);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data,true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        handleSetResultSilently(response, () -> saveValue(val));
                    }
                    private void saveValue(String val) {
                        SharedPrefsUtil.putDefault(activity,"saved.app.intl.default_language",val);
                        menu2.setVoicecontrollanguage_default(val);
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshVoiceSetting();
                        }
                        adapter.notifyMenuDependents(mSetting);
                    }
                });
                break;
            }
            case WIFI_BAND: {
                SettingMenuProtos.SettingMenu.SysWfiBandSwitch sysWifiBandSwitch = new SettingMenuProtos.SettingMenu.SysWfiBandSwitch();
                sysWifiBandSwitch.band = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 67;
                req.menu.setSysWifiBandSwitch(sysWifiBandSwitch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setWifi_band(val);
                            adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            case INTERNAL_RECORD_SWITCH: {
                SettingMenuProtos.SettingMenu.VideoInternalRecord siwtch = new SettingMenuProtos.SettingMenu.VideoInternalRecord();
                siwtch.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 78;
                req.menu.setVideoInternalRecord(siwtch);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setInternal_record_enable(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // PICTURE_MODE_SWITCH and PICTURE_MODE_DISPLAY use separate ids (77 and 79) and
            // separate fields (picture_mode and screen_mode).
            case PICTURE_MODE_SWITCH: {
                SettingMenuProtos.SettingMenu.VideoPictureInPicture si = new SettingMenuProtos.SettingMenu.VideoPictureInPicture();
                si.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid  = 77;
                req.menu.setVideoPictureInPicture(si);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setPicture_mode(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case PICTURE_MODE_DISPLAY: {
                SettingMenuProtos.SettingMenu.VideoScreenMode si = new SettingMenuProtos.SettingMenu.VideoScreenMode();
                si.mode = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 79;
                req.menu.setVideoScreenMode(si);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, () -> {
                            menu2.setScreen_mode(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case IRLED_MODE_SWITCH: {
                SettingMenuProtos.SettingMenu.VideoIrledMode si = new SettingMenuProtos.SettingMenu.VideoIrledMode();
                si.mode = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 80;
                req.menu.setVideoIrledMode(si);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setIrled_mode(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // After the device accepts a timezone, a gpstime_enable equal to VersionDefaultZero
            // triggers a nested applyValue that turns GPS sync on. That call passes through the
            // SYSTEMTIME_BY_GPS guards, which now see the new time_zone. It also sets menu to
            // SYSTEMTIME_BY_GPS, so the onMenuChanged(menu) that follows refers to that setting.
            case SYSTEMTIME_BY_TIMEZONE:  {
                SettingMenuProtos.SettingMenu.SysTimeZone sysTimeZone = new SettingMenuProtos.SettingMenu.SysTimeZone();
                sysTimeZone.v = DashCamUtils.parseIntOrZero(val);
                req.menu.mid = 33;
                req.menu.setSysTimeZone(sysTimeZone);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()-> {
                            menu2.setTime_zone(val);
                            if(DashCamConstants.VersionDefaultZero.equals(menu2.getGpstime_enable())){
                                applyValue(SettingMenu.SYSTEMTIME_BY_GPS,DashCamConstants.VersionDefaultOne);
                            }
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            case SYSTEMTIME_BY_SUMMER_HOURS: {
                SettingMenuProtos.SettingMenu.SysDaylightSavingTime sysDaylightSavingTime = new SettingMenuProtos.SettingMenu.SysDaylightSavingTime();
                sysDaylightSavingTime.onoff = DashCamUtils.isEnabledValue(val);
                req.menu.mid = 83;
                req.menu.setSysDaylightSavingTime(sysDaylightSavingTime);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true,new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response,()->{
                            menu2.setDaylight_saving_time(val);
                            adapter.notifyMenuDependents(mSetting);
                            onMenuChanged(menu);
                        });
                    }
                });
                break;
            }
            // The status query reuses menu id 84, the same one checkSupport sends. Only a
            // backmodel of 2 or 3 leads on to sendTransparentMode with the shared req. A missing
            // part of the reply returns after hiding progress, with no message, and other
            // backmodel values show the disconnected snack.
            case REAR_TRANSPARENT_MODE: {
                //先查询设备状态，后摄像头已连接时才设置
                DashcamProtos.DashcamPacket packetl = DashCamUtils.buildGetPacket(DashCamUtils.buildMenuGetRequest(84));
                byte[] manuData = MessageNano.toByteArray(packetl);
                bleConnection.getBleClient().send(2, manuData,true, new DashcamPacketCallback(packetl.type, packetl.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                        if (packet == null || packet.getSettingMenu() == null || packet.getSettingMenu().getResult() == null)
                            return;
                        SettingMenuProtos.SettingMenu.Result result = packet.getSettingMenu().getResult();
                        if (null == result.menus) return;
                        SettingMenuProtos.SettingMenu.Menu[] menus = result.menus.list;
                        if (menus != null && menus.length > 0) {
                            SettingMenuProtos.SettingMenu.Menu firstMenu = menus[0];
                            if (firstMenu != null) {
                                SettingMenuProtos.SettingMenu.DeviceState deviceState = firstMenu.getDeviceState();
                                if (deviceState != null && (deviceState.backmodel == 2 || deviceState.backmodel == 3)) {
                                    activity.showProgressDialog();
                                    sendTransparentMode(mSetting, val, req);
                                } else {
                                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_rear_cam_disconnected));
                                }
                            }
                        }
                    }
                });
                break;
            }
            // Both modes send menu id 85 and store parking_record_mode. The options offered for
            // them are filtered by getHiddenValues and getDisabledValues.
            case PARK_RECORD_MODE:
            case LAPSE_RECORD_MODE: {
                req.menu.mid = 85;
                SettingMenuProtos.SettingMenu.ParkingRecordMode parkingRecordMode = new SettingMenuProtos.SettingMenu.ParkingRecordMode();
                parkingRecordMode.mode = DashCamUtils.parseIntOrZero(val);
                req.menu.setParkingRecordMode(parkingRecordMode);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
                byte[] data = MessageNano.toByteArray(packet);
                bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                        showModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        handleSetResultSilently(response, ()-> {
                                menu2.setParking_record_mode(val);
                                adapter.notifyMenuDependents(mSetting);
                        });
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Click handler for the confirm button. It shows progress again, because applyValue hid it
     * before opening the dialog, then sends the timer.
     */
    private void onPowerLossTimeConfirmed(String time,SettingMenu selectedSetting,View v) {
        activity.showProgressDialog();
        sendAutoShutdownTimer(time,selectedSetting);
    }

    /**
     * Builds its own request (menu id 23) with the minutes parsed by Integer.parseInt. On success
     * parking_entertime receives the string, and both the chosen setting's dependents and
     * onMenuChanged are notified.
     */
    private void sendAutoShutdownTimer(String time,SettingMenu selectedSetting) {
        SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer shutdownTimer = new SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer();
        shutdownTimer.minutes = Integer.parseInt(time);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 23;
        request.menu.setSysNoMoveAutoShutdownTimer(shutdownTimer);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        byte[] data = MessageNano.toByteArray(packet);
        bleConnection.getBleClient().send(2,data,
                true,new DashcamPacketCallback(packet.type, packet.id ) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                showModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
               handleSetResultSilently(response, ()->saveValue(time,selectedSetting));
            }

            private void saveValue(String minutes,SettingMenu selectedSetting) {
                menu2.setParking_entertime(minutes);
                adapter.notifyMenuDependents(selectedSetting);
                onMenuChanged(menu);
            }

        });
    }

    /**
     * Called only after the rear-camera state check succeeds. It fills the caller's req with menu
     * id 81 and stores transparent_mode on success.
     */
    private void sendTransparentMode(SettingMenu s,String value,SettingMenuProtos.SettingMenu.MenuSetRequest req) {
        SettingMenuProtos.SettingMenu.VideoRearTransparent videoRearTransparent = new SettingMenuProtos.SettingMenu.VideoRearTransparent();
        videoRearTransparent.onoff = DashCamUtils.isEnabledValue(value);
        req.menu.mid = 81;
        req.menu.setVideoRearTransparent(videoRearTransparent);
        DashcamProtos.DashcamPacket packetl = DashCamUtils.buildSetPacket(req);
        byte[] datal = MessageNano.toByteArray(packetl);
        bleConnection.getBleClient().send(2, datal, true,new DashcamPacketCallback(packetl.type, packetl.id ) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                showModifyFailed();
            }
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                handleSetResultSilently(response,()-> {
                    menu2.setTransparent_mode(value);
                    adapter.notifyMenuDependents(s);
                    onMenuChanged(menu);
                });
            }
        });
    }

    /**
     * Switching on (value equals VersionDefaultOne) is not final on success:
     * DialogHelper.showWireOpenAlert offers two actions. One resends this request with
     * VersionDefaultZero and showToast false, reusing req; on that reply the else branch stores
     * the off value with no snack. The other shows success and stores value. Switching off stores
     * directly and shows the snack only when showToast is true. A busy reply shows the
     * over-temperature alert.
     */
    private void sendParkingActivityDetect(SettingMenu s, String value, SettingMenuProtos.SettingMenu.MenuSetRequest req, boolean showToast) {
        switchOn = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch parkingActivityDetectSwitch = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch();
        parkingActivityDetectSwitch.onoff = switchOn;
        req.menu.mid = 9;
        req.menu.setParkingActivityDetectSiwtch(parkingActivityDetectSwitch);
        DashcamProtos.DashcamPacket pl = DashCamUtils.buildSetPacket(req);
        byte[] dta = MessageNano.toByteArray(pl);
        bleConnection.getBleClient().send(2, dta, true, new DashcamPacketCallback(pl.type, pl.id ) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                showModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                handleSetResultWithRetryDialog(response, () -> {
                    if (DashCamConstants.VersionDefaultOne.equals(value)) {
                        DialogHelper.showWireOpenAlert(activity,
                                () -> sendParkingActivityDetect(s, DashCamConstants.VersionDefaultZero, req, false),
                                () -> {
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                    menu2.setParking_activity_enable(value);
                                    adapter.notifyMenuDependents(s);
                                }, activity.getPluginName());
                    } else {
                        if (showToast) {
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                        menu2.setParking_activity_enable(value);
                        adapter.notifyMenuDependents(s);
                    }
                }, () -> DialogHelper.showOverHighTempAlert(activity));
            }
        });
    }

    /**
     * Mirrors sendParkingActivityDetect with menu id 11 and showWireOpenConfirm. The revert action
     * resends VersionDefaultZero quietly, and that value is stored through applyLapseValue.
     */
    private void sendParkingTimeLapse(SettingMenu s, String value, SettingMenuProtos.SettingMenu.MenuSetRequest req, boolean showToast) {
        switchOn = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch parkingTimeLapseSwitch = new SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch();
        parkingTimeLapseSwitch.onoff = switchOn;
        req.menu.mid = 11;
        req.menu.setParkingTimeLapseSwitch(parkingTimeLapseSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
        byte[] data = MessageNano.toByteArray(packet);
        bleConnection.getBleClient().send(2, data, true, new DashcamPacketCallback(packet.type, packet.id ) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                showModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                handleSetResultWithRetryDialog(response, () -> {
                    if (DashCamConstants.VersionDefaultOne.equals(value)) {
                        DialogHelper.showWireOpenConfirm(activity,
                                () -> sendParkingTimeLapse(s, DashCamConstants.VersionDefaultZero, req, false),
                                () -> {
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                    applyLapseValue(value, s);
                                }, activity.getPluginName());
                    } else {
                        if (showToast) {
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                        applyLapseValue(value, s);
                    }
                }, () -> DialogHelper.showOverHighTempAlert(activity));
            }
        });
    }

    /**
     * Shared by both success paths of sendParkingTimeLapse. It stores lapserec_on and notifies
     * dependents and onMenuChanged.
     */
    private void applyLapseValue(String value, SettingMenu s) {
        menu2.setLapserec_on(value);
        adapter.notifyMenuDependents(s);
        onMenuChanged(menu);
    }

    /**
     * Copies the 4G channel and version into deviceAttr. deviceAttr must be non-null whenever
     * wwanDeviceInfo is set.
     */
    protected void applyWwanInfo() {
        if(this.wwanDeviceInfo != null) {
            deviceAttr.setmBle4gChannel(this.wwanDeviceInfo.channel4G);
            deviceAttr.setmBle4gVersion(this.wwanDeviceInfo.version4G);
        }
    }

    /**
     * Requests WWAN device info with a bare packet. On success it keeps the info and then reloads
     * the menu, so in the onPrepare path the menu fetch starts only after this reply. A reply
     * without device info hides progress and stops there.
     */
    private void loadWwanInfo() {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 0;
        byte[] data3 = MessageNano.toByteArray(packet);
        bleConnection.getBleClient().send(2,data3, true,new DashcamPacketCallback(packet.type, packet.id ) {
            @Override
            public void onFailure(int i,DashcamProtos.DashcamPacket pkt) {
                activity.hideProgressDialog();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                if (response.getWwan() != null && response.getWwan().getDeviceInfo() != null) {
                    wwanDeviceInfo = response.getWwan().getDeviceInfo();
                    reloadMenu();
                }
            }
        });
    }

    /**
     * Fetches the full menu and passes the list to BleMenuParse. Progress is hidden in both
     * outcomes, and missing result parts are skipped without any message.
     */
    public void reloadMenu() {
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildPacketType6Id3();
        bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                activity.hideProgressDialog();
                AppLogger.infoTag("ble com set ", " menu proto err " + code + (pkt == null ? " null " : (Object) pkt));
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                SettingMenuProtos.SettingMenu settingMenu = response.getSettingMenu();
                if (settingMenu != null) {
                    SettingMenuProtos.SettingMenu.Result result = settingMenu.getResult();
                    if (result != null && result.menus != null && result.menus.list != null) {
                        menuDataHelper.parseMenus(result.menus.list);
                    }
                }
                activity.hideProgressDialog();
            }
        });
    }

    /**
     * Sends the same request as reloadMenu, but routes the reply through handleSetResult with
     * force false. A non-zero code shows the failure snack, and only code 0 leads to parsing and
     * onMenuChanged. A failed send is only logged.
     */
    public void reloadMenuFromDevice() {
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildPacketType6Id3();
        bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                AppLogger.infoTag("ble com set ", " menu proto err " + code + (pkt == null ? " null " : (Object) pkt));
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                handleSetResult(response, () -> {
                    menuDataHelper.parseMenus(response.getSettingMenu().getResult().menus.list);
                    onMenuChanged(menu);
                }, false);
            }
        });
    }

    /**
     * Schedules a DelayedTask through the base class's dispatchTask, with DEFAULT_MODE, the given
     * constants, 3000L and runSafelyAsync as the task body.
     */
    @Override
    public void onDataLoaded(){
        dispatchTask(new DelayedTask(DEFAULT_MODE, 1073741823, 3000L,
                1,this::runSafelyAsync));
    }

    /**
     * Writes the same three extra keys that internalRestoreDataFromIntent and onActivityResult
     * read, and skips any null field so the receiver's empty check leaves its state alone. menu2
     * is serialised with JsonUtils and deviceAttr with fastjson; the receiving side parses both
     * with fastjson.
     */
    private void putMenuExtras(Intent intent) {
        if(this.menu2 != null) {
            intent.putExtra("menu", JsonUtils.toJson(this.menu2));
        }
        if(this.deviceAttr != null) {
            intent.putExtra("deviceAttr", JSON.toJSONString(this.deviceAttr));
        }
        if(this.wifiPassword != null) {
            intent.putExtra("wifi_pwd", this.wifiPassword);
        }
    }

    /**
     * Sets the activity result to OK with the current snapshot, so the screen that started this
     * one can read menu and deviceAttr back.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent();
        putMenuExtras(intent);
        this.activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Adds the snapshot extras to the base intent, so each child screen starts with the
     * presenter's current menu2, deviceAttr and Wi-Fi password.
     */
    @Override
    public Intent createIntent(Class intentClass, Integer requestCode) {
        Intent intent = super.createIntent(intentClass,requestCode);
        putMenuExtras(intent);
        return intent;
    }

    /**
     * True when DashCamUtils.isEnabledValue accepts the device's edog_auth value; menu2 must be
     * loaded.
     */
    @Override
    public boolean isSupported() {
        return DashCamUtils.isEnabledValue(menu2.getEdog_auth());
    }

    /**
     * Single-button dialog with no action on dismiss. In this class it serves the busy reply of
     * the cloud dog switch.
     */
    public void showDialogTip(int titleId, int contentId) {
        MessageDialog tipDialog = new MessageDialog(activity);
        tipDialog.setDialogTitle(activity.getString(titleId));
        tipDialog.setMessage(activity.getString(contentId));
        tipDialog.setSingleButton(activity.getString(R.string.know), null);
        tipDialog.show();
    }

    /**
     * Sends menu id 48 with the given flag. On success it stores the flag string in edog_auth and,
     * on the redesign screen, refreshes the cloud dog section. It uses force false, so no second
     * success snack appears beside the one the cloud dog switch already showed.
     */
    public void setDataCollectAuth(String isEnable) {
        boolean isAuth = DashCamUtils.isEnabledValue(isEnable);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch siwtch = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();
        siwtch.onoff = isAuth;
        SettingMenuProtos.SettingMenu.MenuSetRequest req = DashCamUtils.newMenuSetRequest();
        req.menu.mid = 48;
        req.menu.setSmartgoDataCollectAuthSwitch(siwtch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(req);
        byte[] data = MessageNano.toByteArray(packet);
        bleConnection.getBleClient().send(2,data, true,new DashcamPacketCallback(packet.type, packet.id ) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                showModifyFailed();
            }
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                handleSetResult(response, () -> saveValue(isEnable), false);
            }

            private void saveValue(String flag) {
                menu2.setEdog_auth(flag);
                if (activity instanceof CommonRedesignSettingActivity) {
                    ((CommonRedesignSettingActivity)activity).refreshCloudDogSetting();
                }
            }
        });
    }

    /**
     * Fills six menu fields with EMPTY_PLACEHOLDER: four directly here and two through
     * setCameraSettingEnable.
     */
    protected void resetPlaceholderMenus() {
        menu2.setMotor_boot_position(EMPTY_PLACEHOLDER);
        menu2.setMotor_parking_position(EMPTY_PLACEHOLDER);
        menu2.setAdas_on(EMPTY_PLACEHOLDER);
        menu2.setSupport_device_log(EMPTY_PLACEHOLDER);
        setCameraSettingEnable(EMPTY_PLACEHOLDER);
    }

    /**
     * Keeps camera_setting_enable and back_mirror_enable equal by setting both from the same
     * value.
     */
    private void setCameraSettingEnable(String value) {
        menu2.setCamera_setting_enable(value);
        menu2.setBack_mirror_enable(value);
    }

    /**
     * Request code 1, used by SPEED_WATERMARK_ROUTE, brings back either IS_REQUEST true, which
     * triggers a fresh device read and ignores any JSON, or a new snapshot. The snapshot replaces
     * menu2 and deviceAttr wholesale before the list redraws. Codes 2 and 3 carry the cloud dog
     * agreement as isAgree, stored as "1" or "0" in edog_auth.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String menu1 = data.getStringExtra("menu");
            String deviceAttr1 = data.getStringExtra("deviceAttr");
            if(data.getBooleanExtra(IS_REQUEST_KEY,false)) {
                reloadMenu();
                return;
            }
            if (!TextUtils.isEmpty(menu1)) {
                this.menu2 = JSON.parseObject(menu1, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttr1)) {
                this.deviceAttr = JSON.parseObject(deviceAttr1, HisiDeviceAttr.class);
            }
            adapter.notifyDataSetChanged();
        }
        if ((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
            // In this branch data is read without a null check, so results for codes 2 and 3 are
            // expected to come with an intent.
            boolean auth = data.getBooleanExtra("isAgree", false);
            menu2.setEdog_auth(auth ? "1" : "0");
            if (activity instanceof CommonRedesignSettingActivity) {
                ((CommonRedesignSettingActivity) activity).refreshCloudDogSetting();
            }
        }
    }

    /**
     * Queries menu id 84. When the reply has code 0 and at least one menu, a new DvrState with
     * just backcam and backmodel set from the first entry's device state is registered with
     * DvrStatusManager, where getHiddenValues later reads it. The callback gets FALSE on a send
     * failure or any other reply.
     */
    @Override
    public void checkSupport(Consumer<Boolean> callback) {
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildGetPacket(DashCamUtils.buildMenuGetRequest(84));
        bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
                AppLogger.debug("getDeviceBackCamState onError ===> code:" + code);
                callback.accept(Boolean.FALSE);
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                if (isSetSuccess(response) && response.getSettingMenu().getResult().menus != null
                        && response.getSettingMenu().getResult().menus.list.length > 0) {
                    SettingMenuProtos.SettingMenu.DeviceState deviceState = response.getSettingMenu().getResult().menus.list[0]
                            .getDeviceState();
                    DvrState state = new DvrState();
                    state.setBackcam(String.valueOf(deviceState.backcam));
                    state.setBackcammodel(String.valueOf(deviceState.backmodel));
                    DvrStatusManager.getInstance(activity, activity.getPluginName()).setState(state);
                    callback.accept(Boolean.TRUE);
                } else {
                    callback.accept(Boolean.FALSE);
                }
            }
        });
    }

    /**
     * Returns menu2 if present. Otherwise it parses the intent's menu extra with JsonUtils,
     * printing and ignoring parse errors, and returns menu2 as it then stands, which may still be
     * null. Without a menu extra the result is null.
     */
    @Override
    public HisiMenu getHisiMenu() {
        HisiMenu menu = menu2;
        if (menu != null) {
            return menu;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(menuJson)) {
                try {
                    if (menu2 == null) {
                        menu2 = JsonUtils.fromString(menuJson, HisiMenu.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return menu2;
            }
        }
        return null;
    }

    /**
     * Linear search using equals on each array element. No match returns 0 rather than -1, so
     * callers get a usable index; for example "x" in {"a","b"} returns 0, the same as a match on
     * "a". Array elements must be non-null, while value may be null.
     */
    public int indexOfValue(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps the DATEFORMAT value to a pattern: "0" gives year-month-day, "1" gives month-day-year
     * and "2" gives day-month-year, each followed by 24-hour time. Any other value, including
     * null, keeps the year-month-day default; for example "2" yields dd-MM-yyyy HH:mm:ss.
     */
    public SimpleDateFormat buildDateFormat() {
        Object dateformat = getCurrentValue(SettingMenu.DATEFORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(dateformat)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(dateformat)) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(dateformat)) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return format;
    }

    /**
     * Returns the device's language_support list as titles, or an empty array when there is no
     * menu.
     */
    @Override
    public String[] getMenuTitles() {
        HisiMenu menu = this.menu2;
        if (menu != null) {
            return menu.getLanguage_support();
        }
        return new String[]{};
    }


    /**
     * After the base cancellation, the first call on this presenter also notifies the device
     * through the command sender. Later calls skip that step because initialized stays true.
     */
    @Override
    public void cancelPending() {
        super.cancelPending();
        if (!initialized) {
            initialized = true;
            this.requestHelper.notifyDevice();
        }
    }

    /**
     * Replaces both snapshot references directly; it refreshes no UI and sends no request.
     */
    public void setDeviceData(HisiMenu menu,HisiDeviceAttr deviceAttr) {
        this.menu2 = menu;
        this.deviceAttr = deviceAttr;
    }

    /**
     * Inner callback for the camera rows, so it uses the outer adapter and result helpers. On
     * success it refreshes the chosen setting's dependents and reloads the whole menu through the
     * stored presenter, instead of writing a value into menu2.
     */
    class CameraSettingCallback extends DashcamPacketCallback {
        private SettingMenu mSet;
        DeviceSettingPresenter presenter;

        protected CameraSettingCallback(DeviceSettingPresenter presenter,int pktType, int pktId,String val,SettingMenu s) {
            super(pktType, pktId);
            this.mSet = s;
            this.presenter = presenter;
        }

        @Override
        public void onFailure(int code, DashcamProtos.DashcamPacket pkt) {
            showModifyFailed();
        }

        @Override
        public void onSuccess(DashcamProtos.DashcamPacket response) {
            handleSetResultSilently(response,()->{
                adapter.notifyMenuDependents(mSet);
                presenter.reloadMenu();
            });
        }
    }

}
