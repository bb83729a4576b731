package com.mibetro.dashcam.ui.helper

import android.app.Activity
import android.view.View
import com.mibetro.dashcam.R
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.SharedPrefsUtil

/**
 *
 * 主要功能：
 * - 检查并显示"进入相册"提示弹窗
 * - 记录用户是否勾选了"不再提示"
 *
 *  AlbumTipHelper.checkAndShowTip(
 *     activity = context,
 *     deviceId = device.deviceId,
 *     onEnterAlbum = { toEvent() }
 * )
 *
 */
object AlbumTipHelper {

    private const val TAG = "AlbumTipHelper"

    /**
     * 检查并显示进入相册提示
     *
     * @param activity 当前 Activity（可为空，无效时尝试使用当前 resumed Activity）
     * @param deviceId 设备ID
     * @param onEnterAlbum 进入相册的回调
     * @param onCancel 取消的回调（可选）
     */
    fun checkAndShowTip(
        activity: Activity?,
        deviceId: String,
        onEnterAlbum: () -> Unit,
        onCancel: (() -> Unit)? = null
    ) {
        // 如果已经提示过，直接进入相册
        if (isTipShown(deviceId)) {
            // Once the flag is stored, the tip is skipped for this device and the album opens
            // straight away.
            onEnterAlbum()
            return
        }

        // 获取有效的 Activity 上下文
        val validActivity = resolveActivity(activity)
        if (validActivity != null) {
            showEnterAlbumDialog(
                activity = validActivity,
                deviceId = deviceId,
                onConfirm = onEnterAlbum,
                onCancel = onCancel
            )
        } else {
            // 无法显示弹窗时，直接进入相册
            AppLogger.warnTag(TAG, "checkAndShowTip: no valid activity available, enter album directly")
            // Without a usable activity the album opens and nothing is stored, so the tip can
            // appear next time.
            onEnterAlbum()
        }
    }

    /**
     * 解析可用的 Activity 上下文
     * 优先使用传入的 activity，如果无效则尝试从 ActivityManager 获取当前 resumed Activity
     */
    private fun resolveActivity(activity: Activity?): Activity? {
        // 使用传入的 activity（如果有效）
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            return activity
        }
        
        // 尝试从 ActivityManager 获取当前 resumed Activity
        val resumedActivity = ActivityManager.getInstance().resumedActivityRef?.get() as? CustomActivity
        if (resumedActivity != null && !resumedActivity.isFinishing && !resumedActivity.isDestroyed) {
            return resumedActivity
        }
        
        // 都无效，返回 null
        return null
    }

    /**
     * 构建 SharedPreferences 存储的 key
     * 使用前缀 + 设备ID 组合
     */
    private fun buildPrefKey(deviceId: String): String {
        // The key is per device: device id "abc" gives "com.mibetro.dashcam.browser.tipabc".
        return "com.mibetro.dashcam.browser.tip" + deviceId
    }

    /**
     * 设置是否已显示进入相册提示
     */
    private fun setTipShown(deviceId: String, shown: Boolean) {
        SharedPrefsUtil.putDefault(
            BaseApplication.getAppContext(),
            buildPrefKey(deviceId),
            shown
        )
    }

    /**
     * 判断是否已显示进入相册提示
     */
    private fun isTipShown(deviceId: String): Boolean {
        // A missing or non-Boolean stored value counts as not shown.
        return SharedPrefsUtil.getDefault(
            BaseApplication.getAppContext(),
            buildPrefKey(deviceId),
            false
        ) as? Boolean ?: false
    }

    /**
     * 显示进入相册确认弹窗
     *
     * @param activity 当前 Activity
     * @param deviceId 设备ID
     * @param onConfirm 确认回调
     * @param onCancel 取消回调（可选）
     */
    fun showEnterAlbumDialog(
        activity: Activity,
        deviceId: String,
        onConfirm: () -> Unit,
        onCancel: (() -> Unit)? = null
    ) {
        // 检查 Activity 状态，避免在已销毁的 Activity 上显示弹窗
        if (activity.isFinishing || activity.isDestroyed) {
            AppLogger.warnTag(TAG, "Cannot show dialog: activity is finishing or destroyed")
            return
        }
        
        try {
            val messageDialog = MessageDialog(activity)
            messageDialog.setMessage(activity.getString(R.string.dc_tip_enter_browser))
            messageDialog.setTipsText(activity.getString(com.mibetro.midrive.base.R.string.remind_not_again))
            // Writes on every toggle, whichever button is pressed afterwards. Unchecking stores
            // false, so the tip keeps appearing.
            messageDialog.setTipsListener { shouldRemember ->
                setTipShown(deviceId, shouldRemember)
            }
            // Cancel closes the dialog without entering the album; onCancel may be null.
            messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel)) { onCancel?.invoke() }
            messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm)) { onConfirm() }
            messageDialog.show()
        } catch (e: Exception) {
            // If the dialog cannot be built, neither callback runs and the album is not opened.
            AppLogger.errorTag(TAG, "Failed to show enter album dialog: ${e.message}", e)
        }
    }
}
