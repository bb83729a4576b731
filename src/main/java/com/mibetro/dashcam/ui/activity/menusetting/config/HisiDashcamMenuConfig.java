/*
 * Builds the rows that each settings screen of one dashcam family shows, by overriding the list
 * hooks of BaseMenuConfig; each hook returns a list of SettingMenuItem except one, which returns a
 * map of menu keys. Rows are assembled with chained setters. These give a menu key, an optional
 * switch flag and a Direction for the row's place in its card, plus links that tie a row's display
 * or enabling to a parent switch or name the child keys a route row leads to. A list's shape turns
 * on three inputs: the h2 flag, isCommonFeatureEnabled(), and fields of the hisiMenu device state
 * reached through the base class. Many hooks just hand one key to buildChoiceItems or to a static
 * ExtendedSettingMenus helper, and most ignore their Integer and Long arguments.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; results depend only on the arguments and on state and helpers
 * reached through the base class, such as getString, isCommonFeatureEnabled and hisiMenu.
 */
public class HisiDashcamMenuConfig extends BaseMenuConfig {
    public HisiDashcamMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * Enables the row only when the passed flag is true and sets its static value text. A row with
     * isEnableAndShowValue set gets null. Any other row gets an empty string when the flag is true
     * and the need-Wi-Fi notice when it is false. Returns what setStaticValueDisplay returns, so
     * callers can add the result directly.
     */
    private SettingMenuItem applyWifiAvailability(SettingMenuItem settingMenuItem, boolean connected) {
        settingMenuItem.setEnabled(connected);
        // The enable-and-show-value flag must already be set on the item, as ADAS_ROUTE_REDESIGN
        // does in getMainMenusFiltered; set after this call, this branch is missed and the item
        // receives the empty or notice text instead.
        if (settingMenuItem.isEnableAndShowValue()) {
            return settingMenuItem.setStaticValueDisplay(null);
        }
        return settingMenuItem.setStaticValueDisplay(connected ? "" : getString(R.string.need_connenct_wifi));
    }

    /**
     * Demist row for the front camera, plus a rear transparent row when h2 is true. With one row
     * it is ROUND; with two, the first is TOP and the second BOTTOM.
     */
    @Override
    public List<SettingMenuItem> getFlaggedMenus(boolean h2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.FRONT_DEMIST_MODE, true, h2 ? Direction.TOP : Direction.ROUND)
                .addIntroduce(getString(R.string.dc_front_demist_mode_desc), true));
        if (h2) {
            menuSet.add(new SettingMenuItem(SettingMenu.REAR_TRANSPARENT_MODE, true, Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_rear_transparent_mode_desc), true));
        }
        return menuSet;
    }

    /**
     * Ignores its arguments and returns the choice rows for SCREEN_STANDBY_MODE_NEW, the key
     * SCREEN_STANDBY_MODE_ROUTE in getMainMenusFiltered names as its action dependency.
     */
    @Override
    public List<SettingMenuItem> getTimeMenus(Integer screenOringinArg0, Integer screenOringinArg1, Long screenOringinArg2) {
        return buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE_NEW);
    }

    /**
     * Ignores its arguments and returns the choice rows for SPEED_WATERMARK.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * SYSTEMTIME and SYSTEMTIME_BY_GPS always lead as two ROUND rows. When
     * isCommonFeatureEnabled() is true, the GPS switch is marked switch-changed and is followed by
     * a time zone row (CENTER) and a summer hours row (BOTTOM), both displayed by that switch.
     * When it is false, the switch is not marked and an internet time row closes the list as
     * BOTTOM, so the switch-changed flag matches whether rows depend on the switch.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, Direction.ROUND)
                .rename(getString(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString(R.string.dc_setting_correct_system_time_explain)));
        menuSet.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, Direction.ROUND).addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled()));
        if (isCommonFeatureEnabled()) {
            menuSet.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE, getString(R.string.dc_select_your_time_zone), Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS)
                    .showDivideLine(true));
            menuSet.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, Direction.BOTTOM).addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS));
        }
        // This test is the opposite of the one above, so one tail or the other follows the GPS
        // switch.
        if (!isCommonFeatureEnabled()) {
            menuSet.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, Direction.BOTTOM).addIntroduce(getString(R.string.dc_setting_keep_internet_time_explain)));
        }
        return menuSet;
    }

    /**
     * Live view camera rows: front as TOP, inner, and rear only when h2 is true. Inner is CENTER
     * when rear follows and BOTTOM when it closes the card.
     */
    @Override
    public List<SettingMenuItem> getLiveMenus(boolean h2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.FRONT_CAMERA, Direction.TOP));
        menuSet.add(new SettingMenuItem(SettingMenu.INNER_CAMERA, h2 ? Direction.CENTER : Direction.BOTTOM));
        if (h2) {
            menuSet.add(new SettingMenuItem(SettingMenu.REAR_CAMERA, Direction.BOTTOM));
        }
        return menuSet;
    }

    /**
     * Delegates to the static ExtendedSettingMenus.getTimeLapseMenus(); none of the arguments are
     * passed on.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return ExtendedSettingMenus.getTimeLapseMenus();
    }

    /**
     * A single ROUND switch row for TURN_ON_OFF_ALERT, the same key the sound section of
     * getMainMenusFiltered shows as a CENTER switch.
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.ROUND));
        return menuSet;
    }

    /**
     * Delegates to ExtendedSettingMenus.getVideoCodeMenus() and ignores the arguments.
     */
    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Chooses by device type: general devices get ExtendedSettingMenus.getLanguageMenus(), others
     * get choice rows for VOICE_CONTROL_2, a key VOICE_CONTROL_ROUTE names as a dependency.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        if (DashCamUtils.isGeneralDeviceType()) {
            return ExtendedSettingMenus.getLanguageMenus();
        }
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    /**
     * Volume pair: a ROUND switch and a ROUND sensitivity row. The switch names the sensitivity
     * key as an action dependency, and the sensitivity row's enabling is tied to the switch value.
     */
    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> set = new ArrayList<>();
        SettingMenuItem volumeMenuItem = new SettingMenuItem(SettingMenu.VOLUME_SWITCH, true, Direction.ROUND);
        SettingMenuItem volSenMenuItem = new SettingMenuItem(SettingMenu.VOLUME_SENS_NEW, Direction.ROUND);
        volumeMenuItem.addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW);
        // The pattern matches any value that does not begin with "1" or "ON", so "0" and "OFF"
        // match while "1" and "ON" do not; how a match and the trailing true affect enabling is
        // decided inside dependOn4Enable.
        volSenMenuItem.dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true);
        set.add(volumeMenuItem);
        set.add(volSenMenuItem);
        return set;
    }

    /**
     * Ignores its arguments and returns the choice rows for WDR.
     */
    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    /**
     * Passes only the first two arguments to ExtendedSettingMenus.getAutoSyncWheelpathMenus; the
     * Long argument is dropped.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(menuArg0, menuArg1);
    }

    /**
     * Appends WIFI_BAND as a ROUND row to the list getWifiMenus() returns, so that list must
     * accept additions; an unmodifiable list would throw UnsupportedOperationException here.
     */
    @Override
    public List<SettingMenuItem> getSystemMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> menuSet = ExtendedSettingMenus.getWifiMenus();
        menuSet.add(new SettingMenuItem(SettingMenu.WIFI_BAND, Direction.ROUND));
        return menuSet;
    }

    /**
     * ADAS feature switches from TOP down. When isCommonFeatureEnabled() is true, the rider
     * collision row is BOTTOM and closes the card. When it is false, that row becomes CENTER and
     * the speed limit label row follows as BOTTOM. The flag is tested in both places, so the two
     * must change together.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer screenOringinArg0, Integer screenOringinArg1, Long screenOringinArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, Direction.TOP));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, Direction.CENTER)
                .addIntroduce(getString(R.string.dc_setting_lane_departure_explain), true));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, Direction.CENTER));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, Direction.CENTER));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isCommonFeatureEnabled() ? Direction.BOTTOM : Direction.CENTER));
        if (!isCommonFeatureEnabled()) {
            menuSet.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain), true));
        }
        return menuSet;
    }

    /**
     * ADAS screen: a TOP master switch marked switch-changed, with separate open and closed
     * descriptions. Three rows displayed only by that switch follow, ending with lens calibration
     * as BOTTOM. ADAS is also the key ADAS_ROUTE_REDESIGN names as its dependency.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer screenOringinArg0, Integer screenOringinArg1, Long screenOringinArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS, true, Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString(R.string.dc_setting_adas_switch_open_explain), getString(R.string.dc_setting_adas_switch_off_explain)));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(SettingMenu.ADAS));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, true, Direction.CENTER)
                .rename(getString(R.string.dc_reality_annotation))
                .addIntroduce(getString(R.string.dc_after_open_reality_annotation), true)
                .dependOnSwtich4Display(SettingMenu.ADAS));
        menuSet.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, Direction.BOTTOM)
                .addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(SettingMenu.ADAS));
        return menuSet;
    }

    /**
     * Ignores its arguments and returns the choice rows for AUDIO_N.
     */
    @Override
    public List<SettingMenuItem> getMotionMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.AUDIO_N);
    }

    /**
     * Ignores its arguments and returns the choice rows for VOLTAGE_PROTECT.
     */
    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.VOLTAGE_PROTECT);
    }

    /**
     * Electronic dog rows, built from the hisiMenu passed in as an argument rather than from base
     * class state.
     */
    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu hisiMenu, Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        // Open only when hisiMenu is not null and getEdog_on() is exactly "1"; null, empty, "0" or
        // "ON" all count as closed.
        boolean edogOpen = hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        // When closed, the switch stands alone as ROUND and no dependent rows are added; when
        // open, it becomes TOP over them.
        menuSet.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, edogOpen ? Direction.TOP : Direction.ROUND)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        if (edogOpen) {
            menuSet.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            menuSet.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            // Road condition is CENTER only when the rate limit row follows, so the last row added
            // is BOTTOM either way. With the common feature off, the rows run TOP, CENTER, CENTER,
            // BOTTOM; with it on, there are five rows and rate limit is the BOTTOM one.
            menuSet.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isCommonFeatureEnabled() ? Direction.CENTER : Direction.BOTTOM)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (isCommonFeatureEnabled()) {
                menuSet.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, Direction.BOTTOM)
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            }
        }
        return menuSet;
    }

    /**
     * A TOP cloud electronic dog switch and four rows displayed only by it, ending with road
     * facility as BOTTOM. Unlike getHisiMenus, nothing here depends on device state.
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> menuSet = new ArrayList<>();
        menuSet.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, Direction.TOP)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        menuSet.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuSet.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuSet.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuSet.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return menuSet;
    }

    /**
     * Parking guard rows from the hisiMenu state. A TOP master switch names the sensitivity and
     * crash strategy keys as action dependencies. Those two rows are enabled and displayed by it,
     * and a collision lamp row is added only when the device reports a collision indicator value.
     */
    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> set = new ArrayList<>();
        SettingMenuItem mainItem = new SettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY);
        SettingMenuItem settingMenuItemSensitiv = new SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", Direction.CENTER)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        // Crash strategy is CENTER only when the collision lamp follows and BOTTOM otherwise. This
        // test and the one guarding the add below must stay identical, or the list ends on a
        // CENTER row or holds two BOTTOM rows.
        SettingMenuItem settingMenuItemCrashRes = new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_collision_indicator_enable())) ? Direction.CENTER : Direction.BOTTOM)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        // Built on every call, but added only when the check below passes.
        SettingMenuItem collisionMenuItem = new SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        set.add(mainItem);
        set.add(settingMenuItemSensitiv);
        set.add(settingMenuItemCrashRes);
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_collision_indicator_enable())) {
            set.add(collisionMenuItem);
        }
        return set;
    }

    /**
     * Event detection rows from the hisiMenu state: a TOP master switch naming the sensitivity
     * key, the sensitivity row enabled and displayed by it, and an activity lamp row only when
     * getParking_activity_enable() is not empty. As in getTimeLapseMenus, the sensitivity row is
     * CENTER exactly when the lamp row is added, so both tests must stay the same.
     */
    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        List<SettingMenuItem> set = new ArrayList<>();
        SettingMenuItem mainItem = new SettingMenuItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, true, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY)
                .setSwitchChanged(true);
        SettingMenuItem settingMenuItemSensitiv = new SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY, "", (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) ? Direction.CENTER : Direction.BOTTOM)
                .dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .showDivideLine(true);
        SettingMenuItem collisionMenuItem = new SettingMenuItem(SettingMenu.ACTIVITY_PILOT_LAMP, true, Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        set.add(mainItem);
        set.add(settingMenuItemSensitiv);
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
            set.add(collisionMenuItem);
        }
        return set;
    }

    /**
     * Delegates to ExtendedSettingMenus.getGSensorFiveSensitivityMenus() and ignores the
     * arguments.
     */
    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer screenOringinArg0, Integer screenOringinArg1, Long screenOringinArg2) {
        return ExtendedSettingMenus.getGSensorFiveSensitivityMenus();
    }

    /**
     * Choice rows for IRLED_MODE_SWITCH, passed to addIntroductions with a three-string array:
     * black and white image, poor light, and following the light environment, in that order.
     */
    @Override
    public List<SettingMenuItem> getMicMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return addIntroductions(buildChoiceItems(SettingMenu.IRLED_MODE_SWITCH), new String[]{getString(R.string.dc_black_and_white_image), getString(R.string.dc_in_poor_light), getString(R.string.dc_according_to_the_light_environment)});
    }

    /**
     * Main settings page, built as seven sections in fixed order: video, park guard, smart drive,
     * sound, system, data and reset. Each section is a GROUP_ header row, then items running from
     * one TOP to one BOTTOM, then GROUP_DIVIDER; three BG_LINE rows end the list. Optional rows
     * inside a section are CENTER, except in the system section where the TOP slot moves. The h2
     * flag goes through applyWifiAvailability for four rows.
     */
    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer menuArg0, Integer menuArg1, Long menuArg2, boolean h2) {
        List<SettingMenuItem> set = new ArrayList<>();
        // Header and divider rows use the key-only constructor, with no Direction.
        set.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        set.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        // The three camera keys match the rows getLiveMenus can build.
        set.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW, Direction.CENTER).addDependence4ActionMenu(SettingMenu.FRONT_CAMERA)
                .addDependence4ActionMenu(SettingMenu.INNER_CAMERA).addDependence4ActionMenu(SettingMenu.REAR_CAMERA));
        set.add(new SettingMenuItem(SettingMenu.RECORD_TIME, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.INTERNAL_RECORD_SWITCH, true, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.PICTURE_QUALITY, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.PICTURE_MODE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.PICTURE_MODE_SWITCH).addDependence4ActionMenu(SettingMenu.PICTURE_MODE_DISPLAY));
        set.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, Direction.CENTER));
        if (isCommonFeatureEnabled()) {
            set.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, Direction.CENTER));
        }
        // Added only when the device reports a P1N value; the row names P1N_N, whose choices
        // getOtherMenus builds.
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
            set.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        // Enabled only when h2 is true; otherwise it carries the need-Wi-Fi notice.
        set.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, Direction.CENTER), h2));
        set.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        set.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, Direction.TOP));
        // These keys are the master switch and sensitivity rows built by getTimeLapseMenus.
        set.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX));
        // These keys are the master switch and sensitivity rows built by getLicenseMenus.
        set.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY));
        set.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        set.add(new SettingMenuItem(SettingMenu.PARK_RECORD_MODE, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        set.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY));
        // setEnableAndShowValue(true) runs before applyWifiAvailability, so the helper sets null
        // rather than the empty or notice string; the row is still disabled when h2 is false.
        set.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.ADAS)
                .setEnableAndShowValue(true), h2));
        set.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2)
                .addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        // The dependencies match the volume pair getAlarmMenus returns.
        set.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW));
        set.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, true, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, Direction.BOTTOM));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        if (isCommonFeatureEnabled()) {
            set.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, Direction.TOP)
                    .rename(getString(R.string.dc_system_language)));
        }
        // VOICE_LANGUAGE takes TOP when present; otherwise SCREEN_POWER_DOWN_TIME does, so the
        // system section has one TOP either way. With the common feature off,
        // SCREEN_POWER_DOWN_TIME opens the section as TOP.
        set.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, isCommonFeatureEnabled() ? Direction.CENTER : Direction.TOP));
        // Names PARK_MONITOR_ENTERTIME_4, the key getDetectMenus builds choices for.
        set.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        set.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE_NEW));
        set.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, Direction.CENTER));
        if (isCommonFeatureEnabled()) {
            set.add(new SettingMenuItem(SettingMenu.DATEFORMAT, Direction.CENTER));
            set.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, Direction.CENTER));
        }
        set.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, Direction.CENTER));
        set.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // Both data rows go through applyWifiAvailability with h2, so they are disabled together
        // when it is false.
        set.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, Direction.TOP), h2));
        set.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.GET_LOG, Direction.BOTTOM), h2));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        set.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        set.add(new SettingMenuItem(SettingMenu.SD_FORMAT, Direction.TOP));
        set.add(new SettingMenuItem(SettingMenu.RESET, Direction.BOTTOM));
        set.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // Three BG_LINE rows close the list after the last divider.
        set.add(new SettingMenuItem(SettingMenu.BG_LINE));
        set.add(new SettingMenuItem(SettingMenu.BG_LINE));
        set.add(new SettingMenuItem(SettingMenu.BG_LINE));

        return set;
    }

    /**
     * Ignores its arguments and returns the choice rows for MONITOR_LIGHT.
     */
    @Override
    public List<SettingMenuItem> getRouteMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    /**
     * Choice rows for P1N_N, the key P1N_ROUTE names as its dependency.
     */
    @Override
    public List<SettingMenuItem> getOtherMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    /**
     * Maps index 0 to the parking sensitivity key and index 1 to the event detection sensitivity
     * key, the sensitivity rows of getTimeLapseMenus and getLicenseMenus. A new HashMap is built
     * on each call, and get on any other index returns null.
     */
    @Override
    public Map<Integer, SettingMenu> getSensitivityMenus() {
        Map<Integer, SettingMenu> map = new HashMap<>();
        map.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        map.put(1, SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
        return map;
    }

    /**
     * Ignores its arguments and returns the choice rows for PARK_MONITOR_ENTERTIME_4.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer menuArg0, Integer menuArg1, Long menuArg2) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
