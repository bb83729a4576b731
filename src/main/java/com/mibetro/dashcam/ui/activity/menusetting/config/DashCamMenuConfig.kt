/*
 * Builds the ordered lists of SettingMenuItem entries that the dash cam settings pages show,
 * overriding the page hooks of BaseMenuConfig. Each method assembles its list with buildList,
 * listOf or an ExtendedSettingMenus helper, or delegates to the base getAllChoiceItem for one
 * SettingMenu. Items carry a Direction: in most groups the first is TOP, inner ones CENTER, the
 * last BOTTOM, and a lone item ROUND, so adding or dropping an item means rechecking its
 * neighbours' directions. Links between items go through addDependence4ActionMenu, dependOn4Enable
 * and dependOnSwtich4Display. A few choices branch on isCommonFeatureEnabled, supportRotation,
 * boolean flags or HisiMenu fields.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import android.text.TextUtils

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.dashcam.model.SettingMenuItem.Direction
import com.mibetro.dashcam.model.hisi.HisiMenu

/**
 * 设置页菜单项配置
 */
class DashCamMenuConfig(dashCam: DashCam?) : BaseMenuConfig(dashCam) {

    // 未启用时显示“需连接Wi-Fi”提示，除非该项要求始终显示值
    private fun SettingMenuItem.applyEnabledState(enabled: Boolean): SettingMenuItem {
        // Stores the flag first, so the display text chosen below matches the enabled state passed
        // in.
        setEnabled(enabled)
        // The helper returns what setStaticValueDisplay returns, which keeps it usable inside a
        // builder chain. Example: with isEnableAndShowValue false, enabled=true gives "" and
        // enabled=false gives the need_connenct_wifi text. With isEnableAndShowValue true, the
        // static text is cleared to null in both cases.
        return if (isEnableAndShowValue) {
            setStaticValueDisplay(null)
        } else {
            setStaticValueDisplay(if (enabled) "" else getString(R.string.need_connenct_wifi))
        }
    }

    /**
     * index, subIndex and flags are not read here; only supportRotation and isCommonFeatureEnabled
     * change the result. With isCommonFeatureEnabled false, LOGO_WATER_MARK, VOICE_LANGUAGE,
     * DATEFORMAT and SPEEDUNIT are left out and every other entry stays in the same order.
     */
    override fun getMainMenusFiltered(index: Int, subIndex: Int, flags: Long, supportRotation: Boolean): List<SettingMenuItem> {
        return buildList {
            //视频
            add(SettingMenuItem(SettingMenu.GROUP_VIDEO))
            // Route items open a sub-page; addDependence4ActionMenu attaches the SettingMenu
            // entries that page works with, here VIDEO_CODE.
            add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE))
            add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER))
            // The true argument is passed for the mark and alert entries below as well, while
            // route entries use the two-argument constructor.
            add(SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
            if (isCommonFeatureEnabled) {
                add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER))
            }
            // P1N_ROUTE carries P1N_N, the same SettingMenu that getParkingMenus lists choices
            // for.
            add(SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N))
            //旋转设置
            add(SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER).applyEnabledState(supportRotation))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //停车守卫
            add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP))
            // Two dependences are chained: the park monitor total switch and its sensitivity,
            // matching the pair built in getTimeLapseMenus.
            add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX))
            add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //智能驾驶
            add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
            add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                    .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
            // setEnableAndShowValue(true) must run before applyEnabledState, so the helper takes
            // its null branch and never shows the Wi-Fi hint for ADAS. Swapping the two calls
            // would give the hint text when supportRotation is false.
            add(SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS).setEnableAndShowValue(true)
                    .applyEnabledState(supportRotation))
            // VOICE_CONTROL_ROUTE is BOTTOM, which closes the smart drive group before the
            // divider.
            add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2).addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //声音
            add(SettingMenuItem(SettingMenu.GROUP_SOUND))
            // The volume route depends on both the switch and the sensitivity entry that
            // buildVolumeItems pairs together.
            add(SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH).addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW))
            add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //系统
            add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
            if (isCommonFeatureEnabled) {
                // The entry is renamed to the system language string for display in the system
                // group.
                add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE,
                    SettingMenuItem.Direction.TOP).rename(getString(R.string.dc_system_language)))
            }
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4))
            add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE_NEW))
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
            if (isCommonFeatureEnabled) {
                add(SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER))
            }
            add(SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //数据
            add(SettingMenuItem(SettingMenu.GROUP_DATA))
            // The data group entries share the supportRotation flag, so both are disabled with the
            // Wi-Fi hint when it is false.
            add(SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP).applyEnabledState(supportRotation))
            add(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM).applyEnabledState(supportRotation))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            //重置
            add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
            add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))

            //分割线
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // Three BG_LINE entries are appended after the last divider, closing the list.
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
        }
    }

    override fun getSystemMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // The list from getWifiMenus is appended to in place, so that helper has to return a
        // MutableList.
        val menuItemList = ExtendedSettingMenus.getWifiMenus()
        // WIFI_BAND is added last with ROUND.
        menuItemList.add(SettingMenuItem(SettingMenu.WIFI_BAND, Direction.ROUND))
        return menuItemList
    }

    override fun getLiveMenus(flags: Boolean): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.FRONT_CAMERA, Direction.TOP))
            // With flags=true the list is FRONT TOP, INNER CENTER, REAR BOTTOM. With flags=false,
            // INNER becomes BOTTOM and REAR is left out.
            add(SettingMenuItem(SettingMenu.INNER_CAMERA, if (flags) Direction.CENTER else Direction.BOTTOM))
            if (flags) {
                add(SettingMenuItem(SettingMenu.REAR_CAMERA, Direction.BOTTOM))
            }
        }
    }

    override fun getFlaggedMenus(flags: Boolean): List<SettingMenuItem> {
        return buildList {
            // FRONT_DEMIST_MODE is ROUND when it is the only item (flags=false) and TOP when
            // REAR_TRANSPARENT_MODE follows.
            add(SettingMenuItem(SettingMenu.FRONT_DEMIST_MODE,
                    true, if (flags) Direction.TOP else Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_front_demist_mode_desc), true))
            if (flags) {
                add(SettingMenuItem(SettingMenu.REAR_TRANSPARENT_MODE,
                        true, Direction.BOTTOM)
                        .addIntroduce(getString(R.string.dc_rear_transparent_mode_desc), true))
            }
        }
    }

    override fun getP2pMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Returns the base class's choice items for SCREEN_STANDBY_MODE_NEW, the same menu the
        // system group's standby route depends on.
        return getAllChoiceItem(SettingMenu.SCREEN_STANDBY_MODE_NEW)
    }

    override fun getDisplayMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.MONITOR_LIGHT)
    }

    override fun getLicenseMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return buildList {
            val parkDetectSwitchMenu = SettingMenu.EVNET_DETECT_TOTAL_SWITCH
            val parkDetectSensMenu = SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY

            // The switch names the sensitivity entry as a dependent and calls
            // setSwitchChanged(true).
            val parkDetectSwitch = SettingMenuItem(parkDetectSwitchMenu, true, Direction.TOP
                    ).addDependence4ActionMenu(parkDetectSensMenu).setSwitchChanged(true)
            // The lookahead pattern matches any switch value not starting with "0" or "OFF". So
            // "1" or "ON" enables sensitivity, while "0", "05" and "OFF" do not. Visibility also
            // follows the switch through dependOnSwtich4Display.
            val parkDetectSens = SettingMenuItem(parkDetectSensMenu, "", Direction.BOTTOM
                ).dependOn4Enable(parkDetectSwitchMenu, "^(?!0|OFF)"
                ).dependOnSwtich4Display(parkDetectSwitchMenu
                ).showDivideLine(true)

            add(parkDetectSwitch)
            add(parkDetectSens)
        }
    }

    override fun getMotionMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return buildList {
            // The ADAS switch gets separate open and off explanations. The three items after it
            // are shown through dependOnSwtich4Display on ADAS.
            val adasSwitch = SettingMenuItem(SettingMenu.ADAS, true, Direction.TOP
            ).setSwitchChanged(true
            ).rename(getString(R.string.dc_adas_switch)
            ).addSwtichIntroduce(getString(R.string.dc_setting_adas_switch_open_explain), getString(R.string.dc_setting_adas_switch_off_explain))
            add(adasSwitch)

            // The alert item is CENTER with a divide line; the calibration item at the end is the
            // group's BOTTOM.
            val adasAlert = SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, Direction.CENTER
            ).showDivideLine(true
            ).dependOnSwtich4Display(SettingMenu.ADAS)
            add(adasAlert)

            val realityAnnotation = SettingMenuItem(SettingMenu.ADAS_DISPLAY, true, Direction.CENTER
            ).rename(getString(R.string.dc_reality_annotation)
            ).addIntroduce(getString(R.string.dc_after_open_reality_annotation), true
            ).dependOnSwtich4Display(SettingMenu.ADAS)
            add(realityAnnotation)

            val cameraCalibration = SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, Direction.BOTTOM
            ).addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain), true
            ).dependOnSwtich4Display(SettingMenu.ADAS)
            add(cameraCalibration)
        }
    }

    //智能驾驶 item
    override fun getAdasMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return buildList {
            val forwardCollision = SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, Direction.TOP)
            add(forwardCollision)
            val laneDeparture = SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, Direction.CENTER
            ).addIntroduce(getString(R.string.dc_setting_lane_departure_explain), true)
            add(laneDeparture)
            // Every collision entry here is a switch-style item built with the true argument.
            val vehicleConllisionStartAlert = SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, Direction.CENTER)
            add(vehicleConllisionStartAlert)
            val pedestrianConllisionAlert = SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, Direction.CENTER)
            add(pedestrianConllisionAlert)
            // With isCommonFeatureEnabled true, the traffic sign item is skipped, so the rider
            // entry becomes BOTTOM. Otherwise it stays CENTER and SPEED_LIMIT_LABELS_REMIND closes
            // the list.
            val ridersConllisionAlert = SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, if (isCommonFeatureEnabled) Direction.BOTTOM else Direction.CENTER)
            add(ridersConllisionAlert)
            if (!isCommonFeatureEnabled) {
                val trafficSignAlert = SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, Direction.BOTTOM
                ).addIntroduce(getString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain), true)
                add(trafficSignAlert)
            }
        }
    }

    //语音控制 item
    override fun getVoiceMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.VOICE_CONTROL_2)
    }

    override fun getMicMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // The inner call gets the IRLED_MODE_SWITCH choices. The outer overload pairs them with
        // the three label strings, in the order black-and-white, poor light, then follow light
        // environment.
        val menuItemList =
            getAllChoiceItem(getAllChoiceItem(SettingMenu.IRLED_MODE_SWITCH), arrayOf(
                getString(R.string.dc_black_and_white_image),
                getString(R.string.dc_in_poor_light),
                getString(R.string.dc_according_to_the_light_environment)
            ))
        return menuItemList
    }

    override fun getGpsMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Returns the base choice items for VOLTAGE_PROTECT.
        return getAllChoiceItem(SettingMenu.VOLTAGE_PROTECT)
    }

    override fun getAudioMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.AUDIO_N)
    }

    //微光图像
    override fun getAlarmMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Returns the base choice items for WDR.
        return getAllChoiceItem(SettingMenu.WDR)
    }

    override fun getWatermarkMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SPEED_WATERMARK)
    }

    override fun getNetworkMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Delegates to ExtendedSettingMenus for the video code list.
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    //自动同步轮速数据 item
    override fun getStorageMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // index and subIndex are passed through to the wheelpath sync helper unchanged.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(index, subIndex)
    }

    override fun getHisiMenus(menu: HisiMenu, index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // show is true only for the exact string "1": null, "", "0" or "true" all give false. With
        // show false, only the ELECTRONIC_DOG switch is returned, and it is ROUND.
        val show = !TextUtils.isEmpty(menu.edog_on) && "1" == menu.edog_on
        return buildList {
            val TagMenu = SettingMenu.ELECTRONIC_DOG
            add(SettingMenuItem(TagMenu, true, if (show) Direction.TOP else Direction.ROUND
            )
                    .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)))
            // Each dependent is added only when show is true, and each is displayed through the
            // ELECTRONIC_DOG switch.
            if (show) add(SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER
            ).dependOnSwtich4Display(TagMenu))
            if (show) add(SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, Direction.CENTER
            ).dependOnSwtich4Display(TagMenu))
            // The road condition entry ends the list (BOTTOM) unless isCommonFeatureEnabled adds
            // ELECTRONIC_DOG_RATELIMIT after it.
            if (show) add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true,
                    if (isCommonFeatureEnabled) Direction.CENTER else Direction.BOTTOM
            ).dependOnSwtich4Display(TagMenu)
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)))
            if (show && isCommonFeatureEnabled) add(SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, Direction.BOTTOM
            ).dependOnSwtich4Display(TagMenu))
        }
    }

    //P1N
    override fun getParkingMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.P1N_N)
    }

    override fun getBatteryMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getGSensorFiveSensitivityMenus()
    }

    override fun getTimeLapseMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return buildList {
            val switchMenu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH
            val sensMenu = SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX
            val crashMenu = SettingMenu.CRASH_RESPONSE_STRATEGY
            // The park monitor switch names both sensitivity and crash strategy as dependents.
            // Both use the same "^(?!0|OFF)" enable rule and are shown only through the switch.
            add(SettingMenuItem(switchMenu, true, Direction.TOP)
                    .addDependence4ActionMenu(sensMenu).setSwitchChanged(true)
                    .addDependence4ActionMenu(crashMenu))
            add(SettingMenuItem(sensMenu, "", Direction.CENTER)
                    .showDivideLine(true).dependOn4Enable(switchMenu, "^(?!0|OFF)").dependOnSwtich4Display(switchMenu))
            // 设备支持碰撞指示灯时，碰撞策略不再是最后一项
            add(SettingMenuItem(crashMenu,
                    getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                    if (TextUtils.isEmpty(hisiMenu?.parking_collision_indicator_enable)) Direction.BOTTOM else Direction.CENTER)
                    .dependOn4Enable(switchMenu, "^(?!0|OFF)")
                    .dependOnSwtich4Display(switchMenu))
            // The same emptiness test chooses the crash strategy's direction above, so the lamp
            // entry and a CENTER crash strategy always appear together. Reading hisiMenu with ?.
            // means a null hisiMenu counts as empty and adds no lamp.
            if (!TextUtils.isEmpty(hisiMenu?.parking_collision_indicator_enable)) {
                add(SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, Direction.BOTTOM)
                        .dependOnSwtich4Display(switchMenu))
            }
        }
    }

    override fun getUpdateMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Built as a plain ArrayList, unlike its neighbours. All four entries after the switch are
        // shown only through CLOUD_ELECTRONIC_DOG, ending with ROAD_FACILITY at BOTTOM.
        val list: MutableList<SettingMenuItem> = ArrayList()
        val TagMenu = SettingMenu.CLOUD_ELECTRONIC_DOG
        list.add(SettingMenuItem(TagMenu, true, Direction.TOP
        )
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)))
        list.add(SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER
        ).dependOnSwtich4Display(TagMenu))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, Direction.CENTER
        ).dependOnSwtich4Display(TagMenu))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, Direction.CENTER
        ).dependOnSwtich4Display(TagMenu))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, Direction.BOTTOM
        ).dependOnSwtich4Display(TagMenu)
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)))
        return list
    }

    override fun getTimeMenus(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        return buildList {
            // The manual time item stands alone as ROUND, separate from the GPS time entry.
            add(SettingMenuItem(SettingMenu.SYSTEMTIME, Direction.ROUND)
                    .rename(getString(R.string.dc_setting_correct_system_time))
                    .addIntroduce(getString(R.string.dc_setting_correct_system_time_explain)))
            val gpsTimeMenu = SettingMenu.SYSTEMTIME_BY_GPS
            // setSwitchChanged takes isCommonFeatureEnabled, so the switch-change behaviour is on
            // only when the timezone and summer hours items below are added.
            add(SettingMenuItem(gpsTimeMenu, true, Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain)).setSwitchChanged(isCommonFeatureEnabled))
            if (isCommonFeatureEnabled) {
                // The timezone entry passes a prompt string instead of a boolean. It and the
                // summer hours entry are shown through the GPS time switch.
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE,
                        getString(R.string.dc_select_your_time_zone), Direction.CENTER)
                        .dependOnSwtich4Display(gpsTimeMenu).showDivideLine(true))
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, Direction.BOTTOM)
                        .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                        .dependOnSwtich4Display(gpsTimeMenu))
            }
        }
    }

    override fun getParkEntertimeChoices(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Returns the base choice items for PARK_MONITOR_ENTERTIME_4, the menu the system group's
        // park entertime route depends on.
        return getAllChoiceItem(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    override fun buildTurnOnOffAlertItems(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // A single ROUND switch item for TURN_ON_OFF_ALERT.
        return listOf(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.ROUND))
    }

    override fun buildVolumeItems(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // The volume switch lists VOLUME_SENS_NEW as its dependent. Both items are ROUND.
        val volumSwitch = SettingMenuItem(SettingMenu.VOLUME_SWITCH, true, Direction.ROUND
        ).addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW)
        // The pattern matches values not starting with "1" or "ON", for example "0" or "OFF". It
        // is the opposite of the park patterns, and the extra true argument's effect is defined by
        // dependOn4Enable.
        val volumSens = SettingMenuItem(SettingMenu.VOLUME_SENS_NEW, Direction.ROUND
        ).dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true)
        return listOf(volumSwitch, volumSens)
    }

    override fun getCommonTimeLapseItems(index: Int, subIndex: Int, flags: Long): List<SettingMenuItem> {
        // Delegates to ExtendedSettingMenus for the time lapse list.
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    //灵敏度菜单
    override fun getSensitivityMenus(): Map<Int, SettingMenu> {
        // Key 0 maps to the park monitor sensitivity and key 1 to the event detect sensitivity,
        // the two sensitivity menus built in getTimeLapseMenus and getLicenseMenus.
        return mapOf(
            0 to SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX,
            1 to SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY)
    }

}
