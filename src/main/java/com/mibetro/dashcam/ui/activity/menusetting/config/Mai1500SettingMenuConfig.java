/*
 * Builds the settings screen for one dash cam model as lists of SettingMenuItem, one list per
 * BaseMenuConfig getter. getMainMenus lays out the top-level groups and route entries. Many of
 * those entries name, through addDependence4ActionMenu, a SettingMenu constant that another getter
 * here turns into a sub-list, either by calling buildChoiceItems on that one constant or by asking
 * ExtendedSettingMenus. The only shared state is the inherited cam, tested by isHisiCamera.
 * Wherever that test adds or drops an item, a neighbour's Direction changes as well, so each card
 * still opens with TOP and closes with BOTTOM.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai1500HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;

import java.util.ArrayList;
import java.util.List;

public class Mai1500SettingMenuConfig extends BaseMenuConfig {

    public Mai1500SettingMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * True only when the inherited cam is a Mai1500HisiDashCam or a subclass of it; a null cam
     * gives false, because instanceof is false for null. The test runs again on every call rather
     * than being cached.
     */
    private boolean isHisiCamera() {
        return cam instanceof Mai1500HisiDashCam;
    }

    /**
     * Single-choice list for SPEED_WATERMARK, the constant that the speed-watermark route in
     * getMainMenus depends on; all three parameters are ignored.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.SPEED_WATERMARK
        );
    }

    /**
     * Passes the Hisi test result straight through to the ExtendedSettingMenus system-time builder
     * and returns its list unchanged.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return ExtendedSettingMenus.getSystemTimeMenus(isHisiCamera());
    }

    /**
     * Single-choice list for TIME_LAPSE, the action constant behind TIME_LAPSE_ROUTE in
     * getMainMenus.
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.TIME_LAPSE
        );
    }

    /**
     * Returns the video-code menus, matching the VIDEO_CODE dependence of VIDEO_CODE_ROUTE in
     * getMainMenus.
     */
    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Single-choice list for VOICE_CONTROL_2, which VOICE_CONTROL_ROUTE in getMainMenus depends
     * on.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.VOICE_CONTROL_2
        );
    }

    /**
     * Single-choice list for WDR, the action constant that HDR_ROUTE in getMainMenus points at.
     */
    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.WDR
        );
    }

    /**
     * Forwards menuItemId and groupId to the helper and drops settingDataId; apart from
     * getHisiMenus reading its HisiMenu, this is the only getter whose arguments affect the
     * result.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(menuItemId, groupId);
    }

    /**
     * Returns the Wi-Fi menus, matching the WIFI_SETTING dependence of WIFI_SETTING_ROUTE in
     * getMainMenus.
     */
    @Override
    public List<SettingMenuItem> getSystemMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    /**
     * Builds one card that starts with the crash item as TOP. On other cameras pedestrian
     * collision closes the card as BOTTOM, giving 4 items. On a Hisi camera it becomes CENTER and
     * the speed-limit reminder is appended as BOTTOM, giving 5 items. The ternary and the if below
     * use the same test, so change them together.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        List<SettingMenuItem> adasMenus = new ArrayList<>();
        adasMenus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        adasMenus.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        adasMenus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        adasMenus.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, isHisiCamera() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));
        if (isHisiCamera())
            adasMenus.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        return adasMenus;
    }

    /**
     * Three items in one card. The ADAS switch comes first as TOP, renamed, with switch-change
     * handling and separate explanations for its on and off states. The alert entry and the
     * lens-calibration entry each declare dependOnSwtich4Display(ADAS), which binds their display
     * to that switch. ADAS is also the dependence of ADAS_ROUTE_REDESIGN in getMainMenus.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        List<SettingMenuItem> adasAlertMenus = new ArrayList<>();
        adasAlertMenus.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).rename(getString2(R.string.dc_adas_switch)).addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain)));
        adasAlertMenus.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));
        adasAlertMenus.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(SettingMenu.ADAS));
        return adasAlertMenus;
    }


    /**
     * Single-choice list for AUDIO_N; no parameter is read.
     */
    @Override
    public List<SettingMenuItem> getMotionMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.AUDIO_N
        );
    }

    /**
     * dogOn is true only when menuData is non-null and its edog flag is exactly "1"; null data, an
     * empty value or any other string leaves it false. With "1" the result has four items,
     * ELECTRONIC_DOG as TOP and three dependants ending in BOTTOM. Otherwise the result is the
     * single switch item.
     */
    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu menuData, Integer menuItemId, Integer groupId, Long settingDataId) {
        List<SettingMenuItem> hisiMenus = new ArrayList<>();
        boolean dogOn = false;
        if (menuData != null) {
            if (!TextUtils.isEmpty(menuData.getEdog_on()) && "1".equals(menuData.getEdog_on()))
                dogOn = true;
        }
        // A lone switch item is marked ROUND so it forms a card by itself; it becomes TOP only
        // when the dependants below follow it.
        hisiMenus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, dogOn ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND).rename(getString2(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        if (dogOn) {
            hisiMenus.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            hisiMenus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            hisiMenus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        }
        return hisiMenus;
    }

    /**
     * Unlike getHisiMenus, always returns all four items whatever the device reports, with each
     * dependant tied to the CLOUD_ELECTRONIC_DOG switch. That constant is the dependence of
     * CLOUD_ELECTRONIC_DOG_ROUTE, which getMainMenus adds only on Hisi cameras.
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        List<SettingMenuItem> updateMenus = new ArrayList<>();
        updateMenus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP).rename(getString2(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        updateMenus.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        updateMenus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        updateMenus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        return updateMenus;
    }

    /**
     * Single-choice list for GSENSOR_4, the action constant behind GSENSOR_ROUTE in getMainMenus.
     */
    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.GSENSOR_4
        );
    }

    @Override
    public List<SettingMenuItem> getMainMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        List<SettingMenuItem> itemList = new ArrayList<>();
        itemList.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        itemList.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        itemList.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_THRESHOLD_4));
        itemList.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.GSENSOR_4));
        itemList.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        itemList.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WDR));
        // On a Hisi camera this logo entry and the P1N route are both left out, so the
        // speed-watermark route just below must close the video card as BOTTOM.
        if (!isHisiCamera())
            itemList.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, isHisiCamera() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        // On other cameras the P1N route closes the video card, which is why the speed-watermark
        // route above stays CENTER there.
        if (!isHisiCamera())
            itemList.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.P1N_N));
        itemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        itemList.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        itemList.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        itemList.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        // The cloud electronic dog route appears only on Hisi cameras and sits mid-card, so it
        // needs no Direction change elsewhere.
        if (isHisiCamera())
            itemList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.CLOUD_ELECTRONIC_DOG));
        itemList.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS));
        itemList.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        if(!isHisiCamera())
            itemList.add(new SettingMenuItem(SettingMenu.SOUNDENABLE, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        itemList.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // On a Hisi camera the Wi-Fi route closes the system card. On other cameras three more
        // entries follow it, and the last of them, VOICE_LANGUAGE, takes BOTTOM instead.
        itemList.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, isHisiCamera() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WIFI_SETTING));
        if(!isHisiCamera()) {
            itemList.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            itemList.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
            itemList.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        }
        itemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        itemList.add(new SettingMenuItem(SettingMenu.GROUP_OTHER));
        // isWheelPathSupported is called again below for SD format's direction, and both calls must
        // agree for the card to close correctly.
        if (isWheelPathSupported())
            itemList.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP));
        // SD format opens the other card as TOP when the wheel-path entry is absent; GET_LOG
        // always closes the card.
        itemList.add(new SettingMenuItem(SettingMenu.SD_FORMAT, isWheelPathSupported() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        itemList.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.CENTER));
        itemList.add(new SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM));
        // The three BG_LINE rows come after the last card for every camera type.
        itemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        itemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        itemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        return itemList;
    }

    /**
     * Single-choice list for P1N_N; its route in getMainMenus is added only on non-Hisi cameras.
     */
    @Override
    public List<SettingMenuItem> getOtherMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.P1N_N
        );
    }

    /**
     * Single-choice list for PARK_MONITOR_ENTERTIME_4, the dependence of the park-monitor
     * entry-time route in the system card.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return buildChoiceItems(
                SettingMenu.PARK_MONITOR_ENTERTIME_4
        );
    }

    /**
     * Returns the ExtendedSettingMenus park-monitor threshold and crash list unchanged, without
     * reading any of its parameters.
     */
    @Override
    public List<SettingMenuItem> getExtraMenus(Integer menuItemId, Integer groupId, Long settingDataId) {
        return ExtendedSettingMenus.getParkMonitorThresholdAndCrashMenus();
    }

}
