/*
 * Reads an MStar-platform camera's SD card state from its menu settings and returns it as one
 * suspending result. checkStatus sends a GetMenuSettings request and suspends until a callback
 * fires. An error becomes AuthError for code -3 and Error otherwise. A response has its
 * apkTFStatus parsed into an SDSTATUS. Error classification here always uses the local rule.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import android.content.Context
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings
import com.mibetro.dashcam.model.MenuSettings
import com.mibetro.dashcam.model.SDSTATUS
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.utils.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import callback.ResponseCallback2

/**
 * MStar 平台 SD 卡状态检查器
 *
 * 使用 GetMenuSettings 查询 SD 卡状态，并使用本地方法判断是否为错误状态
 */
class MstarSDCardStatusChecker(
    private val context: Context,
    private val config: SDCardCheckConfig,
    private val cam: DashCam?
) : SDCardStatusChecker {
    /**
     * OK and UNKNOW are the only non-error statuses; every other SDSTATUS value yields true.
     */
    private fun isErrorStatus(status: SDSTATUS): Boolean {
        return status != SDSTATUS.OK && status != SDSTATUS.UNKNOW
    }
    private fun checkIsError(status: SDSTATUS): Boolean {
        return isErrorStatus(status)
    }

    override suspend fun checkStatus(): SDCardCheckResult =
        suspendCancellableCoroutine { continuation ->
            GetMenuSettings(context, object : ResponseCallback2<MenuSettings> {
                override fun onError(code: Int, msg: String?) {
                    // Skips the callback once the coroutine was cancelled or already resumed,
                    // because resuming twice would throw.
                    if (!continuation.isActive) return
                    AppLogger.errorTag(TAG, "SD status check failed: code=$code, msg=$msg")
                    // Only -3 becomes AuthError; every other code, including positive ones, is
                    // passed through in Error together with msg.
                    when (code) {
                        -3 -> continuation.resume(SDCardCheckResult.AuthError)
                        else -> continuation.resume(SDCardCheckResult.Error(code, msg))
                    }
                }

                override fun onResponse(settings: MenuSettings?) {
                    if (!continuation.isActive) return

                    // The status comes from the apkTFStatus field; a null settings object passes
                    // null to parseSdStatus.
                    val status = DashCamUtils.parseSdStatus(settings?.apkTFStatus)
                    val isError = checkIsError(status)

                    AppLogger.debugTag(TAG, "SD status check success: status=$status, isError=$isError")
                    continuation.resume(SDCardCheckResult.Success.create(status, isError))
                }
            }).request()
        }

    companion object {
        private const val TAG = "MstarSDCardChecker"
    }
}
