package com.mibetro.powerstation.ui.compose.vm

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callback.ResponseCallback2
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetOfflineDeviceStatistics
import com.mibetro.powerstation.model.DeviceStatistics
import app.helper.PowerStationHelper
import kotlinx.coroutines.launch

/**
 * Keeps the statistics for one device id in Compose state, so UI that reads getDeviceStatistics()
 * recomposes when a response arrives.
 */
class StatisticsVm(private val did: String) : ViewModel() {

    var plugin: PowerStationPlugin? = null

    fun getPluginName(): String? = plugin?.pluginName

    init {
        plugin = PowerStationHelper.getPluginForDevice(BaseApplication.getAppContext(), did) as PowerStationPlugin
    }

    private val statisticsState = mutableStateOf<DeviceStatistics?>(null)

    fun getDeviceStatistics(): DeviceStatistics? = statisticsState.value

    private fun setStatistics(statistics: DeviceStatistics?) {
        statisticsState.value = statistics
    }

    /**
     * The value stays null until the first response; onError does nothing, so an error keeps the
     * previous value.
     */
    fun getStatistics() {
        viewModelScope.launch {
            GetOfflineDeviceStatistics(BaseApplication.getAppContext(), object : ResponseCallback2<DeviceStatistics> {
                override fun onError(code: Int, message: String?) {
                }

                // A null result clears any earlier statistics.
                override fun onResponse(result: DeviceStatistics?) {
                    setStatistics(result)
                }
            }).fetchStatistics(did)
        }
    }
}
