/*
 * Builds the settings-menu layout for one device family: one list of choices for getDetectMenus,
 * and a main list of three groups divided by BG_LINE entries. The main list changes with the model
 * id, which isSpecialModel checks. Each getMainMenus call builds a new list, and items are added
 * in the order the caller receives them.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides only getDetectMenus and getMainMenus; every other menu list comes from BaseMenuConfig.
 */
public class BasicMenuConfig2 extends BaseMenuConfig {
    public BasicMenuConfig2(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * Ignores its three arguments and returns the inherited buildChoiceItems result for
     * PARK_MONITOR_ENTERTIME_4. That is the same menu the main list's PARK_MONITOR_ENTERTIME_ROUTE
     * item names as its dependence.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer majorType, Integer minorType, Long modelId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_N, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.CENTER));
        // For a special model, P1N_N is left out below, so VIDEO_RESOLUTION is the last item of
        // the group and takes BOTTOM. Otherwise it is CENTER and P1N_N closes the group, which
        // keeps one TOP first and one BOTTOM last in each group.
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, isSpecialModel(modelId) ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            menus.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.BOTTOM));
        }
        menus.add(new SettingMenuItem(SettingMenu.BG_LINE));

        menus.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        // Only special models get VOICE_CONTROL_2, placed between AUDIO and VOLUME.
        if (isSpecialModel(modelId)) {
            menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.CENTER));
        }
        menus.add(new SettingMenuItem(SettingMenu.VOLUME, SettingMenuItem.Direction.CENTER));
        // addDependence4ActionMenu returns the item, so it can be chained inside the add call.
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        // SYSTEMTIME closes the group only when DATEFORMAT and VOICE_LANGUAGE are skipped below.
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, isSpecialModel(modelId) ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            menus.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        }
        menus.add(new SettingMenuItem(SettingMenu.BG_LINE));

        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        return menus;
    }

    /**
     * True for ids 38001001 and 38001002, and for any id whose integer quotient by 1000 is 38003;
     * for example, 38003500 / 1000 = 38003. A null modelId throws NullPointerException at the
     * first equals call.
     */
    private boolean isSpecialModel(Long modelId) {
        return modelId.equals(38001001L) || modelId.equals(38001002L) || (modelId.longValue() / 1000) == 38003;
    }
}
