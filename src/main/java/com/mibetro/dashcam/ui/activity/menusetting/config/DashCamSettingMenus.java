/*
 * Supplies the settings lists for one camera configuration: the main list plus sub-lists for
 * video, ADAS, ADAS alerts, collision, G-sensor and parking. Several main entries are route items
 * that name a switch through addDependence4ActionMenu (PARK_MONITORING, ADAS, ELECTRONIC_DOG), and
 * those same switches head sub-lists built here, so the values must match in both places. Within a
 * sub-list the switch comes first and the entries after it are tied to it with
 * dependOnSwtich4Display. Of these lists, only the main list changes with firmware, through
 * isSupportedModel.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

public class DashCamSettingMenus extends BaseMenuConfig {


    public DashCamSettingMenus(DashCam dashCam) {
        super(dashCam);
    }

    // firmware versions that get the time lapse and electronic dog entries
    private boolean isSupportedModel(Long firmware) {
        // Exact value match on two firmware numbers, so a firmware differing in any digit counts
        // as unsupported. firmware must be non-null, because equals is called on it and a null
        // throws NullPointerException.
        return firmware.equals(16001001L) || firmware.equals(16001002L);
    }

    @Override
    public List<SettingMenuItem> getVideoMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, SettingMenuItem.Direction.BOTTOM));
        return settingItems;
    }
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        // Only the lane departure entry gets a replacement title from resources; the other two
        // keep their default labels.
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER).rename(getString(R.string.dc_adas_lane_departure_title)));
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return settingItems;
    }
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();

        SettingMenu adas = SettingMenu.ADAS;
        // The ADAS switch leads and is flagged with setSwitchChanged(true). Both following entries
        // are displayed according to that switch, and the alert entry also draws a divider line.
        settingItems.add(new SettingMenuItem(adas, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER).showDivideLine(true).rename(getString(R.string.dc_adas_alert_title)).dependOnSwtich4Display(adas));
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(adas));
        return settingItems;
    }

    @Override
    public List<SettingMenuItem> getCollisionMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        // A plain TOP/BOTTOM pair of ELECTRONIC_DOG photo and rate-limit entries, with no switch
        // dependency.
        settingItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, SettingMenuItem.Direction.BOTTOM));
        return settingItems;
    }
    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();

        // Returns the ELECTRONIC_DOG switch followed by its alert entry, which is displayed
        // according to that switch.
        SettingMenu electronicDog = SettingMenu.ELECTRONIC_DOG;
        settingItems.add(new SettingMenuItem(electronicDog, true, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ALERT, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(electronicDog));
        return settingItems;
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.BOOT_MUSIC, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.GSENSOR, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VOLUME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.P1N, SettingMenuItem.Direction.CENTER));
        // Route entries link to the switch that a sub-list builds. This one links to
        // PARK_MONITORING from getExtraMenus, ADAS_ROUTE links to the switch in getAdasAlertMenus,
        // and ELECTRONIC_DOG_ROUTE links to the switch in getGsensorMenus.
        settingItems.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITORING));
        // The check runs twice so each optional entry keeps its own position: TIME_LAPSE goes
        // before ADAS_ROUTE, and the electronic dog route goes after VOICE_LANGUAGE. For example,
        // firmware 16001002 yields 21 entries and any other value yields 19.
        if (isSupportedModel(firmware)) {
            settingItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        }
        settingItems.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS));
        settingItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.CENTER));
        if (isSupportedModel(firmware)) {
            settingItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        }
        settingItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        settingItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return settingItems;
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer group, Integer product, Long firmware) {
        List<SettingMenuItem> settingItems = new ArrayList<>();
        SettingMenu parkMonitoring = SettingMenu.PARK_MONITORING;
        // PARK_MONITORING heads the list as the switch. The threshold and enter-time entries
        // follow, are displayed according to it, and end with BOTTOM.
        settingItems.add(new SettingMenuItem(parkMonitoring, true, SettingMenuItem.Direction.TOP));
        settingItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_2, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(parkMonitoring));
        settingItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(parkMonitoring));

        return settingItems;
    }

}
