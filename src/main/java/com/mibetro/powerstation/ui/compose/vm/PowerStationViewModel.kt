/*
 * Holds the state behind a power station screen and wraps several one-off device tasks. Compose
 * mutableStateOf holders drive recomposition, while the plain fields carry controller, message and
 * navigation references with no change tracking. The firmware version is written to the local
 * device database. Status icons are decoded off the main thread. A callback-based statistics
 * upload is exposed as a suspend function, so callers wait for its result directly.
 */
package com.mibetro.powerstation.ui.compose.vm

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.R
import com.mibetro.powerstation.interactor.offlineDeviceApi.ReportDeviceStatistics
import com.mibetro.powerstation.manager.DeviceDbManager
import com.mibetro.powerstation.model.DBDeviceInfo
import com.mibetro.powerstation.model.DeviceStatistics
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.ui.compose.BlePowerStationController
import com.mibetro.powerstation.ui.compose.getBoolStateKey
import com.linecorp.apng.ApngDrawable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import resources.ResourceUtils
import callback.ResponseCallback2

class PowerStationViewModel : ViewModel() {
    /**
     * A plain list, not Compose state, so adding or removing indices does not trigger
     * recomposition by itself.
     */
    var selectedIndices = mutableListOf<Int>()
    val statusText = mutableStateOf(getBoolStateKey(false))
    var visibleState = mutableStateOf(true)
    var loadingState = mutableStateOf(false)

    var navController: NavHostController? = null
    var powerStatusData: NanoMessages.StationMessage? = null
    var powerStatus: NanoMessages.PayloadMessage? = null
    val ecoMode = mutableStateOf(false)
    val timerDisplay = mutableStateOf(0)
    var iconMap: Map<String, Drawable?>? = null
    var powerStationPlugin: PowerStationPlugin? = null
    var disposable: Disposable? = null
    var statusSnapshot: BlePowerStationController? = null
    var pageIndex = 0
    var deviceTitle: String? = null

    fun setTimerDisplay(value: Int) {
        timerDisplay.value = value
    }

    /**
     * A null message makes this a no-op. Otherwise the existing record for did is updated, or a
     * new one is created holding only the device id, so other fields of an existing record are
     * kept.
     */
    fun saveFirmwareVersion(firmwareVersionMessage: NanoMessages.TextMessage?, did: String) {
        // The manager is fetched with the application context rather than a caller context.
        val deviceDbManager = DeviceDbManager.getInstance(BaseApplication.getAppContext())
        if (firmwareVersionMessage != null) {
            var deviceInfo = deviceDbManager.getDeviceInfo(did)
            if (deviceInfo == null) {
                deviceInfo = DBDeviceInfo()
                deviceInfo.deviceId = did
            }
            // The stored firmware version is the message's model text.
            deviceInfo.setFWversion(firmwareVersionMessage.model)
            deviceDbManager.saveDeviceInfo(deviceInfo)
        }
    }

    // Loads the power status icons: animated ones from assets, static ones from mipmap resources.
    suspend fun decodeIcons(context: Context) = withContext(Dispatchers.IO) {
        // All six entries are built eagerly on the IO dispatcher. A missing asset makes
        // assets.open throw, so the call fails rather than returning a partial map.
        mapOf(
            "power_lower_discharge" to ApngDrawable.decode(context.assets.open("ic_power_low.png"), null, null),
            "power_status_discharge" to ApngDrawable.decode(context.assets.open("ic_power_discharge.png"), null, null),
            "power_status_charging" to ApngDrawable.decode(context.assets.open("ic_power_charge.png"), null, null),
            "power_status_normal" to ResourceUtils.getDrawable(context, R.mipmap.ps_ic_power_output),
            "power_off" to ResourceUtils.getDrawable(context, R.mipmap.ps_ic_power_shutdown),
            "power_lower" to ResourceUtils.getDrawable(context, R.mipmap.ps_ic_power_low)
        )
    }

    // Uploads a statistics record; resumes with the response, or false on error.
    suspend fun reportStatistics(context: Context, deviceId: String, statisticsType: Int, status: Int = 0): Boolean? =
        suspendCoroutine { cont ->
            val deviceStatistics = DeviceStatistics(statisticsType, System.currentTimeMillis(), status)
            // The record carries the statistics type, the current epoch milliseconds and status,
            // which is 0 unless given.
            val statisticsJsonString = JSON.toJSONString(deviceStatistics)
            // onResponse forwards the server result, which may be null. onError maps every error
            // code to false, so callers see only the boolean.
            val reportDeviceStatisticsTask = ReportDeviceStatistics(context, object : ResponseCallback2<Boolean> {
                override fun onResponse(response: Boolean?) {
                    cont.resume(response)
                }

                override fun onError(code: Int, msg: String) {
                    cont.resume(false)
                }
            })
            // The upload starts only after the callback is wired, and the coroutine stays
            // suspended until one of the callbacks resumes it.
            reportDeviceStatisticsTask.reportStatistics(deviceId, statisticsJsonString)
        }
}
