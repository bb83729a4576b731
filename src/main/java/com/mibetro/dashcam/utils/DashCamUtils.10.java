package com.mibetro.dashcam.utils;

import android.content.Context;
import android.text.TextUtils;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

public class DashCamUtils {

    /**
     * A null or empty array gives "". Otherwise the items are joined with " | ", so {"a", "b"}
     * becomes "a | b".
     */
    public static String joinItems(Context context, String[] items) {
        if (items == null || items.length == 0)
            return "";
        return String.join(" | ", items);
    }

    /**
     * The inner menu is created here so callers can set its fields without a null check of their
     * own.
     */
    public static SettingMenuProtos.SettingMenu.MenuSetRequest newMenuSetRequest() {
        SettingMenuProtos.SettingMenu.MenuSetRequest request = new SettingMenuProtos.SettingMenu.MenuSetRequest();
        request.menu = new SettingMenuProtos.SettingMenu.Menu();
        return request;
    }

    /**
     * Matches only the exact strings "5", "9" and "19". A null value throws NullPointerException,
     * because switching on a null String does.
     */
    public static boolean isGroupOneValue(String value) {
        switch (value) {
            case "5":
            case "9":
            case "19":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the exact string "1" counts as enabled. A null value throws NullPointerException.
     */
    public static boolean isEnabledValue(String value) {
        return value.equals("1");
    }

    /**
     * Get requests are wrapped with wrapMenuGet and built by buildSettingMenuPacket1. Set requests
     * use the other pair in buildSetPacket.
     */
    public static DashcamProtos.DashcamPacket buildGetPacket(SettingMenuProtos.SettingMenu.MenuGetRequest request) {
        return buildSettingMenuPacket1(wrapMenuGet(request));
    }

    public static Object getMenuValue(final SettingMenu menu, final HisiMenu hisiMenu, final MenuSettings settings) {
        // Returns null only when both sources are missing. Past this check, every branch that
        // reads settings runs with hisiMenu null, so settings is non-null there.
        if (hisiMenu == null && settings == null) {
            return null;
        }
        // This menu has its own branch because its value can come from a local preference instead
        // of either menu object.
        if (menu == SettingMenu.AUTO_SYNC_WHEELPATH) {
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAutosync_enable())) {
                return hisiMenu.getAutosync_enable();
            }
            // Fall back to the locally stored preference
            boolean autoSync = (boolean) SharedPrefsUtil.getDefault(BaseApplication.getAppContext(), "com.mibetro.dashcam.auto_synchronize", false);
            // The fallback uses the format of the source in use: "ON"/"OFF" when there is no
            // HiSilicon menu, and "1"/"0" when there is one whose autosync field is empty.
            if (hisiMenu == null) {
                return autoSync ? "ON" : "OFF";
            } else {
                return autoSync ? "1" : "0";
            }
        }
        // A HiSilicon menu always wins over settings when both are present. A null return means
        // this source has no value for the menu.
        switch (menu) {
            case VOLTAGE_PROTECT_NINE:
                return hisiMenu != null ? hisiMenu.getBattery_protection_level() : null;
            case VOLTAGE_PROTECT:
            case VOLTAGE_PROTECT_CLONED:
                return hisiMenu != null ? hisiMenu.getVoltage_threshold() : null;
            case TOUCH_SCREEN_VOICE:
                return hisiMenu != null ? hisiMenu.getTouchscreen_tones() : settings.getTouchTone();
            case FRONT_DEMIST_MODE:
            case DEMIST_CHOICE:
                return hisiMenu != null ? hisiMenu.getDemist_enable() : null;
            case BACK_CAM_ROTATE_CHOICE:
                return hisiMenu != null ? hisiMenu.getBack_flip_enable() : null;
            case BACK_CAM_MIRROR_CHOICE:
                return hisiMenu != null ? hisiMenu.getBack_mirror_enable() : null;
            case FRONT_CAM_ROTATE_CHOICE:
                return hisiMenu != null ? hisiMenu.getFront_flip_enable() : null;
            case FRONT_CAM_MIRROR_CHOICE:
                return hisiMenu != null ? hisiMenu.getFront_mirror_enable() : null;
            case SCREEN_PROTECTION_MODE_CHOICE:
            case SCREEN_STANDBY_MODE2_CHOICE:
                return hisiMenu != null ? hisiMenu.getScreen_protection_mode() : settings.getLcdStandbyMode();
            case BUTTON_VOICE:
                return hisiMenu != null ? hisiMenu.getKey_volume() : null;
            case PHOTO_STYLE_CHOICE:
                return hisiMenu != null ? hisiMenu.getTakestyle_mode() : null;
            case ACTIVITY_PILOT_LAMP:
                return hisiMenu != null ? hisiMenu.getParking_activity_indicator_enable() : null;
            case COllISION_PILOT_LAMP:
                return hisiMenu != null ? hisiMenu.getParking_collision_indicator_enable() : null;
            case MIRROR_MODE:
                return hisiMenu != null ? hisiMenu.getGlobalmirror_type() : null;
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
            case EVNET_DETECT_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getParking_activity_sens() : null;
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                return hisiMenu != null ? hisiMenu.getParking_activity_res_strategy() : null;
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                return hisiMenu != null ? hisiMenu.getDriving_reminder_enable() : null;
            case EVENT_DETECTION:
            case EVNET_DETECT_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getParking_activity_enable() : null;
            case CRASH_RESPONSE_STRATEGY:
                // Prefers collision_response_strategy and falls back to parking_delaytime only
                // when the strategy is null.
                return hisiMenu != null ? hisiMenu.getCollision_response_strategy() != null ? hisiMenu.getCollision_response_strategy() : hisiMenu.getParking_delaytime() : settings.getParkRespStrategy();
            case BOOT_MUSIC:
                return hisiMenu != null ? hisiMenu.getBootmusic() : settings.getBootMusic();
            case TURN_ON_OFF_ALERT:
            case SOUNDENABLE:
                return hisiMenu != null ? hisiMenu.getSoundenable() : settings.getApkPowerTone();
            case MONITOR_LIGHT:
                return hisiMenu != null ? hisiMenu.getParking_light_enable() : null;
            case SCREEN_STANDBY_MODE_3:
            case SCREEN_STANDBY_MODE_2:
                return hisiMenu != null ? hisiMenu.getScreen_saver_type() : null;
            case SCREEN_STANDBY_MODE:
            case SCREEN_STANDBY_MODE_NEW:
                return hisiMenu != null ? hisiMenu.getScreenoff_type() : null;
            case SPEED_LIMIT_LABELS_REMIND:
                return hisiMenu != null ? hisiMenu.getRestrictionboard() : null;
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
            case PARK_MONITOR_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getCollision_detection_sens() : settings.getParkingSens();
            case WIFI_SETTING:
                return hisiMenu != null ? hisiMenu.getWifibootenable() : settings.getApkPwrOnWifi();
            case TIME_ZONE:
                return hisiMenu != null ? hisiMenu.getTimezone() : null;
            case SYSTEMTIME_BY_GPS:
                return hisiMenu != null ? hisiMenu.getGpstime_enable() : null;
            case SYSTEMTIME_BY_INTERNET:
                return hisiMenu != null ? hisiMenu.getNetworktime_enable() : null;
            case SCREEN_POWER_DOWN_TIME:
                return hisiMenu != null ? hisiMenu.getScreenautosleep_time() : settings.getLCDPower();
            case SCREEN_BRIGHTLNESS:
                return hisiMenu != null ? hisiMenu.getLcdbrightness() : null;
            case SCREEN_SAVER:
                return hisiMenu != null ? hisiMenu.getScreensaver_time() : null;
            case SYSTEMTIME_BY_SUMMER_HOURS:
                return hisiMenu != null ? hisiMenu.getDaylight_saving_time() : null;
            case SYSTEMTIME_BY_TIMEZONE:
                return hisiMenu != null ? hisiMenu.getTime_zone() : null;
            case WIFI_BAND:
                return hisiMenu != null ? hisiMenu.getWifi_band() : null;
            case INTERNAL_RECORD_SWITCH:
                return hisiMenu != null ? hisiMenu.getInternal_record_enable() : null;
            case IRLED_MODE_SWITCH:
                return hisiMenu != null ? hisiMenu.getIrled_mode() : null;
            case BOOT_UP_ALLOW_P2P_CHOICE:
                return hisiMenu != null ? hisiMenu.getRemote_live_enable() : null;
            case PARK_MONITOR_RECORD_TIME:
                return hisiMenu != null ? hisiMenu.getDefault_duration() : settings.getParkingLimitHours();
            case P1N:
            case P1N_N:
                return hisiMenu != null ? hisiMenu.getP1N0enable() : settings.getP1N();
            case RECORD_TIME:
                return hisiMenu != null ? hisiMenu.getSplittime() : settings.getLoopingVideo();
            case WDR:
                return hisiMenu != null ? hisiMenu.getWdr_enable() : settings.getWDR();
            case SD_FORMAT_ALERT:
                return hisiMenu != null ? hisiMenu.getReminder_enable() : settings.getFormatNoteEn();
            case LOGO_WATER_MARK:
                // If the logo stamp setting is null, the time stamp flag is shown instead.
                if (hisiMenu != null) {
                    return hisiMenu.getLogoshowenable();
                } else if (settings.getApkLogoStamp() != null) {
                    return settings.getApkLogoStamp();
                } else {
                    return settings.getApkTimeStampEn();
                }
            case SPEED_WATERMARK:
                return hisiMenu != null ? hisiMenu.getWatermark_on() : settings.getSpeedStamp();
            case SPEED_MARK_CHOICE:
                return hisiMenu != null ? hisiMenu.getSpeed_mark_enable() : null;
            case LATITUDE_MARK_CHOICE:
                return hisiMenu != null ? hisiMenu.getLatitude_mark_enable() : null;
            case REAR_CAMERA:
                return hisiMenu != null ? hisiMenu.getRear_resolution() : null;
            case FRONT_CAMERA:
                return hisiMenu != null ? hisiMenu.getFront_resolution() : null;
            case REARVIEW:
                return hisiMenu != null ? hisiMenu.getRearview() : null;
            case BACKSENSORREC:
                return hisiMenu != null ? hisiMenu.getBacksensorrec() : null;
            case PARK_MONITOR_PRERECORD_SWITCH:
                // Without a HiSilicon menu this falls back to the time-lapse setting
                return hisiMenu != null ? hisiMenu.getPre_record_enable() : settings.getTimelapse();
            case EMERGENCY_VIDEO_ALERT_SOUND:
                return hisiMenu != null ? hisiMenu.getEmgr_tone() : null;
            case INNER_CAMERA:
                return hisiMenu != null ? hisiMenu.getInside_resolution() : null;
            case REVERSE_ASSIST_LINE:
                return hisiMenu != null ? hisiMenu.getReversing_line_enable() : null;
            case CAMERA_SURROUND_VIEW:
                return hisiMenu != null ? hisiMenu.getCollision_looks_around() : null;
            case AUTO_BRIGHTNESS_ADJUST:
                return hisiMenu != null ? hisiMenu.getAuto_brightness_enable() : null;
            case ELECTRONIC_DOG:
            case CLOUD_ELECTRONIC_DOG:
                return hisiMenu != null ? hisiMenu.getEdog_on() : null;
            case ELECTRONIC_DOG_PHOTO:
            case CLOUD_ELECTRONIC_DOG_EYE:
                return hisiMenu != null ? hisiMenu.getEdog_photo_enable() : null;
            case SPEEDUNIT:
                return hisiMenu != null ? hisiMenu.getSpeed_unit() : settings.getSpeedUnit();
            case ADAS:
                return hisiMenu != null ? hisiMenu.getAdas_on() : settings.getADAS();
            case ADAS_DISPLAY:
                return hisiMenu != null ? hisiMenu.getAdas_environment_lable() : settings.getAdasMark();
            case ADAS_LANE_DEPARTURE:
                return hisiMenu != null ? hisiMenu.getAdas_lane_departure() : settings.getLDWS();
            case ADAS_LIMBER_CRASH:
                return hisiMenu != null ? hisiMenu.getAdas_limber_crash() : settings.getFCWS();
            case ADAS_LIMBER_LAUNCH:
                return hisiMenu != null ? hisiMenu.getAdas_limber_launch() : settings.getSAG();
            case ADAS_RIDER_COLLISION:
                return hisiMenu != null ? hisiMenu.getAdas_nonmotor_vehicle() : null;
            case ADAS_PEDESTRIAN_COLLISION:
                return hisiMenu != null ? hisiMenu.getAdas_people_crash() : null;
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getLapserec_on() : settings.getTimelapse();
            case DATEFORMAT:
                return hisiMenu != null ? hisiMenu.getDateformat() : settings.getDateTimeFormat();
            case VOICE_LANGUAGE:
                return hisiMenu != null ? hisiMenu.getLanguage_default() : settings.getApkLanguage();
            case FATIGUE_DRIVING:
                return hisiMenu != null ? hisiMenu.getCar_warning() : null;
            case PARK_RECORD_MODE:
            case LAPSE_RECORD_MODE:
                return hisiMenu != null ? hisiMenu.getParking_record_mode() : null;
            case PARK_MONITOR_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getCollision_detection_enable() : settings.getParkingEn();
            case GSENSOR_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getEmergency_video_enable() : settings.getEmergencyEn();
            case GSENSOR_COMMON_FIVE_SENSITIVITY:
            case GSENSOR_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getEmergency_video_sens() : settings.getEmergencySens();
            case PICTURE_MODE_DISPLAY:
                return hisiMenu != null ? hisiMenu.getScreen_mode() : null;
            case PICTURE_MODE_SWITCH:
                return hisiMenu != null ? hisiMenu.getPicture_mode() : null;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                return hisiMenu != null ? hisiMenu.getEdog_roadconditions_enable() : null;
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
            case ELECTRONIC_DOG_RATELIMIT:
                return hisiMenu != null ? hisiMenu.getEdog_ratelimit_enable() : null;
            case REAR_TRANSPARENT_MODE:
                return hisiMenu != null ? hisiMenu.getTransparent_mode(): null;
            // Only settings supplies this value. With a HiSilicon menu present it is always null.
            case PARK_MONITORING_ACC:
                return hisiMenu != null ? null : settings.getParkMonitoring();
            case LANGUAGE_SELECT:
                return hisiMenu != null ? hisiMenu.getVoicecontrollanguage_default() : null;
            case AUDIO:
                return hisiMenu != null ? hisiMenu.getAudioin_mute() : settings.getApkGetMic();
            case AUDIO_N:
                return hisiMenu != null ? hisiMenu.getAudioin_mute() : settings.getApkGetMic();
            // Only settings supplies the recording quality. With a HiSilicon menu present it is
            // always null.
            case VIDEO_QUALITY:
                return hisiMenu != null ? null : settings.getApkRecQuality();
            case GSENSOR:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case GSENSOR_N:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case GSENSOR_4:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case VIDEO_CODE:
                return hisiMenu != null ? hisiMenu.getVideoencode() : settings.getVideoCode();
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                return hisiMenu != null ? hisiMenu.getResolution() : settings.getVideoResolution();
            case VOICE_CONTROL_2:
            case VOICE_CONTROL:
                return hisiMenu != null ? hisiMenu.getVoicecontrolenable() : settings.getApkGetSpeechSens();
            case PARK_MONITORING:
            case PARK_MONITORING_3:
                return hisiMenu != null ? hisiMenu.getParking_on() : settings.getParkMonitoring();
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
                // Prefers the no-move auto-shutdown time and uses parking_entertime only when that
                // is null.
                return hisiMenu != null ? (hisiMenu.getNomove_autoshutdown_time() != null ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime()) : settings.getPowerOffDelay();
            case PARK_MONITOR_ENTERTIME_NO_OFF:
                return hisiMenu != null ? (hisiMenu.getNomove_autoshutdown_time() != null ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime()) : settings.getPowerOffDelay();
            case PARK_MONITOR_THRESHOLD_2:
            case PARK_MONITOR_THRESHOLD_4:
            case PARK_MONITOR_THRESHOLD:
                return hisiMenu != null ? hisiMenu.getParking_threshold() : settings.getParkMonitoring();
            case VOLUME:
                return hisiMenu != null ? hisiMenu.getVolume() : settings.getApkGetVol();
            case VOLUME_4:
                return hisiMenu != null ? hisiMenu.getVolume() : settings.getApkGetVol();
            case VOLUME_SWITCH:
                return hisiMenu != null ? hisiMenu.getVolum_mute_enable() : null;
            case VOLUME_SENS:
            case VOLUME_SENS_NEW:
                return hisiMenu != null ? hisiMenu.getVolume_level() : settings.getApkGetVol();
        }
        // Any menu not listed above gets null from both sources.
        return null;
    }

    /**
     * Matches only "12", "13" and "20". As with isGroupOneValue, value must be non-null.
     */
    public static boolean isGroupTwoValue(String value) {
        switch (value) {
            case "12":
            case "13":
            case "20":
                return true;
            default:
                return false;
        }
    }

    /**
     * A 0 result cannot tell "0" apart from unparsable input.
     */
    public static int parseIntOrZero(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Set requests are wrapped with wrapMenuSet and built by buildSettingMenuPacket0. Get requests
     * use the other pair in buildGetPacket.
     */
    public static DashcamProtos.DashcamPacket buildSetPacket(SettingMenuProtos.SettingMenu.MenuSetRequest request) {
        return buildSettingMenuPacket0(wrapMenuSet(request));
    }

    public static String getDisplayLabel(Context context, String value, String key, String[] labels, String[] keys) {
        // "0" maps to the close label whatever the key is. The "0".equals order also lets a null
        // value fall through without throwing.
        if ("0".equals(value))
            return context.getString(R.string.dc_close);
        // labels must be parallel to keys, so that the position of key in keys picks its label.
        int index = indexOfString(keys, key);
        return labels[index];
    }

    public static boolean isWdrCompatible(DashCam mDashCam, String value, String key) {
        // Always compatible when the device is not WDR-related. Only then does the frame-rate
        // check decide.
        return !mDashCam.isRelateWdr() || DashCamUtils.isLowFrameRate(value, key);
    }

    /**
     * Any exception falls back to def. Integer.parseInt throws NumberFormatException for null, "",
     * surrounding spaces, non-digits and out-of-range values. For example, "42" gives 42, while
     * "abc" and "2147483648" give def.
     */
    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
        }
        return def;
    }
}
