/*
 * A second plugin variant with its own plugin string, config key and icons. The capability flags
 * it does not override come from PowerStationPlugin, and the name is passed straight through to
 * it.
 */
package com.mibetro.powerstation

import android.content.Context

class PS2001(val context: Context) : PowerStationPlugin(context) {

    public override fun getPlugin(): String {
        return "MaiPowerStation"
    }

    override fun getConfigKey(): String? {
        return "PS2001"
    }

    override fun getPluginName(): String {
        return super.getPluginName()
    }

    override fun getPluginSimpleIcon(): Int {
        return R.mipmap.ps_ic_simple
    }

    override fun getSnapShotDeviceIcon(): Int {
        return R.mipmap.ps_ic_snapshot_2001
    }

    companion object {
        private var sInstance: PS2001? = null

        @JvmStatic
        @Synchronized
        public fun getInstance(context: Context): PS2001? {
            // Lazy singleton as in PS1001: the first caller's context is the one retained.
            if (sInstance == null) {
                sInstance = PS2001(context)
            }
            return sInstance
        }
    }
}
