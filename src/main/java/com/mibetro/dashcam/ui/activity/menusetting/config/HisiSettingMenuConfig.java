/*
 * Builds settings-screen lists in which many rows depend on whether the DashCam held by
 * BaseMenuConfig is a Mai2500HisiDashCam. In several lists, a row added only for non-Hisi cameras
 * changes the direction of the row before it. In getWatermarkMenus, for example, the
 * speed-watermark switch stands alone as ROUND on Hisi, but is TOP above a BOTTOM speed-unit row
 * otherwise. getMainMenus lays out three groups separated by BG_LINE rows. getAdasAlertMenus and
 * getGsensorMenus tie later rows to a leading switch through dependOnSwtich4Display.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai2500HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;

import java.util.ArrayList;
import java.util.List;

import static com.mibetro.dashcam.model.SettingMenuItem.Direction.*;

/**
 * Overrides only some of BaseMenuConfig's getters; sections not overridden here come from the base
 * class.
 */
public class HisiSettingMenuConfig extends BaseMenuConfig {

    public HisiSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * Tests the runtime class of the inherited cam field on every call. A null cam yields false,
     * so such a config builds the non-Hisi variants.
     */
    private boolean isHisiDashCam() {
        return cam instanceof Mai2500HisiDashCam;
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, isHisiDashCam() ? ROUND : TOP));
        // Speed unit joins this section only on non-Hisi cameras.
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, BOTTOM));
        }
        return items;
    }

    /**
     * The video-codec row gets a dedicated title. On Hisi the list ends at WDR as BOTTOM;
     * otherwise WDR is CENTER and P1N_N closes the list.
     */
    @Override
    public List<SettingMenuItem> getVideoMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, TOP).rename(getString2(R.string.dc_video_code_dr0016_title)));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, CENTER));
        items.add(new SettingMenuItem(SettingMenu.WDR, isHisiDashCam()? BOTTOM: CENTER));
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.P1N_N, BOTTOM));
        }
        return items;
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Forwards only the software and hardware versions to ExtendedSettingMenus.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(softwareVersion, hardwareVersion);
    }

    /**
     * Three plain rows with no switch flag, ordered launch, lane, crash.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, TOP));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, CENTER));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, BOTTOM));
        return items;
    }

    /**
     * The ADAS switch comes first with switch-changed set. The renamed alert row and the display
     * row both depend on it for display.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem itemAdas = new SettingMenuItem(SettingMenu.ADAS, true, TOP).setSwitchChanged(true);
        items.add(itemAdas);
        items.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, CENTER).showDivideLine(true)
                .rename(getString2(R.string.dc_adas_alert_title)).dependOnSwtich4Display(itemAdas.getSettingMenu()));
        items.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, BOTTOM).dependOnSwtich4Display(itemAdas.getSettingMenu()));
        return items;
    }

    /**
     * Fills this section with the electronic-dog switch and its cache-province row, which depends
     * on the switch for display.
     */
    @Override
    public List<SettingMenuItem> getGsensorMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenuItem itemED = new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, TOP);
        items.add(itemED);
        items.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE, BOTTOM).dependOnSwtich4Display(itemED.getSettingMenu()));
        return items;
    }

    /**
     * The middle group differs most. A Hisi camera gets GSENSOR_N, a direct SPEED_WATERMARK row
     * and VOICE_CONTROL_2, and the group closes on the parking-entry route at BOTTOM. Other
     * cameras get GSENSOR_4 and a speed-watermark route, and the group closes on the
     * logo-watermark row.
     */
    @Override
    public List<SettingMenuItem> getMainMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, TOP));
        items.add(new SettingMenuItem(SettingMenu.AUDIO, CENTER));
        items.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, CENTER));
        items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, isHisiDashCam()? BOTTOM: CENTER));
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.DATEFORMAT, CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, BOTTOM));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.GSENSOR_4, TOP));
        } else {
            items.add(new SettingMenuItem(SettingMenu.GSENSOR_N, TOP));
        }
        items.add(new SettingMenuItem(SettingMenu.VOLUME_4, CENTER));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, CENTER));
        items.add(new SettingMenuItem(SettingMenu.RECORD_TIME, CENTER));
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        } else {
            items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, CENTER));
        if (isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, isHisiDashCam()? BOTTOM: CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        if (!isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, BOTTOM));
        }
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, TOP));
        items.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, CENTER));
        // On Hisi the ADAS route stays CENTER because the electronic-dog route follows it at
        // BOTTOM.
        items.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, isHisiDashCam()? CENTER: BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS));
        if (isHisiDashCam()) {
            items.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, BOTTOM).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        }
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // The last group is identical for both camera kinds.
        items.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, TOP));
        items.add(new SettingMenuItem(SettingMenu.SD_FORMAT, CENTER));
        items.add(new SettingMenuItem(SettingMenu.RESET, CENTER));
        items.add(new SettingMenuItem(SettingMenu.ABOUT, BOTTOM));
        return items;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer softwareVersion, Integer hardwareVersion, Long wifiVersion) {
        // Returns buildChoiceItems for PARK_MONITOR_ENTERTIME_4.
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
