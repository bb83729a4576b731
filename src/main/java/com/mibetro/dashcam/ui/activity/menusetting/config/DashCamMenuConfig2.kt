/*
 * Supplies the setting-menu layouts for one dash cam model by overriding each BaseMenuConfig page
 * getter and routing it to a builder in this class. The main page is assembled row by row into
 * titled groups, and its route rows name the setting keys that their sub-pages edit. Each sub-page
 * returns one of three things: a single choice list from buildChoiceItems, a shared list from
 * ExtendedSettingMenus, or a small switch-plus-detail list wired with display and enable
 * dependencies. Every getter receives version, enterFrom and deviceId, but only getSynPathItems
 * forwards any of them.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.midrive.base.BaseApplication

/**
 * cam is handed straight to BaseMenuConfig; nothing in this class reads it.
 */
class DashCamMenuConfig2(cam: DashCam?) : BaseMenuConfig(cam) {
    /**
     * The page getters do not build by their own name: the alarm page gets the volume items, the
     * battery page the G-sensor items, and so on for each override below, so follow the builder
     * named in each return when changing a page.
     */
    override fun getAlarmMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getVolumeItems(version, enterFrom, deviceId)
    }

    override fun getBatteryMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getGSensorItems(version, enterFrom, deviceId)
    }

    override fun getDetectMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getParkMonitorEnterTimeItems(version, enterFrom, deviceId)
    }

    override fun getDisplayMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getWdrItems(version, enterFrom, deviceId)
    }

    override fun getExtraMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getParkMonitorThresholdItems(version, enterFrom, deviceId)
    }

    override fun getGpsMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getSynTimeItems(version, enterFrom, deviceId)
    }

    override fun getMainMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getMainMenuItems(version, enterFrom, deviceId)
    }

    override fun getMotionMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getAudioItems(version, enterFrom, deviceId)
    }

    override fun getNetworkMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getVideoCodeItems(version, enterFrom, deviceId)
    }

    override fun getOtherMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getP1nItems(version, enterFrom, deviceId)
    }

    override fun getP2pMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getSynPathItems(version, enterFrom, deviceId)
    }

    override fun getParkingMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getVoiceControl2Items(version, enterFrom, deviceId)
    }

    override fun getSpeedMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getScreenPowerDownTimeItems(version, enterFrom, deviceId)
    }

    override fun getStorageMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getTurnOnOffAlertItems(version, enterFrom, deviceId)
    }

    override fun getSystemMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getWifiItems(version, enterFrom, deviceId)
    }

    override fun getTimeLapseMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getParkMonitorItems(version, enterFrom, deviceId)
    }

    override fun getVoiceMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getTimeLapseItems(version, enterFrom, deviceId)
    }

    override fun getWatermarkMenus(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return getSpeedWatermarkItems(version, enterFrom, deviceId)
    }

    /**
     * The audio page is one choice list keyed by SettingMenu.AUDIO, built by buildChoiceItems like
     * most single-setting pages here.
     */
    fun getAudioItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.AUDIO)
    }

    /**
     * Builds three rows: the park monitor total switch as TOP, then sensitivity and crash
     * strategy; the switch registers both children through addDependence4ActionMenu and is marked
     * with setSwitchChanged(true).
     */
    fun getParkMonitorItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        // sensitivity and crash strategy are shown and enabled only while the park monitor switch is on
        return buildList {
            add(
                SettingMenuItem(
                    SettingMenu.PARK_MONITOR_TOTAL_SWITCH,
                    true,
                    SettingMenuItem.Direction.TOP
                )
                    .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
                    .setSwitchChanged(true)
                    .addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY)
            )
            // The pattern ^(?!0|OFF) matches any value that does not begin with 0 or OFF, so a
            // switch value of 1 or ON enables this row while 0 or OFF disables it; because only
            // the prefix is tested, a value such as 05 also fails.
            add(
                SettingMenuItem(
                    SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX,
                    "",
                    SettingMenuItem.Direction.CENTER
                ).showDivideLine(true)
                    .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
            )
            // Unlike the sensitivity row's empty string, this row carries a description text read
            // from resources at build time, and as the BOTTOM row it closes the group.
            add(
                SettingMenuItem(
                    SettingMenu.CRASH_RESPONSE_STRATEGY,
                    getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                    SettingMenuItem.Direction.BOTTOM
                ).dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
            )
        }
    }

    /**
     * Uses the same switch-and-detail pattern as the park monitor page, but fills a mutable
     * ArrayList instead of buildList; the switch is TOP and its single child, the five-level
     * sensitivity, is BOTTOM.
     */
    fun getGSensorItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        val result =
            arrayListOf<SettingMenuItem>()
        //加速度计
        result.add(
            SettingMenuItem(
                SettingMenu.GSENSOR_TOTAL_SWITCH,
                true,
                SettingMenuItem.Direction.TOP
            )
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY)
        )
        // Hidden while the G-sensor switch is off and enabled only when that switch's value passes
        // ^(?!0|OFF); the builder calls come in a different order than on the park monitor rows
        // but set the same three things.
        result.add(
            SettingMenuItem(
                SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY,
                SettingMenuItem.Direction.BOTTOM
            ).dependOnSwtich4Display(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.GSENSOR_TOTAL_SWITCH, "^(?!0|OFF)")
        )
        return result
    }

    /**
     * Rows are appended in display order, and each titled group after the first opens with a
     * GROUP_DIVIDER followed by a GROUP_* header. The data rows that follow use Direction to mark
     * their place: TOP for the first row, CENTER for middle rows, BOTTOM for the last, and ROUND
     * for a row standing alone.
     */
    fun getMainMenuItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        val result = arrayListOf<SettingMenuItem>()

        // 画面
        val groupVideo = SettingMenuItem(SettingMenu.GROUP_VIDEO)
            .rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image))
        // Only the video group header is renamed, with a label read through the application
        // context.
        result.add(groupVideo)
        // The route row lists VIDEO_CODE through addDependence4ActionMenu, the same call every
        // route row below uses to name the settings behind it.
        val settingMenu = SettingMenuItem(
            SettingMenu.VIDEO_CODE_ROUTE,
            SettingMenuItem.Direction.TOP
        ).addDependence4ActionMenu(SettingMenu.VIDEO_CODE)
        result.add(settingMenu)
        result.add(
            SettingMenuItem(
                SettingMenu.VIDEO_RESOLUTION_AND_FPS,
                SettingMenuItem.Direction.CENTER
            )
        )
        result.add(
            SettingMenuItem(
                SettingMenu.RECORD_TIME,
                SettingMenuItem.Direction.CENTER
            )
        )
        // isCommonFeatureEnabled is checked four times in this method; when it is false, the video
        // group loses the logo watermark and P1N rows.
        if (isCommonFeatureEnabled()) {
            result.add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER))
            result.add(
                SettingMenuItem(
                    SettingMenu.P1N_ROUTE,
                    SettingMenuItem.Direction.BOTTOM
                ).addDependence4ActionMenu(SettingMenu.P1N_N)
            )

        }
        result.add(SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM))
        // 驻车守
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
        result.add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP))
        // This route names the park monitor switch and sensitivity, two of the three rows that
        // getParkMonitorItems builds.
        result.add(
            SettingMenuItem(
                SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER
            )
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(
                    SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX
                )
        )
        // Names TIME_LAPSE, the key whose choice list getTimeLapseItems builds.
        result.add(
            SettingMenuItem(
                SettingMenu.TIME_LAPSE_ROUTE,
                SettingMenuItem.Direction.BOTTOM
            ).addDependence4ActionMenu(SettingMenu.TIME_LAPSE)
        )
        // 智能行驶
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
        // Names both rows of getGSensorItems: the switch and the five-level sensitivity.
        result.add(
            SettingMenuItem(
                SettingMenu.GSENSOR_ROUTE,
                SettingMenuItem.Direction.TOP
            ).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(
                    SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY
                )
        )
        // Names VOICE_CONTROL_2, the key of the choice list from getVoiceControl2Items.
        result.add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE,SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(
            SettingMenu.VOICE_CONTROL_2))
        // 声音
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_SOUND))
        // Names VOLUME_SENS_NEW, the dependent row of getVolumeItems.
        result.add(
            SettingMenuItem(
                SettingMenu.VOLUME_ROUTE,
                SettingMenuItem.Direction.TOP
            ).addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW)
        )
        result.add(
            SettingMenuItem(
                SettingMenu.TURN_ON_OFF_ALERT,
                true,
                SettingMenuItem.Direction.CENTER
            )
        )
        // Unlike the other route rows, this one lists no dependence.
        result.add(
            SettingMenuItem(
                SettingMenu.AUDIO_ROUTE,
                SettingMenuItem.Direction.BOTTOM
            )
        )
        // 系统
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
        if (isCommonFeatureEnabled()) {
            // Added only with the common feature on, which is why the next row's Direction depends
            // on the same check.
            result.add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP))
        }
        // The Direction is chosen so the system group still opens with TOP. With the common
        // feature on, VOICE_LANGUAGE is TOP and this row is CENTER; with it off, this row comes
        // first and takes TOP.
        result.add(
            SettingMenuItem(
                SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN,
                if (isCommonFeatureEnabled()) SettingMenuItem.Direction.CENTER else SettingMenuItem.Direction.TOP
            ).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4)
        )
        result.add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER))
        result.add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
        if (isCommonFeatureEnabled()) {
            result.add(SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER))
        }
        result.add(
            SettingMenuItem(
                SettingMenu.SD_FORMAT_ALERT,
                true,
                SettingMenuItem.Direction.CENTER
            )
        )
        result.add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))

        // 数据
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_DATA))
        // As the only row in the data group, this one uses ROUND.
        result.add(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND))

        // 重置设备
        result.add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        result.add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
        result.add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
        result.add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))

        // The inclusive range 0..5 runs six times, so six BG_LINE rows are appended after the
        // reset group.
        for (i in 0..5) {
            result.add(SettingMenuItem(SettingMenu.BG_LINE))
        }
        return result
    }

    fun getP1nItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.P1N_N)
    }

    fun getParkMonitorEnterTimeItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    fun getParkMonitorThresholdItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        // Returns the shared threshold list from ExtendedSettingMenus; that call takes no
        // arguments, so none of this method's parameters affect the result.
        return ExtendedSettingMenus.getParkMonitorThresholdMenus()
    }

    fun getScreenPowerDownTimeItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.SCREEN_POWER_DOWN_TIME)
    }

    fun getSpeedWatermarkItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK)
    }

    fun getSynTimeItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getSystemTimeBaseMenus()
    }

    fun getTimeLapseItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.TIME_LAPSE)
    }

    fun getTurnOnOffAlertItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        val result =
            arrayListOf<SettingMenuItem>()
        // Builds a one-row list: the alert switch with the boolean flag and no Direction, unlike
        // its CENTER placement on the main page.
        result.add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true))
        return result
    }

    fun getVideoCodeItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    fun getVoiceControl2Items(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2)
    }

    fun getVolumeItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        // Builds two rows, both ROUND so each stands alone: the volume switch, which lists the
        // sensitivity row as its dependence, and the sensitivity row itself.
        return buildList {
            add(
                SettingMenuItem(
                    SettingMenu.VOLUME_SWITCH,
                    true,
                    SettingMenuItem.Direction.ROUND
                ).addDependence4ActionMenu(
                    SettingMenu.VOLUME_SENS_NEW
                )
            )
            add(
                SettingMenuItem(
                    SettingMenu.VOLUME_SENS_NEW,
                    SettingMenuItem.Direction.ROUND
                )
                    .dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true)
            )
        }
    }

    fun getWdrItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        return buildChoiceItems(SettingMenu.WDR)
    }

    fun getSynPathItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        // This is the only builder that forwards any of its arguments: version and enterFrom go on
        // to ExtendedSettingMenus, and deviceId is not used.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(version, enterFrom)
    }

    fun getWifiItems(version: Int, enterFrom: Int, deviceId: Long): List<SettingMenuItem> {
        // The system page returns the shared Wi-Fi list unchanged.
        return ExtendedSettingMenus.getWifiMenus()
    }
}
