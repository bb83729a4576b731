/*
 * Builds the settings main menu as one flat run of 17 rows in a fresh list: a TOP row first, a
 * BOTTOM row last and CENTER for every row between. The model, submodel and firmware arguments are
 * ignored, and the other menu getters are inherited unchanged from BaseMenuConfig.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy setting menu configuration.
 * 
 * Main menu: flat list with 17 items
 */
public class LegacySettingMenuConfig extends BaseMenuConfig {

    public LegacySettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * No row is conditional, so every call returns the same sequence. A row inserted between the
     * ends needs only CENTER, while a new first or last row must take over TOP or BOTTOM from
     * WIFI_SETTING or ABOUT.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer modelId, Integer subModelId, Long firmwareVersion) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.BOOT_MUSIC, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.VOLUME, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.GSENSOR, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_3, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.WDR, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.P1N, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return list;
    }
}
