/*
 * Builds a grouped settings layout: getMainMenus returns seven titled groups, each a GROUP_*
 * header followed by its rows and a GROUP_DIVIDER, then trailing BG_LINE rows. Most groups frame
 * their rows TOP to BOTTOM or use a single ROUND row. Route rows in the main list name keys
 * through addDependence4ActionMenu, and many of the other getters here expand those keys into
 * lists through buildChoiceItems or ExtendedSettingMenus. One model/submodel pair drops several
 * rows and changes the closing Direction of their groups. Firmware version is never read.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Redesigned setting menu configuration.
 * 
 * Main menu: grouped layout
 */
public class RedesignSettingMenuConfig extends BaseMenuConfig {

    public RedesignSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * True only for model 29 with submodel 29003. modelId.equals runs first, so a null modelId
     * throws NullPointerException. A null submodelId throws only when modelId is 29, because &&
     * short-circuits.
     */
    private boolean isSpecialModel(Integer modelId, Integer submodelId) {
        return modelId.equals(29) && submodelId.equals(29003);
    }

    @Override
    public List<SettingMenuItem> getSpeedMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Expands SCREEN_POWER_DOWN_TIME, the key named by the System group's
        // SCREEN_POWER_DOWN_TIME_ROUTE row.
        return buildChoiceItems(SettingMenu.SCREEN_POWER_DOWN_TIME);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // SPEED_WATERMARK is the dependence of the Image group's SPEED_WATERMARK_ROUTE_REDESIGN
        // row.
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getGpsMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Delegates to ExtendedSettingMenus without passing any argument.
        return ExtendedSettingMenus.getSystemTimeBaseMenus();
    }

    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // TIME_LAPSE is the dependence of the Park Guard group's TIME_LAPSE_ROUTE row.
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // VOLUME_4 is the dependence of the Sound group's VOLUME_ROUTE row.
        return buildChoiceItems(SettingMenu.VOLUME_4);
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // WDR is the dependence of the Image group's WDR_ROUTE row.
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // This is the one getter here that forwards modelId and submodelId to its builder.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(modelId, submodelId);
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        return buildChoiceItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // GSENSOR_4 is the dependence of GSENSOR_ROUTE, the single ROUND row of the Smart Driving
        // group.
        return buildChoiceItems(SettingMenu.GSENSOR_4);
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Group headers, GROUP_DIVIDER and BG_LINE rows are built without a Direction. Three rows
        // are relabelled through BaseApplication's application context instead of the inherited
        // getString2 that the ADAS config uses.
        List<SettingMenuItem> list = new ArrayList<>();

        // ===================== Image Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO)
                .rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)));
        list.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.WDR_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.WDR));
        // For model 29 with submodel 29003, the LOGO_WATER_MARK and P1N_ROUTE rows below are
        // skipped, so this row becomes the last of the Image group and takes BOTTOM. Any other
        // pair gets CENTER, and P1N_ROUTE closes the group.
        list.add(new SettingMenuItem(
                SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN,
                isSpecialModel(modelId, submodelId)
                        ? SettingMenuItem.Direction.BOTTOM
                        : SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        if (!isSpecialModel(modelId, submodelId)) {
            // Logo watermark (special model does not support)
            list.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            list.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.BOTTOM)
                    .addDependence4ActionMenu(SettingMenu.P1N_N));
        }

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Park Guard Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_THRESHOLD_4));
        list.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Smart Driving Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        list.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_4));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Sound Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        // Sound enable
        list.add(new SettingMenuItem(SettingMenu.SOUNDENABLE, SettingMenuItem.Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.VOLUME_4));
        list.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== System Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));

        // This is the only TOP row of the System group. For model 29 with submodel 29003 it is
        // left out, and the group then starts on a CENTER row.
        if (!isSpecialModel(modelId, submodelId)) {
            list.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }

        // Screen power down duration
        list.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SCREEN_POWER_DOWN_TIME));
        // Park monitor enter time
        list.add(new SettingMenuItem(
                SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN,
                SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        // WiFi setting
        list.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.CENTER)
                .rename(BaseApplication.getAppContext().getString(R.string.dc_setting_wifi_open_auto)));
        // System time
        list.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));

        // DATEFORMAT and SPEEDUNIT are dropped for the same pair, which leaves ABOUT as the
        // group's last row in both cases. ABOUT takes ROUND for that pair and BOTTOM otherwise.
        if (!isSpecialModel(modelId, submodelId)) {
            // Date format
            list.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            // Speed unit
            list.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }

        // About
        list.add(new SettingMenuItem(
                SettingMenu.ABOUT,
                isSpecialModel(modelId, submodelId)
                        ? SettingMenuItem.Direction.ROUND
                        : SettingMenuItem.Direction.BOTTOM)
                .rename(BaseApplication.getAppContext().getString(R.string.dc_about_device)));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Data Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // Unlike the rows of the other groups, the Data group's two rows carry no Direction.
        list.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE));
        list.add(new SettingMenuItem(SettingMenu.GET_LOG));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Reset Device Group =====================
        list.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        // SD card format
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        // Device restore
        list.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        // ===================== Bottom Placeholders =====================
        // Trailing BG_LINE items used as bottom placeholders
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));
        list.add(new SettingMenuItem(SettingMenu.BG_LINE));

        return list;
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // P1N_N is the dependence of the P1N_ROUTE row, which is added only when the
        // model/submodel pair is not 29/29003.
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // PARK_MONITOR_ENTERTIME_4 is the dependence of the System group's
        // PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN row.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer modelId, Integer submodelId, Long firmwareVersion) {
        // Delegates to ExtendedSettingMenus and passes it no model, submodel or firmware argument.
        return ExtendedSettingMenus.getParkMonitorThresholdMenus();
    }
}
