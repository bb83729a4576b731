/*
 * Holds the settings-screen state for one power station and exchanges settings packets with it
 * through a BLE session controller. Each change method builds a StationMessage with type 2 and a
 * status code, adds a payload where needed, and sends it without waiting for a reply. It then
 * updates local Compose state at once and, one second later, sends a query whose reply handler
 * refreshes that state from the device. Query methods send with the second argument true and pass
 * replies to handlers that keep only the matching status. The option lists are built once at
 * construction, and the voltage range depends on the stored device model.
 */
package com.mibetro.powerstation.ui.compose.vm

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.helper.PowerStationHelper
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.powerstation.manager.DeviceDbManager
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2
import com.mibetro.powerstation.ui.compose.BlePowerStationController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * deviceId is used only during construction. When deviceSession is null, query methods return
 * early; change methods still update local state and schedule a query, but send nothing.
 */
class SettingViewModel(
    deviceId: String,
    var deviceSession: BlePowerStationController?
) : ViewModel() {
    /**
     * The starting value is always replaced in init. Only this class can reassign it.
     */
    var voltageOptions: List<String> = listOf("100V", "110V", "120V")
        private set
    val frequencyOptions: List<String> = listOf("50Hz", "60Hz")
    /**
     * changeScreenRestTime indexes this list: 0 is never, 1 is 30 seconds, 2 is 1 minute and 3 is
     * 5 minutes. Labels are localized at construction.
     */
    val screenRestTimeOptions: List<String> =
            listOf(
                BaseApplication.getAppContext().getString(com.mibetro.powerstation.R.string.ps_never),
                String.format(
                    "%1\$d %2\$s",
                    30,
                    BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.second)
                ),
                String.format(
                    "%1\$d %2\$s",
                    1,
                    BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.minute)
                ),
                String.format(
                    "%1\$d %2\$s",
                    5,
                    BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.minute)
                )
            )
    /**
     * Maps the device's rest-time codes to the same label text, in a different order from
     * screenRestTimeOptions. For example, code 4 is never, while never is index 0 in that list.
     * Code 5 (2 minutes) has no entry in screenRestTimeOptions, so it can be shown but not picked.
     */
    val restTimeLabels: Map<Int, String> = mapOf(
        1 to String.format(
            "%1\$d %2\$s",
            30,
            BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.second)
        ),
        2 to String.format(
            "%1\$d %2\$s",
            1,
            BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.minute)
        ),
        3 to String.format(
            "%1\$d %2\$s",
            5,
            BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.minute)
        ),
        4 to BaseApplication.getAppContext()
            .getString(com.mibetro.powerstation.R.string.ps_never),
        5 to String.format(
            "%1\$d %2\$s",
            2,
            BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.minute)
        ),
    )
    /**
     * Resolved from the device id in init and read by settingItems to choose which rows appear.
     */
    var platformPlugin: IPlatformPlugin? = null
        private set

    /**
     * These backing states are replaced only through the update methods, so UI that reads
     * acSetting, autoCloseLcd or backLight recomposes on each replacement. Each value stays null
     * until it is set locally or filled by a device reply.
     */
    private val acSettingState = mutableStateOf<NanoMessages.RequestMessage?>(null)

    val acSetting: NanoMessages.RequestMessage?
        get() = acSettingState.value

    private val autoCloseLcdState = mutableStateOf<Int?>(null)

    val autoCloseLcd: Int?
        get() = autoCloseLcdState.value

    private val backLightState = mutableStateOf<Int?>(null)

    val backLight: Int?
        get() = backLightState.value

    // Navigation
    var  navController: NavController? = null

    init {
        AppLogger.debugTag("SettingViewModel", deviceId)
        platformPlugin = PowerStationHelper.getPluginForDevice(BaseApplication.getAppContext(), deviceId)
        // A null module falls back to the 100-120V list.
        val deviceModel = DeviceDbManager.getInstance(BaseApplication.getAppContext())
            .getDevice(deviceId).module
        // Models 46004 and 46005 use the 220-240V range
        voltageOptions = if (deviceModel != null && (deviceModel == 46004 || deviceModel == 46005)) {
            listOf("220V", "230V", "240V")
        } else {
            listOf("100V", "110V", "120V")
        }
    }

    /**
     * Initializers and init blocks run in declaration order, so this runs after platformPlugin is
     * set. If it were placed above init, the plugin would still be null and the VOLTAGE and
     * FREQUENCY rows would never appear. The other three rows are always present.
     */
    val settingItems: List<String> = mutableListOf<String>().apply {
        // 厂家插件电站显示电源输出、输出模式设置
        if (platformPlugin?.plugin == "MaiPowerStation") {
            add("VOLTAGE")
            add("FREQUENCY")
        }
        add("RESET_TIME")
        add("SCREEN_LIGHT")
        add("RECOVER")
    }


    /**
     * Sends the status 25 query, and the reply goes to onBackLightReceived.
     */
    fun requestBackLight() {
        val session = deviceSession ?: return
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 25
        }
        session.sendPacket(requestPacket, true) { response ->
            onBackLightReceived(response)
        }
    }

    /**
     * Sends the status 29 query, and the reply replaces acSetting.
     */
    fun requestAcSetting() {
        val session = deviceSession ?: return
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 29
        }
        session.sendPacket(requestPacket, true) { response ->
            onAcSettingReceived(response)
        }
    }

    /**
     * Sends a status 0 packet with no payload. Local state is not cleared.
     */
    fun factoryReset() {
        AppLogger.debug("===> recovery 恢复出厂")
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 0
        }
        deviceSession?.sendPacket(requestPacket, false) { response ->
            ignoreResponse(response)
        }
    }

    /**
     * Updates local state only and sends no packet, unlike changeScreenRestTime.
     */
    fun setAutoCloseLcd(value: Int) {
        updateAutoCloseLcd(value)
    }

    fun setBackLight(value: Int) {
        // Clamps before storing, so 20 becomes 15 and -3 becomes 0. Nothing is sent.
        updateBackLight(value.coerceIn(0, 15))
    }

    /**
     * Replaces the held AC setting in local state without sending it.
     */
    fun applyAcSetting(acSetting: NanoMessages.RequestMessage) {
        updateAcSetting(acSetting)
    }

    /**
     * Sends status 28 with kind set to the frequency and level set to 0. changeVoltage uses the
     * same status with kind 0 and level set to the voltage.
     */
    fun changeFrequency(frequency: Int) {
        AppLogger.debug("===> changeFrequency $frequency")
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 28
        }
        val payload = NanoMessages.PayloadMessage().apply {
            val requestMessage = NanoMessages.RequestMessage().apply {
                kind = frequency
                level = 0
            }
            // Edits the held setting object in place, so acSettingState keeps the same reference.
            acSetting?.kind = frequency

            setRequest(requestMessage)
        }
        requestPacket.setInfo(payload)

        deviceSession?.sendPacket(requestPacket, false) { response ->
            acknowledgeFrequency(response)
        }
        // Re-queries after one second so acSetting shows what the device applied. The coroutine is
        // cancelled if the view model is cleared first.
        viewModelScope.launch {
            delay(1000)
            requestAcSetting()
        }
    }

    /**
     * Sends status 24 with the lightness as the counter count. Unlike setBackLight, the value is
     * stored unclamped until the re-query reply clamps it to 0..15.
     */
    fun changeScreenLightness(lightness: Int) {
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 24
        }
        val payload = NanoMessages.PayloadMessage().apply {
            val counterMessage = NanoMessages.CounterMessage().apply {
                count = lightness
            }
            updateBackLight(lightness)

            setCounter(counterMessage)
        }
        requestPacket.setInfo(payload)
        AppLogger.debug("更改屏幕亮度 ${JsonUtils.toJson(requestPacket)}")
        deviceSession?.sendPacket(requestPacket, false) { response ->
            acknowledgeScreenLightness(response)
        }
        viewModelScope.launch {
            delay(1000)
            requestBackLight()
        }
    }

    /**
     * index must be 0..3, or the list access throws. The chosen label is matched by text in
     * restTimeLabels to get the device code: index 0 (never) gives code 4, and index 2 (1 minute)
     * gives code 2. If nothing matches, the TypeMessage is sent with its type unset and local
     * state is left unchanged.
     */
    fun changeScreenRestTime(index: Int) {
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 33
        }
        val payload = NanoMessages.PayloadMessage().apply {
            val typeMessage = NanoMessages.TypeMessage()
            val selectStr = screenRestTimeOptions[index]
            // The match works only because both collections are built from the same format and
            // resource strings.
            val map = restTimeLabels.filter { it.value == selectStr }
            val value = map.keys.firstOrNull()
            value?.let { value ->
                AppLogger.debug("value $value  ${restTimeLabels[value]}")
                typeMessage.type = value
                updateAutoCloseLcd(value)
            }
            setType(typeMessage)
        }
        requestPacket.setInfo(payload)
        AppLogger.debug("设置息屏时间 ${JsonUtils.toJson(requestPacket)}")
        deviceSession?.sendPacket(requestPacket, false) { response ->
            acknowledgeScreenRestTime(response)
        }
        viewModelScope.launch {
            delay(1000)
            requestAutoCloseLcd()
        }
    }

    /**
     * Sends status 28 with kind 0 and the voltage in level, and edits the held acSetting's level
     * in place.
     */
    fun changeVoltage(voltage: Int) {
        AppLogger.debug("===> changeVoltage $voltage")
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 28
        }
        val payload = NanoMessages.PayloadMessage().apply {
            val requestMessage = NanoMessages.RequestMessage().apply {
                kind = 0
                level = voltage
            }
            acSetting?.level = voltage

            setRequest(requestMessage)
        }
        requestPacket.setInfo(payload)

        deviceSession?.sendPacket(requestPacket, false) { response ->
            acknowledgeVoltage(response)
        }
        viewModelScope.launch {
            delay(1000)
            requestAcSetting()
        }
    }

    /**
     * Sends the status 34 query. The reply's raw code, for example 4 for never, becomes
     * autoCloseLcd.
     */
    fun requestAutoCloseLcd() {
        val session = deviceSession ?: return
        val requestPacket = PowerStationProto2.StationMessage().apply {
            type = 2
            status = 34
        }
        session.sendPacket(requestPacket, true) { response ->
            onAutoCloseLcdReceived(response)
        }
    }

    /**
     * Every state write, whether from user actions or device replies, goes through these three
     * methods.
     */
    private fun updateAutoCloseLcd(value: Int?) {
        autoCloseLcdState.value = value
    }

    private fun updateBackLight(value: Int?) {
        backLightState.value = value
    }

    private fun updateAcSetting(value: NanoMessages.RequestMessage?) {
        acSettingState.value = value
    }

    /**
     * Drops replies with any other status, and clamps the count to 0..15 before storing it.
     */
    private fun onBackLightReceived(response: PowerStationProto2.StationMessage) {
        if (response.status == 25) {
            AppLogger.debug("back light ${response.info.counter.count}")
            updateBackLight(response.info.counter.count.coerceIn(0, 15))
        }
    }

    private fun onAcSettingReceived(response: PowerStationProto2.StationMessage) {
        if (response.status == 29) {
            AppLogger.error("===> ${JsonUtils.toJson(response.info.request)}")
            updateAcSetting(response.info.request)
        }
    }

    /**
     * Stores the device code without mapping it. restTimeLabels turns a code into display text.
     */
    private fun onAutoCloseLcdReceived(response: PowerStationProto2.StationMessage) {
        if (response.status == 34) {
            AppLogger.debug("Auto close LCD ${response.info.type.type}")
            updateAutoCloseLcd(response.info.type.type)
        }
    }

    /**
     * Reply callbacks for sends made with the second argument false. None of them reads the
     * response.
     */
    private fun ignoreResponse(response: PowerStationProto2.StationMessage) {
        // No-op
    }

    private fun acknowledgeFrequency(response: PowerStationProto2.StationMessage) {
        // No-op
    }

    private fun acknowledgeScreenLightness(response: PowerStationProto2.StationMessage) {
        // No-op
    }

    private fun acknowledgeScreenRestTime(response: PowerStationProto2.StationMessage) {
        // No-op
    }

    private fun acknowledgeVoltage(response: PowerStationProto2.StationMessage) {
        // No-op
    }
}
