/*
 * Builds the grouped settings layout. getMainMenus assembles the whole list as titled groups
 * separated by GROUP_DIVIDER entries. Both its contents and its TOP, CENTER, BOTTOM or ROUND
 * markers depend on whether the inherited cam field is a Mai3500MstarDashCam. Most other overrides
 * return a choice list for one SettingMenu constant through BaseMenuConfig.buildChoiceItems, or a
 * prebuilt list from ExtendedSettingMenus. Which constant each override serves is set by its body,
 * not its name. For example, the TIME_LAPSE choices come from getVoiceMenus, and TIME_LAPSE is the
 * constant TIME_LAPSE_ROUTE in the main list depends on.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai3500MstarDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class MstarMenuConfig extends BaseMenuConfig {

    public MstarMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * Decides by the runtime type of the cam held in BaseMenuConfig, so a subclass of
     * Mai3500MstarDashCam also counts. getMainMenus calls it again at each branch.
     */
    private boolean isMstarCam(){
        return cam instanceof Mai3500MstarDashCam;
    }

    /**
     * Choice items for SCREEN_POWER_DOWN_TIME, built by BaseMenuConfig.buildChoiceItems from that
     * single constant.
     */
    @Override
    public List<SettingMenuItem> getSpeedMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.SCREEN_POWER_DOWN_TIME);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * Returns the shared system-time list from ExtendedSettingMenus instead of building one here.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer pid, Integer vid, Long deviceId) {
        return ExtendedSettingMenus.getSystemTimeBaseMenus();
    }

    /**
     * TIME_LAPSE choices; TIME_LAPSE_ROUTE in getMainMenus names the same constant through
     * addDependence4ActionMenu.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    /**
     * A one-item list, so TURN_ON_OFF_ALERT is marked ROUND instead of TOP or BOTTOM, the same way
     * lone items are marked in getMainMenus. In the main list's sound group the same constant is
     * TOP.
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.ROUND));
        return menus;
    }

    /**
     * VOICE_CONTROL_2 choices; VOICE_CONTROL_ROUTE depends on this constant in the main list.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    /**
     * VOLUME_4 choices; the main list shows VOLUME_4 directly as a CENTER item in the sound group.
     */
    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOLUME_4);
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.WDR);
    }

    /**
     * Passes pid and vid on to ExtendedSettingMenus; this is the only override here that forwards
     * any of its arguments.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer pid, Integer vid, Long deviceId) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(pid, vid);
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.AUDIO);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer pid, Integer vid, Long deviceId) {
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer pid, Integer vid, Long deviceId) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    /**
     * Seven titled groups follow in order: video, park guard, smart drive, sound, system, data and
     * reset device, with a GROUP_DIVIDER entry after each of the first six. Within a group the
     * first item is TOP, the last BOTTOM and any between them CENTER, while a group with a single
     * item uses ROUND. The video group's title is replaced with dc_setting_lable_image, fetched
     * from the application context.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer pid, Integer vid, Long deviceId) {
        List<SettingMenuItem> menus = new ArrayList<>();
        menus.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)));

        // Video group, Mstar camera: only RECORD_TIME is added, so it is the lone item and gets
        // ROUND. Any other camera: RECORD_TIME is TOP, followed by P1N_ROUTE (CENTER, tied to
        // P1N_N, the constant served by getOtherMenus) and LOGO_WATER_MARK (BOTTOM).
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, !isMstarCam() ? Direction.TOP : Direction.ROUND));
        if (!isMstarCam()) {
            menus.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
            menus.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, Direction.BOTTOM));
        }

        SettingMenu groupDivider = SettingMenu.GROUP_DIVIDER;
        menus.add(new SettingMenuItem(groupDivider));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        // Two dependences are chained onto this entry; TIME_LAPSE_ROUTE, which closes the group,
        // carries one.
        menus.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        menus.add(new SettingMenuItem(groupDivider));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        menus.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        menus.add(new SettingMenuItem(groupDivider));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME_4, Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.TOUCH_SCREEN_VOICE, Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, Direction.BOTTOM));
        menus.add(new SettingMenuItem(groupDivider));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        // System group, Mstar camera: VOICE_LANGUAGE and DATEFORMAT are left out, so
        // SCREEN_STANDBY_MODE2_CHOICE moves up to TOP. ABOUT stays BOTTOM in both cases.
        if (!isMstarCam()) {
            menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, Direction.TOP));
        }
        menus.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE, !isMstarCam() ? Direction.CENTER : Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_4, Direction.CENTER));
        // WIFI_SETTING is shown with the dc_setting_wifi_open_auto string in place of its own
        // label.
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, Direction.CENTER).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_wifi_open_auto)));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, Direction.CENTER));
        if (!isMstarCam()) {
            menus.add(new SettingMenuItem(SettingMenu.DATEFORMAT, Direction.CENTER));
        }
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        menus.add(new SettingMenuItem(groupDivider));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // Sole item of the data group, so it is marked ROUND.
        menus.add(new SettingMenuItem(SettingMenu.GET_LOG, Direction.ROUND));
        menus.add(new SettingMenuItem(groupDivider));

        menus.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.RESET, Direction.BOTTOM));

        // The list ends with three BG_LINE entries after the reset group, with no divider before
        // them.
        SettingMenu menuBgLine = SettingMenu.BG_LINE;
        menus.add(new SettingMenuItem(menuBgLine));
        menus.add(new SettingMenuItem(menuBgLine));
        menus.add(new SettingMenuItem(menuBgLine));

        return menus;
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer pid, Integer vid, Long deviceId) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer pid, Integer vid, Long deviceId) {
        return ExtendedSettingMenus.getParkMonitorThresholdMenus();
    }
}
