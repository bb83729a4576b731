/*
 * Builds the settings pages for one device family by overriding watermark, video, P2P, ADAS, main
 * and detect pages of BaseMenuConfig. A model-id check picks a smaller layout for two model ids:
 * it drops several rows and moves the TOP/CENTER/BOTTOM or ROUND position so each group still ends
 * with a BOTTOM row. The main page links route rows to the menus their sub-pages edit, and the
 * detect page supplies the choices for one of those linked menus.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ModelMenuConfig extends BaseMenuConfig {

    public ModelMenuConfig(DashCam dc) {
        super(dc);
    }

    // Models with a reduced menu set (no speed unit, P1N_N, date format or voice language entries)
    private boolean isSpecialModel(Long modelId) {
        // modelId must be non-null, since equals is called on it. The L literals box to Long, so
        // the comparison matches on value.
        return modelId.equals(39001001L) || modelId.equals(39001002L);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>(2);
        // For the two special models the speed watermark is the only row, so it is drawn as ROUND.
        // Otherwise it opens a group that SPEEDUNIT closes at the bottom.
        dataSource.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, isSpecialModel(modelId) ? SettingMenuItem.Direction.ROUND : SettingMenuItem.Direction.TOP));
        if (!isSpecialModel(modelId)) {
            dataSource.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.BOTTOM));
        }
        return dataSource;
    }

    @Override
    public List<SettingMenuItem> getVideoMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>(2);
        // The codec row shows the dc_video_code_dr0016_title text instead of the menu's own name.
        dataSource.add(new SettingMenuItem(SettingMenu.VIDEO_CODE,
                SettingMenuItem.Direction.TOP).rename(BaseMenuConfig.getString2(R.string.dc_video_code_dr0016_title)));
        // Resolution closes the group when P1N_N is left out and sits in the middle otherwise. For
        // example, a special model gets codec TOP and resolution BOTTOM.
        dataSource.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, isSpecialModel(modelId) ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            dataSource.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.BOTTOM));
        }
        return dataSource;
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        // This page comes entirely from ExtendedSettingMenus; modelId is not passed on, so it is
        // the same for every model here.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(transportation, transportationUUID);
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>(3);
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER));
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return dataSource;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>(3);
        SettingMenu ADAS = SettingMenu.ADAS;
        // The ADAS switch row must come first because the two rows after it name it in
        // dependOnSwtich4Display, which ties their visibility to it.
        dataSource.add(new SettingMenuItem(ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER).showDivideLine(true).rename(BaseMenuConfig.getString2(R.string.dc_adas_alert_title)).dependOnSwtich4Display(ADAS));
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(ADAS));
        return dataSource;
    }


    @Override
    public List<SettingMenuItem> getMainMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        // The page is split into groups by BG_LINE rows. Each group starts with TOP and ends with
        // BOTTOM, and the same BG_LINE menu constant is reused for every separator.
        List<SettingMenuItem> dataSource = new ArrayList<>();
        dataSource.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        dataSource.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        // For special models the date-format and voice-language rows are dropped, so system time
        // becomes the last row of the first group.
        dataSource.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, isSpecialModel(modelId) ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            dataSource.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            dataSource.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        }
        SettingMenu BG_LINE = SettingMenu.BG_LINE;
        dataSource.add(new SettingMenuItem(BG_LINE));
        dataSource.add(new SettingMenuItem(SettingMenu.GSENSOR_4, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        dataSource.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        dataSource.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            // On full models the route row is linked with addDependence4ActionMenu to
            // SPEED_WATERMARK, the menu edited on the watermark page. Special models instead list
            // SPEED_WATERMARK directly, since their watermark page has only that one row.
            dataSource.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        } else {
            dataSource.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, SettingMenuItem.Direction.CENTER));
        }
        dataSource.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        // Links the route row to PARK_MONITOR_ENTERTIME_4, the same menu that getDetectMenus turns
        // into choice rows.
        dataSource.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        dataSource.add(new SettingMenuItem(BG_LINE));
        dataSource.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_ACC, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        // The route row is linked to the ADAS menu, which is the switch at the top of
        // getAdasAlertMenus.
        dataSource.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS));
        dataSource.add(new SettingMenuItem(BG_LINE));
        dataSource.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        dataSource.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        dataSource.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return dataSource;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        // One ROUND choice row per display value of PARK_MONITOR_ENTERTIME_4, indexed from 0, or
        // an empty list if it has no display values.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
