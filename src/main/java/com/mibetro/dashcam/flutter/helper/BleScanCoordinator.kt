/*
 * Runs one BLE scan session at a time for Flutter and streams each newly found, plugin-supported
 * device back over the bridge channel. startBleScan replies at once, bumps a sequence number,
 * cancels the previous job, parses module filters and launches an IO coroutine that, under a
 * mutex, turns the SDK search callback into a Flow, filters it and forwards each device as a
 * "nativeScanResult" message. When a session ends for any reason, "nativeScanEnd" is sent only if
 * no newer scan has started. stopBleScan cancels the job and stops the SDK search under the same
 * mutex.
 */
package com.mibetro.dashcam.flutter.helper

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Pair
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.model.BleScanResultToFlutter
import com.mibetro.dashcam.model.DeviceTypeModuleWrap
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.dashcam.utils.JsonUtils
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.utils.AppLogger
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.mibetro.midrive.app.flutter.bridge.MethodResult
import com.mibetro.midrive.app.flutter.bridge.BridgeChannel

/**
 * 扫描 BLE 设备，并把扫到的结果回传给 Flutter。
 */
class BleScanCoordinator(
    private val context: Context,
    private val channel: BridgeChannel,
    private val parentScope: CoroutineScope,
) {
    /**
     * Current session; replaced on each start and cleared by stopBleScan.
     */
    private var scanJob: Job? = null
    /**
     * Serialises stopSearch and search start on the shared BluetoothManager across sessions.
     */
    private val mutex = Mutex()
    /**
     * Bumped per start; each session compares its captured value in finally to tell whether it is
     * still the latest.
     */
    @Volatile
    private var scanSeq = 0

    fun startBleScan(
        arguments: Map<String, Any?>,
        result: MethodResult
    ) {
        // Flutter's call returns before scanning; results arrive later through onBleScanResultN2F.
        result.success(null)
        val seq = ++scanSeq
        scanJob?.cancel()

        // 从 Flutter 的 arguments 里取 modulesJson
        val modulesJson = arguments["modulesJson"] as? String

        // timeout（秒），默认 30
        val timeoutSec = (arguments["timeout"] as? Number)?.toInt() ?: 30
        // The default 30 s gives 30000 ms, later passed to the SDK as Int.
        val timeoutMs  = timeoutSec * 1000L

        // 用同一个 modulesJson 解析 filters
        val modules = parseModules(modulesJson)

        AppLogger.debugTag("BLE_SCAN", "startBleScan filters=$modules timeoutMs=$timeoutMs")

        scanJob = parentScope.launch(Dispatchers.IO) {
            try {
                // The lock is held for the whole collection, so a new session waits here until the
                // previous flow has finished cancelling and awaitClose has stopped its search.
                mutex.withLock {
                    stopSearch()
                    if (!isBluetoothReady()) {
                        AppLogger.warnTag("BLE_SCAN", "BLE LE scanner not available, skip search")
                        // Still reaches finally, so Flutter gets the end notice.
                        return@withLock
                    }

                    // 按 filters 扫描，只保留尚未添加且插件支持的设备
                    scanBleFlow(modules, timeoutMs)
                        .filter { isNewSupportedDevice(it) }
                        .collect { ble ->
                            val data = BleScanResultToFlutter.BleDeviceInfo().apply {
                                setData(ble)
                            }
                            val msg = BleScanResultToFlutter("nativeScanResult", data)
                            withContext(Dispatchers.Main) {
                                // invokeMethod is dispatched on the main thread.
                                channel.invokeMethod("onBleScanResultN2F", JsonUtils.toJson(msg))
                            }
                        }
                }
            } catch (e: Exception) {
                AppLogger.errorTag("BLE_SCAN", "startBleScan session failed", e)
            } finally {
                // session 结束：通知 Flutter（已被新扫描取代的 session 不再通知）
                if (seq == scanSeq) notifyBleScanEnd()
            }
        }
    }


    /**
     * 通知 Flutter 扫描结束
     */
    private fun notifyBleScanEnd() {
        // Launched rather than awaited, so finally does not wait for delivery.
        parentScope.launch {
            channel.invokeMethod("onBleScanResultN2F", JsonUtils.toJson(BleScanResultToFlutter("nativeScanEnd", null)))
        }
    }

    /** 解析 modulesJson -> List<Pair<deviceType, module>> */
    private fun parseModules(json: String?): List<Pair<Int, Int>> {
        // Null, empty or unparseable JSON, or a missing list, all give an empty filter list.
        if (json.isNullOrEmpty()) return emptyList()
        val wrap = JsonUtils.fromString(json, DeviceTypeModuleWrap::class.java) ?: return emptyList()
        return wrap.deviceModuleList?.map { Pair(it.deviceType, it.deviceModule) } ?: emptyList()
    }

    /**
     * Cold flow: the search starts only when collected and is stopped by awaitClose when the
     * collector cancels or a callback closes the channel.
     */
    private fun scanBleFlow(
        filters: List<Pair<Int, Int>>,
        timeoutMs: Long
    ): Flow<BleDevice> = callbackFlow {
        if (!isBluetoothReady()) {
            close()
            return@callbackFlow
        }

        val searchCallback = object : SearchCallback {
            override fun onStop() {
                // Closing completes the flow normally, so collect in startBleScan returns.
                close()
            }

            override fun onFound(bleDevice: BleDevice) {
                // trySend does not suspend; a device is dropped if the buffer is full.
                trySend(bleDevice)
            }

            override fun onFailed(errorCode: Int) {
                AppLogger.warnTag("BLE_SCAN", "onFailed code=$errorCode")
                close()
            }
        }
        try {
            // Clears any search still running in the SDK before starting this one.
            stopSearch()
            if (!isBluetoothReady()) {
                close()
                return@callbackFlow
            }
            BluetoothManager.get().searchBleByMiBeacon(
                filters,
                searchCallback,
                timeoutMs.toInt()
            )
        } catch (e: Exception) {
            AppLogger.errorTag("BLE_SCAN", "searchBleByMiBeacon failed", e)
            close()
        }
        // Keeps the flow open until close() or cancellation, then stops the SDK search.
        awaitClose { stopSearch() }
    }

    private fun isBluetoothReady(): Boolean {
        // getDefaultAdapter is null on devices without Bluetooth.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        return adapter.isEnabled && adapter.bluetoothLeScanner != null
    }

    private fun stopSearch() {
        try {
            // Errors are only logged, so stopping an idle search is harmless.
            BluetoothManager.get().stopSearch()
        } catch (e: Exception) {
            AppLogger.debugTag("BLE_SCAN", "stopSearch error: ${e.message}")
        }
    }

    private fun isNewSupportedDevice(device: BleDevice): Boolean {
        AppLogger.debugTag(
            "BLE_SCAN",
            "startBleScan result, deviceChannel:${device.deviceChannel} deviceModel:${device.deviceModel}"
        )
        val deviceType = DeviceType(device.deviceType, device.deviceModel)
        // Devices whose type has no registry entry are dropped.
        val devCam = DashCamRegistry.getInstance(context).findByDeviceType(deviceType)
            ?: return false
        // Kept only if the registry entry does not already hold it and the plugin supports its
        // channel.
        return devCam.getDevice(device) == null &&
            DashCamUtils.isSupportedByPlugin(device.deviceChannel.toLong(), devCam)
    }

    fun stopBleScan(result: MethodResult) {
        AppLogger.debugTag("BLE_SCAN", "stopBleScan")

        // Cancellation triggers awaitClose's stopSearch; that session still sends nativeScanEnd
        // because scanSeq is unchanged.
        scanJob?.cancel()
        scanJob = null

        // Waits for any running session to release the lock, then stops the search again.
        parentScope.launch(Dispatchers.IO) {
            mutex.withLock {
                stopSearch()
            }
        }

        // Replies true before the stop coroutine runs.
        result.success(true)
    }
}
