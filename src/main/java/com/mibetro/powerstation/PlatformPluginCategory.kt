/*
 * Category profile that PS1001 returns: a fixed code 5, a name and icon from resources, and an
 * entry action that launches the guide screen.
 */
package com.mibetro.powerstation

import android.content.Context
import android.os.Bundle
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.DeviceProfile
import com.mibetro.midrive.base.utils.SystemUtils
import com.mibetro.powerstation.ui.activity.GuideActivity

class PlatformPluginCategory(val context: Context) : DeviceProfile() {
    override fun getDeviceCode(): Int {
        return 5
    }

    override fun getDeviceName(): String {
        return context.getString(R.string.ps_1001_category_name)
    }

    override fun getIconRes(): Int {
        return R.mipmap.ps_ic_simple_1001
    }

    /**
     * Uses the context passed in here, not the one given to the constructor, and tags the guide
     * with the PS1001 plugin string and type 0.
     */
    override fun init(context: Context?) {
        val bundle: Bundle = Bundle()
        bundle.putString("plugin", "MaiPowerStation1001")
        bundle.putInt("type", 0)
        SystemUtils.openActivity(context, GuideActivity::class.java, bundle)
    }

    override fun setDevice(deviceType: DeviceType?) {
    }

}
