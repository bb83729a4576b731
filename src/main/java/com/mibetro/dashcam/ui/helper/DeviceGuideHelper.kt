/*
 * Decides, for a stored dashcam, whether a first-use guide has to run before the caller continues,
 * and then acts on that decision. checkAndProceed launches on a main-thread scope. getGuideStatus
 * looks the camera up, picks the HISI or MSTAR branch from its model category and asks the device
 * for its attributes or menu settings. The analyze methods then turn that reply and the camera's
 * guideWorkMode into one GuideStatus, which handleResult turns into a guide activity, a
 * confirmation dialog, a follow-up command, or a plain onProceed or onError call. The
 * callback-based device requests are wrapped as suspend functions through
 * suspendCancellableCoroutine, and each fetch during the check is bounded by GUIDE_TIMEOUT_MS.
 */
package com.mibetro.dashcam.ui.helper

import android.content.Context
import callback.ResponseCallback2
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.interactor.cardvapi.ApiBooleanWithArgF
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu
import com.mibetro.dashcam.interactor.hisicardvapi.StartRecordingRequest
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.MenuSettings
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr
import com.mibetro.dashcam.model.hisi.HisiMenu
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * context may be null and is handed to the database, registry and request calls; isFirstRun is
 * only forwarded to DeviceGuideActivity when a guide is started.
 */
class DeviceGuideHelper(
    private val context: Context?,
    private val isFirstRun: Boolean = false
) {

    companion object {
        private const val TAG = "DeviceGuideHelper"
        private const val TRUE_VALUE = "TRUE"
        /**
         * Applied separately to each device fetch, so a HISI check that needs both attributes and
         * menu can wait up to about 20 s before a status is known.
         */
        private const val GUIDE_TIMEOUT_MS = 10000L
    }

    /**
     * Outcome of the check; handleResult maps each subclass to exactly one action.
     */
    sealed class GuideStatus {
        /**
         * Carries the fetched attributes; hisiMenu is null when built by analyzeHisiGuideStatus
         * and is filled in by checkHisiGuideStatus, or stays null if the menu fetch times out or
         * fails.
         */
        data class NeedGuideHisi(
            val deviceAttr: HisiDeviceAttr?,
            val hisiMenu: HisiMenu?
        ) : GuideStatus()
        /**
         * Built only from MSTAR settings whose apkGetFirstRunFlag is TRUE in any case, together
         * with guideWorkMode 2.
         */
        data class NeedGuideMstar(val menuSettings: MenuSettings?) : GuideStatus()
        /**
         * Same payload as NeedGuideHisi, but the user is asked first; a null hisiMenu makes the
         * dialog step proceed instead of showing anything.
         */
        data class ShowGuideDialog(
            val deviceAttr: HisiDeviceAttr?,
            val hisiMenu: HisiMenu?
        ) : GuideStatus()
        /**
         * MSTAR case of flag TRUE with guideWorkMode 1; handled by writing FALSE to the flag and
         * then proceeding.
         */
        object ResetRequired : GuideStatus()
        /**
         * HISI case of guideWorkMode 1 with guidemode "1"; handled by sending up to three
         * start-recording requests, then proceeding.
         */
        object QuitGuideMode : GuideStatus()
        /**
         * Also returned when the camera's category is not 1, 3 or 5, or when the first fetch times
         * out or fails.
         */
        object NoGuideNeeded : GuideStatus()
        /**
         * The code is -1 wherever this class builds an Error; the message is either fixed text or
         * an exception message.
         */
        data class Error(val code: Int, val message: String?) : GuideStatus()
    }

    private enum class Platform {
        HISI,
        MSTAR
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later checks, and
     * Dispatchers.Main makes each check start on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Looks the id up in DeviceDatabase and then in DashCamRegistry; null from either lookup or
     * any thrown exception gives null, which getGuideStatus turns into Error(-1, "DashCam not
     * found").
     */
    private fun getDashCam(deviceId: String): DashCam? {
        return try {
            val dbDevice = DeviceDatabase.getInstance(context).getDeviceById(deviceId)
            if (dbDevice != null) {
                DashCamRegistry.getInstance(context).findByDevice(dbDevice)
            } else {
                AppLogger.warnTag(TAG, "Device not found in database: $deviceId")
                null
            }
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "Failed to get DashCam: ${e.message}")
            null
        }
    }
    /**
     * A model category of 1 maps to HISI and every other value maps to MSTAR.
     */
    private fun getPlatform(cam: DashCam): Platform {
        return if (DashCamUtils.getModelCategory(cam.plugin) == 1) {
            Platform.HISI
        } else {
            Platform.MSTAR
        }
    }

    /**
     * Returns at once; the outcome arrives later through the callbacks, on the main dispatcher, as
     * chosen by handleResult from the computed status.
     */
    fun checkAndProceed(
        deviceId: String,
        onProceed: () -> Unit,
        onError: ((Int, String?) -> Unit)? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        scope.launch {
            val status = getGuideStatus(deviceId)
            handleResult(deviceId, status, onProceed, onError, onNavigated)
        }
    }
    /**
     * Public so a caller can get the status without acting on it; it makes the device fetches but
     * neither navigates nor sends any follow-up command.
     */
    suspend fun getGuideStatus(deviceId: String): GuideStatus {
        val cam = getDashCam(deviceId) ?: run {
            AppLogger.warnTag(TAG, "DashCam not found for deviceId: $deviceId")
            return GuideStatus.Error(-1, "DashCam not found")
        }

        // Only categories 1, 3 and 5 are checked; category 2, for example, returns NoGuideNeeded
        // without contacting the device.
        val category = cam.dashCamCategory
        if (category != 1 &&
            category != 3 &&
            category != 5) {
            AppLogger.debugTag(TAG, "Device category: $category, skip guide check")
            return GuideStatus.NoGuideNeeded
        }

        val platform = getPlatform(cam)
        AppLogger.debugTag(TAG, "Device platform: $platform, category: $category")

        return when (platform) {
            Platform.HISI -> checkHisiGuideStatus(cam)
            Platform.MSTAR -> checkMstarGuideStatus(cam)
        }
    }
    /**
     * Two-step fetch: the attributes decide the status, and only the two guide statuses trigger a
     * second fetch for the menu, while QuitGuideMode and NoGuideNeeded return without it.
     */
    private suspend fun checkHisiGuideStatus(cam: DashCam): GuideStatus {
        return try {
            NetworkUtils.bindProcessToWifi(context,false)
            val deviceAttr = withTimeoutOrNull(GUIDE_TIMEOUT_MS) {
                fetchHisiDeviceAttr()
            }

            // A timeout, an error callback and a null response all end here, and each lets the
            // caller proceed rather than report an error.
            if (deviceAttr == null) {
                AppLogger.warnTag(TAG, "checkHisiGuideStatus timeout or failed, skip guide check")
                return GuideStatus.NoGuideNeeded
            }

            val status = analyzeHisiGuideStatus(cam, deviceAttr)
            val guideMode = deviceAttr?.guidemode ?: "null"
            val newGuideMode = deviceAttr?.newGuideMode?.toString() ?: "null"

            AppLogger.debugTag(TAG, "checkHisiGuideStatus result: $status, guideMode: $guideMode, newGuideMode: $newGuideMode")

            // If needs guide or show dialog, fetch menu data for passing to guide page
            when (status) {
                is GuideStatus.NeedGuideHisi -> {
                    // A menu timeout still navigates, with a null menu. The dialog path below
                    // behaves differently: a null menu there makes showGuideDialog proceed.
                    val hisiMenu = withTimeoutOrNull(GUIDE_TIMEOUT_MS) {
                        fetchHisiMenu()
                    }
                    GuideStatus.NeedGuideHisi(deviceAttr, hisiMenu)
                }
                is GuideStatus.ShowGuideDialog -> {
                    val hisiMenu = withTimeoutOrNull(GUIDE_TIMEOUT_MS) {
                        fetchHisiMenu()
                    }
                    GuideStatus.ShowGuideDialog(deviceAttr, hisiMenu)
                }
                else -> status
            }
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "checkHisiGuideStatus error: ${e.message}")
            GuideStatus.Error(-1, e.message)
        }
    }

    /**
     * Single fetch: the MSTAR decision uses only apkGetFirstRunFlag and the camera's
     * guideWorkMode, so no extra data is loaded for the guide page.
     */
    private suspend fun checkMstarGuideStatus(cam: DashCam): GuideStatus {
        return try {
            NetworkUtils.bindProcessToWifi(context,false)
            val menuSettings = withTimeoutOrNull(GUIDE_TIMEOUT_MS) {
                fetchMenuSettings()
            }

            if (menuSettings == null) {
                AppLogger.warnTag(TAG, "checkMstarGuideStatus timeout or failed, skip guide check")
                return GuideStatus.NoGuideNeeded
            }

            val status = analyzeMstarGuideStatus(cam, menuSettings)
            val apkGetFirstRunFlag = menuSettings?.apkGetFirstRunFlag ?: "null"

            AppLogger.debugTag(TAG, "checkMstarGuideStatus result: $status, apkGetFirstRunFlag: $apkGetFirstRunFlag")
            status
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "checkMstarGuideStatus error: ${e.message}")
            GuideStatus.Error(-1, e.message)
        }
    }
    /**
     * Pure decision with no device calls; the guide statuses it returns carry a null hisiMenu that
     * the caller fills in.
     */
    private fun analyzeHisiGuideStatus(
        cam: DashCam,
        deviceAttr: HisiDeviceAttr?
    ): GuideStatus {
        if (deviceAttr == null) {
            return GuideStatus.Error(-1, "DeviceAttr is null")
        }

        val workMode = cam.guideWorkMode
        val guideMode = deviceAttr.guidemode
        val newGuideMode = deviceAttr?.newGuideMode

        // Checked in order. For example, workMode 4 with guidemode "1" gives NeedGuideHisi, and
        // workMode 3 with newGuideMode 0 gives ShowGuideDialog whatever guidemode is. workMode 3
        // with newGuideMode 1 gives NoGuideNeeded.
        return when {
            workMode == 1 && "1".equals(guideMode, ignoreCase = true) -> {
                GuideStatus.QuitGuideMode
            }
            (workMode == 2 || workMode == 4) && "1".equals(guideMode, ignoreCase = true) -> {
                GuideStatus.NeedGuideHisi(
                    deviceAttr = deviceAttr,
                    hisiMenu = null
                )
            }
            workMode == 3 && newGuideMode == 0 -> {
                GuideStatus.ShowGuideDialog(
                    deviceAttr = deviceAttr,
                    hisiMenu = null
                )
            }
            else -> GuideStatus.NoGuideNeeded
        }
    }
    /**
     * Acts only when apkGetFirstRunFlag equals "TRUE" ignoring case. "true" with workMode 1 gives
     * ResetRequired, "TRUE" with workMode 2 gives NeedGuideMstar, and "TRUE" with workMode 3 or a
     * null flag gives NoGuideNeeded.
     */
    private fun analyzeMstarGuideStatus(
        cam: DashCam,
        menuSettings: MenuSettings?
    ): GuideStatus {
        if (menuSettings == null) {
            return GuideStatus.Error(-1, "MenuSettings is null")
        }

        val workMode = cam.guideWorkMode
        val isResetDashCam = TRUE_VALUE.equals(menuSettings.apkGetFirstRunFlag, ignoreCase = true)

        AppLogger.debugTag(TAG, "analyzeMstarGuideStatus: workMode=$workMode, isResetDashCam=$isResetDashCam, apkGetFirstRunFlag=${menuSettings.apkGetFirstRunFlag}")
        if (isResetDashCam) {
            when (workMode) {
                1 -> return GuideStatus.ResetRequired
                2 -> return GuideStatus.NeedGuideMstar(menuSettings)
            }
        }
        return GuideStatus.NoGuideNeeded
    }
    /**
     * Writes FALSE through ApiBooleanWithArgF. Any response resumes true, even a false result, and
     * an error resumes false; with no timeout, handleResult waits until one of the callbacks
     * fires.
     */
    private suspend fun setMstarFirstRunFlag(): Boolean = suspendCancellableCoroutine { cont ->
        ApiBooleanWithArgF(context, object : ResponseCallback2<Boolean> {
            override fun onResponse(result: Boolean) {
                AppLogger.debugTag(TAG, "setMstarFirstRunFlag success")
                cont.resumeSafely(true)
            }

            override fun onError(code: Int, message: String?) {
                AppLogger.errorTag(TAG, "setMstarFirstRunFlag error: $code, $message")
                cont.resumeSafely(false)
            }
        }).request("FALSE")
    }

    /**
     * Shows a two-button prompt on the currently resumed activity; whenever it cannot be shown it
     * falls back to onProceed, so the caller is not left waiting.
     */
    private fun showGuideDialog(
        deviceId: String,
        deviceAttr: HisiDeviceAttr?,
        hisiMenu: HisiMenu?,
        onProceed: () -> Unit,
        onCancel: (() -> Unit)?
    ) {
        try {
            val db = DeviceDatabase.getInstance(context)
            val dbDevice = db.getDeviceById(deviceId)

            // A null menu also ends here, so a timed-out menu fetch skips the dialog and proceeds.
            if (dbDevice == null || hisiMenu == null) {
                AppLogger.errorTag(
                    TAG,
                    "Device not found in database: $deviceId"
                )
                onProceed.invoke()
                return
            }

            val activityRef = ActivityManager.getInstance().resumedActivityRef
            // The cast throws if the resumed activity is not a CustomActivity, and the catch below
            // then calls onProceed.
            val activity = activityRef?.get() as CustomActivity?
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                AppLogger.warnTag(TAG, "Cannot show dialog: context is not a valid Activity")
                onProceed.invoke()
                return
            }

            val dialog = MessageDialog(activity).apply {
                setDialogTitle(context.getString(R.string.dc_guide_title))
                setMessage(context.getString(R.string.dc_guide_content))
                setLeftButton(context.getString(R.string.dc_guide_cancel)) {
                    onCancel?.invoke()
                }
                setRightButton(context.getString(R.string.dc_guide_start)) {
                    // The guide is started and then onCancel is invoked to report the navigation.
                    DeviceGuideActivity.startWithHisiAndFinish(context, dbDevice, deviceAttr, hisiMenu, isFirstRun)
                    onCancel?.invoke()
                }
            }
            // show returns at once, so handleResult finishes before the user picks a button.
            dialog.show()

        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "Failed to show guide dialog: ${e.message}")
            onProceed.invoke()
        }
    }
    /**
     * Tries requestQuitGuideMode up to maxRetries times with no pause between attempts, stopping
     * at the first success; each attempt waits for its callback without a timeout.
     */
    private suspend fun quitGuideMode(maxRetries: Int = 3): Boolean {
        repeat(maxRetries) { attempt ->
            val success = requestQuitGuideMode()
            if (success) {
                AppLogger.debugTag(TAG, "Quit guide mode success on attempt ${attempt + 1}")
                return true
            }
            AppLogger.warnTag(TAG, "Quit guide mode failed on attempt ${attempt + 1}/$maxRetries")
        }
        AppLogger.errorTag(TAG, "Quit guide mode failed after $maxRetries attempts")
        return false
    }

    /**
     * Quitting guide mode is done by sending a start-recording request; any response counts as
     * success, including a false result.
     */
    private suspend fun requestQuitGuideMode(): Boolean = suspendCancellableCoroutine { cont ->
        StartRecordingRequest(context, object : ResponseCallback2<Boolean> {
            override fun onResponse(result: Boolean) {
                cont.resumeSafely(true)
            }

            override fun onError(code: Int, message: String?) {
                AppLogger.errorTag(TAG, "Quit guide mode error: $code, $message")
                cont.resumeSafely(false)
            }
        }).sendStartRecording()
    }

    /**
     * Turns the callback into a suspend result: the response value, or null on error, so that
     * withTimeoutOrNull in the caller can bound the wait.
     */
    private suspend fun fetchHisiDeviceAttr(): HisiDeviceAttr? = suspendCancellableCoroutine { cont ->
        DeviceAttrRequest(context, object : ResponseCallback2<HisiDeviceAttr> {
            override fun onResponse(result: HisiDeviceAttr?) {
                cont.resumeSafely(result)
            }

            override fun onError(code: Int, message: String?) {
                // Return null on error, allow process to continue without guide check
                cont.resumeSafely(null)
            }
        }).requestDeviceAttr()
    }
    /**
     * Same bridging as fetchHisiDeviceAttr; null comes from an error, a null response or the
     * caller's timeout.
     */
    private suspend fun fetchHisiMenu(): HisiMenu? = suspendCancellableCoroutine { cont ->
        GetHisiMenu(context, object : ResponseCallback2<HisiMenu> {
            override fun onResponse(result: HisiMenu?) {
                cont.resumeSafely(result)
            }

            override fun onError(code: Int, message: String?) {
                // Return null on error
                cont.resumeSafely(null)
            }
        }).send()
    }
    /**
     * MSTAR counterpart of fetchHisiDeviceAttr; a null result makes checkMstarGuideStatus return
     * NoGuideNeeded.
     */
    private suspend fun fetchMenuSettings(): MenuSettings? = suspendCancellableCoroutine { cont ->
        GetMenuSettings(context, object : ResponseCallback2<MenuSettings> {
            override fun onResponse(result: MenuSettings?) {
                cont.resumeSafely(result)
            }

            override fun onError(code: Int, message: String?) {
                // Return null on error, allow process to continue without guide check
                cont.resumeSafely(null)
            }
        }).request()
    }
    /**
     * Each branch switches to the main dispatcher before calling back, so every callback runs on
     * the main thread.
     */
    private suspend fun handleResult(
        deviceId: String,
        status: GuideStatus,
        onProceed: () -> Unit,
        onError: ((Int, String?) -> Unit)?,
        onNavigated: (() -> Unit)? = null
    ) {
        when (status) {
            is GuideStatus.NeedGuideHisi -> {
                AppLogger.debugTag(TAG, "Hisi device needs guide, navigating to guide page")
                withContext(Dispatchers.Main) {
                    navigateToHisiGuide(deviceId, status.deviceAttr, status.hisiMenu)
                    onNavigated?.invoke()
                }
            }
            is GuideStatus.NeedGuideMstar -> {
                AppLogger.debugTag(TAG, "Mstar device needs guide, navigating to guide page")
                withContext(Dispatchers.Main) {
                    navigateToMstarGuide(deviceId, status.menuSettings)
                    onNavigated?.invoke()
                }
            }
            is GuideStatus.ResetRequired -> {
                // Mstar reset case: apkGetFirstRunFlag is TRUE and workMode is 1
                // Need to set apkGetFirstRunFlag to FALSE
                setMstarFirstRunFlag()
                withContext(Dispatchers.Main) {
                    onProceed.invoke()
                }
            }
            is GuideStatus.QuitGuideMode -> {
                AppLogger.debugTag(TAG, "Hisi device needs to quit guide mode")
                quitGuideMode()
                withContext(Dispatchers.Main) {
                    onProceed.invoke()
                }
            }
            is GuideStatus.ShowGuideDialog -> {
                AppLogger.debugTag(TAG, "Device in NEW guide mode, showing guide dialog")
                withContext(Dispatchers.Main) {
                    // onNavigated is passed as the dialog's cancel callback: both buttons end in
                    // it. A missing menu, a missing activity or an exception end in onProceed.
                    showGuideDialog(deviceId, status.deviceAttr, status.hisiMenu, onProceed, onNavigated)
                }
            }
            is GuideStatus.NoGuideNeeded -> {
                AppLogger.debugTag(TAG, "No guide needed, proceed")
                // This is the only branch that pauses, for 500 ms, before calling onProceed.
                delay(500)
                withContext(Dispatchers.Main) {
                    onProceed.invoke()
                }
            }
            is GuideStatus.Error -> {
                AppLogger.errorTag(TAG, "Guide check error: ${status.code}, ${status.message}")
                withContext(Dispatchers.Main) {
                    // Without an onError handler, an error is treated like NoGuideNeeded minus the
                    // pause: onProceed runs.
                    if (onError != null) {
                        onError?.invoke(status.code, status.message)
                    } else {
                        onProceed.invoke()
                    }
                }
            }
        }
    }
    /**
     * Looks the device up again by id; with no row it logs and returns without starting anything.
     */
    private fun navigateToHisiGuide(deviceId: String, deviceAttr: HisiDeviceAttr?, hisiMenu: HisiMenu?) {
        val db = DeviceDatabase.getInstance(context)
        val dbDevice = db.getDeviceById(deviceId)

        if (dbDevice == null) {
            AppLogger.errorTag(TAG, "Device not found in database: $deviceId")
            return
        }

        DeviceGuideActivity.startWithHisiAndFinish(context, dbDevice, deviceAttr, hisiMenu, isFirstRun)
    }

    /**
     * MSTAR counterpart of navigateToHisiGuide; it passes the menu settings instead of attributes
     * and menu.
     */
    private fun navigateToMstarGuide(deviceId: String, menuSettings: MenuSettings?) {
        val db = DeviceDatabase.getInstance(context)
        val dbDevice = db.getDeviceById(deviceId)

        if (dbDevice == null) {
            AppLogger.errorTag(TAG, "Device not found in database: $deviceId")
            return
        }

        DeviceGuideActivity.startWithSettingsAndFinish(context, dbDevice, menuSettings, isFirstRun)
    }

    /**
     * Resumes only while the continuation is active, so a callback that arrives after a timeout
     * cancelled the wait, or a second callback, does not resume it again.
     */
    private fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
        if (isActive) {
            resume(value)
        }
    }
}
