package com.mibetro.dashcam.utils;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that turn a device's reported menu into the list of setting entries the app may show for
 * that device.
 */
public class DashCamUtils {
    public static final String DVR_STATUS_KEY = "dvr_status";

    /**
     * Collects the setting entries the device menu supports and stores them as JSON
     * in the default preferences under a key derived from the given id.
     */
    public static void uploadEnabledSettings(Context context, Long uid, HisiMenu hisiMenu, HisiDeviceAttr hisiDeviceAttr) {
        // If any argument is null, nothing is written, so a list stored by an earlier call for the
        // same id stays in place.
        if (uid == null || hisiMenu == null || hisiDeviceAttr == null) return;
        // This is a plain list, not a set. Several fields add the same entry, so readers of the
        // stored JSON must tolerate repeated keys.
        List<String> enabledSettings = new ArrayList<>();
        // Every gate below tests presence, not value. TextUtils.isEmpty is true only for null or
        // "", so a field holding "0" or "off" still enables its entries.
        if (!TextUtils.isEmpty(hisiMenu.getReminder_enable())) {
            enabledSettings.add(SettingMenu.SD_FORMAT_ALERT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDriving_reminder_enable())) {
            enabledSettings.add(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
            enabledSettings.add(SettingMenu.WIFI_SETTING);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBootmusic())) {
            enabledSettings.add(SettingMenu.BOOT_MUSIC);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
            enabledSettings.add(SettingMenu.AUDIO);
            enabledSettings.add(SettingMenu.AUDIO_N);
            enabledSettings.add(SettingMenu.AUDIO_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
            enabledSettings.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }
        // Either field is enough to enable the whole G-sensor group. GSENSOR_COMMON_SENSITIVITY is
        // also added by the emergency_video_sens branch, so it can appear twice.
        if (!TextUtils.isEmpty(hisiMenu.getCollision_level())
                || !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
            enabledSettings.add(SettingMenu.GSENSOR);
            enabledSettings.add(SettingMenu.GSENSOR_N);
            enabledSettings.add(SettingMenu.GSENSOR_4);
            enabledSettings.add(SettingMenu.GSENSOR_ROUTE);
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        }
        // Any one of the three volume fields enables VOLUME and VOLUME_4. The mute and level
        // fields also add their own entries further down.
        if (!TextUtils.isEmpty(hisiMenu.getVolume())
                ||!TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())
                || !TextUtils.isEmpty(hisiMenu.getVolume_level())) {
            enabledSettings.add(SettingMenu.VOLUME);
            enabledSettings.add(SettingMenu.VOLUME_4);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_on())) {
            enabledSettings.add(SettingMenu.PARK_MONITORING);
            enabledSettings.add(SettingMenu.PARK_MONITORING_3);
            enabledSettings.add(SettingMenu.PARK_MONITORING_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
            enabledSettings.add(SettingMenu.TIME_LAPSE);
            enabledSettings.add(SettingMenu.TIME_LAPSE_ROUTE);
            enabledSettings.add(SettingMenu.TIME_LAPSE_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_on())) {
            enabledSettings.add(SettingMenu.ADAS);
            enabledSettings.add(SettingMenu.ADAS_ROUTE);
            enabledSettings.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_environment_lable())) {
            enabledSettings.add(SettingMenu.ADAS_DISPLAY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_limber_launch())) {
            enabledSettings.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_lane_departure())) {
            enabledSettings.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_limber_crash())) {
            enabledSettings.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_on())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG);
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_ROUTE);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_photo_enable())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_ratelimit_enable())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_roadconditions_enable())) {
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
            enabledSettings.add(SettingMenu.P1N);
            enabledSettings.add(SettingMenu.P1N_N);
            enabledSettings.add(SettingMenu.P1N_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
            enabledSettings.add(SettingMenu.VOICE_CONTROL);
            enabledSettings.add(SettingMenu.VOICE_CONTROL_2);
            enabledSettings.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRearview())) {
            enabledSettings.add(SettingMenu.REARVIEW);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
            enabledSettings.add(SettingMenu.BACKSENSORREC);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSplittime())) {
            enabledSettings.add(SettingMenu.RECORD_TIME);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            enabledSettings.add(SettingMenu.WDR);
            enabledSettings.add(SettingMenu.WDR_ROUTE);
            enabledSettings.add(SettingMenu.HDR_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCar_warning())) {
            enabledSettings.add(SettingMenu.FATIGUE_DRIVING);
        }
        // The enter-time entries appear when either the parking enter time or the no-move
        // auto-shutdown time is present.
        if (!TextUtils.isEmpty(hisiMenu.getParking_entertime()) || !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        // collision_detection_enable also drives PARK_MONITOR_TOTAL_SWITCH below, so one field can
        // enable both groups.
        if (!TextUtils.isEmpty(hisiMenu.getParking_threshold())
        || !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_2);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
        }
        // Language gates check for null and a non-empty support array instead of using isEmpty. A
        // present but empty default still passes, while a zero-length support array does not.
        if (hisiMenu.getLanguage_default() != null
                && hisiMenu.getLanguage_support() != null
                && hisiMenu.getLanguage_support().length > 0) {
            enabledSettings.add(SettingMenu.VOICE_LANGUAGE);
        }
        if (hisiMenu.getVoicecontrollanguage_default() != null
                && hisiMenu.getVoicecontrollanguage_support() != null
                && hisiMenu.getVoicecontrollanguage_support().length > 0) {
            enabledSettings.add(SettingMenu.LANGUAGE_SELECT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
            enabledSettings.add(SettingMenu.SCREEN_BRIGHTLNESS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
            enabledSettings.add(SettingMenu.SCREEN_SAVER);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
            enabledSettings.add(SettingMenu.LOGO_WATER_MARK);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTimezone())) {
            enabledSettings.add(SettingMenu.TIME_ZONE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
            enabledSettings.add(SettingMenu.SPEED_WATERMARK);
            enabledSettings.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            enabledSettings.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVideoencode())) {
            enabledSettings.add(SettingMenu.VIDEO_CODE);
            enabledSettings.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getResolution())) {
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION);
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDateformat())) {
            enabledSettings.add(SettingMenu.DATEFORMAT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_people_crash())) {
            enabledSettings.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_nonmotor_vehicle())) {
            enabledSettings.add(SettingMenu.ADAS_RIDER_COLLISION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getMotor_boot_position())) {
            enabledSettings.add(SettingMenu.PTZ);
        }
        if (!TextUtils.isEmpty(hisiMenu.getMotor_parking_position())) {
            enabledSettings.add(SettingMenu.PTZ_WATCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_NEW);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
        }
        // SCREEN_STANDBY_MODE_ROUTE is also added by the screenoff_type branch, so a menu with
        // both fields lists it twice.
        if (!TextUtils.isEmpty(hisiMenu.getScreen_saver_type())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_2);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_3);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSupport_device_log())) {
            enabledSettings.add(SettingMenu.GET_LOG);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAr_navigation())) {
            enabledSettings.add(SettingMenu.AR_NAVIGATION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSpeed_unit())) {
            enabledSettings.add(SettingMenu.SPEEDUNIT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSoundenable())) {
            enabledSettings.add(SettingMenu.SOUNDENABLE);
            enabledSettings.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            enabledSettings.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        // Either the collision strategy or the parking delay time enables the single
        // crash-strategy entry.
        if (!TextUtils.isEmpty(hisiMenu.getCollision_response_strategy())|| !TextUtils.isEmpty(hisiMenu.getParking_delaytime())) {
            enabledSettings.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getGpstime_enable())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_GPS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getNetworktime_enable())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_INTERNET);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
            enabledSettings.add(SettingMenu.EVENT_DETECTION);
            enabledSettings.add(SettingMenu.EVENT_DETECTION_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_light_enable())) {
            enabledSettings.add(SettingMenu.MONITOR_LIGHT);
            enabledSettings.add(SettingMenu.MONITOR_LIGHT_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRestrictionboard())) {
            enabledSettings.add(SettingMenu.SPEED_LIMIT_LABELS_REMIND);
        }
        // The total switch depends only on emergency_video_enable. That same field also enables
        // the G-sensor group above.
        if (!TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
            enabledSettings.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEmergency_video_sens())) {
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())) {
            enabledSettings.add(SettingMenu.VOLUME_ROUTE);
            enabledSettings.add(SettingMenu.VOLUME_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVolume_level())) {
            enabledSettings.add(SettingMenu.VOLUME_SENS);
            enabledSettings.add(SettingMenu.VOLUME_SENS_NEW);
        }
        // This needs only collision_detection_enable, while the threshold entries above accept
        // either of two fields.
        if (!TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getPre_record_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_PRERECORD_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_detection_sens())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        }
        if (!TextUtils.isEmpty(hisiMenu.getKey_volume())) {
            enabledSettings.add(SettingMenu.BUTTON_VOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVoltage_threshold())) {
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_CLONED);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBattery_protection_level())) {
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_NINE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getImaging_style())) {
            enabledSettings.add(SettingMenu.IMAGE_FORMATION_STYLE_ROUTE);
            enabledSettings.add(SettingMenu.IMAGE_FORMATION_STYLE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSatelite_position_status())) {
            enabledSettings.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
        }
        // parking_activity_enable already added the event-detection entries above. This adds the
        // separate total switch.
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
            enabledSettings.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_sens())) {
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_res_strategy())) {
            enabledSettings.add(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTakestyle_mode())) {
            enabledSettings.add(SettingMenu.PHOTO_STYLE_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreen_protection_mode())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
            enabledSettings.add(SettingMenu.SCREEN_PROTECTION_MODE_CHOICE);
        }
        // Both conditions must hold. Because of short-circuit evaluation, hasMirrorOrFlip is not
        // called when camera_setting_enable is empty.
        if (!TextUtils.isEmpty(hisiMenu.getCamera_setting_enable()) && hasMirrorOrFlip(hisiMenu)) {
            enabledSettings.add(SettingMenu.ROTATE_PLAY_STREAM_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.DEMIST_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSpeed_mark_enable())) {
            enabledSettings.add(SettingMenu.SPEED_MARK_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLatitude_mark_enable())) {
            enabledSettings.add(SettingMenu.LATITUDE_MARK_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.DEMIST_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDefault_duration())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRemote_live_enable())) {
            enabledSettings.add(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE);
            enabledSettings.add(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWifi_band())) {
            enabledSettings.add(SettingMenu.WIFI_BAND);
        }
        if (!TextUtils.isEmpty(hisiMenu.getInternal_record_enable())) {
            enabledSettings.add(SettingMenu.INTERNAL_RECORD_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getPicture_mode())) {
            enabledSettings.add(SettingMenu.PICTURE_MODE);
            enabledSettings.add(SettingMenu.PICTURE_MODE_SWITCH);
            enabledSettings.add(SettingMenu.PICTURE_MODE_DISPLAY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getIrled_mode())) {
            enabledSettings.add(SettingMenu.IRLED_MODE);
            enabledSettings.add(SettingMenu.IRLED_MODE_SWITCH);
        }
        // demist_enable and transparent_mode both add PICTURE_QUALITY, so it can appear twice when
        // both are present.
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.PICTURE_QUALITY);
            enabledSettings.add(SettingMenu.FRONT_DEMIST_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTransparent_mode())) {
            enabledSettings.add(SettingMenu.PICTURE_QUALITY);
            enabledSettings.add(SettingMenu.REAR_TRANSPARENT_MODE);
        }
        // These are null checks, not isEmpty checks, so empty values still count. All three must
        // be present, and the rear resolution is gated on its own.
        if (hisiMenu.getVideo_format_support() != null && hisiMenu.getFront_resolution() != null && hisiMenu.getInside_resolution() != null) {
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW);
            enabledSettings.add(SettingMenu.FRONT_CAMERA);
            enabledSettings.add(SettingMenu.INNER_CAMERA);
        }
        if (hisiMenu.getRear_resolution() != null) {
            enabledSettings.add(SettingMenu.REAR_CAMERA);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTime_zone())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_TIMEZONE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDaylight_saving_time())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS);
        }
        // This is the only entry decided by the device attributes rather than by the menu.
        if (!TextUtils.isEmpty(hisiDeviceAttr.getGpsdataversion())) {
            enabledSettings.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_record_mode())) {
            enabledSettings.add(SettingMenu.PARK_RECORD_MODE);
            enabledSettings.add(SettingMenu.LAPSE_RECORD_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEmgr_tone())) {
            enabledSettings.add(SettingMenu.EMERGENCY_VIDEO_ALERT_SOUND);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_collision_indicator_enable())) {
            enabledSettings.add(SettingMenu.COllISION_PILOT_LAMP);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_indicator_enable())) {
            enabledSettings.add(SettingMenu.ACTIVITY_PILOT_LAMP);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_looks_around())) {
            enabledSettings.add(SettingMenu.CAMERA_SURROUND_VIEW);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAuto_brightness_enable())) {
            enabledSettings.add(SettingMenu.AUTO_BRIGHTNESS_ADJUST);
        }
        if (!TextUtils.isEmpty(hisiMenu.getReversing_line_enable())) {
            enabledSettings.add(SettingMenu.REVERSE_ASSIST_LINE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getGlobalmirror_type())) {
            enabledSettings.add(SettingMenu.MIRROR_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTouchscreen_tones())) {
            enabledSettings.add(SettingMenu.TOUCH_SCREEN_VOICE);
        }
        // Entries that every device supports
        enabledSettings.add(SettingMenu.SYSTEMTIME);
        enabledSettings.add(SettingMenu.SYSTEMTIME_ROUTE);
        enabledSettings.add(SettingMenu.VIDEO_SETTING);
        enabledSettings.add(SettingMenu.WIFI_SETTING_ROUTE);
        enabledSettings.add(SettingMenu.SET_WIFI_PASSPORT);
        enabledSettings.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        enabledSettings.add(SettingMenu.SD_FORMAT);
        enabledSettings.add(SettingMenu.RESET);
        enabledSettings.add(SettingMenu.ABOUT);
        enabledSettings.add(SettingMenu.ADVANCED_SETTING);
        enabledSettings.add(SettingMenu.ADAS_ALERT);
        enabledSettings.add(SettingMenu.ELECTRONIC_DOG_ALERT);
        enabledSettings.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
        enabledSettings.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        enabledSettings.add(SettingMenu.ADAS_ALERT_REDESIGN);
        enabledSettings.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        enabledSettings.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
        enabledSettings.add(SettingMenu.DETECT_CRASH_ROUTE);

        // The JSON array keeps the list order: conditional entries in branch order, then the
        // unconditional ones.
        String list = JSON.toJSONString(enabledSettings);
        // The key is the id converted by longToString, so each call replaces the whole list
        // previously stored for that id.
        SharedPrefsUtil.putDefault(context, longToString(uid), list);
    }
}
