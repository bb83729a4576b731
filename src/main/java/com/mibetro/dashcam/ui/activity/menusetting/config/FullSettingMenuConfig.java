/*
 * Builds a sectioned setting-menu layout. getMainMenus returns titled sections of rows, and the
 * other getters return the sub-screens those rows lead to. Most sub-screen getters hand a single
 * SettingMenu key to the inherited buildChoiceItems or return a shared list from
 * ExtendedSettingMenus. Only getVoiceMenus, getStorageMenus, getSystemMenus and getMainMenus put
 * rows together themselves. devKey is never read, so every device key gets the same layout, and
 * only getP2pMenus passes deviceModelCode and capability on.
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
 * Declares no fields; the DashCam goes straight to BaseMenuConfig.
 */
public class FullSettingMenuConfig extends BaseMenuConfig {

    public FullSettingMenuConfig(DashCam dashCam) {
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
        // Returns the shared system-time list from ExtendedSettingMenus as it is.
        return ExtendedSettingMenus.getSystemTimeBaseMenus();
    }

    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // TIME_LAPSE is a switch row that records PARK_MONITOR_RECORD_TIME as its dependence. The
        // second row names TIME_LAPSE as its display switch, so each of the two rows refers to the
        // other. TIME_LAPSE_ROUTE in getMainMenus records TIME_LAPSE.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_RECORD_TIME));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.TIME_LAPSE));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getStorageMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // A single switch row built with the constructor that takes no direction.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    @Override
    public List<SettingMenuItem> getParkingMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for VOICE_CONTROL_2, the key that VOICE_CONTROL_ROUTE records in
        // getMainMenus.
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Only deviceModelCode and capability reach the shared helper.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(deviceModelCode, capability);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // A single ROUND row. addIntroduce attaches explanatory text from
        // dc_setting_wifi_explain2, and getString2 resolves that text.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT_REDESIGN, SettingMenuItem.Direction.ROUND).addIntroduce(getString2(R.string.dc_setting_wifi_explain2)));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for AUDIO.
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
        // Builds seven sections. Each section is a GROUP_* header followed by rows running TOP to
        // BOTTOM, or by a single ROUND row. A GROUP_DIVIDER comes before every header except the
        // first.
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // This header's text is fetched through the application context, not through getString2.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)));

        // VIDEO_CODE_ROUTE records VIDEO_CODE, which getNetworkMenus serves through
        // ExtendedSettingMenus.getVideoCodeMenus.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));

        // A route row can record several keys. This one records the park-monitor total switch and
        // then its common sensitivity.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));

        // This route pairs GSENSOR_TOTAL_SWITCH with GSENSOR_COMMON_FIVE_SENSITIVITY.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));

        // The sound section has four rows: VOLUME_ROUTE, which records the volume switch and
        // sensitivity; two rows built with the boolean flag; and AUDIO_ROUTE as BOTTOM.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH).addDependence4ActionMenu(SettingMenu.VOLUME_SENS));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DATA));

        // GET_LOG is the only row in the data section, so it uses ROUND.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        // Six BG_LINE rows without a direction come after the reset section, outside any group,
        // and end the list.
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
