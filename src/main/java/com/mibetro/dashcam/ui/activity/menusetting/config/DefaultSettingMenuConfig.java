/*
 * Supplies the settings-screen item lists for one kind of DashCam by overriding BaseMenuConfig's
 * per-section getters. Most getters either pass a single SettingMenu to buildChoiceItems or return
 * a prebuilt list from ExtendedSettingMenus. The section a getter fills is set by its body, not
 * its name: getVoiceMenus, for example, returns the time-lapse list. The hand-built lists chain
 * SettingMenuItem builders, creating a switch item first and then tying later rows to its
 * SettingMenu through dependOnSwtich4Display. getMainMenusFiltered assembles the full grouped main
 * page, varying rows by DashCamUtils.isGeneralDeviceType and setting Wi-Fi-bound rows enabled or
 * disabled through applyWifiEnabledState.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.List;

import static com.mibetro.dashcam.model.SettingMenu.*;
import static com.mibetro.dashcam.model.SettingMenuItem.Direction.*;

/**
 * Among the lists built in this class, only getGpsMenus and getMainMenusFiltered branch at run
 * time, and only getP2pMenus reads any version argument. The other hand-built lists always have
 * the same items and directions.
 */
public class DefaultSettingMenuConfig extends BaseMenuConfig {
    public DefaultSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * Returns buildChoiceItems for SPEED_WATERMARK. The three version arguments are ignored here,
     * as in most getters below.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return buildChoiceItems(SPEED_WATERMARK);
    }

    /**
     * Builds the system-time section. A correct-time row and a GPS-time switch always come first,
     * and isCommonFeatureEnabled then chooses the tail. When it is true, the time-zone and
     * summer-hours rows are added, both depending on the GPS switch. When it is false, a single
     * internet-time switch is appended instead. Given a steady feature result, the list therefore
     * holds four items or three.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem itemSystemTime = new SettingMenuItem(SYSTEMTIME, ROUND)
                .rename(getString2(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString2(R.string.dc_setting_correct_system_time_explain));
        items.add(itemSystemTime);
        // The GPS switch's switch-changed flag mirrors isCommonFeatureEnabled. The item is kept in
        // a local because the rows below take its SettingMenu as their display dependency.
        SettingMenuItem item = new SettingMenuItem(SYSTEMTIME_BY_GPS, true, ROUND)
                .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled());
        items.add(item);
        if (isCommonFeatureEnabled()) {
            // The time-zone row is a CENTER row with a divide line, shown according to the GPS
            // switch's menu.
            items.add(new SettingMenuItem(SYSTEMTIME_BY_TIMEZONE, getString2(R.string.dc_select_your_time_zone), CENTER)
                    .dependOnSwtich4Display(item.getSettingMenu()).showDivideLine(true));

            // The summer-hours switch closes the group at BOTTOM and reuses the GPS-time
            // explanation string.
            items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(item.getSettingMenu()));
        }
        // This mirrors the branch above, so for a given feature state only one of the two tails is
        // appended.
        if (!isCommonFeatureEnabled()) {
            items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_keep_internet_time_explain)));
        }
        return items;
    }

    /**
     * Returns ExtendedSettingMenus.getTimeLapseMenus, so the voice section shows that list.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return ExtendedSettingMenus.getTimeLapseMenus();
    }

    /**
     * A one-item list holding the alert on/off switch, drawn ROUND because nothing else shares its
     * group.
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem item = new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, ROUND);
        items.add(item);
        return items;
    }

    /**
     * Returns the video-code list from ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Returns buildChoiceItems for VOICE_CONTROL_2.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return buildChoiceItems(VOICE_CONTROL_2);
    }

    /**
     * Returns the volume list from ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    /**
     * Returns buildChoiceItems for WDR.
     */
    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return buildChoiceItems(WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Forwards the software and hardware versions to ExtendedSettingMenus; the Wi-Fi version
        // is not passed on.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(softwareVersion, hardwareVersion);
    }

    /**
     * Returns the Wi-Fi list from ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getSystemMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    /**
     * Three switches form one TOP/CENTER/BOTTOM group in crash, lane, launch order. Only lane
     * departure gets an introduction, passed with the extra true flag.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, TOP));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, CENTER)
                .addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, BOTTOM));
        return items;
    }

    /**
     * The ADAS master switch opens the list with switch-changed set and separate on and off
     * explanations. The alert-redesign and lens-calibration rows both name the ADAS menu as their
     * display dependency, and the alert row also draws a divide line.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem itemAdas = new SettingMenuItem(SettingMenu.ADAS, true, TOP).setSwitchChanged(true)
                .rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain),
                        getString2(R.string.dc_setting_adas_switch_off_explain));
        items.add(itemAdas);
        items.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(itemAdas.getSettingMenu()));
        items.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, BOTTOM)
                .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(itemAdas.getSettingMenu()));
        return items;
    }

    /**
     * Returns buildChoiceItems for AUDIO_N.
     */
    @Override
    public List<SettingMenuItem> getMotionMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return buildChoiceItems(AUDIO_N);
    }

    /**
     * Returns buildChoiceItems for VOLTAGE_PROTECT.
     */
    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        return buildChoiceItems(VOLTAGE_PROTECT);
    }

    /**
     * Cloud electronic-dog section. The master switch at TOP is followed by a broadcast group row
     * and three switches, and each of these four depends on the master switch for display. Only
     * the last, at BOTTOM, carries the broadcast explanation.
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem itemED = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain));
        items.add(itemED);
        items.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, CENTER).dependOnSwtich4Display(itemED.getSettingMenu()));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, CENTER)
                .dependOnSwtich4Display(itemED.getSettingMenu()));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, CENTER)
                .dependOnSwtich4Display(itemED.getSettingMenu()));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, BOTTOM)
                .dependOnSwtich4Display(itemED.getSettingMenu())
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return items;
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns the park-monitor list from ExtendedSettingMenus.
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns buildChoiceItems for EVENT_DETECTION.
        return buildChoiceItems(EVENT_DETECTION);
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns the G-sensor list from ExtendedSettingMenus.
        return ExtendedSettingMenus.getGSensorMenus();
    }

    //-----------------------start: Filtered Menu------------------------

    private SettingMenuItem applyWifiEnabledState(SettingMenuItem settingMenuItem, boolean isWifiEnabled) {
        // Sets the enabled state from isWifiEnabled, then picks the static value text. An item
        // flagged enable-and-show-value has it set to null. Any other item gets an empty string
        // when Wi-Fi is on and the need-to-connect message when it is off. For example, GET_LOG
        // with Wi-Fi off is disabled and shows that message. The result of setStaticValueDisplay
        // is returned so callers can wrap a constructor inline.
        settingMenuItem.setEnabled(isWifiEnabled);
        return settingMenuItem.isEnableAndShowValue() ? settingMenuItem.setStaticValueDisplay(null) :
                settingMenuItem.setStaticValueDisplay(isWifiEnabled ? "" : getString2(R.string.need_connenct_wifi));
    }

    /**
     * Builds the whole main page as one flat list. Each group is a GROUP_* header followed by its
     * rows, in the order video, parking guard, smart driving, sound, system, data, reset, with a
     * GROUP_DIVIDER row between groups. Route rows name the menus they depend on through
     * addDependence4ActionMenu. The version arguments are unused.
     */
    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion, boolean isWifiEnabled) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenu groupDivider;
        //视频
        items.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, CENTER));
        items.add(new SettingMenuItem(RECORD_TIME, CENTER));
        items.add(new SettingMenuItem(SettingMenu.DEMIST_CHOICE, CENTER));
        items.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, CENTER));
        items.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, CENTER));
        // General device types get two extra CENTER rows, so the video group still ends on the
        // BOTTOM P2P-on-boot row.
        if (DashCamUtils.isGeneralDeviceType()) {
            items.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, CENTER));
            items.add(new SettingMenuItem(P1N_ROUTE, CENTER).addDependence4ActionMenu(P1N_N));
        }
        // With isWifiEnabled false, the rotate-play-stream row is disabled and shows the
        // need-Wi-Fi text.
        items.add(applyWifiEnabledState(new SettingMenuItem(ROTATE_PLAY_STREAM_ROUTE, CENTER), isWifiEnabled));
        items.add(new SettingMenuItem(BOOT_UP_ALLOW_P2P_ROUTE, BOTTOM).addDependence4ActionMenu(BOOT_UP_ALLOW_P2P_CHOICE));

        // The same divider menu is reused between every group below.
        groupDivider = GROUP_DIVIDER;
        items.add(new SettingMenuItem(groupDivider));
        //停车守卫
        items.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        items.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, TOP)
                .addDependence4ActionMenu(PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(PARK_MONITOR_COMMON_SENSITIVITY));
        items.add(new SettingMenuItem(TIME_LAPSE_ROUTE, CENTER)
                .addDependence4ActionMenu(TIME_LAPSE));
        items.add(new SettingMenuItem(PARK_MONITOR_RECORD_TIME, CENTER));
        items.add(new SettingMenuItem(VOLTAGE_PROTECT_ROUTE, BOTTOM)
                .addDependence4ActionMenu(VOLTAGE_PROTECT));
        items.add(new SettingMenuItem(VOLTAGE_PROTECT_NINE_ROUTE, BOTTOM)
                .addDependence4ActionMenu(VOLTAGE_PROTECT_NINE));
        items.add(new SettingMenuItem(groupDivider));
        //智能驾驶
        items.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        items.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        // The enable-and-show-value flag must be set before applyWifiEnabledState runs, because
        // that method reads it to choose the text. Here the static text is therefore null, and
        // only the enabled state follows Wi-Fi.
        items.add(applyWifiEnabledState(new SettingMenuItem(ADAS_ROUTE_REDESIGN, BOTTOM)
                .addDependence4ActionMenu(SettingMenu.ADAS)
                .setEnableAndShowValue(true), isWifiEnabled));
        // Only non-general devices get the voice-control route, and it is added without a
        // direction.
        if (!DashCamUtils.isGeneralDeviceType()) {
            items.add(new SettingMenuItem(VOICE_CONTROL_ROUTE)
                    .addDependence4ActionMenu(VOICE_CONTROL_2));
        }
        items.add(new SettingMenuItem(groupDivider));
        //声音
        items.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        items.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, TOP));
        items.add(new SettingMenuItem(SettingMenu.VOLUME_4, CENTER));
        items.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, CENTER));
        items.add(new SettingMenuItem(AUDIO, BOTTOM));
        items.add(new SettingMenuItem(groupDivider));
        //系统
        items.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        // On general devices the voice-language row opens the system group, so the screen-off row
        // below drops to CENTER. Otherwise the screen-off row is the TOP row.
        if (DashCamUtils.isGeneralDeviceType()) {
            items.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, TOP));
        }
        items.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME
                , DashCamUtils.isGeneralDeviceType() ? CENTER : TOP));
        items.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE, CENTER));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, CENTER).addDependence4ActionMenu(PARK_MONITOR_ENTERTIME_4));
        items.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, CENTER).addDependence4ActionMenu(WIFI_SETTING));
        items.add(new SettingMenuItem(SYSTEMTIME_ROUTE, CENTER));
        // The date-format and speed-unit rows appear only on general devices.
        if (DashCamUtils.isGeneralDeviceType()) {
            items.add(new SettingMenuItem(SettingMenu.DATEFORMAT, CENTER));
            items.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, CENTER));
        items.add(new SettingMenuItem(ABOUT, BOTTOM));
        items.add(new SettingMenuItem(groupDivider));
        //数据
        items.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // Both data rows follow Wi-Fi, so with Wi-Fi off both are disabled and show the need-Wi-Fi
        // text.
        items.add(applyWifiEnabledState(new SettingMenuItem(WHEELPATH_ENTRANCE, TOP), isWifiEnabled));
        items.add(applyWifiEnabledState(new SettingMenuItem(GET_LOG, ROUND), isWifiEnabled));
        items.add(new SettingMenuItem(groupDivider));
        //重置
        items.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        items.add(new SettingMenuItem(SettingMenu.SD_FORMAT, TOP));
        items.add(new SettingMenuItem(SettingMenu.RESET, BOTTOM));

        // Six BG_LINE rows pad the end of the list after the reset group.
        SettingMenu blank = SettingMenu.BG_LINE;
        items.add(new SettingMenuItem(blank));
        items.add(new SettingMenuItem(blank));
        items.add(new SettingMenuItem(blank));
        items.add(new SettingMenuItem(blank));
        items.add(new SettingMenuItem(blank));
        items.add(new SettingMenuItem(blank));
        return items;
    }

    //-----------------------end: Filtered Menu------------------------

    @Override
    public List<SettingMenuItem> getRouteMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns buildChoiceItems for MONITOR_LIGHT.
        return buildChoiceItems(MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns buildChoiceItems for P1N_N.
        return buildChoiceItems(P1N_N);
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns buildChoiceItems for PARK_MONITOR_ENTERTIME_4.
        return buildChoiceItems(PARK_MONITOR_ENTERTIME_4);
    }
}
