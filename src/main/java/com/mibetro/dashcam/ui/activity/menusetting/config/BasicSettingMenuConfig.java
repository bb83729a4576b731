/*
 * Supplies the setting-menu layouts for one device family as lists of SettingMenuItem, one getter
 * per screen, with rows in display order. The main list points to sub-screens through _ROUTE rows,
 * and each _ROUTE row records the setting key it leads to. Those keys match the keys that the
 * sub-screen getters here build, such as SPEED_WATERMARK, ADAS and ELECTRONIC_DOG. The layout
 * changes only with devKey, through isSpecialDeviceId; deviceModelCode and capability are read
 * only by getP2pMenus, which passes them on.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides only some menu getters; any getter not declared here comes from BaseMenuConfig.
 */
public class BasicSettingMenuConfig extends BaseMenuConfig {

    /**
     * The DashCam goes straight to BaseMenuConfig; this class declares no fields of its own.
     */
    public BasicSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Each call builds a fresh ArrayList, so the caller may change it. The single row uses
        // ROUND, which this class gives to a row that forms a group on its own.
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, SettingMenuItem.Direction.ROUND));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getVideoMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Rows are placed TOP, then CENTER rows, then BOTTOM. Leaving out P1N_N for the two
        // special keys removes only a CENTER row, so the group keeps its first and last rows.
        // Example: devKey 37001001L gives VIDEO_CODE, VIDEO_RESOLUTION and WDR; any other key
        // gives four rows.
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // rename replaces the row title with text from a string resource, fetched through the
        // inherited getString2; WDR below is handled the same way.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.TOP).rename(getString2(R.string.dc_video_code_dr0016_title)));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, SettingMenuItem.Direction.CENTER));
        if(!isSpecialDeviceId(devKey)) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.CENTER));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.WDR, SettingMenuItem.Direction.BOTTOM).rename(getString2(R.string.dc_hdr_title)));
        return settingMenuItems;
    }

    private boolean isSpecialDeviceId(Long devKey) {
        // True only for the two fixed keys. devKey must not be null, because equals is called on
        // it and a null key throws NullPointerException. The long literals are boxed to Long, so
        // equals compares their values.
        return devKey.equals(37001001L) || devKey.equals(37001002L);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Only deviceModelCode and capability go to the shared helper; devKey is dropped.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(deviceModelCode, capability);
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // ADAS is the switch row, and setSwitchChanged is set on it. The next two rows name ADAS
        // through dependOnSwtich4Display, which ties their display to that switch.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        // ADAS_ALERT also turns its divide line on and takes its title from dc_adas_alert_title.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER).showDivideLine(true).rename(getString2(R.string.dc_adas_alert_title)).dependOnSwtich4Display(SettingMenu.ADAS));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ADAS));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP));
        // The province-cache row names ELECTRONIC_DOG as the switch its display depends on.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // The list is built as four blocks separated by BG_LINE rows. In each of the first three
        // blocks, a TOP row is followed by CENTER rows and a BOTTOM row.
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();

        settingMenuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.CENTER));

        // 特定设备型号显示语控
        if (isSpecialDeviceId(devKey)) {
            // For the two special keys, this block gets a VOICE_CONTROL_2 row ahead of
            // VOICE_LANGUAGE and so holds six rows instead of five.
            settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.BOTTOM));
        }

        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_N, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        // The route row records SPEED_WATERMARK, the key getWatermarkMenus builds.
        // PARK_MONITOR_ENTERTIME_ROUTE below records PARK_MONITOR_ENTERTIME_4, the key
        // getDetectMenus builds.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        // ADAS_ROUTE and ELECTRONIC_DOG_ROUTE record the switch keys that getAdasAlertMenus and
        // getGsensorMenus put first in their lists.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));

        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // The last block has no TOP row. WHEELPATH_ENTRANCE and SD_FORMAT use the constructor
        // without a direction, and ABOUT closes the block as BOTTOM.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer deviceModelCode, Integer capability, Long devKey) {
        // Choice rows for PARK_MONITOR_ENTERTIME_4 come from the inherited buildChoiceItems; none
        // of the three arguments is used.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
