/*
 * Defines the suspending SD card check and a factory that picks the platform implementation.
 * create looks up the DashCam for the config's device type and module in DashCamRegistry. It
 * derives the platform from that camera's plugin and builds a HisiSDCardStatusChecker or
 * MstarSDCardStatusChecker with the same context, config and camera. A missing camera, or a lookup
 * that threw, leads to the MStar checker.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import android.content.Context
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.utils.AppLogger

/**
 * SD 卡状态检查接口
 */
interface SDCardStatusChecker {
    /**
     * 检查 SD 卡状态
     * @return 检查结果
     */
    suspend fun checkStatus(): SDCardCheckResult

    companion object Factory {
        private const val TAG = "SDCardStatusChecker"

        /**
         * 查找 DashCam 实例
         * @return DashCam 实例，找不到时返回 null
         */
        private fun findDashCam(context: Context, deviceType: Int, deviceModule: Int): DashCam? {
            // Any exception from the registry is logged and turned into null, so create never
            // fails during the lookup.
            return try {
                DashCamRegistry.getInstance(context)
                    .findByDeviceType(DeviceType(deviceType, deviceModule))
            } catch (e: Exception) {
                AppLogger.errorTag(TAG, "Failed to get DashCam: ${e.message}")
                null
            }
        }

        /**
         * 确定平台类型（基于 DashCam 实例）
         * @param cam DashCam 实例
         * @return SdCardChipType.HISI 或 SdCardChipType.MSTAR
         */
        private fun resolvePlatform(cam: DashCam?): SdCardChipType {
            // 通过 Plugin 的型号类别判断平台，类别 1 为 HiSi
            val isHisi = cam?.plugin?.let {
                DashCamUtils.getModelCategory(it) == 1
            } ?: false
            // A null cam, a null plugin or any category other than 1 gives false and selects
            // MSTAR; for example, category 2 yields MSTAR.
            return if (isHisi) SdCardChipType.HISI else SdCardChipType.MSTAR
        }

        /**
         * 创建对应平台的 SDCardStatusChecker
         * 通过 DeviceType 找到 DashCam，再通过 Plugin 的型号类别判断平台
         */
        fun create(context: Context, config: SDCardCheckConfig): SDCardStatusChecker {
            val cam = findDashCam(context, config.deviceType, config.deviceModule)
            val platform = resolvePlatform(cam)
            AppLogger.debugTag(TAG, "Creating checker for platform: $platform, deviceType: ${config.deviceType}")

            // The when has no else branch, so it compiles only while HISI and MSTAR cover every
            // SdCardChipType value; any new value needs its own branch here.
            return when (platform) {
                SdCardChipType.HISI -> HisiSDCardStatusChecker(
                    context = context,
                    config = config,
                    cam = cam
                )
                // cam may be null on this path, since a missing camera always resolves to MSTAR.
                SdCardChipType.MSTAR -> MstarSDCardStatusChecker(
                    context = context,
                    config = config,
                    cam = cam
                )
            }
        }
    }
}
