/*
 * Describes one power-station plugin to the host: fixed identifiers, capability flags, icons and
 * the one device type it claims. It also offers a lazily created shared instance. It keeps no
 * state beyond the context it is built with.
 */
package com.mibetro.powerstation

import android.content.Context
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.DeviceProfile
import com.mibetro.powerstation.model.ConfigModel

class PS1001(val context: Context) : PowerStationPlugin(context) {

    public override fun getPlugin(): String {
        // Same string that PlatformPluginCategory.init puts under the "plugin" key when it opens
        // the guide screen.
        return "MaiPowerStation1001"
    }

    public override fun hasACInput(): Boolean = false

    public override fun hasTypcInput(): Boolean = true

    public override fun isLedLight(): Boolean = true

    public override fun hasSupperCharge(): Boolean = false

    public override fun hasEcoTime(): Boolean = true

    public override fun hasSolarTrend(): Boolean = true

    public override fun hasBatteryTemperature(): Boolean = true

    override fun getConfigKey(): String {
        return "PS1001"
    }

    override fun getConfigModel(): ConfigModel? {
        return super.getConfigModel()
    }

    override fun getPluginName(): String {
        return context.getString(R.string.ps_1001_name)
    }

    override fun getPluginSimpleIcon(): Int {
        return R.mipmap.ps_ic_plugin_small_icon_1001
    }

    override fun getSnapShotDeviceIcon(): Int {
        return R.mipmap.ps_ic_snapshot_1001
    }

    override fun getPlatformPluginCategory(): DeviceProfile {
        return PlatformPluginCategory(context)
    }

    override fun supportList(): MutableList<DeviceType> {
        // Builds a new list on each call, holding exactly one entry.
        return mutableListOf(DeviceType(63, 63001))
    }

    companion object {
        private var sInstance: PS1001? = null

        @JvmStatic
        @Synchronized
        public fun getInstance(context: Context): PS1001? {
            if (sInstance == null) {
                sInstance = PS1001(context)
            }
            return sInstance
        }
    }
}
