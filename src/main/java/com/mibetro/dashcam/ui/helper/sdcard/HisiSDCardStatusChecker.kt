/*
 * Queries a HiSi-platform camera for its SD card state with one HisiSdStateQuery and turns the
 * callback into a single suspending result. checkStatus suspends until one callback fires. onError
 * maps code -3 to AuthError and any other code to Error. onResponse parses the raw sdstate value
 * into an SDSTATUS, classifies it with checkIsError and wraps it via Success.create. When a
 * DashCam was supplied, it decides whether a status is an error; otherwise the local rule decides.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import android.content.Context
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSdStateQuery
import com.mibetro.dashcam.model.SDSTATUS
import com.mibetro.dashcam.model.hisi.HisiSDState
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.utils.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import callback.ResponseCallback2

/**
 * HiSi 平台 SD 卡状态检查器
 *
 * 使用 HisiSdStateQuery 查询 SD 卡状态，优先由 DashCam 判断是否为错误状态，DashCam 不可用时使用本地判断
 */
class HisiSDCardStatusChecker(
    private val context: Context,
    private val config: SDCardCheckConfig,
    private val cam: DashCam?
) : SDCardStatusChecker {
    /**
     * Treats every status other than OK and UNKNOW as an error, so an UNKNOW status gives isError
     * = false here.
     */
    private fun isErrorStatus(status: SDSTATUS): Boolean {
        return status != SDSTATUS.OK && status != SDSTATUS.UNKNOW
    }
    private fun checkIsError(status: SDSTATUS): Boolean {
        return if (cam != null) {
            cam.isSDErrStatus(status)
        } else {
            // Fallback: 当 cam 不可用时使用本地判断
            isErrorStatus(status)
        }
    }

    override suspend fun checkStatus(): SDCardCheckResult =
        suspendCancellableCoroutine { continuation ->
            HisiSdStateQuery(context, object :
                ResponseCallback2<HisiSDState> {
                override fun onError(code: Int, msg: String?) {
                    // Returns early if the caller was cancelled or the continuation already
                    // resumed; a second resume on a CancellableContinuation throws
                    // IllegalStateException.
                    if (!continuation.isActive) return
                    AppLogger.errorTag(TAG, "SD status check failed: code=$code, msg=$msg")
                    when (code) {
                        -3 -> continuation.resume(SDCardCheckResult.AuthError)
                        else -> continuation.resume(SDCardCheckResult.Error(code, msg))
                    }
                }

                override fun onResponse(state: HisiSDState?) {
                    if (!continuation.isActive) return

                    // A null state passes null to parseSdStatus, and its result still goes through
                    // the normal classification below.
                    val status = DashCamUtils.parseSdStatus(state?.sdstate)
                    val isError = checkIsError(status)
                    AppLogger.debugTag(TAG, "SD status check success: status=$status, isError=$isError")

                    // Success.create derives enableView from the status, so only status and
                    // isError are supplied here.
                    continuation.resume(SDCardCheckResult.Success.create(status, isError))
                }
            }).fetchSdState()
        }

    companion object {
        private const val TAG = "HisiSDCardChecker"
    }
}
