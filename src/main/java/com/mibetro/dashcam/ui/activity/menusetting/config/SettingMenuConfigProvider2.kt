/*
 * Supplies the lists of setting rows for one dash cam settings screen, as a subclass of
 * BaseMenuConfig built around a DashCam. getMainMenus builds the grouped main list, and each other
 * override forwards to a helper that returns the rows of one sub-page. Each helper either expands
 * every choice of one SettingMenu key through getAllChoiceItem, takes a ready list from
 * ExtendedSettingMenus, or builds a short list inline. Every override forces its nullable
 * arguments with !!, so a null position, count or value throws NullPointerException before any
 * list is built.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.midrive.base.BaseApplication

/**
 * The dashCam argument only goes to BaseMenuConfig; no code here reads it.
 */
class SettingMenuConfigProvider2(dashCam: DashCam) : BaseMenuConfig(dashCam) {

    /**
     * Callers must pass all three arguments non-null, even though buildMainMenu ignores them.
     */
    override fun getMainMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return buildMainMenu(position!!, count!!, value!!)
    }

    /**
     * Builds a fresh list on each call, in display order. Only the video group header is renamed,
     * with a string resource; the other headers keep their defaults. In each group the rows run
     * TOP, then any CENTER rows, then BOTTOM. A group with one row uses ROUND. Adding or removing
     * a row means fixing the Direction values of its neighbours.
     */
    fun buildMainMenu(position: Int, count: Int, value: Long): List<SettingMenuItem> = ArrayList<SettingMenuItem>().apply {
        //影像部分
        add(SettingMenuItem(SettingMenu.GROUP_VIDEO).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_lable_image)))
        // The route row carries VIDEO_CODE as an action dependency, so the row and the setting it
        // opens stay tied by key.
        add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE))  //视频编码
        add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER))
        add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.BOTTOM))
        // A GROUP_DIVIDER row follows each group except the last (reset device), which goes
        // straight into the BG_LINE fillers.
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        //停车守护
        add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
        // Chained calls add dependencies in order: the total switch first, then the sensitivity
        // key. The G-sensor and volume routes below follow the same pattern.
        add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH) //总开关
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY))

        add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE))

        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
        add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH) //总开关
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
        add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2))
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

        //声音灯光
        add(SettingMenuItem(SettingMenu.GROUP_SOUND))
        add(SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH) //总开关
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS))
        // This row and the next pass true as the second constructor argument. The route rows do
        // not.
        add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
        add(SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER))
        add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM)) //录制音频
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

        //系统网络
        add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
        add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.TOP))
        add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
        add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

        //采集数据
        add(SettingMenuItem(SettingMenu.GROUP_DATA))
        // The data group holds one row, so it uses ROUND rather than TOP and BOTTOM.
        add(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND))
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        //恢复设备
        add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
        add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
        // After this row, six BG_LINE entries are appended with no divider in between. Changing
        // their count changes the total list length.
        add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))
        //补足项
        add(SettingMenuItem(SettingMenu.BG_LINE))
        add(SettingMenuItem(SettingMenu.BG_LINE))
        add(SettingMenuItem(SettingMenu.BG_LINE))
        add(SettingMenuItem(SettingMenu.BG_LINE))
        add(SettingMenuItem(SettingMenu.BG_LINE))
        add(SettingMenuItem(SettingMenu.BG_LINE))
    }

    /**
     * Which sub-list an override returns is set by the helper it calls, not by the override name.
     * Here the P2P page gets the sync path config.
     */
    override fun getP2pMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getSynPathConfig(position!!, count!!, value!!)
    }

    override fun getP1nNMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getP1nNChoices(position!!, count!!, value!!)
    }

    /**
     * getSpeedMenus returns screen power-down time choices, and getWatermarkMenus returns speed
     * watermark choices.
     */
    override fun getSpeedMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getScreenPowerDownTimeChoices(position!!, count!!, value!!)
    }

    override fun getWatermarkMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getSpeedWatermarkChoices(position!!, count!!, value!!)
    }

    override fun getDisplayMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getWdrChoices(position!!, count!!, value!!)
    }

    /**
     * The time-lapse override returns the common park monitor rows, while getVoiceMenus further
     * down returns the time-lapse rows.
     */
    override fun getTimeLapseMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getParkMonitorCommonItems(position!!, count!!, value!!)
    }

    override fun getGpsMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getSynTimeMainConfig(position!!, count!!, value!!)
    }

    override fun getDetectMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getParkMonitorEnterTimeChoices(position!!, count!!, value!!)
    }

    override fun getExtraMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getParkMonitorThresholdConfig(position!!, count!!, value!!)
    }

    override fun getBatteryMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getGsensorCommonItems(position!!, count!!, value!!)
    }

    override fun getAudioMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getAudioChoices(position!!, count!!, value!!)
    }

    /**
     * Routes to buildTimeLapseItems, so the voice page shows the time-lapse switch and its record
     * time row.
     */
    override fun getVoiceMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return buildTimeLapseItems(position!!, count!!, value!!)
    }

    override fun getVolumeMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getVolumeConfig(position!!, count!!, value!!)
    }

    override fun getNetworkMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getVideoCodeConfig(position!!, count!!, value!!)
    }

    override fun getStorageMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return buildTurnOnOffAlertItems(position!!, count!!, value!!)
    }

    override fun getSystemMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return buildWifiPassportItems(position!!, count!!, value!!)
    }

    override fun getMotionMenus(position: Int?, count: Int?, value: Long?): List<SettingMenuItem> {
        return getVoiceControlChoices(position!!, count!!, value!!)
    }

    /**
     * Like the other getAllChoiceItem helpers, this ignores position, count and value and lists
     * every choice of one key, here AUDIO.
     */
    fun getAudioChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.AUDIO)
    }

    /**
     * Park monitor, G-sensor, threshold, system time, video code and volume pages come ready-made
     * from ExtendedSettingMenus with no arguments.
     */
    fun getParkMonitorCommonItems(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getParkMonitorMenus()
    }

    fun getGsensorCommonItems(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getGSensorMenus()
    }

    fun getP1nNChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.P1N_N)
    }

    fun getParkMonitorEnterTimeChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    fun getParkMonitorThresholdConfig(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getParkMonitorThresholdAndCrashMenus()
    }

    fun getScreenPowerDownTimeChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SCREEN_POWER_DOWN_TIME)
    }

    fun getSpeedWatermarkChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SPEED_WATERMARK)
    }

    fun getSynTimeMainConfig(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getSystemTimeBaseMenus()
    }

    /**
     * Two rows form one group, TOP then BOTTOM. The TIME_LAPSE switch row is flagged with
     * setSwitchChanged(true) and lists PARK_MONITOR_RECORD_TIME as a dependency.
     */
    fun buildTimeLapseItems(position: Int, count: Int, value: Long): List<SettingMenuItem> = ArrayList<SettingMenuItem>().apply {
        add(SettingMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_RECORD_TIME))
        // dependOnSwtich4Display ties this row's display to the TIME_LAPSE switch, so the two rows
        // must keep these keys in step.
        add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.TIME_LAPSE))
    }

    /**
     * Overrides the base builder with a single TURN_ON_OFF_ALERT row. It passes no Direction,
     * unlike the same row in the main menu, which passes CENTER.
     */
    override fun buildTurnOnOffAlertItems(position: Int, count: Int, value: Long): List<SettingMenuItem> = ArrayList<SettingMenuItem>().apply {
        add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true))
    }

    fun getVideoCodeConfig(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    fun getVoiceControlChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.VOICE_CONTROL_2)
    }

    fun getVolumeConfig(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVolumeMenus()
    }

    fun getWdrChoices(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.WDR)
    }

    /**
     * The only helper that forwards its arguments: position and count go to ExtendedSettingMenus,
     * and value is dropped.
     */
    fun getSynPathConfig(position: Int, count: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(position, count)
    }

    fun buildWifiPassportItems(position: Int, count: Int, value: Long): List<SettingMenuItem> = ArrayList<SettingMenuItem>().apply {
        // A single ROUND row whose explanatory text comes from a string resource through
        // getString2.
        add(SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT_REDESIGN, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString2(R.string.dc_setting_wifi_explain2)))
    }

}
