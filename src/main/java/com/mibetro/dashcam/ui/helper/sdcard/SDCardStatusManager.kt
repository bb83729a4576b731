/*
 * Runs an SD card status check off the main thread and turns its result into the caller's
 * callbacks, with an optional dialog shown first. checkStatus builds a checker from the app
 * context and the request, runs it on the IO dispatcher, and maps any thrown exception to an
 * Error. checkAndProceed waits for that result, then switches to Main to route it. A Success goes
 * through handleStatus, which may show a one-button dialog before invokeCallbacks picks onSuccess
 * or onError based on enableView. The single shared instance keeps no state of its own.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import com.mibetro.dashcam.R
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.SDSTATUS
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SD 卡状态统一管理类（单例）
 *
 * 提供 SD 卡状态检查和相关逻辑的统一管理功能
 */
class SDCardStatusManager private constructor() {

    companion object {
        private const val TAG = "SDCardStatusManager"

        @Volatile
        private var INSTANCE: SDCardStatusManager? = null

        /**
         * 获取单例实例
         */
        fun getInstance(): SDCardStatusManager {
            // Double-checked locking: the unlocked read is the fast path, and the second check
            // inside synchronized stops two racing threads from each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SDCardStatusManager().also { INSTANCE = it }
            }
        }
    }

    // ========== 公开方法 ==========

    /**
     * 检查 SD 卡状态（仅检查，不处理弹窗）
     *
     * @param request 检查请求参数
     * @return SDCardCheckResult 检查结果
     */
    suspend fun checkStatus(request: SDCardCheckConfig): SDCardCheckResult {
        return withContext(Dispatchers.IO) {
            try {
                val checker = SDCardStatusChecker.create(BaseApplication.getAppContext(), request)
                checker.checkStatus()
            } catch (e: Exception) {
                AppLogger.errorTag(TAG, "SD card check exception: ${e.message}")
                // The -1 code marks a thrown exception; checkAndProceed only logs the code, so any
                // Error still leads to onSuccess with an UNKNOW status.
                SDCardCheckResult.Error(-1, e.message)
            }
        }
    }

    /**
     * 检查 SD 卡状态并处理后续操作（完整流程）
     *
     * @param activity Activity（用于显示弹窗）
     * @param request 检查请求参数
     * @param onSuccess 检查通过后的回调
     * @param onError 检查失败后的处理回调
     */
    suspend fun checkAndProceed(
        activity: CustomActivity?,
        request: SDCardCheckConfig,
        onSuccess: (SDCardCheckResult.Success) -> Unit,
        onError: ((SDCardCheckResult) -> Unit)? = null
    ) {
        val checkResult = checkStatus(request)

        // The dialog and the caller's callbacks touch the UI, so routing happens on Main only
        // after the IO check has returned.
        withContext(Dispatchers.Main) {
            when (checkResult) {
                is SDCardCheckResult.Success -> {
                    handleStatus(activity, request, checkResult, onSuccess, onError)
                }

                is SDCardCheckResult.Error -> {
                    AppLogger.errorTag(
                        TAG,
                        "SD card check error: ${checkResult.errorCode}, ${checkResult.errorMessage}"
                    )
                    // 检查失败不阻止使用，设置默认值并继续
                    onSuccess(SDCardCheckResult.Success.create(SDSTATUS.UNKNOW, false))
                }

                is SDCardCheckResult.DeviceNotConnected -> {
                    // onError is optional; when it is null, a DeviceNotConnected or
                    // NetworkUnavailable result ends without any callback.
                    onError?.invoke(checkResult)
                }

                is SDCardCheckResult.NetworkUnavailable -> {
                    onError?.invoke(checkResult)
                }

                is SDCardCheckResult.AuthError -> {
                    // 此处无需处理
                }
            }
        }
    }

    // ========== 内部方法 ==========

    private fun handleStatus(
        activity: CustomActivity?,
        request: SDCardCheckConfig,
        successResult: SDCardCheckResult.Success,
        onSuccess: (SDCardCheckResult.Success) -> Unit,
        onError: ((SDCardCheckResult) -> Unit)?
    ) {
        val status = successResult.status

        // The dialog appears only when the result is flagged as an error and the request asks for
        // it; otherwise the callbacks run at once.
        if (successResult.isError && request.showDialogOnError) {
            showStatusDialog(activity, request.deviceId, status) {
                invokeCallbacks(successResult, onSuccess, onError)
            }
        } else {
            invokeCallbacks(successResult, onSuccess, onError)
        }
    }

    private fun invokeCallbacks(
        status: SDCardCheckResult.Success,
        onSuccess: (SDCardCheckResult.Success) -> Unit,
        onError: ((SDCardCheckResult) -> Unit)?
    ) {
        // enableView decides the branch, not isError, so a Success flagged as an error but with
        // enableView true still reaches onSuccess once any dialog closes.
        if (status.enableView) {
            onSuccess(status)
        } else {
            onError?.invoke(status)
        }
    }

    private fun showStatusDialog(
        activity: CustomActivity?,
        deviceId: String,
        status: SDSTATUS,
        action: () -> Unit
    ) {
        // With no activity, or one that is finishing, the dialog is skipped but action still runs,
        // so the callback chain is never dropped.
        if (activity == null || activity.isFinishing) {
            action()
            return
        }

        val message = getStatusMessage(status, deviceId)
        // A status without message text goes straight on without a dialog.
        if (message.isNullOrEmpty()) {
            action()
            return
        }

        MessageDialog(activity).apply {
            setMessage(message)
            setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know)) {
                // The dismiss listener below runs action, so the tap runs it once.
                dismiss()
            }
            // A tap outside cannot close the dialog, so the button is the way out, and action runs
            // from the dismiss listener.
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                action()
            }
        }.show()
    }

    private fun getStatusMessage(status: SDSTATUS, deviceId: String): String? {
        // 没有描述文案的状态不显示
        if (status.getmDescRes() == 0) {
            return null
        }
        return when (status) {
            SDSTATUS.LOWCLASS -> {
                // Device types 86, 87 and 95 get the more-than-U3 text in place of the status's
                // own description.
                if (isLowClassDevice(deviceId)) {
                    BaseApplication.getAppContext().getString(R.string.dc_sd_status_lowclass_moren_than_U3_info)
                } else {
                    BaseApplication.getAppContext().getString(status.getmDescRes())
                }
            }
            SDSTATUS.LOWCAP -> {
                // The LOWCAP text is formatted with a capacity that depends on the device. For
                // example, type 87 gives "32" and type 86 gives "16".
                val sdCapacityKey = getSdCapacityKey(deviceId)
                BaseApplication.getAppContext().getString(status.getmDescRes(), sdCapacityKey)
            }
            SDSTATUS.LOWCAP_32 -> BaseApplication.getAppContext().getString(status.getmDescRes(), "32")
            else -> BaseApplication.getAppContext().getString(status.getmDescRes())
        }
    }

    private fun isLowClassDevice(deviceId: String): Boolean {
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext())
            .getDeviceById(deviceId)
        // An unknown device or a null type falls back to 0, which matches none of the listed
        // types, so the default branch is taken.
        val type = device?.type?.toInt() ?: 0
        return type in setOf(86, 87, 95)
    }

    private fun getSdCapacityKey(deviceId: String): String {
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext())
            .getDeviceById(deviceId)
        val type = device?.type?.toInt() ?: 0
        // Types 87 and 95 map to "32"; every other type, including the fallback 0, maps to "16".
        return if (type == 87 || type == 95) {
            "32"
        } else {
            "16"
        }
    }
}
