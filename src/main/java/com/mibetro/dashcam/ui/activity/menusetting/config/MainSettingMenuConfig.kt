/*
 * Builds the lists of SettingMenuItem rows for a dash cam's settings screens: one long main list
 * and several short sub-lists. Each overridden get…Menus entry point from BaseMenuConfig passes
 * its arguments to one get…Items builder, so the pairing of override to builder decides which rows
 * each entry point shows. Builders either delegate to buildChoiceItems or ExtendedSettingMenus, or
 * assemble rows by hand. Hand-built rows are chained to other SettingMenu keys that control their
 * display, enabling or actions. Rows added under isCommonFeatureEnabled appear only when it
 * returns true, and the main list also takes a produce-mode flag.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.midrive.base.BaseApplication

/**
 * Holds no state of its own: the DashCam goes straight to BaseMenuConfig. Builders rely on base
 * helpers such as getString, isCommonFeatureEnabled and buildChoiceItems, plus
 * ExtendedSettingMenus and BaseApplication.
 */
class MainSettingMenuConfig(dashCam: DashCam) : BaseMenuConfig(dashCam) {
    /**
     * Unlike the other delegating overrides, it dereferences none of its arguments, so null inputs
     * are accepted here. The result is the choice rows for SCREEN_STANDBY_MODE_NEW.
     */
    override fun getTimeMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE_NEW)
    }

    /**
     * This and every later override except getMainMenusFiltered apply !! to all three arguments
     * before delegating. A null commonStatus, protocolValue or value therefore throws
     * NullPointerException before any row is built. This entry point yields the SPEED_WATERMARK
     * choice rows.
     */
    override fun getWatermarkMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getSpeedWatermarkItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * The GPS entry point returns the system-time rows, so its length changes with
     * isCommonFeatureEnabled.
     */
    override fun getGpsMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getSystemTimeItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * The voice entry point returns the time-lapse rows from ExtendedSettingMenus via
     * getTimeLapseItems.
     */
    override fun getVoiceMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getTimeLapseItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getStorageMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getTurnOnOffAlertItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getNetworkMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getVideoCodecItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getParkingMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getVoiceControlItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getAlarmMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getVolumeItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getDisplayMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getWdrItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getP2pMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getSynPathItems(commonStatus!!, protocolValue!!, value!!)
    }

    override fun getSystemMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getWifiItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Three rows built with the true flag and tagged TOP, CENTER and BOTTOM. Only the
     * lane-departure row carries an introduction, added with an extra true argument.
     */
    fun getAdasLimberItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return mutableListOf<SettingMenuItem>().apply {
            add(SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(getString(R.string.dc_setting_lane_departure_explain), true))
            add(SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.BOTTOM))
        }
    }

    /**
     * An ADAS master switch followed by two rows whose display depends on that same
     * SettingMenu.ADAS key through dependOnSwtich4Display.
     */
    fun getAdasSwitchItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return mutableListOf<SettingMenuItem>().apply {
            val dependenceMenu = SettingMenu.ADAS
            // The ADAS key is relabelled with dc_adas_switch and given two explanation strings,
            // the open text first and the off text second. In this list, setSwitchChanged(true) is
            // set on this row only.
            add(SettingMenuItem(dependenceMenu, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_adas_switch))
                .addSwtichIntroduce(
                    getString(R.string.dc_setting_adas_switch_open_explain),
                    getString(R.string.dc_setting_adas_switch_off_explain)
                ))
            // This row and the calibration row are built without the true flag that the switch row
            // uses; only this one draws a divider line.
            add(SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(dependenceMenu))
            add(
                SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain))
                    .dependOnSwtich4Display(dependenceMenu))
        }
    }

    fun getAudioItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.AUDIO_N)
    }

    fun getVoltageProtectItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.VOLTAGE_PROTECT)
    }

    fun getParkMonitorItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        // Park-monitor rows: a master switch on top and two rows that both hide and disable
        // according to it.
        return buildList {
            val totalMenu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH
            // The master switch names both dependent keys, sensitivity and crash strategy, through
            // two addDependence4ActionMenu calls. These are exactly the other two rows of this
            // list.
            add(SettingMenuItem(totalMenu, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY)
            )
            val sensitivityMenu = SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX
            // Enabled only while the total switch is not off
            add(SettingMenuItem(sensitivityMenu, "", SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOn4Enable(totalMenu, "^(?!0|OFF)")
                .dependOnSwtich4Display(totalMenu))
            // Gated like the sensitivity row, with the same pattern on totalMenu and the same
            // display dependence. Where the sensitivity row passes an empty string, this one is
            // given a dialog description string.
            add(SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY,
                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                SettingMenuItem.Direction.BOTTOM)
                .dependOn4Enable(totalMenu, "^(?!0|OFF)")
                .dependOnSwtich4Display(totalMenu)
            )
        }
    }

    /**
     * The ADAS entry point returns the three rows from getAdasLimberItems.
     */
    override fun getAdasMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getAdasLimberItems(commonStatus!!, protocolValue!!, value!!)
    }

    fun getEventDetectionItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.EVENT_DETECTION)
    }

    /**
     * The ADAS alert entry point returns the master-switch rows from getAdasSwitchItems.
     */
    override fun getAdasAlertMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getAdasSwitchItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Same shape as getParkMonitorItems with a single dependent row: GSENSOR_TOTAL_SWITCH on top
     * and GSENSOR_COMMON_FIVE_SENSITIVITY at the bottom.
     */
    fun getGSensorItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return mutableListOf<SettingMenuItem>().apply {
            val totalMenu = SettingMenu.GSENSOR_TOTAL_SWITCH
            add(SettingMenuItem(totalMenu, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
            val sensitivityMenu = SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY
            // The regex ^(?!0|OFF) matches only when the switch value does not start with 0 or
            // OFF. For example, 1, ON or 10 match, while 0, 01 or OFF do not.
            add(SettingMenuItem(sensitivityMenu, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(totalMenu)
                .showDivideLine(true)
                .dependOn4Enable(totalMenu, "^(?!0|OFF)")
            )
        }
    }

    fun getMonitorLightItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.MONITOR_LIGHT)
    }

    fun getP1nItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.P1N_N)
    }

    fun getParkMonitorEntertimeItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    fun getSpeedWatermarkItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK)
    }

    /**
     * The motion entry point returns the AUDIO_N choice rows.
     */
    override fun getMotionMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getAudioItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Yields two ROUND rows, or four when isCommonFeatureEnabled returns true. In that case the
     * time-zone and summer-hours rows are shown according to the GPS-time switch.
     */
    fun getSystemTimeItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(getString(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString(R.string.dc_setting_correct_system_time_explain)))
            val byGpsMenu = SettingMenu.SYSTEMTIME_BY_GPS
            // setSwitchChanged receives the same isCommonFeatureEnabled result that decides below
            // whether rows depending on this switch are added.
            add(SettingMenuItem(byGpsMenu, true, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled()))
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE, getString(R.string.dc_select_your_time_zone), SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(byGpsMenu)
                    .showDivideLine(true))
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(byGpsMenu))
            }
        }
    }

    /**
     * The language entry point returns the VOLTAGE_PROTECT choice rows.
     */
    override fun getLanguageMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getVoltageProtectItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Delegates entirely to ExtendedSettingMenus; the returned list is passed on without changes.
     */
    fun getTimeLapseItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    /**
     * A single ROUND row, matching the pattern used for one-row lists.
     */
    fun getTurnOnOffAlertItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return mutableListOf<SettingMenuItem>().apply {
            add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND))
        }
    }

    fun getVideoCodecItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    fun getVoiceControlItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2)
    }

    /**
     * The time-lapse entry point returns the park-monitor rows from getParkMonitorItems.
     */
    override fun getTimeLapseMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getParkMonitorItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Two ROUND rows: VOLUME_SWITCH, which names VOLUME_SENS_NEW as its dependent, then the
     * sensitivity row itself.
     */
    fun getVolumeItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildList {
            val switchMenu = SettingMenu.VOLUME_SWITCH
            add(SettingMenuItem(switchMenu, true, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW))
            // Here the pattern is ^(?!1|ON), which matches values not starting with 1 or ON. So 0
            // or OFF match and 1 or ON do not. This is the only dependOn4Enable call in this class
            // that passes a third argument, true.
            add(SettingMenuItem(SettingMenu.VOLUME_SENS_NEW, SettingMenuItem.Direction.ROUND)
                .dependOn4Enable(switchMenu, "^(?!1|ON)", true))
        }
    }

    fun getWdrItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.WDR)
    }

    /**
     * The only builder that forwards commonStatus and protocolValue to the factory it calls.
     */
    fun getSynPathItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(commonStatus, protocolValue)
    }

    /**
     * The license entry point returns the EVENT_DETECTION choice rows.
     */
    override fun getLicenseMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getEventDetectionItems(commonStatus!!, protocolValue!!, value!!)
    }

    fun getWifiItems(commonStatus: Int, protocolValue: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getWifiMenus()
    }

    /**
     * The battery entry point returns the G-sensor rows from getGSensorItems.
     */
    override fun getBatteryMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getGSensorItems(commonStatus!!, protocolValue!!, value!!)
    }

    /**
     * Builds the main list as group headers, rows and GROUP_DIVIDER items in a fixed order. Within
     * a group the first row is TOP, the last is BOTTOM and those between are CENTER; a one-row
     * group uses ROUND. Without the common feature the list has 44 items. With it, six rows are
     * added (logo watermark, P1N route, language, date format, speed unit, mirror mode), giving
     * 50.
     */
    override fun getMainMenusFiltered(commonStatus: Int?, protocolValue: Int?, value: Long?, isPlatformProduceMode: Boolean): List<SettingMenuItem> {
        return buildList {
            // This header's label is resolved through BaseApplication's application context
            // instead of the base getString helper.
            add(SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)))
            add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE))
            add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))

            // Both rows sit between CENTER rows, so leaving them out keeps the group's TOP and
            // BOTTOM ends in place.
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N))
            }

            // The only row whose item passes through applyEnableState with isPlatformProduceMode.
            // It closes the video group as BOTTOM.
            add(applyEnableState(isPlatformProduceMode, SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM)))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP))
            // Names the first two keys that getParkMonitorItems builds, PARK_MONITOR_TOTAL_SWITCH
            // and PARK_MONITOR_COMMON_SENSITIVITY_MAX. GSENSOR_ROUTE and VOLUME_ROUTE below mirror
            // the keys of getGSensorItems and getVolumeItems in the same way.
            add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
            )
            add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE))
            add(SettingMenuItem(SettingMenu.LAPSE_RECORD_MODE, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
            // The smart-drive group holds this single ROUND row, and GROUP_SOUND follows with no
            // GROUP_DIVIDER between them.
            add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY)
            )

            add(SettingMenuItem(SettingMenu.GROUP_SOUND))
            add(SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW)
            )
            add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.TOUCH_SCREEN_VOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP).rename(getString(R.string.dc_system_language)))
            }

            // Takes TOP when the language row above is absent, so the system group always starts
            // with a TOP row. When enabled, VOICE_LANGUAGE is TOP and this row is CENTER; when
            // disabled, this row becomes TOP.
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, if (isCommonFeatureEnabled()) SettingMenuItem.Direction.CENTER else SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4)
            )

            add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE_NEW)
            )

            add(SettingMenuItem(SettingMenu.AUTO_BRIGHTNESS_ADJUST, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
            // These three CENTER rows fall between SYSTEMTIME_ROUTE and
            // SATELLITE_POS_STATUS_ROUTE, so ABOUT remains the group's BOTTOM row either way.
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.MIRROR_MODE, SettingMenuItem.Direction.CENTER))
            }

            add(SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            add(SettingMenuItem(SettingMenu.GROUP_DATA))
            add(SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
            add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))
            // Six background line rows close the list
            for (i in 0..5) {
                // BG_LINE items take no Direction and no dependences. The inclusive range 0..5
                // adds six of them after the reset group.
                add(SettingMenuItem(SettingMenu.BG_LINE))
            }
        }
    }
    /**
     * The route entry point returns the MONITOR_LIGHT choice rows.
     */
    override fun getRouteMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getMonitorLightItems(commonStatus!!, protocolValue!!, value!!)
    }
    /**
     * The other-menus entry point returns the P1N_N choice rows.
     */
    override fun getOtherMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getP1nItems(commonStatus!!, protocolValue!!, value!!)
    }
    /**
     * The detect entry point returns the PARK_MONITOR_ENTERTIME_4 choice rows.
     */
    override fun getDetectMenus(commonStatus: Int?, protocolValue: Int?, value: Long?): List<SettingMenuItem> {
        return getParkMonitorEntertimeItems(commonStatus!!, protocolValue!!, value!!)
    }
}
