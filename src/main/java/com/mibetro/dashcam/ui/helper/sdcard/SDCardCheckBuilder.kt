/*
 * Collects the fields of an SDCardCheckConfig through chained setters, each of which returns the
 * same builder, and produces the config in build. loadDevice sets the ID and, when DeviceDatabase
 * knows that ID, overwrites type and module with the stored values. Setters called after
 * loadDevice therefore win. The config's retryDelayMs is never set here, so it keeps its default.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import android.content.Context
import com.mibetro.dashcam.manager.DeviceDatabase

/**
 * SD 卡检查配置构建器
 */
class SDCardCheckBuilder(private val context: Context) {
    private var deviceId: String = ""
    /**
     * Stays 0 unless a setter or loadDevice changes it; build does not validate it.
     */
    private var deviceType: Int = 0
    private var deviceModule: Int = 0
    private var showDialogOnError: Boolean = true
    private var retryCount: Int = 3

    fun setDeviceId(id: String): SDCardCheckBuilder {
        this.deviceId = id
        return this
    }

    fun setDeviceType(deviceType: Int): SDCardCheckBuilder {
        this.deviceType = deviceType
        return this
    }

    fun setDeviceModule(deviceModule: Int): SDCardCheckBuilder {
        this.deviceModule = deviceModule
        return this
    }

    fun setRetryCount(retryCount: Int): SDCardCheckBuilder {
        this.retryCount = retryCount
        return this
    }

    fun setShowDialogOnError(show: Boolean): SDCardCheckBuilder {
        this.showDialogOnError = show
        return this
    }

    fun loadDevice(deviceId: String): SDCardCheckBuilder {
        this.deviceId = deviceId
        // An unknown ID leaves type and module as they were, so earlier setter values survive
        // while the ID is still replaced.
        val device = DeviceDatabase.getInstance(context).getDeviceById(deviceId)
        if (device != null) {
            this.deviceType = device.type
            this.deviceModule = device.module
        }
        return this
    }

    fun build(): SDCardCheckConfig {
        // Throws when neither setDeviceId nor loadDevice supplied a non-empty ID.
        if (deviceId.isEmpty()) {
            throw IllegalArgumentException("deviceId must not be empty")
        }

        return SDCardCheckConfig(
            deviceId = deviceId,
            deviceType = deviceType,
            deviceModule = deviceModule,
            showDialogOnError = showDialogOnError,
            retryCount = retryCount
        )
    }
}
