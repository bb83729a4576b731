/*
 * Builds the full-feature menu tree. In getMainMenus, three route entries each carry, through
 * addDependence4ActionMenu, the constant that heads one of this class's sub-lists: PARK_MONITORING
 * in getExtraMenus, ADAS in getAdasAlertMenus and ELECTRONIC_DOG in getGsensorMenus. In each of
 * those sub-lists, the first item is built with the extra true argument. The items after it pass
 * that same constant to dependOnSwtich4Display, so head and dependants are linked only by sharing
 * one constant. Every method returns a new ArrayList per call and keeps no state.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * 全功能配置
 */
public class FullFeatureMenuConfig extends BaseMenuConfig {

    public FullFeatureMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * Unlike the basic layout, these two video items are built without a Direction argument.
     */
    @Override
    public List<SettingMenuItem> getVideoMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_CODE));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION));
        return menus;
    }

    /**
     * ADAS_LANE_DEPARTURE is the only item here whose label is replaced, using the string resource
     * fetched through BaseMenuConfig.getString2. The other two keep whatever label SettingMenuItem
     * gives them.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE).rename(BaseMenuConfig.getString2(R.string.dc_adas_lane_departure_title)));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        // Kept in a local so that the head item and both dependants refer to the same constant,
        // which is how the link between them is formed.
        SettingMenu itemAdas = SettingMenu.ADAS;
        // Of the switch heads built in this class, only this one also calls
        // setSwitchChanged(true).
        menus.add(new SettingMenuItem(itemAdas, true).setSwitchChanged(true));
        // Three calls are chained on one item: showDivideLine, a rename to dc_adas_alert_title,
        // and then dependOnSwtich4Display. The object the chain ends with is what goes into the
        // list.
        menus.add(new SettingMenuItem(SettingMenu.ADAS_ALERT).showDivideLine(true).rename(BaseMenuConfig.getString2(R.string.dc_adas_alert_title)).dependOnSwtich4Display(itemAdas));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY).dependOnSwtich4Display(itemAdas));
        return menus;
    }

    /**
     * Returns the ELECTRONIC_DOG_PHOTO and ELECTRONIC_DOG_RATELIMIT items; neither is tied to a
     * switch through dependOnSwtich4Display.
     */
    @Override
    public List<SettingMenuItem> getCollisionMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO));
        menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT));
        return menus;
    }

    /**
     * Returns the ELECTRONIC_DOG head item and ELECTRONIC_DOG_ALERT, which is tied to it.
     * ELECTRONIC_DOG_ROUTE in getMainMenus names the same constant.
     */
    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenu itemEd= SettingMenu.ELECTRONIC_DOG;
        menus.add(new SettingMenuItem(itemEd, true));
        menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ALERT).dependOnSwtich4Display(itemEd));
        return menus;
    }

    /**
     * Main list: one run of 22 items, with WIFI_SETTING as TOP, ABOUT as BOTTOM and the 20 between
     * them as CENTER.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, Direction.TOP));
        Direction mDirection = Direction.CENTER;
        menus.add(new SettingMenuItem(SettingMenu.BOOT_MUSIC, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.P1N, mDirection));
        // Each of the three route entries attaches the head constant of one sub-list in this
        // class. If a sub-list's head constant changes, the matching addDependence4ActionMenu
        // argument here should change with it.
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_ROUTE, mDirection).addDependence4ActionMenu(SettingMenu.PARK_MONITORING));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, mDirection).addDependence4ActionMenu(SettingMenu.ADAS));
        menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, mDirection).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        menus.add(new SettingMenuItem(SettingMenu.BACKSENSORREC, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.REARVIEW, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.RESET, mDirection));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        return menus;
    }

    /**
     * Parking sub-list: the PARK_MONITORING head, then the threshold and enter-time items tied to
     * it. PARK_MONITORING_ROUTE in getMainMenus names the same constant.
     */
    @Override
    public List<SettingMenuItem> getExtraMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        SettingMenu itemPm=SettingMenu.PARK_MONITORING;
        menus.add(new SettingMenuItem(itemPm, true));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_2).dependOnSwtich4Display(itemPm));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF).dependOnSwtich4Display(itemPm));
        return menus;
    }

}
