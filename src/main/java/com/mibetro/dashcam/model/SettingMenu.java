/*
 * Enumerates the entries a dash-cam settings screen can show. Each entry gets a layout type code,
 * an optional title string resource, and up to three string-array resources: the labels shown to
 * the user, the value list for HISI devices and the value list for mstar devices. The getters
 * resolve those ids through the application context on each call, and an absent array comes back
 * as null (0 from getHisiValuesRes). isSwitch and isSens classify a constant only by which shared
 * arrays it holds, so a new constant that reuses the common switch arrays counts as a switch with
 * no other change. getValue and menuMap tie a few constants to string fields of a HisiMenu, and
 * the only mutable state is the isOnlyChoice flag on each shared constant.
 */
package com.mibetro.dashcam.model;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;

/**
 * Each constant passes its type code first, then optionally a title string resource, then the
 * display-name array and the HISI and mstar value arrays in that order. Several constants share
 * one title; the four using dc_sensitivity, for example, differ only by their arrays and by which
 * HisiMenu field getValue and menuMap tie them to. Declaration order fixes what values() and
 * ordinal() return.
 */
public enum SettingMenu {

    /**
     * A null array argument means the constant has no such list. GSENSOR_N passes null for mstar,
     * so getMstarValues() and getMstarValuesRes() both return null for it. LANGUAGE_SELECT and the
     * resolution and camera entries pass null for all three and carry only a title.
     */
    SCREEN_POWER_DOWN_TIME(0, R.string.dc_screen_power_down_title, R.array.lcd_power_names, R.array.hisi_lcd_power_values, R.array.lcd_power_values)
    , WIFI_SETTING(0, R.string.dc_wifi_setting, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , SD_FORMAT_ALERT(0, R.string.dc_sdcard_format_alert, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , GSENSOR(0, R.string.dc_gsensor_title, R.array.gsensor_names, R.array.hisi_old_gsensor_values, R.array.gsensor_values)
    , GSENSOR_N(0, R.string.dc_gsensor_title, R.array.gsensor_names, R.array.hisi_new_gsensor_values, null)
    , GSENSOR_4(0, R.string.dc_gsensor_title, R.array.common_redesign_four_with_off_names, R.array.four_item_gsensor_values, R.array.mstar_four_item_gsensor_values)
    , GSENSOR_TOTAL_SWITCH(0, R.string.reocrd_emergency_video, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , GSENSOR_COMMON_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, R.array.mstar_common_sens_values)
    , GSENSOR_COMMON_FIVE_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_redesign_five_sensitivity_names, R.array.hisi_common_rdn_five_sensitivity_values, null)
    , VIDEO_QUALITY(0, R.string.dc_video_quality_title, R.array.video_quality_names, null, R.array.apk_video_quality_values)
    , AUDIO(0, R.string.dc_audio_title_fromdr1500, R.array.mic_names_fromdr1500, R.array.hisi_mic_values, R.array.apk_mic_values)
    , AUDIO_N(0, R.string.dc_audio_title_fromdr1500, R.array.mic_names_fromdr1500, R.array.hisi_mic_values, R.array.apk_mic_values)
    , VOLUME(0, R.string.dc_volume_title, R.array.vol_names, R.array.hisi_vol_values, R.array.apk_vol_values)
    , VOLUME_4(0, R.string.dc_volume_title, R.array.common_redesign_four_with_off_names, R.array.hisi_vol_values_0011, R.array.new_apk_vol_values)
    , VOLUME_SWITCH(0, R.string.dc_setting_volume_silence_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , VOLUME_SENS(0, R.string.dc_setting_volume_title, R.array.three_volume_names, R.array.three_volume_values, R.array.apk_vol_values)
    , VOLUME_SENS_NEW(0, R.string.dc_setting_volume_title, R.array.common_redesign_five_sensitivity_names, R.array.speak_volume, null)
    , VOICE_CONTROL(0, R.string.dc_speech_senser_title, R.array.speech_senser_names, null, R.array.apk_speech_senser_values)
    , VOICE_CONTROL_2(0, R.string.dc_speech_senser_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , LANGUAGE_SELECT(0, R.string.dc_language_select, null, null, null)
    , BOOT_MUSIC(0, R.string.dc_boot_music_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , VIDEO_CODE(0, R.string.dc_70mai_device1500_guide_videocode_title, R.array.video_code_dr0016_names, R.array.hisi_video_code_values, R.array.video_code_values)
    , PARK_MONITORING(0, R.string.dc_praking_monitor_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARK_MONITORING_3(0, R.string.dc_praking_monitor_title, R.array.park_monitoring_names, null, R.array.park_monitoring_values)
    , PARK_MONITOR_ENTERTIME(0, R.string.dc_park_enter_time_title, R.array.parking_entertime_names, R.array.hisi_parking_entertime_values, R.array.parking_entertime_values)
    , PARK_MONITOR_ENTERTIME_4(0, R.string.dc_park_enter_time_title, R.array.parking_entertime_names_2500, R.array.hisi_parking_entertime_values_0009, R.array.mstar_parking_entertime_values)
    , PARK_MONITOR_ENTERTIME_NO_OFF(0, R.string.dc_praking_monitor_Entertime_title, R.array.parking_monitor_entertime_names, R.array.hisi_praking_monitor_entertime_values, null)
    , PARK_MONITOR_THRESHOLD_2(0, R.string.dc_praking_monitor_Threshold_title, R.array.parking_monitor_threshold_names, R.array.hisi_praking_monitor_threshold_values, null)
    , PARK_MONITOR_THRESHOLD(0, R.string.dc_praking_monitor_title, R.array.parking_threshold_names, R.array.hisi_parking_threshold_values, null)
    , PARK_MONITOR_THRESHOLD_4(0, R.string.dc_praking_monitor_title, R.array.common_redesign_four_with_off_names, R.array.three_hisi_parking_threshold_values, R.array.park_monitor_threshold_values)
    , PARK_MONITOR_TOTAL_SWITCH(0, R.string.dc_detect_crash_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARK_MONITOR_PRERECORD_SWITCH(0, R.string.dc_setting_park_monitor_prerecord, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARK_MONITOR_COMMON_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, R.array.mstar_common_sens_values)
    , PARK_MONITOR_COMMON_SENSITIVITY_MAX(0, R.string.dc_sensitivity, R.array.common_redesign_five_sensitivity_names, R.array.hisi_common_rdn_five_sensitivity_values, null)
    , PARK_MONITOR_COMMON_SIX_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_redesign_six_sensitivity_names, R.array.hisi_common_rdn_six_sensitivity_values, null)
    , EVNET_DETECT_TOTAL_SWITCH(0, R.string.dc_event_detection, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , EVNET_DETECT_COMMON_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, null)
    , EVNET_DETECT_COMMON_FOUR_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_redesign_four_sensitivity_names, R.array.hisi_common_rdn_four_sensitivity_values, null)
    , EVNET_DETECT_COMMON_FIVE_SENSITIVITY(0, R.string.dc_sensitivity, R.array.common_redesign_five_sensitivity_names, R.array.hisi_common_rdn_five_sensitivity_values, null)
    , TIME_LAPSE(0, R.string.dc_time_lapse_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , TIME_LAPSE_TOTAL_SWITCH(0, R.string.dc_record_timelapse, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARK_MONITOR_RECORD_TIME(0, R.string.dc_park_monitor_record_time, R.array.time_lapse_record_time, R.array.hisi_time_lapse_record_time_values, R.array.mstar_parking_time_switch_values)
    , ADAS(0, R.string.dc_adas_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_DISPLAY(0, R.string.dc_adas_display_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_LIMBER_LAUNCH(0, R.string.dc_adas_limber_launch_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_LANE_DEPARTURE(0, R.string.dc_adas_lane_departure_title_common, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_LIMBER_CRASH(0, R.string.dc_adas_limber_crash_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_PEDESTRIAN_COLLISION(0, R.string.dc_setting_pedestrian_collision_alert, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ADAS_RIDER_COLLISION(0, R.string.dc_rider_crash_alert, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , ELECTRONIC_DOG(0, R.string.dc_electronic_dog_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ELECTRONIC_DOG_PHOTO(0, R.string.dc_electronic_dog_photo_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , ELECTRONIC_DOG_RATELIMIT(0, R.string.dc_electronic_dog_ratelimit_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , CLOUD_ELECTRONIC_DOG(0, R.string.dc_cloud_electronic_dog_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , CLOUD_ELECTRONIC_DOG_EYE(0, R.string.dc_eclouddog_electronic_eye, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , CLOUD_ELECTRONIC_DOG_ROAD_FACILITY(0, R.string.dc_eclouddog_road_facility, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , CLOUD_ELECTRONIC_DOG_ROAD_CONDITION(0, R.string.dc_eclouddog_road_condition, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , P1N(0, R.string.dc_p1n_title, R.array.p1n_hz_names, R.array.hisi_p1n_values, R.array.p1n_hz_values)
    , P1N_N(0, R.string.video_frame_rate_dr0016, R.array.p1n_hz_new_common_names, R.array.video_frame_rate, R.array.mstar_video_frame_rate)
    , REARVIEW(0, R.string.dc_rearview_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , BACKSENSORREC(0, R.string.dc_backsensor_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , RECORD_TIME(0, R.string.dc_record_time_dr1500_title, R.array.record_time_names, R.array.hisi_record_time_values, R.array.record_time_values)
    , WDR(0, R.string.dc_wdr_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , FATIGUE_DRIVING(0, R.string.dc_datigue_driving_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARKING_FATIGUE_DRIVING_REMINDER_SWITCH(0, R.string.dc_datigue_driving_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , PARK_MONITORING_ACC(0, R.string.dc_praking_monitor_title, R.array.park_monitoring_names, null, R.array.park_monitoring_values)
    , SCREEN_BRIGHTLNESS(0, R.string.dc_screen_brightlness_title, R.array.screen_brightness_names, R.array.hisi_screen_brightness_values, null)
    , SCREEN_SAVER(0, R.string.dc_screen_saver_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , LOGO_WATER_MARK(0, R.string.dc_logo_water_mark_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , TIME_ZONE(0, R.string.time_zone_settings, R.array.time_zone_names, R.array.time_zone_values, null)
    , SPEED_WATERMARK(0, R.string.speed_water_mark_settings, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , SPEEDUNIT(0, R.string.dc_speed_unit, R.array.speed_unit_names, R.array.speed_unit_values, R.array.mstar_speed_unit_values)
    , DATEFORMAT(0, R.string.dc_date_format_unit, R.array.date_format_names, R.array.date_format_values, R.array.mstar_date_format_values)
    , SPEED_LIMIT_LABELS_REMIND(0, R.string.dc_setting_smart_sight_speed_limit_labels_remind, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , CRASH_RESPONSE_STRATEGY(0, R.string.dc_setting_park_monitor_crash_title, R.array.parking_crash_response_names, R.array.parking_crash_response_values, R.array.mstar_crash_response_values)
    , PARKING_ACTIVITY_RESPONSE_STRATEGY(0, R.string.dc_setting_park_monitor_crash_title, R.array.parking_crash_response_names, R.array.parking_crash_response_values, R.array.mstar_crash_response_values)
    , SCREEN_STANDBY_MODE(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode_names, R.array.screen_standby_mode_values, null)
    , SCREEN_STANDBY_MODE_2(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode_names_2, R.array.screen_standby_mode_values_2, null)
    , SCREEN_STANDBY_MODE_NEW(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode_names_5800, R.array.screen_standby_mode_values_5800, null)
    , SCREEN_STANDBY_MODE_3(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode_names_3400, R.array.screen_standby_mode_values_3400, null)
    , SOUNDENABLE(0, R.string.dc_sound_switch, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , SYSTEMTIME_BY_GPS(0, R.string.dc_setting_get_gps_system_time, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , SYSTEMTIME_BY_INTERNET(0, R.string.dc_setting_keep_internet_time, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , SYSTEMTIME_BY_TIMEZONE(0, R.string.dc_time_zone_selection, R.array.time_zone_list_names, R.array.time_zone_list_values, null)
    , SYSTEMTIME_BY_SUMMER_HOURS(0, R.string.dc_summer_hours, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , AUTO_SYNC_WHEELPATH(0, R.string.dc_setting_auto_sync_wheelpath_name, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , EVENT_DETECTION(0, R.string.dc_event_detection, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , MONITOR_LIGHT(0, R.string.dc_monitor_light, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , VOICE_LANGUAGE(0, R.string.dc_voice_language_title, null, null, null)
    , VIDEO_RESOLUTION(0, R.string.dc_video_resolution_title, null, null, null)
    , VIDEO_RESOLUTION_AND_FPS(0, R.string.dc_video_resolution_dr1500_title, null, null, null)
    , VIDEO_BACK_RESOLUTION(0, R.string.dc_rear_resolution, null, null, null)
    , VIDEO_INSIDE_RESOLUTION(0, R.string.dc_inner_resolution, null, null, null)
    , VOLTAGE_PROTECT(0, R.string.dc_set_battery_pro_title, R.array.voltage_names, R.array.voltage_values, null)
    , VOLTAGE_PROTECT_CLONED(0, R.string.dc_set_battery_pro_title, R.array.voltage_name_list, R.array.voltage_values, null)
    , VOLTAGE_PROTECT_NINE(0, R.string.dc_set_battery_pro_name, R.array.voltage_name_nine, R.array.voltage_nine_values, null)
    , IMAGE_FORMATION_STYLE(0, R.string.dc_image_formation_title, R.array.image_formation_names, R.array.image_formation_values, null)
    , TURN_ON_OFF_ALERT(0, R.string.dc_turn_on_off_alert_title, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , BUTTON_VOICE(0, R.string.dc_btn_volume, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , TOUCH_SCREEN_VOICE(0, R.string.dc_touch_screen_voice, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , EMERGENCY_VIDEO_ALERT_SOUND(0, R.string.dc_emergency_video_alert_sound, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , PHOTO_STYLE_CHOICE(0, R.string.dc_photo_title, R.array.photo_style_names, R.array.hisi_photo_style_values, null)
    , SCREEN_STANDBY_MODE2_CHOICE(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode2_names, R.array.screen_standby_mode2_values, R.array.mstar_screen_standby_mode_values)
    , SCREEN_PROTECTION_MODE_CHOICE(1, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode2_names, R.array.screen_standby_mode2_values, R.array.mstar_screen_standby_mode_values)
    , FRONT_CAM_MIRROR_CHOICE(0, R.string.dc_mirror_play_stream, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , FRONT_CAM_ROTATE_CHOICE(0, R.string.dc_rotate_play_stream, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , BACK_CAM_MIRROR_CHOICE(0, R.string.dc_mirror_play_stream, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , BACK_CAM_ROTATE_CHOICE(0, R.string.dc_rotate_play_stream, R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values)
    , DEMIST_CHOICE(0, R.string.dc_demist, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , SPEED_MARK_CHOICE(0, R.string.dc_speed_mark, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , LATITUDE_MARK_CHOICE(0, R.string.dc_latiude_mark, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , BOOT_UP_ALLOW_P2P_CHOICE(0, R.string.dc_boot_up_allow_p2p, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , WIFI_BAND(0, R.string.dc_wifi_band, R.array.wifi_band, R.array.hisi_wifi_band_values, null)
    , VIDEO_RESOLUTION_AND_FPS_NEW(1, R.string.dc_video_resolution_dr1500_title, null, null, null)
    , FRONT_CAMERA(0, R.string.dc_front_cam, null, null, null)
    , REAR_CAMERA(0, R.string.dc_rear_cam, null, null, null)
    , INNER_CAMERA(0, R.string.dc_inner_cam, null, null, null)
    , INTERNAL_RECORD_SWITCH(0, R.string.dc_internal_camera, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , PICTURE_MODE(1, R.string.dc_picture_mode)
    , PICTURE_MODE_SWITCH(0, R.string.dc_picture_mode, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , PICTURE_MODE_DISPLAY(0, R.string.dc_picture_mode_display, R.array.screen_display_mode, R.array.three_volume_values, null)
    , PICTURE_QUALITY(1, R.string.dc_picture_quality)
    , FRONT_DEMIST_MODE(0, R.string.dc_front_demist_mode, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , REAR_TRANSPARENT_MODE(0, R.string.dc_rear_transparent_mode, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , IRLED_MODE(1, R.string.dc_irled_mode)
    , IRLED_MODE_SWITCH(0, R.string.dc_irled_mode, R.array.irled_mode, R.array.irled_mode_values, null)
    , SET_WIFI_PASSPORT(1, R.string.dc_wifi_passport_title)
    , SET_WIFI_PASSPORT_REDESIGN(1, R.string.dc_change_password_title)
    , SYSTEMTIME(1, R.string.synchronised_time)
    , CAMERA_CALIBRATE(1, R.string.dc_camera_calibrate_title)
    , SD_STATUS(1, R.string.dc_sd_status)
    , RESET(1, R.string.dc_reset_title)
    , ABOUT(1, R.string.dc_about_title)
    , ADAS_ALERT(1, R.string.dc_adas_alert)
    , ADAS_ALERT_REDESIGN(1, R.string.dc_adas_alert)
    , SD_FORMAT(1, R.string.dc_sd_new_format)
    , WHEELPATH_ENTRANCE(1, R.string.dc_setting_sync_wheelpath_title)
    , SYNC_WHEELPATH_IMMEDIATELY(1, R.string.dc_setting_sync_wheelpath_immediately_name)
    , ADAS_CAMERA_LENS_CALIBRATION(1, R.string.dc_setting_adas_camera_lens_calibration)
    , PTZ(1, R.string.dc_ptz_adjust_boot_position)
    , PTZ_WATCH(1, R.string.dc_ptz_adjust_stop_position)
    , TURN_ON_OFF_ALERT_ROUTE(1, R.string.dc_turn_on_off_alert_title)
    , GET_LOG(1, R.string.dc_get_device_log)
    , AR_NAVIGATION(1, R.string.dc_AMAP)
    , ELECTRONIC_DOG_ALERT(1, R.string.dc_electronic_dog_alert_title)
    , ELECTRONIC_DOG_CACHE_PROVINCE(1, R.string.electronic_dog_cache_province)
    , ADVANCED_SETTING(1, R.string.dc_advanced_setting_title)
    , VIDEO_SETTING(1, R.string.dc_video_setting)
    , WIFI_SETTING_ROUTE(1, R.string.dc_new_wifi_setting)
    , GSENSOR_ROUTE(1, R.string.dc_gsensor_title)
    , AUDIO_ROUTE(1, R.string.dc_audio_title_fromdr1500)
    , VOICE_CONTROL_ROUTE(1, R.string.dc_speech_senser_title)
    , SYSTEMTIME_ROUTE(1, R.string.dc_setting_system_time)
    , VIDEO_CODE_ROUTE(1, R.string.dc_70mai_device1500_guide_videocode_title)
    , PARK_MONITOR_ENTERTIME_ROUTE(1, R.string.dc_park_enter_time_title)
    , PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN(1, R.string.dc_park_enter_time_title)
    , PARK_MONITOR_THRESHOLD_ROUTE(1, R.string.dc_praking_monitor_title)
    , TIME_LAPSE_ROUTE(1, R.string.dc_time_lapse_title)
    , P1N_ROUTE(1, R.string.video_frame_rate_dr0016)
    , WDR_ROUTE(1, R.string.dc_wdr_title)
    , HDR_ROUTE(1, R.string.dc_hdr_title)
    , SPEED_WATERMARK_ROUTE(1, R.string.speed_water_mark_settings_dr1500)
    , SPEED_WATERMARK_ROUTE_REDESIGN(1, R.string.speed_water_mark_settings_dr1500)
    , VOLUME_ROUTE(1, R.string.dc_volume_title)
    , ELECTRONIC_DOG_ROUTE(1, R.string.dc_electronic_dog_title)
    , CLOUD_ELECTRONIC_DOG_ROUTE(1, R.string.dc_cloud_electronic_dog_title)
    , ADAS_ROUTE(1, R.string.dc_adas_title)
    , ADAS_ROUTE_REDESIGN(1, R.string.dc_adas_title)
    , PARK_MONITORING_ROUTE(1, R.string.dc_praking_monitor_title)
    , SCREEN_STANDBY_MODE_ROUTE(1, R.string.dc_screen_standby_mode_title)
    , SCREEN_POWER_DOWN_TIME_ROUTE(1, R.string.dc_screen_power_down_title)
    , EVENT_DETECTION_ROUTE(1, R.string.dc_event_detection)
    , MONITOR_LIGHT_ROUTE(1, R.string.dc_monitor_light)
    , DETECT_CRASH_ROUTE(1, R.string.dc_detect_crash_title)
    , VOLTAGE_PROTECT_ROUTE(1, R.string.dc_set_battery_pro_title)
    , VOLTAGE_PROTECT_NINE_ROUTE(1, R.string.dc_set_battery_pro_title)
    , IMAGE_FORMATION_STYLE_ROUTE(1, R.string.dc_image_formation_title)
    , SATELLITE_POS_STATUS_ROUTE(1, R.string.dc_satellite_status_title)
    , ROTATE_PLAY_STREAM_ROUTE(1, R.string.dc_rotate_play_stream_all)
    , BOOT_UP_ALLOW_P2P_ROUTE(1, R.string.dc_boot_up_allow_p2p)
    , COllISION_PILOT_LAMP(0, R.string.dc_70mai_device_guide_light_title, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , ACTIVITY_PILOT_LAMP(0, R.string.dc_70mai_device_guide_light_title, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , PARK_RECORD_MODE(0, R.string.dc_park_record_mode, R.array.park_record_mode_names,R.array.park_record_mode_values,null)
    , LAPSE_RECORD_MODE(0, R.string.dc_park_record_mode, R.array.laspe_record_mode_names,R.array.laspe_record_mode_values,null)
    , CAMERA_SURROUND_VIEW(0, R.string.dc_camera_surround_view, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , REVERSE_ASSIST_LINE(0, R.string.dc_reverse_assist_line, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , AUTO_BRIGHTNESS_ADJUST(0, R.string.dc_auto_bright_adjust, R.array.common_switch_names, R.array.hisi_common_switch_values, null)
    , MIRROR_MODE(0, R.string.dc_mirror_mode, R.array.mirror_mode_names, R.array.mirror_mode_values, null)
    /** 分组类型 **/
    , GROUP_VIDEO(3, R.string.dc_setting_lable_image)
    , GROUP_SYSTEM(3, R.string.dc_setting_lable_system)
    , GROUP_OTHER(3, R.string.dc_other_setting)
    , GROUP_CUSTOMIZATION(3, R.string.dc_group_customization_setting)
    , GROUP_INTERCONNECTION(3, R.string.dc_setting_lable_interconnection)
    , GROUP_CPT(3, R.string.dc_setting_cpt_set)
    , GROUP_PARK_GUARD(3, R.string.dc_park_guard)
    , GROUP_SMART_DRIVE(3, R.string.dc_smart_drive)
    , GROUP_SOUND(3, R.string.dc_sound)
    , GROUP_DATA(3,R.string.dc_data)
    , GROUP_RESET_DEVICE(3,R.string.dc_reset_device)
    , GROUP_EDOG_BROADCAST(3,R.string.dc_setting_cloud_electronic_dog_broadcast_title)
    /** 其他 **/
    , BG_LINE(2)
    , GROUP_DIVIDER(2)
    , P2P_DESC(2)
    /** Named only by HisiSettingPresenter.applyValue branches (parking-activity detect, media auto sync, time refresh rate, record option, status query); no menu config lists them yet. **/
    , DETECTION_MODE_2(0)
    , AUTO_SYNC_MEDIA(0)
    , TIME_REFRESH_RATE(0)
    , RECORD_OPTION(0)
    , STATUS_OPTION(0)
    ;

    /**
     * The codes used here are 0, 1, 2 and 3. The 3s are the group headers and the 2s are BG_LINE,
     * GROUP_DIVIDER and P2P_DESC. Most type 0 constants carry arrays, but the five applyValue
     * constants at the end carry none. SCREEN_PROTECTION_MODE_CHOICE is type 1 yet has arrays. The
     * enum itself never branches on this value; it is only handed out by getType().
     */
    private final int mType;
    /**
     * 名称的资源
     */
    @StringRes
    private Integer mNameRes;
    /**
     * 用于显示名称的list
     */
    @ArrayRes
    private Integer mValuesDisplayRes;
    /**
     * HISI device 用于发送和解析的 value list
     */
    @ArrayRes
    private Integer mHisiValuesRes;
    /**
     * mstar device 用于发送和解析的 value list
     */
    @ArrayRes
    private Integer mMstarValuesRes;
    /**
     * Starts false on every constant and changes only through setOnlyChoice(). An enum constant is
     * a single instance per process, so the flag is shared by every screen or list that uses that
     * constant and keeps its value until set again.
     */
    private boolean isOnlyChoice = false;

    /**
     * Used by the type-2 entries and the five title-less applyValue entries. The title and all arrays stay null, so getNameString()
     * returns null for them.
     */
    SettingMenu(int type) {
        // mNameRes and all three arrays keep their default null here. So isSwitch() and isSens()
        // return false for these constants, getHisiValuesRes() returns 0 and getValuesDisplay()
        // returns null.
        mType = type;
    }

    /**
     * The int title is autoboxed into mNameRes, so getNameRes() is non-null while every array
     * stays null. For entries such as RESET or GROUP_SOUND, getValuesDisplay() returns null and
     * both isSwitch() and isSens() return false.
     */
    SettingMenu(int type, @StringRes int nameRes) {
        mType = type;
        mNameRes = nameRes;
    }

    /**
     * The three array parameters are boxed Integer so a constant can pass null for any of them.
     * nameRes stays a primitive int, so every constant built through this constructor has a title.
     * The ids are stored as given, and nothing checks that the display list and the value lists
     * have equal lengths.
     */
    SettingMenu(int type, @StringRes int nameRes,
                @ArrayRes Integer valuesDisplayRes,
                @ArrayRes Integer hisiValuesRes,
                @ArrayRes Integer mstarValuesRes) {
        mType = type;
        mNameRes = nameRes;
        mValuesDisplayRes = valuesDisplayRes;
        mHisiValuesRes = hisiValuesRes;
        mMstarValuesRes = mstarValuesRes;
    }

    /**
     * Each comparison unboxes the Integer against an int resource id, so a null mValuesDisplayRes
     * would throw NullPointerException here. isSens(), the only caller since the method is
     * private, tests for null first. The accepted labels are common_redesign_sensitivity_names
     * plus the three-, four-, five- and six-entry sensitivity name arrays.
     */
    private boolean isSenName(){
        return mValuesDisplayRes == R.array.common_redesign_sensitivity_names
                || mValuesDisplayRes == R.array.common_redesign_four_sensitivity_names
                || mValuesDisplayRes == R.array.common_redesign_five_sensitivity_names
                || mValuesDisplayRes == R.array.common_redesign_six_sensitivity_names
                || mValuesDisplayRes == R.array.common_three_sensitivity_names;
    }
    /**
     * Unlike isSenName, this method tests for null before any comparison, and a missing HISI list
     * counts as a match. A constant with sensitivity labels and no HISI array therefore still
     * qualifies. speak_volume and three_volume_values are not among the accepted arrays, which is
     * why isSens() names the two volume constants explicitly.
     */
    private boolean isSenValue(){
        return mHisiValuesRes == null
                || mHisiValuesRes == R.array.hisi_common_rdn_sensitivity_values
                || mHisiValuesRes == R.array.hisi_common_rdn_four_sensitivity_values
                || mHisiValuesRes == R.array.hisi_common_rdn_five_sensitivity_values
                || mHisiValuesRes == R.array.hisi_common_rdn_six_sensitivity_values;
    }
    /**
     * Reads the HISI value strings from the application resources on every call; nothing is cached
     * in the enum. Returns null for constants without a HISI list, such as VIDEO_QUALITY,
     * VOICE_CONTROL, PARK_MONITORING_3 or any title-only entry.
     */
    @Nullable
    public String[] getHisiValues() {
        if (mHisiValuesRes != null) {
            return BaseApplication.getAppContext().getResources().getStringArray(mHisiValuesRes);
        }
        return null;
    }

    /**
     * Returns the HISI array id, or 0 when there is none. 0 is Android's null resource id, so
     * callers must test this result against 0, whereas getMstarValuesRes() and
     * getValuesDisplayRes() signal absence with null. VIDEO_QUALITY yields 0; WIFI_SETTING yields
     * the id of hisi_common_switch_values.
     */
    @ArrayRes
    @Nullable
    public int getHisiValuesRes() {
        // The ternary unboxes only after the null test, so a missing id becomes 0 instead of
        // throwing.
        return mHisiValuesRes != null ? mHisiValuesRes : 0;
    }

    /**
     * Same lookup as getHisiValues() but for the mstar list, which many entries lack. TIME_ZONE,
     * EVENT_DETECTION, WIFI_BAND and the VOLTAGE_PROTECT variants all return null here.
     */
    @Nullable
    public String[] getMstarValues() {
        if (mMstarValuesRes != null) {
            return BaseApplication.getAppContext().getResources().getStringArray(mMstarValuesRes);
        }
        return null;
    }

    /**
     * Returns the boxed id or null. Assigning the result to an int at a call site unboxes it and
     * throws NullPointerException for constants with no mstar list, such as GSENSOR_N or
     * SCREEN_BRIGHTLNESS.
     */
    @ArrayRes
    @Nullable
    public Integer getMstarValuesRes() {
        return mMstarValuesRes;
    }

    /**
     * Null only for the constants built with the type-only constructor: the three type-2 entries
     * and DETECTION_MODE_2, AUTO_SYNC_MEDIA, TIME_REFRESH_RATE, RECORD_OPTION and STATUS_OPTION.
     */
    @StringRes
    @Nullable
    public Integer getNameRes() {
        return mNameRes;
    }

    /**
     * Resolves the title through the application context on each call. The text therefore follows
     * that context's current resources rather than being fixed when the enum class loads.
     */
    @Nullable
    public String getNameString() {
        if (mNameRes != null) {
            return BaseApplication.getAppContext().getString(mNameRes);
        }
        return null;
    }

    /**
     * Returns the code passed to the constructor; it cannot change afterwards because the field is
     * final.
     */
    public int getType() {
        return mType;
    }

    /**
     * Loads the labels the user sees. Returns null wherever the display id is null, including
     * LANGUAGE_SELECT, VOICE_LANGUAGE, the resolution entries, FRONT_CAMERA and all title-only
     * constants, so callers must handle null before indexing.
     */
    @Nullable
    public String[] getValuesDisplay() {
        if (mValuesDisplayRes != null) {
            return BaseApplication.getAppContext().getResources().getStringArray(mValuesDisplayRes);
        }
        return null;
    }

    /**
     * Returns the boxed id, or null where no labels are set. isSwitch() and isSens() classify a
     * constant by this same field.
     */
    @ArrayRes
    @Nullable
    public Integer getValuesDisplayRes() {
        return mValuesDisplayRes;
    }

    public boolean isOnlyChoice() {
        return isOnlyChoice;
    }

    /**
     * Stores the flag on the shared constant and returns that same constant, so the call can sit
     * inside an expression that builds a menu list. Every other holder of the constant sees the
     * new value as well.
     */
    public SettingMenu setOnlyChoice(boolean onlyChoice) {
        isOnlyChoice = onlyChoice;
        return this;
    }

    /**
     * True either through the array tests or by identity. GSENSOR_COMMON_SENSITIVITY has
     * common_three_sensitivity_names and hisi_common_rdn_sensitivity_values, so both helpers
     * match. VOLUME_SENS_NEW has five-entry sensitivity names, but speak_volume fails
     * isSenValue(). VOLUME_SENS uses three_volume_names, so both volume constants are true only
     * through the explicit checks. GSENSOR_4 is false because common_redesign_four_with_off_names
     * is not a sensitivity name array.
     */
    public boolean isSens() {
        // The null test has to stay first: && stops before isSenName() would unbox a null id.
        return (mValuesDisplayRes != null &&  isSenName()
                &&  isSenValue())
                || this == VOLUME_SENS
                || this == VOLUME_SENS_NEW;
    }

    /**
     * True only when the labels are common_switch_names and each value list is either absent or
     * the common switch list for its device family. WIFI_SETTING qualifies, and so does
     * EVNET_DETECT_TOTAL_SWITCH, which has no mstar list. PARK_MONITORING_3 fails on
     * park_monitoring_names, and title-only constants fail the first null test.
     */
    public boolean isSwitch() {
        // Each null test comes before the comparison it guards, so a missing array is never
        // unboxed.
        return mValuesDisplayRes != null && mValuesDisplayRes == R.array.common_switch_names
                && (mHisiValuesRes == null || mHisiValuesRes == R.array.hisi_common_switch_values)
                && (mMstarValuesRes == null || mMstarValuesRes == R.array.mstar_common_switch_values);
    }
    /**
     * Reads the stored string for this constant from the HisiMenu. The three event-detection
     * sensitivity variants share one getter, and so do the base and MAX park sensitivity
     * constants. The six-entry park variant reads the collision custom value instead. menu is
     * dereferenced only for the listed constants, so a null menu throws only for those.
     */
    public String getValue(HisiMenu menu) {
        // Any constant outside the cases returns this empty string without touching menu;
        // WIFI_SETTING.getValue(menu) yields "". If a matched getter returns null, that null is
        // returned as is.
        String value="";
        switch (this){
            case  EVNET_DETECT_COMMON_SENSITIVITY:
            case  EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case  EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                value = menu.getParking_activity_sens();
                break;
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                value=menu.getCollision_detection_sens();
                break;
            case PARK_MONITOR_COMMON_SIX_SENSITIVITY:
                value=menu.getCollision_custom_value();
                break;
            case  EVNET_DETECT_TOTAL_SWITCH:
                value=menu.getParking_activity_enable();
                break;
            case PARK_MONITOR_TOTAL_SWITCH:
                value=menu.getCollision_detection_enable();
                break;
            // Only TIME_LAPSE maps to the lapse-recording getter. TIME_LAPSE_TOTAL_SWITCH has no
            // case and reads "".
            case TIME_LAPSE:
                value=menu.getLapserec_on();
                break;
            // PARK_MONITOR_RECORD_TIME is the only duration-style entry mapped here. Other timing
            // entries such as PARK_MONITOR_ENTERTIME fall through to "".
            case PARK_MONITOR_RECORD_TIME:
                value= menu.getDefault_duration();
                break;
        }
        return value;
    }
    /**
     * Writes value through the HisiMenu setter whose name pairs with the getter getValue() uses
     * for the same constant; the two switches list their cases in the same order. Constants
     * outside the cases leave menu untouched and drop value without error, so a newly mapped
     * constant needs a matching case in both methods.
     */
    public void menuMap(HisiMenu menu, String value) {
        switch (this){
            case  EVNET_DETECT_COMMON_SENSITIVITY:
            case  EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case  EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                menu.setParking_activity_sens(value);
                break;
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                menu.setCollision_detection_sens(value);
                break;
            // The six-entry park sensitivity writes the collision custom value, not the collision
            // detection sensitivity that the base and MAX variants set.
            case PARK_MONITOR_COMMON_SIX_SENSITIVITY:
                menu.setCollision_custom_value(value);
                break;
            case  EVNET_DETECT_TOTAL_SWITCH:
                menu.setParking_activity_enable(value);
                break;
            case PARK_MONITOR_TOTAL_SWITCH:
                menu.setCollision_detection_enable(value);
                break;
            case TIME_LAPSE:
                menu.setLapserec_on(value);
                break;
            case PARK_MONITOR_RECORD_TIME:
                menu.setDefault_duration(value);
                break;
        }
    }
}
