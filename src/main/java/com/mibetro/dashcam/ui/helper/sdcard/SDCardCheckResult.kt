package com.mibetro.dashcam.ui.helper.sdcard

import com.mibetro.dashcam.model.SDSTATUS

/**
 * SD 卡检查结果
 */
sealed class SDCardCheckResult {
    /**
     * 获取状态成功
     * @param status SD 卡状态码
     * @param isError 是否为错误状态（由 SDCardStatusChecker 判断）
     * @param enableView 是否可以进行回看/设置等操作（由 SDSTATUS.isEnableView 判断）
     */
    data class Success(
        val status: SDSTATUS,
        val isError: Boolean,
        val enableView: Boolean
    ) : SDCardCheckResult() {
        companion object {
            /**
             * enableView depends only on the status through SDSTATUS.isEnableView, not on isError.
             * Building Success here keeps enableView in step with status.
             */
            fun create(status: SDSTATUS, isError: Boolean): Success {
                return Success(
                    status = status,
                    isError = isError,
                    enableView = SDSTATUS.isEnableView(status)
                )
            }
        }
    }

    /**
     * 设备未连接
     */
    data object DeviceNotConnected : SDCardCheckResult()

    /**
     * 认证错误
     */
    data object AuthError : SDCardCheckResult()

    /**
     * 网络不可用
     */
    data object NetworkUnavailable : SDCardCheckResult()

    /**
     * 其他错误（包含错误码）
     */
    data class Error(val errorCode: Int, val errorMessage: String?) : SDCardCheckResult()
}
