/*
 * Builds the setting menus for one device family. getMainMenus returns titled sections of rows,
 * and the other getters return the sub-screens. Most sub-screens come from handing a single
 * SettingMenu key to the inherited buildChoiceItems, or from a shared list in
 * ExtendedSettingMenus. The only branch is the inherited isCommonFeatureEnabled check, which adds
 * or removes rows in the video and system sections. devKey is never read, and only getP2pMenus
 * passes deviceModelCode and capability on.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields; everything it reads apart from its arguments comes from BaseMenuConfig or
 * the application context.
 */
public class StandardSettingMenuConfig extends BaseMenuConfig {

    public StandardSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    @Override
    public List<SettingMenuItem> getSpeedMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for SCREEN_POWER_DOWN_TIME; the arguments are not used.
        return buildChoiceItems(SettingMenu.SCREEN_POWER_DOWN_TIME);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getGpsMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getSystemTimeBaseMenus();
    }

    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // TIME_LAPSE is served here as a plain choice list built by buildChoiceItems.
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    @Override
    public List<SettingMenuItem> getStorageMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // A single switch row placed as ROUND, so it forms a group of one.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    @Override
    public List<SettingMenuItem> getParkingMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for VOLUME_4, the key of the middle row in the sound section of
        // getMainMenus.
        return buildChoiceItems(SettingMenu.VOLUME_4);
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(deviceModelCode, capability);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Returns the shared Wi-Fi list from ExtendedSettingMenus.
        return ExtendedSettingMenus.getWifiMenus();
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return buildChoiceItems(SettingMenu.AUDIO);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Builds seven sections, each a GROUP_* header with rows from TOP to BOTTOM, separated by
        // GROUP_DIVIDER rows. Example with the flag on: the video rows are VIDEO_CODE_ROUTE,
        // VIDEO_RESOLUTION_AND_FPS, RECORD_TIME as CENTER, LOGO_WATER_MARK and P1N_ROUTE, and the
        // system section gains DATEFORMAT. With the flag off, the video section has three rows.
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        // RECORD_TIME takes its direction from the same flag as the block below. With the flag off
        // it becomes the last video row and is marked BOTTOM.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, isCommonFeatureEnabled() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));
        if (isCommonFeatureEnabled()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            // P1N_ROUTE records P1N_N, the key that getOtherMenus builds choices for.
            settingMenuItems.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.P1N_N));
        }

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));

        // This route records the park-monitor total switch and then its common sensitivity.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));

        // This route pairs GSENSOR_TOTAL_SWITCH with GSENSOR_COMMON_SENSITIVITY.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));

        // TURN_ON_OFF_ALERT is built here without the boolean flag. VOLUME_4 and AUDIO are the
        // same keys that getAlarmMenus and getMotionMenus build choice lists for.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        // PARK_MONITOR_ENTERTIME_4 appears directly as a row, not through a route; getDetectMenus
        // builds its choices.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_4, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        if (isCommonFeatureEnabled()) {
            // DATEFORMAT goes between SYSTEMTIME_ROUTE and ABOUT only when the flag is on. ABOUT
            // stays BOTTOM either way.
            settingMenuItems.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // GET_LOG is the only row in the data section, so it uses ROUND.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        // Six BG_LINE rows without a direction follow the reset section, outside any group, and
        // end the list.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));

        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for P1N_N.
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for PARK_MONITOR_ENTERTIME_4.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Returns the shared park-monitor threshold list.
        return ExtendedSettingMenus.getParkMonitorThresholdMenus();
    }
}
