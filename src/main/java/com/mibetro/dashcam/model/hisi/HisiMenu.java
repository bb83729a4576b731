/*
 * Holds a flat set of setting values as one mutable object. Nearly all values are kept as raw
 * Strings and a few option lists as String arrays. Two nested inner types group the voice-prompt
 * values and the per-camera video-format lists. Each field is read and written through a plain
 * getter and setter with no checks or conversion, so stored text comes back unchanged and an unset
 * field stays null. Three helpers at the end turn stored strings into booleans: two compare a
 * field to the literal "1", and one only tests whether either of two front-camera values is
 * non-empty.
 */
package com.mibetro.dashcam.model.hisi;

import android.text.TextUtils;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null, and any
 * getter returns null until its setter has run. Fields and accessors are interleaved rather than
 * grouped, and several getters sit far from their setters. Search by field name before assuming a
 * value can only be read.
 */
public class HisiMenu {

    private String imaging_style;

    /**
     * The name starts with an upper-case letter. setP1N0enable takes p1N0enable, which differs
     * only in case, so its bare assignment reaches this field without needing this.
     */
    private String P1N0enable;

    /**
     * Parking_on, Parking_threshold, Parking_delaytime and Parking_entertime are each read and
     * written on their own. Nothing here checks one against another; for example, a threshold can
     * be set while Parking_on is still null.
     */
    private String Parking_on;

    private String Parking_threshold;

    private String Parking_delaytime;

    private String Parking_entertime;

    private String parking_collision_indicator_enable;

    /**
     * Kept apart from volume_level, volum_mute, key_volume and audioin_mute. Setting one leaves
     * the others unchanged, so code that needs a consistent audio state must set each one itself.
     */
    private String volume;

    private String backsensorrec;

    /**
     * Independent of screen_saver_type and screen_protection_mode, which are declared further
     * down; no method links them.
     */
    private String screenoff_type;

    // 屏保时间
    private String screensaver_time;

    // 休眠时间
    private String screenautosleep_time;

    // 无移动自动关机时间
    private String nomove_autoshutdown_time;

    private String pre_record_enable;

    /**
     * Sits beside front_resolution, rear_resolution and inside_resolution. All four are stored
     * independently, and nothing here derives one from another.
     */
    private String resolution;

    private String front_resolution;

    private String rear_resolution;

    private String inside_resolution;

    private String default_duration;

    /**
     * lapse_duration and lapserec_on are separate strings; storing a duration does not switch
     * lapserec_on, nor does the reverse happen.
     */
    private String lapse_duration;

    private String lapserec_on;

    // 分段录制时间
    private String splittime;

    private String bootmusic;

    /**
     * enablewifi, wifibootenable, wifiChannel and wifiChannelFlag are four separate strings. Only
     * wifiChannelFlag is interpreted here, by isWifiChannelFlag.
     */
    private String enablewifi;

    private String wifi_band;

    // 应急录像使能
    private String emergency_video_enable;

    // 应急录像灵敏度
    private String emergency_video_sens;

    // 碰撞录像使能
    private String collision_video_enable;

    // 碰撞检测使能
    private String collision_detection_enable;

    // 碰撞检测灵敏度
    private String collision_detection_sens;

    /**
     * A second sensitivity value alongside collision_detection_sens. Each has its own setter near
     * the end of the class, and the two are never compared or merged here.
     */
    private String collision_detection_sens2;

    // 泊车录像模式设置
    private String parking_record_mode;

    // 车内录像使能
    private String internal_record_enable;

    private String rearview;

    /**
     * Same VideoFormat type as video_format_support but a separate reference, so setting one does
     * not touch the other. It is null until setVideo_format runs, so a caller walking
     * getVideo_format().getFront().getHevc() needs a null check at each step.
     */
    private VideoFormat video_format;

    /**
     * Reads the field declared a few lines below; Java lets a method body refer to a field
     * declared later in the class.
     */
    public String getWifibootenable() {
        return wifibootenable;
    }

    public void setWifibootenable(String wifibootenable) {
        this.wifibootenable = wifibootenable;
    }

    private String wifibootenable;

    private String wifiChannel;

    private String wifiChannelFlag;


    private String satellite_positioning_mode;
    private String speed_unit;

    private String car_warning;

    private String auto_brightness_enable;// 屏幕自动亮度模式

    private String restrictionboard;

    private String lcdbrightness;
    private String blemode;
    private String dateformat;
    private String watermark_on;
    private String timezone;
    private String time_zone;
    private String volum_mute_enable;
    private String volum_mute;
    /**
     * Holds an instance of the inner VoicePrompt class. Because that class is non-static, an
     * instance can only be created through an enclosing HisiMenu, as in menu.new VoicePrompt().
     */
    private VoicePrompt voice_prompt;

    /**
     * support_take_photo_4g and supportStopRecord4G follow different naming styles. Their
     * accessors keep the field names as written: getSupport_take_photo_4g and
     * getSupportStopRecord4G.
     */
    private String support_take_photo_4g;

    private String supportStopRecord4G;

    private String bleWifiPwd;

    private String external_gps;

    // 应急铃声
    private String emgr_tone;

    private String Parking_light_enable;

    // 驾驶提醒
    private String reminder_enable;

    private VideoFormat video_format_support;

    private String picture_mode;

    // language default
    private String language_default;

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    private String systime;

    public String getSatelite_position_status() {
        return satelite_position_status;
    }

    public void setSatelite_position_status(String satelite_position_status) {
        this.satelite_position_status = satelite_position_status;
    }

    private String satelite_position_status;


    public String getEnablewifi() {
        return enablewifi;
    }

    public void setEnablewifi(String enablewifi) {
        this.enablewifi = enablewifi;
    }

    /**
     * Stores the raw text. It is read back only as the boolean from isWifiChannelFlag, where any
     * value other than exactly "1", including null, counts as false.
     */
    public void setWifiChannelFlag(String wifiChannelFlag) {
        this.wifiChannelFlag = wifiChannelFlag;
    }

    public String getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(String wifiChannel) {
        this.wifiChannel = wifiChannel;
    }


    public String getRearview() {
        return rearview;
    }

    public void setRearview(String rearview) {
        this.rearview = rearview;
    }


    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getParking_collision_indicator_enable() {
        return parking_collision_indicator_enable;
    }

    public void setParking_collision_indicator_enable(String parking_collision_indicator_enable) {
        this.parking_collision_indicator_enable = parking_collision_indicator_enable;
    }

    public String getPre_record_enable() {
        return pre_record_enable;
    }

    public void setPre_record_enable(String pre_record_enable) {
        this.pre_record_enable = pre_record_enable;
    }

    public String getDefault_duration() {
        return default_duration;
    }

    public void setDefault_duration(String default_duration) {
        this.default_duration = default_duration;
    }

    public String getSplittime() {
        return splittime;
    }

    public void setSplittime(String splittime) {
        this.splittime = splittime;
    }

    public String getImaging_style() {
        return imaging_style;
    }

    public void setImaging_style(String imaging_style) {
        this.imaging_style = imaging_style;
    }

    public String getParking_on() {
        return Parking_on;
    }

    /**
     * The parameter differs from the field Parking_on only in case, so this bare assignment writes
     * the field. If the parameter were renamed to match the field exactly, the line would assign
     * the parameter to itself and leave the field unchanged. The other Parking_ setters depend on
     * the same case difference.
     */
    public void setParking_on(String parking_on) {
        Parking_on = parking_on;
    }

    public String getParking_threshold() {
        return Parking_threshold;
    }

    public void setParking_threshold(String parking_threshold) {
        Parking_threshold = parking_threshold;
    }

    public String getParking_delaytime() {
        return Parking_delaytime;
    }

    public void setParking_delaytime(String parking_delaytime) {
        Parking_delaytime = parking_delaytime;
    }

    public String getParking_entertime() {
        return Parking_entertime;
    }

    public void setParking_entertime(String parking_entertime) {
        Parking_entertime = parking_entertime;
    }



    public String getLapse_duration() {
        return lapse_duration;
    }

    public void setLapse_duration(String lapse_duration) {
        this.lapse_duration = lapse_duration;
    }

    public String getLapserec_on() {
        return lapserec_on;
    }

    public void setLapserec_on(String lapserec_on) {
        this.lapserec_on = lapserec_on;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBootmusic() {
        return bootmusic;
    }

    public void setBootmusic(String bootmusic) {
        this.bootmusic = bootmusic;
    }

    public String getScreenoff_type() {
        return screenoff_type;
    }

    public void setScreenoff_type(String screenoff_type) {
        this.screenoff_type = screenoff_type;
    }

    public String getScreensaver_time() {
        return screensaver_time;
    }

    public void setScreensaver_time(String screensaver_time) {
        this.screensaver_time = screensaver_time;
    }

    public String getScreenautosleep_time() {
        return screenautosleep_time;
    }

    public void setScreenautosleep_time(String screenautosleep_time) {
        this.screenautosleep_time = screenautosleep_time;
    }

    public String getNomove_autoshutdown_time() {
        return nomove_autoshutdown_time;
    }

    public void setNomove_autoshutdown_time(String nomove_autoshutdown_time) {
        this.nomove_autoshutdown_time = nomove_autoshutdown_time;
    }

    public String getWifi_band() {
        return wifi_band;
    }

    public void setWifi_band(String wifi_band) {
        this.wifi_band = wifi_band;
    }

    public String getBlemode() {
        return blemode;
    }

    public void setBlemode(String blemode) {
        this.blemode = blemode;
    }

    public String getDateformat() {
        return dateformat;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public String getWatermark_on() {
        return watermark_on;
    }

    public void setWatermark_on(String watermark_on) {
        this.watermark_on = watermark_on;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getVolum_mute_enable() {
        return volum_mute_enable;
    }

    public void setVolum_mute_enable(String volum_mute_enable) {
        this.volum_mute_enable = volum_mute_enable;
    }

    public String getVolum_mute() {
        return volum_mute;
    }

    public void setVolum_mute(String volum_mute) {
        this.volum_mute = volum_mute;
    }

    public String getSatellite_positioning_mode() {
        return satellite_positioning_mode;
    }

    public void setSatellite_positioning_mode(String satellite_positioning_mode) {
        this.satellite_positioning_mode = satellite_positioning_mode;
    }

    public String getSpeed_unit() {
        return speed_unit;
    }

    public void setSpeed_unit(String speed_unit) {
        this.speed_unit = speed_unit;
    }

    public String getCar_warning() {
        return car_warning;
    }

    public void setCar_warning(String car_warning) {
        this.car_warning = car_warning;
    }

    public VoicePrompt getVoice_prompt() {
        return voice_prompt;
    }

    public void setVoice_prompt(VoicePrompt voice_prompt) {
        this.voice_prompt = voice_prompt;
    }

    public String getAuto_brightness_enable() {
        return auto_brightness_enable;
    }

    public void setAuto_brightness_enable(String auto_brightness_enable) {
        this.auto_brightness_enable = auto_brightness_enable;
    }

    public String getRestrictionboard() {
        return restrictionboard;
    }

    public void setRestrictionboard(String restrictionboard) {
        this.restrictionboard = restrictionboard;
    }

    public String getScreen_saver_type() {
        return screen_saver_type;
    }

    public void setScreen_saver_type(String screen_saver_type) {
        this.screen_saver_type = screen_saver_type;
    }

    private String screen_saver_type;

    public String getSupport_take_photo_4g() {
        return support_take_photo_4g;
    }

    public void setSupport_take_photo_4g(String support_take_photo_4g) {
        this.support_take_photo_4g = support_take_photo_4g;
    }

    public String getSupportStopRecord4G() {
        return supportStopRecord4G;
    }

    public void setSupportStopRecord4G(String supportStopRecord4G) {
        this.supportStopRecord4G = supportStopRecord4G;
    }

    public String getBleWifiPwd() {
        return bleWifiPwd;
    }

    public void setBleWifiPwd(String bleWifiPwd) {
        this.bleWifiPwd = bleWifiPwd;
    }

    public String getExternal_gps() {
        return external_gps;
    }

    public void setExternal_gps(String external_gps) {
        this.external_gps = external_gps;
    }

    public String getFront_resolution() {
        return this.front_resolution;
    }

    public void setFront_resolution(String front_resolution) {
        this.front_resolution = front_resolution;
    }

    public String getRear_resolution() {
        return this.rear_resolution;
    }

    public void setRear_resolution(String rear_resolution) {
        this.rear_resolution = rear_resolution;
    }

    public String getInside_resolution() {
        return this.inside_resolution;
    }

    public void setInside_resolution(String inside_resolution) {
        this.inside_resolution = inside_resolution;
    }

    public String getVolume_level() {
        return volume_level;
    }

    public void setVolume_level(String volume_level) {
        this.volume_level = volume_level;
    }

    // 提示音量等级
    private String volume_level;

    private String touchscreen_tones;
    private String key_volume;

    public String getTouchscreen_tones() {
        return touchscreen_tones;
    }

    public void setTouchscreen_tones(String touchscreen_tones) {
        this.touchscreen_tones = touchscreen_tones;
    }

    public String getKey_volume() {
        return key_volume;
    }

    public void setKey_volume(String key_volume) {
        this.key_volume = key_volume;
    }

    public String getEmgr_tone() {
        return emgr_tone;
    }

    public void setEmgr_tone(String emgr_tone) {
        this.emgr_tone = emgr_tone;
    }

    public String getLanguage_default() {
        return language_default;
    }

    public void setLanguage_default(String language_default) {
        this.language_default = language_default;
    }

    public String getPicture_mode() {
        return picture_mode;
    }

    public void setPicture_mode(String picture_mode) {
        this.picture_mode = picture_mode;
    }

    public String getScreen_protection_mode() {
        return screen_protection_mode;
    }

    public void setScreen_protection_mode(String screen_protection_mode) {
        this.screen_protection_mode = screen_protection_mode;
    }

    private String screen_protection_mode;

    private String collision_level;

    public String getP1N0enable() {
        return P1N0enable;
    }

    public void setP1N0enable(String p1N0enable) {
        P1N0enable = p1N0enable;
    }

    public String getParking_light_enable() {
        return Parking_light_enable;
    }

    /**
     * Relies on the same case-only difference between parameter and field as setParking_on.
     */
    public void setParking_light_enable(String parking_light_enable) {
        Parking_light_enable = parking_light_enable;
    }

    public String getReminder_enable() {
        return reminder_enable;
    }

    public void setReminder_enable(String reminder_enable) {
        this.reminder_enable = reminder_enable;
    }

    public VideoFormat getVideo_format_support() {
        return video_format_support;
    }

    public void setVideo_format_support(VideoFormat video_format_support) {
        this.video_format_support = video_format_support;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into the returned array changes what
     * later callers of this getter see, and a null array is returned as null.
     */
    public String[] getParking_duration() {
        return parking_duration;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show
     * through this object.
     */
    public void setParking_duration(String[] parking_duration) {
        this.parking_duration = parking_duration;
    }

    private String[] parking_duration;

    /**
     * Hands out the stored array in the same way as getParking_duration, with no copy.
     */
    public String[] getVoicecontrollanguage_support() {
        return voicecontrollanguage_support;
    }

    public void setVoicecontrollanguage_support(String[] voicecontrollanguage_support) {
        this.voicecontrollanguage_support = voicecontrollanguage_support;
    }

    private String[] voicecontrollanguage_support;

    /**
     * Its setter, setVoicecontrollanguage_default, is near the end of the class. The value is kept
     * apart from voicecontrollanguage_support, and nothing checks that the default appears in that
     * list.
     */
    private String voicecontrollanguage_default;

    public String getVoicecontrollanguage_default() {
        return voicecontrollanguage_default;
    }

    private String voicecontrolenable;

    public String getVoicecontrolenable() {
        return voicecontrolenable;
    }

    public void setVoicecontrolenable(String voicecontrolenable) {
        this.voicecontrolenable = voicecontrolenable;
    }

    private String soundcontrol_level;

    public String getSoundcontrol_level() {
        return soundcontrol_level;
    }

    public void setSoundcontrol_level(String soundcontrol_level) {
        this.soundcontrol_level = soundcontrol_level;
    }

    /**
     * Stored apart from timezone and time_zone; none of the three setters affects the others.
     */
    public String getDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(String daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    private String daylight_saving_time;

    public String getIrled_mode() {
        return irled_mode;
    }

    public void setIrled_mode(String irled_mode) {
        this.irled_mode = irled_mode;
    }

    private String irled_mode;

    /**
     * Another collision value, stored apart from collision_detection_sens,
     * collision_detection_sens2 and collision_custom_value; no method relates them.
     */
    public String getCollision_level() {
        return collision_level;
    }

    public void setCollision_level(String collision_level) {
        this.collision_level = collision_level;
    }

    public String getTakestyle_mode() {
        return takestyle_mode;
    }

    public void setTakestyle_mode(String takestyle_mode) {
        this.takestyle_mode = takestyle_mode;
    }

    private String takestyle_mode;

    public String getRemote_live_enable() {
        return remote_live_enable;
    }

    public void setRemote_live_enable(String remote_live_enable) {
        this.remote_live_enable = remote_live_enable;
    }

    private String remote_live_enable;

    public String getAr_navigation() {
        return ar_navigation;
    }

    public void setAr_navigation(String ar_navigation) {
        this.ar_navigation = ar_navigation;
    }

    public String getDriving_reminder_enable() {
        return driving_reminder_enable;
    }

    public void setDriving_reminder_enable(String driving_reminder_enable) {
        this.driving_reminder_enable = driving_reminder_enable;
    }

    /**
     * The four edog_ getters here pair with setters after the field block further down, starting
     * at setEdog_auth. edog_on has its getter and setter together there.
     */
    public String getEdog_auth() {
        return edog_auth;
    }

    public String getEdog_ratelimit_enable() {
        return edog_ratelimit_enable;
    }

    public String getEdog_photo_enable() {
        return edog_photo_enable;
    }

    public String getEdog_roadconditions_enable() {
        return edog_roadconditions_enable;
    }

    public String getCollision_looks_around() {
        return collision_looks_around;
    }

    public void setCollision_looks_around(String collision_looks_around) {
        this.collision_looks_around = collision_looks_around;
    }

    /**
     * The getters for soundenable, demist_enable and camera_setting_enable pair with setters near
     * the end of the class, where they sit next to setCollision_detection_enable.
     */
    public String getSoundenable() {
        return soundenable;
    }

    public String getDemist_enable() {
        return demist_enable;
    }

    public String getCamera_setting_enable() {
        return camera_setting_enable;
    }

    /**
     * The front and back flip and mirror getters pair with setters near the end of the class. Only
     * the two front values feed frontSupportRotateOrMirror.
     */
    public String getFront_flip_enable() {
        return front_flip_enable;
    }

    public String getFront_mirror_enable() {
        return front_mirror_enable;
    }

    public String getBack_mirror_enable() {
        return back_mirror_enable;
    }

    public String getBack_flip_enable() {
        return back_flip_enable;
    }

    /**
     * gpstime_enable, speed_mark_enable and latitude_mark_enable are also set near the end of the
     * class, each on its own.
     */
    public String getGpstime_enable() {
        return gpstime_enable;
    }

    public String getSpeed_mark_enable() {
        return speed_mark_enable;
    }

    public String getLatitude_mark_enable() {
        return latitude_mark_enable;
    }

    public String getScreen_mode() {
        return screen_mode;
    }

    private String screen_mode;

    public String getLogoshowenable() {
        return logoshowenable;
    }

    public void setLogoshowenable(String logoshowenable) {
        this.logoshowenable = logoshowenable;
    }

    /**
     * Pairs with setSupport_device_log near the end of the class, whose parameter is named
     * device_log rather than after the field.
     */
    public String getSupport_device_log() {
        return support_device_log;
    }

    public String getCollision_response_strategy() {
        return collision_response_strategy;
    }

    public void setCollision_response_strategy(String collision_response_strategy) {
        this.collision_response_strategy = collision_response_strategy;
    }

    /**
     * The setters for collision_detection_sens, collision_detection_sens2 and
     * collision_detection_enable are near the end of the class.
     */
    public String getCollision_detection_sens() {
        return collision_detection_sens;
    }

    public String getCollision_detection_sens2() {
        return collision_detection_sens2;
    }

    public String getCollision_detection_enable() {
        return collision_detection_enable;
    }

    /**
     * The four parking_activity_ accessor pairs share no state, and their fields are declared
     * after the accessors.
     */
    public String getParking_activity_enable() {
        return parking_activity_enable;
    }

    public void setParking_activity_enable(String parking_activity_enable) {
        this.parking_activity_enable = parking_activity_enable;
    }

    public String getParking_activity_sens() {
        return parking_activity_sens;
    }

    public void setParking_activity_sens(String parking_activity_sens) {
        this.parking_activity_sens = parking_activity_sens;
    }

    public String getParking_activity_res_strategy() {
        return parking_activity_res_strategy;
    }

    public void setParking_activity_res_strategy(String parking_activity_res_strategy) {
        this.parking_activity_res_strategy = parking_activity_res_strategy;
    }

    public String getParking_activity_indicator_enable() {
        return parking_activity_indicator_enable;
    }

    public void setParking_activity_indicator_enable(String parking_activity_indicator_enable) {
        this.parking_activity_indicator_enable = parking_activity_indicator_enable;
    }

    private String parking_activity_enable;
    private String parking_activity_sens;
    private String parking_activity_res_strategy;
    private String parking_activity_indicator_enable;

    /**
     * Kept as text with no parsing here, so a non-numeric value is stored and returned as given.
     */
    public String getCollision_custom_value() {
        return collision_custom_value;
    }

    public void setCollision_custom_value(String collision_custom_value) {
        this.collision_custom_value = collision_custom_value;
    }

    /**
     * Pairs with setEmergency_video_enable near the end of the class; emergency_video_sens has its
     * setter right below.
     */
    public String getEmergency_video_enable() {
        return emergency_video_enable;
    }

    public String getEmergency_video_sens() {
        return emergency_video_sens;
    }

    public void setEmergency_video_sens(String emergency_video_sens) {
        this.emergency_video_sens = emergency_video_sens;
    }

    public String getCollision_video_enable() {
        return collision_video_enable;
    }

    public String getParking_record_mode() {
        return parking_record_mode;
    }

    public void setParking_record_mode(String parking_record_mode) {
        this.parking_record_mode = parking_record_mode;
    }

    /**
     * The same field is read by innerCamIsOpen, which treats only the exact text "1" as on.
     */
    public String getInternal_record_enable() {
        return internal_record_enable;
    }

    /**
     * The setter, setReversing_line_enable, sits after the autosync_enable accessors.
     */
    public String getReversing_line_enable() {
        return reversing_line_enable;
    }

    public String[] getLanguage_support() {
        return language_support;
    }

    public void setLanguage_support(String[] language_support) {
        this.language_support = language_support;
    }

    private String[] language_support;

    private String camera_setting_enable;

    private String front_mirror_enable;
    private String back_mirror_enable;

    private String back_flip_enable;
    private String front_flip_enable;

    private String demist_enable;
    private String soundenable;

    private String reversing_line_enable;

    private String ar_navigation;
    private String driving_reminder_enable;
    /**
     * edog_on is separate from edog_auth and the three edog_ enable values. Changing it here does
     * not clear or change them.
     */
    private String edog_on;
    private String edog_auth;
    private String edog_ratelimit_enable;
    private String edog_photo_enable;
    private String edog_roadconditions_enable;

    private String collision_response_strategy;
    private String collision_custom_value;
    private String collision_looks_around;

    /**
     * Stored apart from the per-camera mirror and flip fields above; frontSupportRotateOrMirror
     * does not look at it.
     */
    private String globalmirror_type;

    public String getGlobalmirror_type() {
        return globalmirror_type;
    }

    public void setGlobalmirror_type(String globalmirror_type) {
        this.globalmirror_type = globalmirror_type;
    }

    public String getEdog_on() {
        return edog_on;
    }

    public void setEdog_on(String edog_on) {
        this.edog_on = edog_on;
    }

    public void setEdog_auth(String edog_auth) {
        this.edog_auth = edog_auth;
    }

    public void setEdog_ratelimit_enable(String edog_ratelimit_enable) {
        this.edog_ratelimit_enable = edog_ratelimit_enable;
    }

    public void setEdog_photo_enable(String edog_photo_enable) {
        this.edog_photo_enable = edog_photo_enable;
    }

    public void setEdog_roadconditions_enable(String edog_roadconditions_enable) {
        this.edog_roadconditions_enable = edog_roadconditions_enable;
    }

    private String gpstime_enable;

    private String speed_mark_enable;

    private String latitude_mark_enable;

    private String support_device_log;

    private String logoshowenable;

    /**
     * networktime_enable and autosync_enable are independent of each other and of gpstime_enable.
     */
    private String networktime_enable;

    public String getNetworktime_enable() {
        return networktime_enable;
    }

    public void setNetworktime_enable(String networktime_enable) {
        this.networktime_enable = networktime_enable;
    }

    private String autosync_enable;

    public String getAutosync_enable() {
        return autosync_enable;
    }

    public void setAutosync_enable(String autosync_enable) {
        this.autosync_enable = autosync_enable;
    }

    public void setReversing_line_enable(String reversing_line_enable) {
        this.reversing_line_enable = reversing_line_enable;
    }

    /**
     * adas_on and the adas_ fields after it are each set on their own. Nothing here clears the
     * others when adas_on changes.
     */
    private String adas_on;

    public String getAdas_on() {
        return adas_on;
    }

    public void setAdas_on(String adas_on) {
        this.adas_on = adas_on;
    }

    private String adas_people_crash;

    public String getAdas_people_crash() {
        return adas_people_crash;
    }

    public void setAdas_people_crash(String adas_people_crash) {
        this.adas_people_crash = adas_people_crash;
    }

    private String adas_lane_departure;

    public String getAdas_lane_departure() {
        return adas_lane_departure;
    }

    public void setAdas_lane_departure(String adas_lane_departure) {
        this.adas_lane_departure = adas_lane_departure;
    }

    private String adas_limber_crash;

    public String getAdas_limber_crash() {
        return adas_limber_crash;
    }

    public void setAdas_limber_crash(String adas_limber_crash) {
        this.adas_limber_crash = adas_limber_crash;
    }

    private String adas_nonmotor_vehicle;

    public String getAdas_nonmotor_vehicle() {
        return adas_nonmotor_vehicle;
    }

    public void setAdas_nonmotor_vehicle(String adas_nonmotor_vehicle) {
        this.adas_nonmotor_vehicle = adas_nonmotor_vehicle;
    }

    private String adas_limber_launch;

    public String getAdas_limber_launch() {
        return adas_limber_launch;
    }

    public void setAdas_limber_launch(String adas_limber_launch) {
        this.adas_limber_launch = adas_limber_launch;
    }

    private String adas_environment_lable;

    public String getAdas_environment_lable() {
        return adas_environment_lable;
    }

    public void setAdas_environment_lable(String adas_environment_lable) {
        this.adas_environment_lable = adas_environment_lable;
    }

    /**
     * Separate from volum_mute and volum_mute_enable; none of the three setters touches the
     * others.
     */
    private String audioin_mute;

    public String getAudioin_mute() {
        return audioin_mute;
    }

    public void setAudioin_mute(String audioin_mute) {
        this.audioin_mute = audioin_mute;
    }

    private String battery_protection_level;

    public String getBattery_protection_level() {
        return battery_protection_level;
    }

    public void setBattery_protection_level(String battery_protection_level) {
        this.battery_protection_level = battery_protection_level;
    }

    /**
     * motor_boot_position and motor_parking_position are two independent text values with no range
     * check here.
     */
    private String motor_boot_position;

    public String getMotor_boot_position() {
        return motor_boot_position;
    }

    public void setMotor_boot_position(String motor_boot_position) {
        this.motor_boot_position = motor_boot_position;
    }

    private String motor_parking_position;

    public String getMotor_parking_position() {
        return motor_parking_position;
    }

    public void setMotor_parking_position(String motor_parking_position) {
        this.motor_parking_position = motor_parking_position;
    }

    private String wdr_enable;

    public String getWdr_enable() {
        return wdr_enable;
    }

    public void setWdr_enable(String wdr_enable) {
        this.wdr_enable = wdr_enable;
    }

    /**
     * Non-static inner class grouping four voice-prompt strings. Each instance is tied to the
     * HisiMenu that created it, so it cannot be built without one.
     */
    public class VoicePrompt {
        /**
         * Enable flags and texts are stored as separate strings. Nothing links an enable flag to
         * its text, so a text may be set while its flag is null, or the reverse.
         */
        private String boot_audio_enable;
        private String poweroff_audio_enable;
        private String boot_audio_text;
        private String poweroff_audio_text;

        public String getBoot_audio_enable() {
            return boot_audio_enable;
        }

        public void setBoot_audio_enable(String boot_audio_enable) {
            this.boot_audio_enable = boot_audio_enable;
        }

        public String getPoweroff_audio_enable() {
            return poweroff_audio_enable;
        }

        public void setPoweroff_audio_enable(String poweroff_audio_enable) {
            this.poweroff_audio_enable = poweroff_audio_enable;
        }

        public String getBoot_audio_text() {
            return boot_audio_text;
        }

        public void setBoot_audio_text(String boot_audio_text) {
            this.boot_audio_text = boot_audio_text;
        }

        public String getPoweroff_audio_text() {
            return poweroff_audio_text;
        }

        public void setPoweroff_audio_text(String poweroff_audio_text) {
            this.poweroff_audio_text = poweroff_audio_text;
        }
    }

    /**
     * Non-static inner class. Creating one needs an enclosing HisiMenu, and its own inner Front
     * needs an enclosing VideoFormat, as in format.new Front(). It holds one Front per camera
     * slot, and any of the three may stay null.
     */
    public class VideoFormat {
        /**
         * Used as the element type for the rear and inside slots as well as front. Each instance
         * carries two arrays, one per codec name, holding whatever option strings were stored.
         */
        public class Front {
            private String[] h264;
            private String[] hevc;

            /**
             * Returns the stored array without copying it; the same holds for getHevc and both
             * setters.
             */
            public String[] getH264() {
                return h264;
            }

            public void setH264(String[] h264) {
                this.h264 = h264;
            }

            public String[] getHevc() {
                return hevc;
            }

            public void setHevc(String[] hevc) {
                this.hevc = hevc;
            }
        }

        public Front getFront() {
            return front;
        }

        public void setFront(Front front) {
            this.front = front;
        }

        public Front getRear() {
            return rear;
        }

        /**
         * Takes the same Front type as setFront and setInside; the slot, not the type, tells the
         * cameras apart.
         */
        public void setRear(Front rear) {
            this.rear = rear;
        }

        public Front getInside() {
            return inside;
        }

        public void setInside(Front inside) {
            this.inside = inside;
        }

        private Front front;
        private Front rear;
        private Front inside;
    }

    public String getVoltage_threshold() {
        return voltage_threshold;
    }

    public void setVoltage_threshold(String voltage_threshold) {
        this.voltage_threshold = voltage_threshold;
    }

    /**
     * Kept as text; nothing here parses it or checks a range.
     */
    private String voltage_threshold;

    public void setSoundenable(String soundenable) {
        this.soundenable = soundenable;
    }

    public void setDemist_enable(String demist_enable) {
        this.demist_enable = demist_enable;
    }

    public void setCamera_setting_enable(String camera_setting_enable) {
        this.camera_setting_enable = camera_setting_enable;
    }

    public void setCollision_detection_enable(String collision_detection_enable) {
        this.collision_detection_enable = collision_detection_enable;
    }

    public void setCollision_detection_sens(String collision_detection_sens) {
        this.collision_detection_sens = collision_detection_sens;
    }

    public void setEmergency_video_enable(String emergency_video_enable) {
        this.emergency_video_enable = emergency_video_enable;
    }

    public void setCollision_video_enable(String collision_video_enable) {
        this.collision_video_enable = collision_video_enable;
    }

    public void setInternal_record_enable(String internal_record_enable) {
        this.internal_record_enable = internal_record_enable;
    }

    public String getLcdbrightness() {
        return lcdbrightness;
    }

    public void setLcdbrightness(String lcdbrightness) {
        this.lcdbrightness = lcdbrightness;
    }

    public void setSupport_device_log(String device_log) {
        this.support_device_log = device_log;
    }

    public void setCollision_detection_sens2(String collision_detection_sens2) {
        this.collision_detection_sens2 = collision_detection_sens2;
    }

    public void setVoicecontrollanguage_default(String voicecontrollanguage_default) {
        this.voicecontrollanguage_default = voicecontrollanguage_default;
    }

    /**
     * Stored apart from video_format and video_format_support. Nothing here checks that the chosen
     * encoding appears in those lists.
     */
    private String videoencode;

    public String getVideoencode() {
        return videoencode;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    public String getBacksensorrec() {
        return backsensorrec;
    }

    public  void setBacksensorrec(String backsensorrec) {
        this.backsensorrec = backsensorrec;
    }

    private String transparent_mode;

    public String getTransparent_mode() {
        return transparent_mode;
    }

    public  void setTransparent_mode(String transparent_mode) {
        this.transparent_mode = transparent_mode;
    }

    public VideoFormat getVideo_format() {
        return video_format;
    }

    public  void setVideo_format(VideoFormat videoFormat) {
        this.video_format = videoFormat;
    }

    public  void setScreen_mode(String screen_mode) {
        this.screen_mode = screen_mode;
    }

    public  void setFront_mirror_enable(String front_mirror_enable) {
        this.front_mirror_enable = front_mirror_enable;
    }

    public  void setFront_flip_enable(String front_flip_enable) {
        this.front_flip_enable = front_flip_enable;
    }

    public  void setBack_mirror_enable(String back_mirror_enable) {
        this.back_mirror_enable = back_mirror_enable;
    }

    public  void setBack_flip_enable(String back_flip_enable) {
        this.back_flip_enable = back_flip_enable;
    }

    public void setSpeed_mark_enable(String speed_mark_enable) {
        this.speed_mark_enable = speed_mark_enable;
    }

    public  void setLatitude_mark_enable(String latitude_mark_enable) {
        this.latitude_mark_enable = latitude_mark_enable;
    }

    public  void setGpstime_enable(String gpstime_enable) {
        this.gpstime_enable = gpstime_enable;
    }

    /**
     * Reports whether the values are present, not whether they are switched on. TextUtils.isEmpty
     * is true for null or a zero-length string, so this returns true when either front value holds
     * any text at all. For example, mirror null with flip "0" gives true, because "0" is
     * non-empty. Both null, or both "", gives false.
     */
    public boolean frontSupportRotateOrMirror() {
        return !TextUtils.isEmpty(front_mirror_enable) || !TextUtils.isEmpty(front_flip_enable);
    }

    /**
     * Calls equals on the literal, so a null internal_record_enable yields false instead of
     * throwing. Only the exact text "1" counts: "0", "", " 1" and "true" all give false.
     */
    public boolean innerCamIsOpen() {
        return "1".equals(internal_record_enable);
    }

    /**
     * Follows the same rule as innerCamIsOpen for wifiChannelFlag: only "1" gives true, and null
     * gives false without throwing.
     */
    public boolean isWifiChannelFlag() {
        return "1".equals(wifiChannelFlag);
    }

}
