/*
 * Builds the main settings list for a basic camera as a fixed run of twelve entries, from Wi‑Fi
 * through About, in a new list on each call. The first entry is marked TOP, the last BOTTOM and
 * every one between CENTER. The same twelve entries come back whatever group, product and firmware
 * are passed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BasicSettingMenus extends BaseMenuConfig {
    public BasicSettingMenus(DashCam dashCam) {
        super(dashCam);
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer group, Integer product, Long firmware) {
        // A fresh ArrayList each call, so a caller may append or reorder without affecting later
        // calls. If an entry is added at either end, move TOP or BOTTOM so only the outer entries
        // carry them.
        List<SettingMenuItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.GSENSOR, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VOLUME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VIDEO_QUALITY, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.CAMERA_CALIBRATE, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.SD_STATUS, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return settingItems;
    }


}
