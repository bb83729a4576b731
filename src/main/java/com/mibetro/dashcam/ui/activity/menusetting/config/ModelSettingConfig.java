/*
 * Builds setting-menu layouts for a model family whose rows depend on modelId. isSpecialModel
 * picks out four fixed ids, and getVideoMenus and getMainMenus use it both to add or drop rows and
 * to decide which row closes a run with BOTTOM. The ADAS alert and electronic-dog builders nest
 * child rows under a master switch through dependOnSwtich4Display. The main menu ties route rows
 * to related menus through addDependence4ActionMenu. Each builder returns a new list on every
 * call.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

public class ModelSettingConfig extends BaseMenuConfig {

    public ModelSettingConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * modelId must not be null, because equals is called on it. The literals carry the L suffix so
     * that Long.equals compares with a Long. An int literal would box to Integer and never be
     * equal. Long.equals compares values, so boxed ids outside the small-value cache still match.
     */
    private boolean isSpecialModel(Long modelId) {
        return modelId.equals(40001001L) || modelId.equals(40001002L) || modelId.equals(49001001L) || modelId.equals(49001002L);
    }

    @Override
    public List<SettingMenuItem> getVideoMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, Direction.TOP).rename(getString2(R.string.dc_video_code_dr0016_title)));
        list.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, Direction.CENTER));
        // For a special model the list is three rows ending with WDR as BOTTOM. For any other
        // model P1N_N is appended as the fourth row, and WDR stays CENTER.
        list.add(new SettingMenuItem(SettingMenu.WDR, isSpecialModel(modelId) ? Direction.BOTTOM : Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            list.add(new SettingMenuItem(SettingMenu.P1N_N, Direction.BOTTOM));
        }
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, Direction.BOTTOM));
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        SettingMenu adas = SettingMenu.ADAS;

        // The ADAS row is the master switch. The two rows below declare dependOnSwtich4Display on
        // it.
        list.add(new SettingMenuItem(adas, true, Direction.TOP)
                        .setSwitchChanged(true));
        list.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, Direction.CENTER)
                .showDivideLine(true)
                .rename(getString2(R.string.dc_adas_alert_title))
                .dependOnSwtich4Display(adas));
        list.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, Direction.BOTTOM)
                .dependOnSwtich4Display(adas));
        return list;
    }

    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        SettingMenu electronicDog = SettingMenu.ELECTRONIC_DOG;

        list.add(new SettingMenuItem(electronicDog, true, Direction.TOP));
        // The province-cache row declares dependOnSwtich4Display on the ELECTRONIC_DOG switch
        // above it.
        list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE, Direction.BOTTOM).dependOnSwtich4Display(electronicDog));
        return list;
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.AUDIO, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, Direction.CENTER));
        // Special models end the first section at SYSTEMTIME. Other models keep it CENTER and add
        // DATEFORMAT and VOICE_LANGUAGE, with VOICE_LANGUAGE as BOTTOM. The first section is
        // therefore four rows for special models and six for the rest.
        list.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, isSpecialModel(modelId) ? Direction.BOTTOM : Direction.CENTER));
        if (!isSpecialModel(modelId)) {
            list.add(new SettingMenuItem(SettingMenu.DATEFORMAT, Direction.CENTER));
            list.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, Direction.BOTTOM));
        }

        SettingMenu bg_line = SettingMenu.BG_LINE;
        list.add(new SettingMenuItem(bg_line));
        list.add(new SettingMenuItem(SettingMenu.GSENSOR_4, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.VOLUME_4, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.RECORD_TIME, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, Direction.CENTER));
        // Special models get two extra CENTER rows, inserted before the park-monitor route row so
        // that row stays BOTTOM for every model.
        if (isSpecialModel(modelId)) {
            list.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, Direction.CENTER));
            list.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, Direction.CENTER));
        }
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        list.add(new SettingMenuItem(bg_line));

        // For special models this row opens a four-row run that closes at ELECTRONIC_DOG_ROUTE.
        // For other models it is the only row in its section and takes ROUND.
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_4, isSpecialModel(modelId) ? Direction.TOP : Direction.ROUND));
        if (isSpecialModel(modelId)) {
            list.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, Direction.CENTER));
            list.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS));
            list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        }
        list.add(new SettingMenuItem(bg_line));

        // The last section is the same four rows for every model and has no BG_LINE after it.
        list.add(new SettingMenuItem(SettingMenu.GET_LOG, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.RESET, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        return list;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
