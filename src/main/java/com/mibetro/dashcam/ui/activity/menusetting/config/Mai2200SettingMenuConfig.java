/*
 * Builds the dash cam settings screens as ordered lists of SettingMenuItem, and changes their
 * contents for the camera that the base class holds in cam, depending on whether it is a
 * Mai2200HisiDashCam. getMainMenusFiltered builds the top-level grouped list, in which many route
 * rows use addDependence4ActionMenu to record the setting their sub-page edits. The other
 * overrides build those sub-pages, several by passing one SettingMenu to buildChoiceItems or by
 * delegating to ExtendedSettingMenus. A Wi-Fi flag disables some main rows. getHisiMenus shapes
 * the electronic dog page from a device menu snapshot.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mai2200SettingMenuConfig extends BaseMenuConfig {

    public Mai2200SettingMenuConfig(DashCam dashCamera) {
        super(dashCamera);
    }

    /**
     * Checks the runtime type of the inherited cam field, so a subclass of Mai2200HisiDashCam also
     * takes the Mai2200 branches. Every model-specific choice in this class goes through this
     * check.
     */
    private boolean isMai2200() {
        return cam instanceof Mai2200HisiDashCam;
    }

    // Items that need a Wi-Fi connection are disabled and show a hint when it is missing
    private SettingMenuItem applyWifiRequirement(SettingMenuItem item, boolean wifiOk) {
        // The item is changed in place and returned, so calls can wrap a constructor inline inside
        // menuItems.add. With wifiOk true the item is only enabled and no hint is set.
        item.setEnabled(wifiOk);
        if (!wifiOk) {
            item.setStaticValueDisplay(getString2(R.string.need_connenct_wifi));
        }
        return item;
    }

    /**
     * Returns the main settings list in display order. Each section starts with a GROUP_ header
     * and ends with GROUP_DIVIDER. Inside a section the first row is TOP and the last is BOTTOM,
     * so adding or removing a model-specific row also means changing the Direction of its
     * neighbours.
     */
    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID, boolean wifiOk) {
        List<SettingMenuItem> menuItems = new ArrayList<>();

        // 【视频】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        // The dependence ties this route row to VIDEO_CODE, the setting whose choices
        // getNetworkMenus supplies through ExtendedSettingMenus.
        menuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        menuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WDR));
        menuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        // Cameras other than the Mai2200 get two extra rows here: the logo watermark and the P1N
        // route bound to P1N_N. On the Mai2200 the speed watermark row runs straight into the boot
        // P2P row, which closes the section.
        if (!isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            menuItems.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        menuItems.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【云台】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_CPT));
        // Both PTZ rows are gated on Wi-Fi. Without it they are disabled and show the need-Wi-Fi
        // hint instead of a value.
        menuItems.add(applyWifiRequirement(new SettingMenuItem(SettingMenu.PTZ, SettingMenuItem.Direction.TOP), wifiOk));
        menuItems.add(applyWifiRequirement(new SettingMenuItem(SettingMenu.PTZ_WATCH, SettingMenuItem.Direction.BOTTOM), wifiOk));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【停车守卫】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD).rename(getString2(R.string.dc_guard_pattern)));
        // A route row can carry several dependences. Here they are the park monitor master switch
        // and its common sensitivity, which getSensitivityMenus maps to position 0.
        menuItems.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        // The sensitivity variant is picked by model, the same choice made in getSensitivityMenus
        // and getLicenseMenus. These three places must change together, or the route and its
        // sub-page would refer to different settings.
        menuItems.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH).addDependence4ActionMenu(isMai2200() ? SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY : SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
        menuItems.add(new SettingMenuItem(SettingMenu.MONITOR_LIGHT_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.MONITOR_LIGHT));
        menuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        menuItems.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        menuItems.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【智能行车】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        menuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        // Only the Mai2200 lists the cloud electronic dog route. Its sub-page content comes from
        // getUpdateMenus.
        if (isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.CLOUD_ELECTRONIC_DOG));
        }
        // The dependence is added before the Wi-Fi gate, so the ADAS route keeps its binding even
        // while it is disabled.
        menuItems.add(applyWifiRequirement(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS), wifiOk));
        // Voice control is the last row of this section unless the Mai2200 fatigue reminder
        // follows it. So it is BOTTOM on other models and CENTER on the Mai2200.
        menuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, isMai2200() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        if (isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH, true, SettingMenuItem.Direction.BOTTOM));
        }
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【提示音】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        menuItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, isMai2200() ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH).addDependence4ActionMenu(SettingMenu.VOLUME_SENS));
        menuItems.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【系统】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        menuItems.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE));
        menuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        menuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // Date format and speed unit rows appear only on models other than the Mai2200.
        if (!isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            menuItems.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        menuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.BOTTOM));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【数据】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // These two data rows are built without a Direction and are gated on Wi-Fi like the PTZ
        // rows.
        menuItems.add(applyWifiRequirement(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE), wifiOk));
        menuItems.add(applyWifiRequirement(new SettingMenuItem(SettingMenu.GET_LOG), wifiOk));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // 【重置与格式化】
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        menuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        //高度，方便UI布局
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));

        // Always returns a new list. It is never null and always has the trailing BG_LINE rows.
        return menuItems;
    }

    /**
     * Gives the MONITOR_LIGHT choices, the setting that MONITOR_LIGHT_ROUTE depends on in the main
     * list.
     */
    @Override
    public List<SettingMenuItem> getRouteMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    /**
     * Gives the P1N_N choices. Only non-Mai2200 main lists contain the P1N route that depends on
     * this setting.
     */
    @Override
    public List<SettingMenuItem> getOtherMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    /**
     * Maps a sensitivity position to its setting: 0 is park monitor and 1 is event detection.
     * Position 1 follows the same model switch as the event detection route.
     */
    @Override
    public Map<Integer, SettingMenu> getSensitivityMenus() {
        Map<Integer, SettingMenu> position2MenuMap = new HashMap<>();
        position2MenuMap.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        position2MenuMap.put(1, isMai2200() ? SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY : SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return position2MenuMap;
    }

    /**
     * Builds the event detection page: a master switch on top and a sensitivity row below that is
     * enabled only while the switch is on.
     */
    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        SettingMenuItem swithItem = new SettingMenuItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP);
        SettingMenuItem checkBoxItem = new SettingMenuItem(isMai2200() ? SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY : SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY, getString2(R.string.ic_setting_park_monotoring_threshold_dialog_desc), SettingMenuItem.Direction.BOTTOM);
        // The switch depends on the same model-chosen sensitivity setting that the row below
        // edits, so both refer to one setting.
        swithItem.addDependence4ActionMenu(isMai2200() ? SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY : SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        // The pattern consumes nothing; it only asserts that the switch value does not begin with
        // 0 or OFF. For example, 1 or ON passes, while 0, OFF or 01 fail.
        checkBoxItem.dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, "^(?!0|OFF)");
        menuItems.add(swithItem);
        menuItems.add(checkBoxItem);
        return menuItems;
    }

    /**
     * Returns the G-sensor pages from ExtendedSettingMenus, matching the GSENSOR_ROUTE row of the
     * main list.
     */
    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    /**
     * Gives the AUDIO_N choices through buildChoiceItems.
     */
    @Override
    public List<SettingMenuItem> getMotionMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.AUDIO_N);
    }

    /**
     * Gives the WDR choices, the setting that HDR_ROUTE depends on in the main list.
     */
    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    /**
     * Passes both tab indexes through unchanged to ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(P2pTabIndex, cameraSettingTabIndex);
    }

    /**
     * Builds the cloud electronic dog page. The master switch is followed by rows that use
     * dependOnSwtich4Display to appear only while CLOUD_ELECTRONIC_DOG is on.
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        List<SettingMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP).rename(getString2(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        // Road condition closes the card on the Mai2200. On other models the road facility row
        // below takes the BOTTOM position instead.
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isMai2200() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        if (!isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        }

        return menuItems;
    }

    /**
     * Gives the TIME_LAPSE choices, the setting that TIME_LAPSE_ROUTE depends on in the main list.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    /**
     * Returns the volume pages from ExtendedSettingMenus, matching VOLUME_ROUTE with its switch
     * and sensitivity dependences.
     */
    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    @Override
    public List<SettingMenuItem> getStorageMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        // The only row is the start-up and shut-down alert, with ROUND because it stands alone in
        // its card.
        List<SettingMenuItem> items = new ArrayList<>();

        items.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));

        return items;
    }

    /**
     * Gives the SCREEN_STANDBY_MODE choices that the screen standby route in the system section
     * depends on.
     */
    @Override
    public List<SettingMenuItem> getTimeMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE);
    }

    /**
     * Builds the ADAS page: the ADAS switch, then alert and lens calibration rows that display
     * only while ADAS is on.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        List<SettingMenuItem> menuItems = new ArrayList<>();

        // The switch gets two introductions, one shown for the on state and one for the off state.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain)));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(SettingMenu.ADAS));

        return menuItems;
    }

    /**
     * Builds the list of ADAS warning toggles. The rider collision row closes the card on other
     * models, while on the Mai2200 the speed limit label reminder follows it as BOTTOM.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        List<SettingMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isMai2200() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));
        if (isMai2200()) {
            menuItems.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }

        return menuItems;
    }

    /**
     * Gives the SPEED_WATERMARK choices, the setting that the redesigned speed watermark route
     * depends on.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * Passes the model flag so ExtendedSettingMenus can vary the system time page by camera.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getSystemTimeMenus(isMai2200());
    }

    /**
     * Gives the VOLTAGE_PROTECT choices, the setting that VOLTAGE_PROTECT_ROUTE depends on.
     */
    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.VOLTAGE_PROTECT);
    }

    /**
     * Returns the video code pages from ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Returns the park monitor pages from ExtendedSettingMenus.
     */
    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    /**
     * Returns the Wi-Fi pages from ExtendedSettingMenus, matching the WIFI_SETTING_ROUTE row.
     */
    @Override
    public List<SettingMenuItem> getSystemMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    /**
     * Gives the PARK_MONITOR_ENTERTIME_4 choices that the park monitor enter-time route depends
     * on.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    /**
     * Gives the VOICE_CONTROL_2 choices that VOICE_CONTROL_ROUTE depends on.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    /**
     * Builds the electronic dog page from a device menu snapshot. Unlike getUpdateMenus, it keys
     * the rows on ELECTRONIC_DOG and adds the detail rows only when the snapshot reports the dog
     * on.
     */
    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu hisiMenu, Integer P2pTabIndex, Integer cameraSettingTabIndex, Long driveRecordID) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // The dog counts as on only for the exact string 1. A null hisiMenu, an empty value or any
        // other value such as 0 gives false.
        boolean isCloudEdogOn = hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        // When the dog is off the switch is the only row, so it is ROUND. When it is on, rows
        // follow and it becomes TOP.
        menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, isCloudEdogOn ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND).rename(getString2(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));

        // The detail rows are left out entirely when the dog is off, and they also declare a
        // display dependence on ELECTRONIC_DOG. So after a switch toggle the snapshot decides
        // which rows exist and the dependence decides which are shown.
        if (isCloudEdogOn) {
            menuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            // Road condition is the last row on the Mai2200. On other models the rate limit row
            // below closes the card.
            menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isMai2200() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (!isMai2200()) {
                menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            }
        }

        return menuItems;
    }
}
