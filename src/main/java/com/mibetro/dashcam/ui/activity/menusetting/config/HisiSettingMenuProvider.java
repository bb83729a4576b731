/*
 * Builds the settings-screen layout for the devices this provider serves. Each overriding getter
 * returns one of three things: a list of SettingMenuItem rows built here, a choice list from
 * buildChoiceItems, or a list from ExtendedSettingMenus; getSensitivityMenus instead returns an
 * index-to-menu map. The list a getter returns is fixed by the SettingMenu keys it uses, not by
 * its name; for example, getVoiceMenus returns the TIME_LAPSE choices. getMainMenusFiltered
 * assembles the top page, and its route rows name the same keys the other getters build, through
 * addDependence4ActionMenu. Rows in a block are tagged TOP, CENTER and BOTTOM by position, or
 * ROUND when alone, so wherever a row is added or dropped for legacy devices, a neighbour's
 * Direction changes too.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import static com.mibetro.dashcam.model.SettingMenu.*;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 海思 系统提供商
 */
public class HisiSettingMenuProvider extends BaseMenuConfig {

    /**
     * Hands the DashCam to BaseMenuConfig; this class declares no fields of its own.
     */
    public HisiSettingMenuProvider(DashCam dc) {
        super(dc);
    }

    /**
     * A device counts as legacy when DashCamUtils does not report a general device type; the check
     * runs again on every call and is not cached.
     */
    private boolean isLegacyDevice() {
        return !DashCamUtils.isGeneralDeviceType();
    }

    /**
     * Returns the standby-mode choices. It gives SCREEN_STANDBY_MODE_2 when hisiMenu is non-null
     * and its screen_saver_type is non-empty, and SCREEN_STANDBY_MODE otherwise, including when
     * hisiMenu is null. The standby route row in getMainMenusFiltered tests the same fields, but
     * when both type strings are empty it names no key, while this method still returns
     * SCREEN_STANDBY_MODE.
     */
    @Override
    public List<SettingMenuItem> getTimeMenus(Integer camera, Integer subCamera, Long func) {
        SettingMenu settingMenu;
        if(hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreen_saver_type())) {
            settingMenu = SettingMenu.SCREEN_STANDBY_MODE_2;
        }else{
            settingMenu = SettingMenu.SCREEN_STANDBY_MODE;
        }
        return buildChoiceItems(settingMenu);
    }

    /**
     * Returns the SPEED_WATERMARK choices, the key that SPEED_WATERMARK_ROUTE_REDESIGN names in
     * the main list.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer camera, Integer subCamera, Long func) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * Creates a new map on every call. Key 0 maps to the crash sensitivity row that
     * getTimeLapseMenus shows under PARK_MONITOR_TOTAL_SWITCH. Key 1 maps to the event sensitivity
     * row that getLicenseMenus shows under EVNET_DETECT_TOTAL_SWITCH. Looking up any other key
     * returns null.
     */
    @Override
    public Map<Integer, SettingMenu> getSensitivityMenus() {
        Map<Integer,SettingMenu> mapping = new HashMap<>();
        mapping.put(0,SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        mapping.put(1,SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return mapping;
    }

    /**
     * Rows keep insertion order: the time-correction row, the GPS-time switch, then the time-zone
     * and summer-hours rows, which both name SYSTEMTIME_BY_GPS through dependOnSwtich4Display.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer camera, Integer subCamera, Long func) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(getString(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString(R.string.dc_setting_correct_system_time_explain)));
        // setSwitchChanged gets true on general devices and false on legacy ones, the same split
        // that decides the internet-time row further down.
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS,true,SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(!isLegacyDevice()));
        // The time-zone row is built with its prompt string and CENTER, and the summer-hours row
        // after it with BOTTOM, so these two dependent rows sit together under the GPS switch.
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE,
                getString(R.string.dc_select_your_time_zone),SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS,true,SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS));
        // Only legacy devices get the internet-time switch. It is ROUND, so it stands as a block
        // of its own after the GPS rows.
        if(isLegacyDevice())
            menus.add(new SettingMenuItem(SYSTEMTIME_BY_INTERNET,true,SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_setting_keep_internet_time_explain)));
        return menus;
    }

    /**
     * Returns the TIME_LAPSE choices, which TIME_LAPSE_ROUTE names in the main list.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer camera, Integer subCamera, Long func) {
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    @Override
    public List<SettingMenuItem> getStorageMenus(Integer camera, Integer subCamera, Long func) {
        // One ROUND switch for TURN_ON_OFF_ALERT; the same key also appears directly in the main
        // list's sound group.
        List<SettingMenuItem> menus = new ArrayList<>();

        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT,true, SettingMenuItem.Direction.ROUND));
        return menus;
    }

    /**
     * Returns the VOLTAGE_PROTECT choices.
     */
    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer camera, Integer subCamera, Long func) {
        return buildChoiceItems(SettingMenu.VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getVoltageMenus(Integer camera, Integer subCamera, Long func) {
        // A single ROUND row for VOLTAGE_PROTECT_NINE with an empty description string;
        // VOLTAGE_PROTECT_NINE_ROUTE points at this key.
        List<SettingMenuItem> menus = new ArrayList<>();

        menus.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE, "", SettingMenuItem.Direction.ROUND));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer camera, Integer subCamera, Long func) {
        // Delegates to ExtendedSettingMenus with no device check; the main list's VIDEO_CODE_ROUTE
        // names VIDEO_CODE.
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    @Override
    public List<SettingMenuItem> getParkingMenus(Integer camera, Integer subCamera, Long func) {
        // General devices get the language menus from ExtendedSettingMenus and legacy devices get
        // the VOICE_CONTROL_2 choices. The main list's VOICE_CONTROL_ROUTE names both
        // VOICE_CONTROL_2 and LANGUAGE_SELECT.
        if(DashCamUtils.isGeneralDeviceType())
            return ExtendedSettingMenus.getLanguageMenus();
        else
            return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer camera, Integer subCamera, Long func) {
        // The volume switch and its sensitivity row each record the other: the switch lists
        // VOLUME_SENS as an action dependence, and the sensitivity row lists VOLUME_SWITCH as its
        // enable condition.
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenuItem sm1 = new SettingMenuItem(SettingMenu.VOLUME_SWITCH,true, SettingMenuItem.Direction.ROUND);
        SettingMenuItem sm2 = new SettingMenuItem(SettingMenu.VOLUME_SENS, SettingMenuItem.Direction.ROUND);
        sm1.addDependence4ActionMenu(SettingMenu.VOLUME_SENS);
        // The pattern ^(?!1|ON) matches any value that does not start with 1 or ON. So "0" and
        // "OFF" match, while "1", "ON" and "10" do not. This is the opposite polarity of the
        // ^(?!0|OFF) test used on the parking switches below.
        sm2.dependOn4Enable(SettingMenu.VOLUME_SWITCH,"^(?!1|ON)",true);
        menus.add(sm1);
        menus.add(sm2);
        return menus;
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer camera, Integer subCamera, Long func) {
        // Returns the AUDIO_N choices.
        return buildChoiceItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer camera, Integer subCamera, Long func) {
        // Returns the WDR choices, which HDR_ROUTE names in the main list.
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer camera, Integer subCamera, Long func) {
        // The only delegation here that forwards the camera and subCamera indices.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(camera,subCamera);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer camera, Integer subCamera, Long func) {
        // add changes whatever list getWifiMenus returns, so that list must accept additions; the
        // ROUND WIFI_BAND row always ends up last.
        List<SettingMenuItem> m = ExtendedSettingMenus.getWifiMenus();
        m.add(new SettingMenuItem(WIFI_BAND,SettingMenuItem.Direction.ROUND));
        return m;
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer camera, Integer subCamera, Long func) {
        // Five ADAS switches form one block from TOP to BOTTOM. On legacy devices a sixth row
        // follows, so the rider-collision row is CENTER there and the speed-limit-labels row
        // closes the block as BOTTOM.
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true,SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true,SettingMenuItem.Direction.CENTER)
                .addIntroduce(getString(R.string.dc_setting_lane_departure_explain),true));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true,SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true,SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true,isLegacyDevice()?SettingMenuItem.Direction.CENTER:SettingMenuItem.Direction.BOTTOM));
        if(isLegacyDevice())
            menus.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true,SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain),true));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer camera, Integer subCamera, Long func) {
        // The ADAS master switch opens the block with on and off introductions. The two rows after
        // it name ADAS through dependOnSwtich4Display, and ADAS_ROUTE_REDESIGN in the main list
        // points at this key.
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.ADAS, true,SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString(R.string.dc_setting_adas_switch_open_explain),
                        getString(R.string.dc_setting_adas_switch_off_explain)));

        // showDivideLine(true) is set on the middle row only; the calibration row below closes the
        // block as BOTTOM.
        SettingMenuItem sm2 = new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(SettingMenu.ADAS);
        menus.add(sm2);

        SettingMenuItem sm31 = new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION,SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain),true)
                .dependOnSwtich4Display(SettingMenu.ADAS);
        menus.add(sm31);
        return menus;
    }

    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu menu,Integer camera, Integer subCamera, Long func) {
        List<SettingMenuItem> hisiMenus = new ArrayList<>();
        // Becomes true only when menu is non-null and edog_on is exactly "1". A null menu, an
        // empty string, "0" or "ON" all leave a single ROUND switch.
        boolean isShowEdogName = false;
        if (menu != null) {
            if (!TextUtils.isEmpty(menu.getEdog_on()) && "1".equals(menu.getEdog_on())) {
                isShowEdogName = true;
            }
        }
        // The master switch is TOP when dependent rows follow it and ROUND when it is the only
        // row.
        SettingMenuItem sc0 = new SettingMenuItem(ELECTRONIC_DOG, true,isShowEdogName?SettingMenuItem.Direction.TOP:SettingMenuItem.Direction.ROUND)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain));
        hisiMenus.add(sc0);
        if(isShowEdogName) {
            // Each dependent row names ELECTRONIC_DOG through dependOnSwtich4Display, so they all
            // hang off the switch built above.
            SettingMenuItem sc1 = new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(ELECTRONIC_DOG);
            hisiMenus.add(sc1);

            SettingMenuItem sc2 = new SettingMenuItem(ELECTRONIC_DOG_PHOTO,true,SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(ELECTRONIC_DOG);
            hisiMenus.add(sc2);

            // The road-condition row closes the block as BOTTOM on legacy devices. On general
            // devices it is CENTER, because the rate-limit row follows as BOTTOM.
            SettingMenuItem sc5 = new SettingMenuItem(CLOUD_ELECTRONIC_DOG_ROAD_CONDITION,true, isLegacyDevice() ? SettingMenuItem.Direction.BOTTOM:SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(ELECTRONIC_DOG)
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain));
            hisiMenus.add(sc5);

            // Non-legacy devices end the block with the rate-limit switch.
            if(!isLegacyDevice()) {
                SettingMenuItem sc6 = new SettingMenuItem(ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM)
                        .dependOnSwtich4Display(ELECTRONIC_DOG);
                hisiMenus.add(sc6);
            }
        }
        return hisiMenus;
    }

    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer camera, Integer subCamera, Long func) {
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenuItem sc0 = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true,SettingMenuItem.Direction.TOP)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain));
        menus.add(sc0);
        SettingMenuItem sc1 = new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST,SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG);
        menus.add(sc1);
        SettingMenuItem sc3 = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE,true,SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG);
        menus.add(sc3);
        // On legacy devices the road-condition row is last and takes BOTTOM. Otherwise it stays
        // CENTER and the road-facility row below takes BOTTOM.
        SettingMenuItem sc5 = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION,true,isLegacyDevice()?SettingMenuItem.Direction.BOTTOM:SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG);
        menus.add(sc5);
        if(!isLegacyDevice()) {
            SettingMenuItem sc6 = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
                    .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG);
            menus.add(sc6);
        }

        return menus;
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer camera, Integer subCamera, Long func) {
        // Delegates to ExtendedSettingMenus; GSENSOR_ROUTE in the main list names
        // GSENSOR_TOTAL_SWITCH and GSENSOR_COMMON_FIVE_SENSITIVITY.
        return ExtendedSettingMenus.getGSensorFiveSensitivityMenus();
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer camera, Integer subCamera, Long func) {
        // Returns the PARK_MONITOR_ENTERTIME_4 choices, which
        // PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN names in the main list.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer camera, Integer subCamera, Long func) {
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenuItem sm1 = new SettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH,true, SettingMenuItem.Direction.TOP);
        // The switch gathers three action dependences across the next lines: CAMERA_SURROUND_VIEW,
        // the sensitivity row and the crash response strategy. The pilot lamp is not among them.
        sm1.addDependence4ActionMenu(SettingMenu.CAMERA_SURROUND_VIEW);

        // The empty string is passed as the sensitivity row's description; the strategy row below
        // gets a dialog description string instead.
        SettingMenuItem sm2 = new SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                .showDivideLine(true);
        SettingMenuItem sm3 = new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.CENTER);
        sm1.addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        sm1.setSwitchChanged(true);
        sm1.addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY);

        // The pattern ^(?!0|OFF) matches values not starting with 0 or OFF. For example, "1" and
        // "ON" match, while "0", "OFF" and "01" do not. Each dependent row on this page gets both
        // this enable condition and a display dependence on the same switch.
        sm2.dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)");
        sm3.dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)");
        sm2.dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        sm3.dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);

        // The surround-view row is built before the pilot lamp but added after it, so BOTTOM stays
        // on the last row of the list.
        SettingMenuItem sm22 = new SettingMenuItem(SettingMenu.CAMERA_SURROUND_VIEW,true,SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)");

        SettingMenuItem sm4 = new SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP,true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)");

        // Insertion order decides list position, not construction order: sm1, sm2, sm3, sm4, then
        // sm22.
        menus.add(sm1);
        menus.add(sm2);
        menus.add(sm3);
        menus.add(sm4);
        menus.add(sm22);
        return menus;
    }

    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer camera, Integer subCamera, Long func) {
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenuItem sm1 = new SettingMenuItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH,true, SettingMenuItem.Direction.TOP);
        SettingMenuItem sm2 = new SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY,"", SettingMenuItem.Direction.CENTER);
        // The strategy row reuses the crash dialog description string from the parking page.
        SettingMenuItem sm3 = new SettingMenuItem(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY,getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),SettingMenuItem.Direction.CENTER);

        sm1.addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        sm1.setSwitchChanged(true);

        // The same ^(?!0|OFF) pattern as the crash page: a switch value of "1" matches it and "0"
        // does not.
        sm2.dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH,"^(?!0|OFF)");
        sm2.dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        sm2.showDivideLine(true);


        sm3.dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH,"^(?!0|OFF)");
        sm3.dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);

        SettingMenuItem sm4 = new SettingMenuItem(SettingMenu.ACTIVITY_PILOT_LAMP,true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, "^(?!0|OFF)");

        menus.add(sm1);
        menus.add(sm2);
        menus.add(sm3);
        menus.add(sm4);

        return menus;
    }

    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer camera, Integer subCamera, Long func, boolean isWifiConnected) {
        List<SettingMenuItem> groupMenus = new ArrayList<SettingMenuItem>();
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));

        // Route rows like this one name the key of another page's list through
        // addDependence4ActionMenu. Here VIDEO_CODE is named; HDR_ROUTE names WDR, and P1N_ROUTE
        // names P1N_N.
        SettingMenuItem sc10 = new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE);
        groupMenus.add(sc10);

        SettingMenuItem sc = new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER);
        groupMenus.add(sc);

        groupMenus.add(new SettingMenuItem(RECORD_TIME, SettingMenuItem.Direction.CENTER));

        SettingMenuItem sm0 = new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER);
        groupMenus.add(sm0);

        SettingMenuItem lm0 = new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER);
        groupMenus.add(lm0);

        SettingMenuItem sc2 = new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(WDR);
        groupMenus.add(sc2);

        SettingMenuItem sc3 = new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SPEED_WATERMARK);
        groupMenus.add(sc3);

        // The logo watermark row is CENTER, so adding it on general devices changes no neighbour's
        // Direction.
        if(!isLegacyDevice()) {
            SettingMenuItem sl0 = new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER);
            groupMenus.add(sl0);
        }

        SettingMenuItem sm = new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(P1N_N);
        groupMenus.add(sm);

        SettingMenuItem sc7 = new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER);
        // Every row tied to Wi-Fi follows this pattern. It is disabled when Wi-Fi is down and then
        // shows the need-Wi-Fi string as a static value. When connected, no static value is set.
        sc7.setEnabled(isWifiConnected);
        if (!isWifiConnected)
            sc7.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(sc7);

        SettingMenuItem sc4 = new SettingMenuItem(BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
        groupMenus.add(sc4);

        // A divider closes each group; the next header then starts a fresh TOP-to-BOTTOM run.
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_CPT));
        SettingMenuItem sc50 = new SettingMenuItem(SettingMenu.PTZ, SettingMenuItem.Direction.TOP);
        sc50.setEnabled(isWifiConnected);
        if (!isWifiConnected)
            sc50.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(sc50);

        SettingMenuItem sc51 = new SettingMenuItem(PTZ_WATCH, SettingMenuItem.Direction.BOTTOM);
        sc51.setEnabled(isWifiConnected);
        if (!isWifiConnected)
            sc51.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(sc51);
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // The guard group header is renamed to the guard-pattern string.
        SettingMenuItem gp = new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD).rename(getString(R.string.dc_guard_pattern));
        groupMenus.add(gp);
        groupMenus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP));
        // Both route rows point into the parking pages: the crash route names the keys from
        // getTimeLapseMenus, and the event route names the keys from getLicenseMenus.
        groupMenus.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE,
                SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX));
        groupMenus.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
        groupMenus.add(new SettingMenuItem(SettingMenu.MONITOR_LIGHT_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.MONITOR_LIGHT));
        groupMenus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        SettingMenuItem sc13 = new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE);
        groupMenus.add(sc13);
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        groupMenus.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY));
        // Only legacy devices get the cloud electronic dog route. It is CENTER, so the rows around
        // it keep their Direction either way.
        if(isLegacyDevice())
            groupMenus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.CLOUD_ELECTRONIC_DOG));
        SettingMenuItem adas =new SettingMenuItem(ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(ADAS);
        // ADAS is the one row in the smart-drive group that depends on Wi-Fi.
        adas.setEnabled(isWifiConnected);
        if (!isWifiConnected) adas.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(adas);
        SettingMenuItem sc40 = new SettingMenuItem(VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(VOICE_CONTROL_2)
                .addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT);
        groupMenus.add(sc40);
        SettingMenuItem sp0 = new SettingMenuItem(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH,
                true, SettingMenuItem.Direction.BOTTOM);
        groupMenus.add(sp0);
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        // On general devices the voice-language row opens the sound group as TOP. Without it, the
        // volume route takes TOP instead.
        if(!isLegacyDevice()) {
            SettingMenuItem sc41 = new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP);
            groupMenus.add(sc41);
        }
        // The volume route names both keys built by getAlarmMenus.
        SettingMenuItem sc3002 = new SettingMenuItem(VOLUME_ROUTE,
                isLegacyDevice()?SettingMenuItem.Direction.TOP:SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS);
        groupMenus.add(sc3002);
        SettingMenuItem sc3001 = new SettingMenuItem(TURN_ON_OFF_ALERT,true, SettingMenuItem.Direction.CENTER);
        groupMenus.add(sc3001);
        SettingMenuItem sc3003 = new SettingMenuItem(SettingMenu.BUTTON_VOICE,true,SettingMenuItem.Direction.CENTER);
        groupMenus.add(sc3003);
        groupMenus.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM));
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        SettingMenuItem sc32 = new SettingMenuItem(SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.TOP);
        // The standby route names SCREEN_STANDBY_MODE_2 when screen_saver_type is non-empty, and
        // SCREEN_STANDBY_MODE when only screenoff_type is non-empty or when hisiMenu is null. If
        // hisiMenu exists with both types empty, it names neither key.
        if (hisiMenu != null) {
            if (!TextUtils.isEmpty(hisiMenu.getScreen_saver_type())) {
                sc32.addDependence4ActionMenu(SCREEN_STANDBY_MODE_2);
            } else if (!TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
                sc32.addDependence4ActionMenu(SCREEN_STANDBY_MODE);
            }
        }else {
            sc32.addDependence4ActionMenu(SCREEN_STANDBY_MODE);
        }
        groupMenus.add(sc32);
        SettingMenuItem sc320 = new SettingMenuItem(PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(PARK_MONITOR_ENTERTIME_4);
        groupMenus.add(sc320);
        groupMenus.add(new SettingMenuItem(WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        groupMenus.add(new SettingMenuItem(SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // Date format and speed unit rows are added for general devices only. Both are CENTER, so
        // the BOTTOM on ABOUT is unaffected.
        if(!isLegacyDevice()) {
            groupMenus.add(new SettingMenuItem(DATEFORMAT, SettingMenuItem.Direction.CENTER));
            groupMenus.add(new SettingMenuItem(SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        groupMenus.add(new SettingMenuItem(SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER));
        groupMenus.add(new SettingMenuItem(ABOUT, SettingMenuItem.Direction.BOTTOM));
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // Both data rows need Wi-Fi and follow the same disable-and-label pattern as the video
        // rows.
        SettingMenuItem sc33 = new SettingMenuItem(WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP);
        sc33.setEnabled(isWifiConnected);
        if (!isWifiConnected) sc33.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(sc33);
        SettingMenuItem sc34 = new SettingMenuItem(GET_LOG, SettingMenuItem.Direction.BOTTOM);
        sc34.setEnabled(isWifiConnected);
        if (!isWifiConnected) sc34.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        groupMenus.add(sc34);
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        groupMenus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        groupMenus.add(new SettingMenuItem(RESET, SettingMenuItem.Direction.BOTTOM));
        groupMenus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        // The list ends with three BG_LINE entries after the reset group's divider.
        SettingMenuItem lineBg = new SettingMenuItem(SettingMenu.BG_LINE);
        groupMenus.add(lineBg);
        groupMenus.add(new SettingMenuItem(BG_LINE));
        groupMenus.add(new SettingMenuItem(BG_LINE));
        return groupMenus;
    }

    @Override
    public List<SettingMenuItem> getRouteMenus(Integer camera, Integer subCamera, Long func) {
        // Returns the MONITOR_LIGHT choices, which MONITOR_LIGHT_ROUTE names in the main list.
        return buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer camera, Integer subCamera, Long func) {
        // Returns the P1N_N choices, which P1N_ROUTE names in the main list.
        return buildChoiceItems(SettingMenu.P1N_N);
    }
}
