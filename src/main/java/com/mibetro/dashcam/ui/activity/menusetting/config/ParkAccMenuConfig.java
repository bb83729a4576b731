/*
 * Supplies the parking-oriented layout as a camera list and a main list, each a new ArrayList of
 * SettingMenuItem in display order. Compared with the basic layout, the camera list carries
 * VIDEO_QUALITY, GSENSOR, PARK_MONITORING_ACC and LOGO_WATER_MARK. The main list adds
 * VOICE_CONTROL_2. No state is kept beyond what the constructor passes to BaseMenuConfig.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车功能配置
 */
public class ParkAccMenuConfig extends BaseMenuConfig {

    public ParkAccMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * BG_LINE comes first, without a Direction. SET_WIFI_PASSPORT ends the run as BOTTOM because
     * no FATIGUE_DRIVING item follows it, as one does in the basic layout. Any item appended later
     * would need to take over the BOTTOM marker.
     */
    @Override
    public List<SettingMenuItem> getCameraMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, Direction.TOP));
        Direction normalDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.BOOT_MUSIC, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_QUALITY, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_ACC, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.WDR, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.P1N, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, Direction.BOTTOM));
        return menus;
    }

    /**
     * Ten items in one run, with AUDIO as TOP and ABOUT as BOTTOM. SD_STATUS stands where
     * SD_FORMAT is in the basic main list, and VOICE_LANGUAGE comes after RESET.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        Direction normalDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.ADVANCED_SETTING, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SD_STATUS, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.RESET, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        return menus;
    }

}
