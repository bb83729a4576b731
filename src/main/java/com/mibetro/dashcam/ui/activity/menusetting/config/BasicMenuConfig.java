/*
 * Supplies the simple menu layout: each override builds a new ArrayList of SettingMenuItem entries
 * in display order and returns it, so every call gets its own list that the caller can change
 * without affecting later calls. The constructor passes the camera to BaseMenuConfig, and this
 * class keeps no state of its own. Within a run of items the first is marked TOP, the last BOTTOM,
 * and any in between CENTER.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础简单配置
 */
public class BasicMenuConfig extends BaseMenuConfig {

    public BasicMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * Two-item video list: VIDEO_CODE is the TOP end and VIDEO_RESOLUTION the BOTTOM end. This is
     * the same first/last marking the longer lists use, with nothing in between.
     */
    @Override
    public List<SettingMenuItem> getVideoMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, Direction.BOTTOM));
        return menus;
    }

    /**
     * Opens with a BG_LINE entry that has no Direction, then one run from WIFI_SETTING (TOP) to
     * FATIGUE_DRIVING (BOTTOM). If an item is added at either end, the TOP or BOTTOM marker has to
     * move to the new end item.
     */
    @Override
    public List<SettingMenuItem> getCameraMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, Direction.TOP));
        // Shared marker for the nine middle items between the two ends of the run.
        Direction normalDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.BOOT_MUSIC, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_N, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.WDR, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.P1N, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.FATIGUE_DRIVING, Direction.BOTTOM));
        return menus;
    }

    /**
     * Main list: one run of nine items, from AUDIO (TOP) to ABOUT (BOTTOM), with seven CENTER
     * entries between them.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        Direction normalDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.ADVANCED_SETTING, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.RESET, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        return menus;
    }
}
