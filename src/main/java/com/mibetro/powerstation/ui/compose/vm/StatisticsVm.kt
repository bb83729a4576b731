/*
 * Fetches a device's statistics and turns them into display strings for a Compose screen.
 * getStatistics starts the fetch in viewModelScope, and its callback stores the result in snapshot
 * state; statisticsUiStateFlow reads that state through snapshotFlow and re-maps each new value
 * for any collector.
 */
package com.mibetro.powerstation.ui.compose.vm

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callback.ResponseCallback2
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetOfflineDeviceStatistics
import com.mibetro.powerstation.model.DeviceStatistics
import app.helper.PowerStationHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode

class StatisticsVm(private val did: String) : ViewModel() {

    var plugin: PowerStationPlugin? = null

    fun getPluginName(): String? = plugin?.pluginName

    init {
        plugin = PowerStationHelper.getPluginForDevice(BaseApplication.getAppContext(), did) as PowerStationPlugin
    }

    /**
     * Backs both getDeviceStatistics and the flow; null means nothing has arrived yet, or the last
     * response had no data.
     */
    private val statisticsState = mutableStateOf<DeviceStatistics?>(null)

    fun getDeviceStatistics(): DeviceStatistics? = statisticsState.value

    /**
     * The share card's figures, five entries once statistics have arrived (empty before): solarHours
     * the solar charging hours, carbonSaved the carbon saved in kg, desc its unit, chargeDegree the
     * charged energy in Wh.
     */
    val statisticsUiStateFlow: Flow<List<StatisticsUiState>> = snapshotFlow { getDeviceStatistics() }.map { s ->
        if (s == null) {
            emptyList()
        } else {
            // Minutes become hours at one decimal, rounded half up: 90 gives 1.5, and 100 (1.666…)
            // gives 1.7.
            val hours = BigDecimal.valueOf(s.sunChargingTotalTime / 60.0).setScale(1, RoundingMode.HALF_UP).toString()
            // The count is divided by 1000 and scaled by 0.96, then kept at two decimals: 1000
            // gives 0.96.
            val kilograms = BigDecimal.valueOf(s.sunChargingTotalCount / 1000.0 * 0.96).setScale(2, RoundingMode.HALF_UP).toString()
            // The five entries share the same values, and the last field is the raw count rather
            // than the scaled figure.
            List(5) { StatisticsUiState(hours, kilograms, "kg", s.sunChargingTotalCount.toString()) }
        }
    }

    private fun setStatistics(statistics: DeviceStatistics?) {
        // Writing here makes snapshotFlow emit, unless the value equals the previous one.
        statisticsState.value = statistics
    }

    fun getStatistics() {
        viewModelScope.launch {
            GetOfflineDeviceStatistics(BaseApplication.getAppContext(), object : ResponseCallback2<DeviceStatistics> {
                override fun onError(code: Int, message: String?) {
                }

                // A null result resets the state, so the flow emits an empty list again.
                override fun onResponse(result: DeviceStatistics?) {
                    setStatistics(result)
                }
            }).fetchStatistics(did)
        }
    }
}

class StatisticsUiState(val solarHours: String, val carbonSaved: String?, val desc: String, val chargeDegree: String)
