/*
 * Starts and stops a device connection or heartbeat for an album screen and picks the branch per
 * device. A device counts as Hisi when its model's plugin category is 1, and it goes through
 * ConnectionHeartbeatManager. Other devices go through CardVerifyScheduler, and
 * needsMstarHeartbeat decides whether they exit or enter playback. enterPreview reports its result
 * through a callback, while startHeartbeat suspends and returns a Boolean. Both set
 * heartbeatStarted, which stopHeartbeat checks before tearing anything down.
 */
package com.mibetro.dashcam.manager

import android.content.Context
import com.mibetro.dashcam.interactor.cardvapi.PowerModeRequest
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.AppLogger
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.resume
import callback.ResponseCallback2

class AlbumHeartbeatManager private constructor() {
    
    /**
     * Set to true by enterPreview and startHeartbeat and cleared only by stopHeartbeat. While it
     * is false, stopHeartbeat does nothing, so a stop without an earlier start is skipped.
     */
    private var heartbeatStarted = false
    
    companion object {
        private const val TAG = "AlbumHeartbeatManager"
        
        @Volatile
        private var instance: AlbumHeartbeatManager? = null
        
        @JvmStatic
        fun getSharedInstance(): AlbumHeartbeatManager {
            // Double-checked locking: the @Volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two racing threads from each building
            // one.
            return instance ?: synchronized(this) {
                instance ?: AlbumHeartbeatManager().also { instance = it }
            }
        }

        @JvmStatic
        fun enterPreview(context: Context, dbDevice: DBDevice, result: ((Boolean, Int?) -> Unit)?) {
            val manager = getSharedInstance()
            // Set before any branch runs, so a later stopHeartbeat tears down even if this start
            // fails or throws.
            manager.heartbeatStarted = true
            val isHisiDevice = manager.isHisiDevice(dbDevice)
            
            if (isHisiDevice) {
                // 使用本地 enterPreview
                try {
                    ConnectionHeartbeatManager.getInstance(context).connect { success, errorCode ->
                        onHisiEnterPreviewResult(result, success, errorCode)
                    }
                } catch (e: Exception) {
                    AppLogger.errorTag(TAG, "Hisi enterPreview error: ${e.message}")
                    // Only exceptions thrown synchronously by the call itself reach this catch.
                    // Such a failure is reported as (false, -1).
                    result?.invoke(false, -1)
                }
            } else {
                // 走长连接的逻辑：检查 needHeartBeat
                val needHeartBeat = manager.needsMstarHeartbeat(dbDevice)
                AppLogger.debugTag(TAG, "Mstar startHeartbeat, needHeartBeat=$needHeartBeat")
                
                if (needHeartBeat) {
                    // Mstar 设备：退出录像播放态
                    try {
                        CardVerifyScheduler.getInstance(context).queryCardStatus({ success, errorCode ->
                            onMstarExitPlaybackResult(result, success, errorCode)
                        }, true)
                    } catch (e: Exception) {
                        AppLogger.errorTag(TAG, "Mstar exitPlayback error: ${e.message}")
                        result?.invoke(false, -1)
                    }
                } else {
                    // Mstar 设备：进入录像播放态
                    try {
                        CardVerifyScheduler.getInstance(context).checkPluginStatus({ success ->
                            onMstarEnterPlaybackResult(result, success)
                        }, false)
                    } catch (e: Exception) {
                        AppLogger.errorTag(TAG, "Mstar enterPlayback error: ${e.message}")
                        result?.invoke(false, -1)
                    }
                }
            }
        }

        private fun onHisiEnterPreviewResult(result: ((Boolean, Int?) -> Unit)?, success: Boolean?, errorCode: Int?) {
            AppLogger.debugTag(TAG, "Hisi enterPreview result: success=$success, errorCode=$errorCode")
            result?.invoke(success!!, errorCode)
        }

        private fun onMstarExitPlaybackResult(result: ((Boolean, Int?) -> Unit)?, success: Boolean?, errorCode: Int?) {
            AppLogger.debugTag(TAG, "Mstar exitPlayback result: success=$success")
            result?.invoke(success!!, errorCode)
        }

        private fun onMstarEnterPlaybackResult(result: ((Boolean, Int?) -> Unit)?, success: Boolean?) {
            AppLogger.debugTag(TAG, "Mstar enterPlayback result: success=$success")
            // A null success becomes false, and errorCode is always -1 because checkPluginStatus
            // gives no code. For example, a null result reaches the caller as (false, -1).
            result?.invoke(success ?: false, -1)
        }
    }
    
    /**
     * Private method to check if device is Hisi type.
     *
     * @param device DBDevice object.
     * @return true if Hisi device, false otherwise.
     */
    private fun isHisiDevice(device: DBDevice): Boolean {
        // The device is looked up again on every call, so isHisiDevice and needsMstarHeartbeat
        // each do their own registry lookup.
        val model = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDevice(device)
        val modelCategory = DashCamUtils.getModelCategory(model.plugin)
        // Only category 1 selects the Hisi path. Any other category, for example 0 or 2, returns
        // false and falls to the Mstar branch.
        return modelCategory == 1
    }
    
    /**
     * Check if Mstar device needs heartbeat.
     */
    private fun needsMstarHeartbeat(device: DBDevice): Boolean {
        val model = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDevice(device)
        return DashCamUtils.isMstarModel(model.plugin)
    }
    
    /**
     * Start heartbeat for device.
     *
     * @param dbDevice Target device.
     * @return Boolean indicating if heartbeat started successfully.
     */
    suspend fun startHeartbeat(dbDevice: DBDevice): Boolean {
        // Set before the device check, matching enterPreview, so stopHeartbeat will act even if
        // the start fails.
        heartbeatStarted = true
        AppLogger.debugTag(TAG, "startHeartbeat for device: ${dbDevice.deviceId}")

        return if (isHisiDevice(dbDevice)) {
            startHisiHeartbeat()
        } else {
            startMstarHeartbeat(dbDevice)
        }
    }
    
    /**
     * Stop heartbeat for device.
     *
     * @param dbDevice Target device.
     */
    fun stopHeartbeat(dbDevice: DBDevice) {
        // Stops only when a start went first. Once it has run, the flag is false, so a second call
        // returns here and never pauses or cancels twice.
        if(!heartbeatStarted){
            AppLogger.debugTag(TAG, "Not from Flutter entry, skip stopHeartbeat")
            return
        }
        AppLogger.debugTag(TAG, "stopHeartbeat for device: ${dbDevice.deviceId}")
        
        heartbeatStarted = false
        
        // 如果初始化时有建立长连接，需要释放
        if (isHisiDevice(dbDevice)) {
            // Hisi 设备：暂停心跳
            stopHisiHeartbeat()
        } else {
            // Mstar 设备：停止心跳
            stopMstarHeartbeat()
        }
    }
    
    /**
     * Stop heartbeat for settings screen (does not reset status).
     *
     * @param dbDevice Target device.
     */
    fun stopSettingHeartbeat(dbDevice: DBDevice) {
        // Unlike stopHeartbeat, this ignores and keeps heartbeatStarted. A later stopHeartbeat
        // therefore still runs its teardown.
        AppLogger.debugTag(TAG, "stopSettingHeartbeat for device: ${dbDevice.deviceId}")
        
        // 只释放长连接，不重置状态
        if (isHisiDevice(dbDevice)) {
            // Hisi 设备：暂停心跳
            stopHisiHeartbeat()
        } else {
            // Mstar 设备：停止心跳
            stopMstarHeartbeat()
        }
    }
    
    /**
     * Start Hisi device heartbeat (suspend function).
     */
    private suspend fun startHisiHeartbeat(): Boolean = withContext(Dispatchers.Main) {
        kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
            try {
                ConnectionHeartbeatManager.getInstance(BaseApplication.getAppContext()).connect { success, errorCode ->
                    AppLogger.debugTag(TAG, "Hisi enterPreview result: success=$success, errorCode=$errorCode")
                    // Resuming a continuation that has already resumed throws. The isActive check
                    // lets only the first outcome through and also skips a cancelled caller.
                    if (continuation.isActive) {
                        continuation.resume(success)
                    }
                }
            } catch (e: Exception) {
                // A synchronous throw from connect resumes with false instead of leaving the
                // coroutine suspended forever.
                AppLogger.errorTag(TAG, "Hisi enterPreview error: ${e.message}")
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }
        }
    }
    
    /**
     * Start Mstar device heartbeat (suspend function).
     */
    private suspend fun startMstarHeartbeat(dbDevice: DBDevice): Boolean = withContext(Dispatchers.Main) {
        val needHeartBeat = needsMstarHeartbeat(dbDevice)
        AppLogger.debugTag(TAG, "Mstar startHeartbeat, needHeartBeat=$needHeartBeat")
        
        if (needHeartBeat) {
            // Mstar 设备：退出录像播放态
            exitMstarPlayback()
        } else {
            // Mstar 设备：进入录像播放态
            enterMstarPlayback()
        }
    }
    
    /**
     * Exit Mstar playback (suspend function).
     */
    private suspend fun exitMstarPlayback(): Boolean = suspendCancellableCoroutine { continuation ->
        try {
            CardVerifyScheduler.getInstance(BaseApplication.getAppContext()).queryCardStatus({ success, errorCode ->
                AppLogger.debugTag(TAG, "Mstar exitPlayback result: success=$success, errorCode=$errorCode")
                if (continuation.isActive) {
                    // If the scheduler never calls back, this coroutine stays suspended until the
                    // caller is cancelled.
                    continuation.resume(success)
                }
            }, true)
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "Mstar exitPlayback error: ${e.message}")
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }
    
    /**
     * Enter Mstar playback (suspend function).
     */
    private suspend fun enterMstarPlayback(): Boolean = suspendCancellableCoroutine { continuation ->
        try {
            CardVerifyScheduler.getInstance(BaseApplication.getAppContext()).checkPluginStatus({ success ->
                AppLogger.debugTag(TAG, "Mstar enterPlayback result: success=$success")
                if (continuation.isActive) {
                    // A null success resumes as false, so callers always get a non-null Boolean.
                    continuation.resume(success ?: false)
                }
            }, false)
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "Mstar enterPlayback error: ${e.message}")
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }
    
    /**
     * Stop Hisi device heartbeat.
     */
    private fun stopHisiHeartbeat() {
        AppLogger.debugTag(TAG, "stopHisiHeartbeat")
        // Hisi 设备：暂停心跳
        ConnectionHeartbeatManager.getInstance(BaseApplication.getAppContext()).pause()
    }
    
    /**
     * Stop Mstar device heartbeat.
     */
    private fun stopMstarHeartbeat() {
        AppLogger.debugTag(TAG, "stopMstarHeartbeat")
        
        // 请求完成后取消检查任务
        PowerModeRequest(BaseApplication.getAppContext(), object : ResponseCallback2<Boolean> {
            override fun onResponse(response: Boolean?) {
                // 调用 CardVerifyScheduler.cancelCheck() 取消检查任务
                CardVerifyScheduler.getInstance(BaseApplication.getAppContext()).cancelCheck()
            }
            
            override fun onError(code: Int, message: String?) {
                // 即使失败也取消检查任务
                CardVerifyScheduler.getInstance(BaseApplication.getAppContext()).cancelCheck()
            }
        }).fetchPowerMode()
    }
}
