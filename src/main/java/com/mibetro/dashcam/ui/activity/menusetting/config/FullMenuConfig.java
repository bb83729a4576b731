/*
 * Builds the full settings-menu layout and a set of single-purpose lists. getMainMenus builds a
 * new list of titled sections, each opened by a GROUP_* header and split from the next by
 * GROUP_DIVIDER. The inherited isCommonFeatureEnabled decides which optional items appear and
 * which item ends a group. Many main items are routes linked through addDependence4ActionMenu to
 * target menus. Several getters return those same targets, either through buildChoiceItems or
 * through static ExtendedSettingMenus builders.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class FullMenuConfig extends BaseMenuConfig {

    public FullMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer majorType, Integer minorType, Long modelId) {
        List<SettingMenuItem> menus = new ArrayList<>();

        // The video header's text is replaced with the dc_setting_lable_image string, read from
        // the application context's resources on each call.
        menus.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)));
        // The route item carries VIDEO_CODE as its dependence; addDependence4ActionMenu returns
        // the item, so it can be passed to add directly.
        menus.add((new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        menus.add(new SettingMenuItem( SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        // With the flag off, LOGO_WATER_MARK and P1N_ROUTE are skipped, so RECORD_TIME closes the
        // video group as BOTTOM. With it on, RECORD_TIME is CENTER and P1N_ROUTE takes BOTTOM. The
        // flag is read three times per call, so a change between reads would mix the two layouts.
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, isCommonFeatureEnabled() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));

        if (isCommonFeatureEnabled()) {
            menus.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER));
            menus.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.P1N_N));
        }

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP));
        // Two dependences are stacked on one item by chaining the calls.
        menus.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // DATEFORMAT is CENTER in either case, so the group's ends stay VOICE_LANGUAGE (TOP) and
        // ABOUT (BOTTOM) whatever the flag.
        if (isCommonFeatureEnabled()) {
            menus.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
        }
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT_ALERT, true, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // GET_LOG is the data group's only item, so it takes ROUND instead of a TOP and BOTTOM
        // pair.
        menus.add(new SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));

        // trailing background lines
        for (int i = 0; i < 6; i++) {
            // The count is fixed at six and does not depend on the flag.
            menus.add(new SettingMenuItem(SettingMenu.BG_LINE));
        }

        return menus;
    }

    /**
     * Returns the choices for P1N_N, the target attached to P1N_ROUTE in the main list.
     */
    @Override
    public List<SettingMenuItem> getOtherMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getParkMonitorThresholdMenus();
    }

    /**
     * Returns the SCREEN_POWER_DOWN_TIME choices; what each getter here returns is set by its
     * body, not by its name.
     */
    @Override
    public List<SettingMenuItem> getSpeedMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.SCREEN_POWER_DOWN_TIME);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getGpsMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getSystemTimeBaseMenus();
    }

    /**
     * Returns the TIME_LAPSE choices, the target chained onto TIME_LAPSE_ROUTE in the main list.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    /**
     * Builds its list inline: a new ArrayList holding only TURN_ON_OFF_ALERT, with the same true
     * flag as in the sound group but no direction argument.
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer majorType, Integer minorType, Long modelId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Returns the VOICE_CONTROL_2 choices, the target of VOICE_CONTROL_ROUTE.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.VOLUME_4);
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    /**
     * Passes majorType and minorType on to ExtendedSettingMenus and drops modelId; every other
     * method in this class ignores all three arguments.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(majorType, minorType);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.AUDIO);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer majorType, Integer minorType, Long modelId) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    /**
     * Same body as BasicMenuConfig2.getDetectMenus. PARK_MONITOR_ENTERTIME_4 is also the
     * dependence of PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN in the main list.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer majorType, Integer minorType, Long modelId) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
