/*
 * Builds a single main list in three sections: a GROUP_VIDEO run, a GROUP_SYSTEM run, and a
 * closing run of SD_FORMAT, RESET and ABOUT. A BG_LINE entry comes before the second and third
 * sections. The only item that varies is VOICE_CONTROL_2, which is included when deviceId matches
 * one of the two values checked in isSpecialDevice.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊设备的配置
 */
public class SpecialDeviceMenuConfig extends BaseMenuConfig {

    public SpecialDeviceMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * Compares with equals against two fixed Long values, so deviceId must not be null; a null
     * here throws NullPointerException from getMainMenus.
     */
    private boolean isSpecialDevice(Long deviceId) {
        return deviceId.equals(30001001L) || deviceId.equals(30001002L);
    }

    /**
     * Each section runs TOP, then CENTER items, then BOTTOM. The closing section has no group
     * title, only the BG_LINE before it.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        Direction topDirection1 = Direction.TOP;
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_4, topDirection1));
        Direction normalDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_4, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, Direction.BOTTOM));

        SettingMenu mBgLine = SettingMenu.BG_LINE;
        menus.add(new SettingMenuItem(mBgLine));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, topDirection1));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, normalDirection));

        menus.add(new SettingMenuItem(SettingMenu.SCREEN_SAVER, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, normalDirection));
        // Added in the middle of the system run with CENTER, so leaving it out needs no marker
        // change: VOLUME follows either way.
        if (isSpecialDevice(deviceId)) {
            menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, normalDirection));
        }
        menus.add(new SettingMenuItem(SettingMenu.VOLUME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_4, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.P1N, Direction.BOTTOM));

        menus.add(new SettingMenuItem(mBgLine));
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, topDirection1));
        menus.add(new SettingMenuItem(SettingMenu.RESET, normalDirection));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        return menus;
    }
}
