/*
 * Supplies the per-screen menu lists for one dash-cam settings layout: each getter builds a fresh
 * ArrayList of SettingMenuItem rows in display order, so callers can change a returned list
 * without affecting later calls. Rows in a run follow a Direction pattern: TOP first, CENTER
 * between, BOTTOM last, and ROUND for a lone row. Main-menu route rows use
 * addDependence4ActionMenu to name keys that the sub-screen getters here also list, such as
 * SPEED_WATERMARK, ADAS and ELECTRONIC_DOG. Firmware version decides which rows appear and which
 * row closes a run. Model and submodel ids are ignored.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * ADAS setting menu configuration.
 * 
 * Main menu: linear layout separated by lines, plus ADAS alert settings
 */
public class AdasSettingMenuConfig extends BaseMenuConfig {

    public AdasSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * True when the version equals either of two fixed values. The L suffix keeps the literals as
     * Long, since Long.equals returns false for an Integer argument. A null version throws
     * NullPointerException because equals is called on it, so getVideoMenus and getMainMenus both
     * need a non-null firmwareVersion.
     */
    private boolean isSpecialFirmware(Long firmwareVersion) {
        return firmwareVersion.equals(35001001L)
                || firmwareVersion.equals(35001002L);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        List<SettingMenuItem> list = new ArrayList<>();
        // The single row makes up the whole run, so it takes ROUND rather than TOP or BOTTOM.
        list.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, SettingMenuItem.Direction.ROUND));
        return list;
    }

    @Override
    public List<SettingMenuItem> getVideoMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, SettingMenuItem.Direction.CENTER)
                .rename(getString2(R.string.video_prerecording_resolution)));
        // The special firmware versions do not show P1N_N.
        if (!isSpecialFirmware(firmwareVersion)) {
            list.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.CENTER));
        }
        // This row closes the run with BOTTOM whether or not P1N_N was added above, so the TOP to
        // BOTTOM framing holds for both firmware cases. It shows the fixed text 1920*1080 and is
        // marked with noClick.
        list.add(new SettingMenuItem(SettingMenu.BACKSENSORREC, SettingMenuItem.Direction.BOTTOM)
                .rename(getString2(R.string.post_record_resolution))
                .setStaticValueDisplay("1920*1080")
                .noClick());
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // The ADAS row is built with setSwitchChanged(true). The two rows after it name
        // SettingMenu.ADAS in dependOnSwtich4Display, so they follow this row's switch.
        List<SettingMenuItem> list = new ArrayList<>();
        //ADAS switch
        list.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));

        // ADAS alert, shown only while the ADAS switch is on
        list.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .rename(getString2(R.string.dc_adas_alert_title))
                .dependOnSwtich4Display(SettingMenu.ADAS));

        // ADAS display, shown only while the ADAS switch is on
        list.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.ADAS));
        return list;
    }

    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP));
        // Ties this row's display to the ELECTRONIC_DOG switch added just above, the same pairing
        // the ADAS alert list uses.
        list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
        return list;
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Builds four runs separated by three BG_LINE rows, each run opened by TOP and closed by
        // BOTTOM. Special firmware adds VOICE_CONTROL_2 and ELECTRONIC_DOG_ROUTE and changes which
        // row closes the third run.
        List<SettingMenuItem> list = new ArrayList<>();
        // WiFi setting
        list.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        // Audio
        list.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        // Screen power down duration
        list.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        // System time
        list.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.BOTTOM));
        // Separator line
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));

        // G-sensor
        list.add(new SettingMenuItem(SettingMenu.GSENSOR_N, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));

        // Video settings
        list.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        // Recording duration
        list.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        // Speed watermark
        list.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        // Custom Logo watermark
        list.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));

        // WiFi password
        list.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        // VOICE_CONTROL_2 sits between a CENTER row and a BOTTOM row, so adding or dropping it
        // needs no Direction change elsewhere.
        if (isSpecialFirmware(firmwareVersion)) {
            // Voice control
            list.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.CENTER));
        }
        // Park monitor enter time
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));

        // Separator line
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));

        // Parking monitoring sensitivity
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, SettingMenuItem.Direction.TOP));
        // Advanced Driving Assistance
        list.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, isSpecialFirmware(firmwareVersion) ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.ADAS));

        // Electronic dog
        if (isSpecialFirmware(firmwareVersion)) {
            // Example: for version 35001001, ADAS_ROUTE takes CENTER and this row closes the run
            // with BOTTOM. For any other version this row is skipped and ADAS_ROUTE itself takes
            // BOTTOM, so the run still ends on BOTTOM.
            list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.BOTTOM)
                    .addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        }

        // Separator line
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));

        // System settings
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        return list;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Returns what buildChoiceItems yields for PARK_MONITOR_ENTERTIME_4, the key that the main
        // menu's PARK_MONITOR_ENTERTIME_ROUTE row names as its dependence.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
