/*
 * Static builders that each return a new list of setting items for one sub-page: event detection,
 * G-sensor, parking monitor, system time, video code, volume, Wi‑Fi and voice language. Most
 * groups share one shape, a switch item first and then its dependents. The switch names its
 * dependents with addDependence4ActionMenu, and each dependent points back with dependOn4Enable,
 * using a start-of-value pattern, and often with dependOnSwtich4Display, so both directions must
 * be kept in step. Other pages use stand-alone ROUND items with text from addIntroduce, and a few
 * builders append to a list taken from a sibling builder.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ExtendedSettingMenus extends BaseMenuConfig {

    public ExtendedSettingMenus(DashCam dashCam) {
        super(dashCam);
    }

//region common
    public static List<SettingMenuItem> getEventDetectMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu total = SettingMenu.EVNET_DETECT_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(total, true, SettingMenuItem.Direction.TOP);
        // This sensitivity item uses the constructor with a second text argument, here the
        // park-monitoring threshold dialog text.
        SettingMenuItem sensitive = new SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY, getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), SettingMenuItem.Direction.BOTTOM);
        switchItem.addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        // The pattern is a zero-width lookahead at the start of the switch value that fails when
        // the value begins with 0 or OFF: it succeeds at the start of 1 or ON and fails for 0, 00
        // or OFF. No dependOnSwtich4Display is set here, so only enablement follows the switch.
        sensitive.dependOn4Enable(total, "^(?!0|OFF)");
        settingItems.add(switchItem);
        settingItems.add(sensitive);
        return settingItems;
    }

    //g感
    public static List<SettingMenuItem> getGSensorMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu gSensor = SettingMenu.GSENSOR_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(gSensor, true, SettingMenuItem.Direction.TOP);
        // The sensitivity entry is tied to the switch twice, by display here and by enablement
        // below, while the switch names it back as a dependent.
        SettingMenuItem gSensors = new SettingMenuItem(SettingMenu.GSENSOR_COMMON_SENSITIVITY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(gSensor).showDivideLine(true);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        gSensors.dependOn4Enable(gSensor, "^(?!0|OFF)");
        settingItems.add(switchItem);
        settingItems.add(gSensors);
        return settingItems;
    }

    //g感5档
    public static List<SettingMenuItem> getGSensorFiveSensitivityMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu gSensor = SettingMenu.GSENSOR_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(gSensor, true, SettingMenuItem.Direction.TOP);
        // Same layout as getGSensorMenus except that the sensitivity menu is
        // GSENSOR_COMMON_FIVE_SENSITIVITY, which the switch must also name as its dependent.
        SettingMenuItem gSensors = new SettingMenuItem(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(gSensor).showDivideLine(true);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY);
        gSensors.dependOn4Enable(gSensor, "^(?!0|OFF)");
        settingItems.add(switchItem);
        settingItems.add(gSensors);
        return settingItems;
    }

    //停车监控座机
    public static List<SettingMenuItem> getParkMonitorMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu total = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(total, true, SettingMenuItem.Direction.TOP);
        SettingMenuItem sensitive = new SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY, "", SettingMenuItem.Direction.CENTER).showDivideLine(true);
        SettingMenuItem category = new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.BOTTOM);
        // The switch names both dependents, and each dependent points back by enablement and by
        // display. A further dependent needs all three calls to keep the links two-way.
        switchItem.addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY);
        sensitive.dependOn4Enable(total, "^(?!0|OFF)");
        category.dependOn4Enable(total, "^(?!0|OFF)");
        sensitive.dependOnSwtich4Display(total);
        category.dependOnSwtich4Display(total);
        settingItems.add(switchItem);
        settingItems.add(sensitive);
        settingItems.add(category);
        return settingItems;
    }

    //停车监控座机,停车监控灵敏度添加max
    public static List<SettingMenuItem> getParkMonitorMaxSensitivityMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu total = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(total, true, SettingMenuItem.Direction.TOP);
        // Identical to getParkMonitorMenus except that the sensitivity menu is
        // PARK_MONITOR_COMMON_SENSITIVITY_MAX, used both in the item and in the switch's
        // dependency.
        SettingMenuItem sensitive = new SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER).showDivideLine(true);
        SettingMenuItem category = new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.BOTTOM);
        switchItem.addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY);
        sensitive.dependOn4Enable(total, "^(?!0|OFF)");
        category.dependOn4Enable(total, "^(?!0|OFF)");
        sensitive.dependOnSwtich4Display(total);
        category.dependOnSwtich4Display(total);
        settingItems.add(switchItem);
        settingItems.add(sensitive);
        settingItems.add(category);
        return settingItems;
    }

    //增加预录开关
    public static List<SettingMenuItem> getParkMonitorPrerecordMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu total = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(total, true, SettingMenuItem.Direction.TOP);
        SettingMenuItem sensitive = new SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY, "", SettingMenuItem.Direction.CENTER);
        SettingMenuItem pre = new SettingMenuItem(SettingMenu.PARK_MONITOR_PRERECORD_SWITCH, true, SettingMenuItem.Direction.CENTER);
        SettingMenuItem category = new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.BOTTOM);
        switchItem.addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY);
        switchItem.addDependence4ActionMenu(SettingMenu.PARK_MONITOR_PRERECORD_SWITCH);
        sensitive.dependOn4Enable(total, "^(?!0|OFF)");
        category.dependOn4Enable(total, "^(?!0|OFF)");
        pre.dependOn4Enable(total, "^(?!0|OFF)");
        sensitive.dependOnSwtich4Display(total);
        category.dependOnSwtich4Display(total);
        pre.dependOnSwtich4Display(total);
        // Insertion order differs from construction order. Prerecord is added before sensitivity,
        // so the list reads switch, prerecord, sensitivity, crash strategy, matching TOP, CENTER,
        // CENTER, BOTTOM. Unlike the other parking builders, sensitivity has no divider line here.
        settingItems.add(switchItem);
        settingItems.add(pre);
        settingItems.add(sensitive);
        settingItems.add(category);
        return settingItems;
    }

    //停车监控阈值
    public static List<SettingMenuItem> getParkMonitorThresholdMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        // A single ROUND item with a replacement title and an explanation.
        // getParkMonitorThresholdAndCrashMenus appends to this new ArrayList.
        settingItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_4, SettingMenuItem.Direction.ROUND)
                .rename(getString(R.string.dc_setting_park_monitor_threshold_title))
                .addIntroduce(getString(R.string.dc_setting_park_monitor_threshold_explain)));
        return settingItems;
    }

    public static List<SettingMenuItem> getParkMonitorThresholdAndCrashMenus() {
        List<SettingMenuItem> settingItems = getParkMonitorThresholdMenus();
        // Appends to the fresh list from getParkMonitorThresholdMenus, giving two items. The crash
        // strategy item is displayed by the not-0/not-OFF pattern on the PARK_MONITOR_THRESHOLD_4
        // value rather than by a switch.
        settingItems.add(new SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_setting_park_monitor_crash_response_explain))
                .dependOn4Display(SettingMenu.PARK_MONITOR_THRESHOLD_4, "^(?!0|OFF)"));
        return settingItems;
    }

    public static List<SettingMenuItem> getAutoSyncWheelpathMenus(int group, int product_id) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        // The registry lookup builds a DeviceType from group and product_id. Its supportRsButton
        // answer picks only which explanation the immediate-sync item shows, not which items
        // appear.
        boolean support = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDeviceType(new DeviceType(group, product_id)).supportRsButton();
        settingItems.add(new SettingMenuItem(SettingMenu.AUTO_SYNC_WHEELPATH, true, SettingMenuItem.Direction.ROUND).addIntroduce(getString(R.string.dc_setting_auto_sync_wheelpath_name_explain)));
        settingItems.add(new SettingMenuItem(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY, SettingMenuItem.Direction.ROUND).addIntroduce(support ? getString(R.string.dc_setting_sync_wheelpath_immediately_explain) : getString(R.string.dc_setting_sync_wheelpath_immediately_explain_2)));
        return settingItems;
    }

    public static List<SettingMenuItem> getSystemTimeMenus(boolean support) {
        // Starts from the one-item base list. When support is true, the GPS and internet time
        // switches are appended in place, giving three items; otherwise one.
        List<SettingMenuItem> settingItems = getSystemTimeBaseMenus();
        if (support) {
            addGpsTimeMenus(settingItems);
        }
        return settingItems;
    }

    /**
     * Mutates the list passed in and returns that same list, so the argument must be modifiable.
     * It appends two switch items, GPS time before internet time.
     */
    public static List<SettingMenuItem> addGpsTimeMenus(List<SettingMenuItem> settingItems) {
        settingItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, SettingMenuItem.Direction.ROUND).addIntroduce(getString(R.string.dc_setting_get_gps_time_explain)));
        settingItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, SettingMenuItem.Direction.ROUND).addIntroduce(getString(R.string.dc_setting_keep_internet_time_explain)));
        return settingItems;
    }

    public static List<SettingMenuItem> getSystemTimeBaseMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND).rename(getString(R.string.dc_setting_correct_system_time)).addIntroduce(getString(R.string.dc_setting_correct_system_time_explain)));
        return settingItems;
    }

    public static List<SettingMenuItem> getTimeLapseMenus() {
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    public static List<SettingMenuItem> getVideoCodeMenus() {
        // The generated VIDEO_CODE choices receive explanations from an array holding the h265
        // text first and the h264 text second.
        return addIntroductions(buildChoiceItems(SettingMenu.VIDEO_CODE),
                new String[]{getString(R.string.dc_setting_video_code_h265_explain),
                getString(R.string.dc_setting_video_code_h264_explain)});
    }

    //音量座机
    public static List<SettingMenuItem> getVolumeMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu switchMenu = SettingMenu.VOLUME_SWITCH;
        SettingMenuItem switchItem = new SettingMenuItem(switchMenu, true, SettingMenuItem.Direction.TOP);
        SettingMenuItem volumes = new SettingMenuItem(SettingMenu.VOLUME_SENS, SettingMenuItem.Direction.BOTTOM);
        switchItem.addDependence4ActionMenu(SettingMenu.VOLUME_SENS);
        // This pattern has the opposite polarity to the others here: its lookahead fails when the
        // switch value begins with 1 or ON, and succeeds for 0 or OFF. There is no display
        // dependency, so only enablement follows the switch.
        volumes.dependOn4Enable(switchMenu, "^(?!1|ON)");
        settingItems.add(switchItem);
        settingItems.add(volumes);
        return settingItems;
    }

    public static List<SettingMenuItem> getWifiMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        // Two stand-alone ROUND items: the Wi‑Fi switch with a replacement title, and the password
        // entry with its explanation.
        settingItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, true, SettingMenuItem.Direction.ROUND).rename(getString(R.string.dc_setting_wifi_open_auto)).addIntroduce(""));
        settingItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT_REDESIGN, SettingMenuItem.Direction.ROUND).addIntroduce(getString(R.string.dc_setting_wifi_explain2)));
        return settingItems;
    }

    public static List<SettingMenuItem> getLanguageMenus() {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu voiceControl = SettingMenu.VOICE_CONTROL_2;
        SettingMenuItem switchItem = new SettingMenuItem(voiceControl, true, SettingMenuItem.Direction.TOP);
        // Language selection is displayed according to the voice-control switch but has no
        // dependOn4Enable pattern. The switch still names it as a dependent and is flagged with
        // setSwitchChanged(true).
        SettingMenuItem languages = new SettingMenuItem(SettingMenu.LANGUAGE_SELECT, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(voiceControl).showDivideLine(true);
        switchItem.setSwitchChanged(true);
        switchItem.addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT);
        settingItems.add(switchItem);
        settingItems.add(languages);
        return settingItems;
    }
//endregion
}
