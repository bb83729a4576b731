/*
 * Builds Flutter platform views that show a device snapshot from whichever platform plugin
 * supports the requested device type and module, wrapped in a padded, white, rounded container.
 * Each create call finds the plugin, then reuses or creates an ObservableTask for the deviceId and
 * binds it to the view. It then starts a coroutine that waits for the plugin's OTA check and sends
 * a local broadcast when an upgrade is due. An "auto_refresh" bus event reruns every cached
 * observable. State is keyed by deviceId or by "deviceId_channel", and dispose cancels that key's
 * OTA job and drops the device's observable.
 */
package com.idlefish.flutterboost.snapshotdevice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.service.PlatformDevice
import com.mibetro.midrive.base.service.TaskQueue
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.helper.ObservableTask
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.DensityUtils
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class DeviceSnapshotViewFactory(val application: BaseApplication) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * One queue is passed to every plugin observable this factory creates.
     */
    val taskQueue = TaskQueue()
    /**
     * Holds one ObservableTask per deviceId, created on the first create for that device and
     * removed on dispose; refreshObservables reruns all of its values.
     */
    val observablesMap = hashMapOf<String, ObservableTask>()

    /**
     * SupervisorJob keeps one failing OTA job from cancelling the others, and the Main dispatcher
     * starts each job on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the running OTA job for each cache key; a newer job for the same key replaces the
     * entry.
     */
    private val jobMap = hashMapOf<String, Job>()
    /**
     * Entries are only ever set to true here, so an OTA broadcast goes out at most once per cache
     * key for the life of the factory.
     */
    private val otaShownMap = hashMapOf<String, Boolean>()
    /**
     * Holds "deviceId_channel" from the most recent create call; each view and OTA check keeps its
     * own copy of it.
     */
    private lateinit var  cacheKey: String

    init {

        // observeForever has no lifecycle owner, so this observer lasts as long as the factory,
        // and any posted value triggers a refresh whatever its payload.
        LiveDataBus.getInstance().with("auto_refresh", String::class.java).observeForever {
            refreshObservables()

        }
    }

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Numbers are read through Number so either Int or Long from the codec works; a missing
        // channel becomes 0, so deviceId "a" with no channel gives the cache key "a_0".
        val params = args as? Map<String, Any> ?: emptyMap()
        val type = (params["type"] as? Number)?.toInt()
        val module = (params["module"] as? Number)?.toInt()
        val deviceId = params["deviceId"] as String
        val channel = (params["channel"] as? Number)?.toLong() ?: 0L

        val plugin = findPluginForDevice(application, type, module)
        val is4G = plugin?.support4G(channel) ?: false
        cacheKey = deviceId + "_" + channel
        // Copied to a local because the next create overwrites cacheKey, and dispose must cancel
        // the job for this view's own key.
        val key = cacheKey
        AppLogger.debugTag(TAG, " [PlatformView-CREATE] viewId=$viewId deviceId=$deviceId type=$type module=$module is4G=$is4G  cacheKey=$cacheKey" +
                " ctx==null:${context == null}" + "  pluginName:${plugin?.pluginName}" )

        val device = PlatformDevice().apply {
            this.deviceId = deviceId
            this.deviceType = type
            this.deviceModule = module
            this.plugin = plugin?.plugin
        }

        val fallbackView = LinearLayout(context)
        // With no plugin, the !! throws, the catch handles it, and the empty LinearLayout is shown
        // instead; a plugin that throws ends the same way.
        val contentView: View = try {
            plugin?.getDeviceSnapshotViewR3(context, LayoutInflater.from(context), is4G)!!
        } catch (e: Exception) {
            AppLogger.debugTag(TAG, " " + e.message)
            fallbackView
        }

        AppLogger.debugTag(TAG, " [PlatformView-CREATE] contentView created: ${contentView.javaClass.simpleName}, hasParent=${contentView.parent != null}")

        // Only the first view for a deviceId with a found plugin creates the observable; later
        // views of that device reuse it.
        if (observablesMap[deviceId] == null && plugin != null) {
            observablesMap[deviceId] = plugin!!.getDeviceSnapshotObservable(
                BaseApplication.getAppContext(),
                taskQueue,
                device
            )
        }
        (contentView as? DeviceSnapshotView<ObservableTask>)?.setObservable(observablesMap[deviceId])

        // Cancels any earlier OTA job for the same key before a new one may start; if the dialog
        // was already shown, no new job follows.
        jobMap[cacheKey]?.cancel()
        checkAndShowOtaDialog(plugin, device, deviceId, channel)

        // Outer layer that adds 20dp of horizontal padding around the rounded card.
        val containerLayout = FrameLayout(BaseApplication.getAppContext()).apply {
            val margin = DensityUtils.dp2px(20f)
            setPadding(margin, 0, margin, 0)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
        val _rootWrapLayout = FrameLayout(BaseApplication.getAppContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // A 12dp radius on every corner; cornerRadii takes x and y pairs, so there are eight
            // floats for four corners.
            val radius = DensityUtils.dp2px(12f).toFloat()
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.WHITE)
                cornerRadii = floatArrayOf(
                    radius, radius,      // top-left
                    radius, radius,      // top-right
                    radius, radius,      // bottom-right
                    radius, radius       // bottom-left
                )
            }

            // 关键：内容裁剪，子视图不外溢
            clipToOutline = true

            (contentView.parent as? ViewGroup)?.removeView(contentView)
            // A View can have only one parent, so contentView is first detached from any earlier
            // parent; adding it while still attached throws IllegalStateException.
            addView(contentView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ))
        }

        containerLayout.addView(_rootWrapLayout)

        return object : PlatformView {
            override fun getView(): View = containerLayout
            override fun dispose() {
                AppLogger.debugTag(TAG, " [PlatformView-DISPOSE] viewId=$viewId deviceId=$deviceId type=$type module=$module is4G=$is4G cacheKey=$key")
                // Uses the captured key, not cacheKey, which may now belong to a newer view.
                jobMap[key]?.cancel()
                _rootWrapLayout.removeAllViews()
                containerLayout.removeAllViews()
                (containerLayout.parent as? ViewGroup)?.removeView(containerLayout)
                observablesMap.remove(deviceId)
            }
        }
    }

    /**
     * Runs the OTA check once per cache key, on a coroutine stored in jobMap so that create and
     * dispose can cancel it.
     */
    private fun checkAndShowOtaDialog(
        plugin: IPlatformPlugin?,
        device: PlatformDevice,
        deviceId: String,
        channel: Long
    ) {
        plugin ?: return
        val key = cacheKey
// cacheKey still equals key here, because create sets it just before this call.
if (otaShownMap.getOrDefault(cacheKey, false)) {
    AppLogger.debugTag(TAG, " [OTA-DIALOG] Already shown for deviceId=$deviceId channel=$channel, skip")

    return
}
        jobMap[key] = scope.launch {
            try {
                awaitDeviceOta(plugin)
                // needOtaForced is tested before hasDeviceOta, so a device that needs both gets
                // only the "forced" broadcast.
                withContext(Dispatchers.IO) {
                    when {
                        plugin.needOtaForced(device) -> {
                            broadcastOta("forced", deviceId, device.deviceType, device.deviceModule)
                            otaShownMap[key] = true
                        }
                        plugin.hasDeviceOta(device) -> {
                            broadcastOta("normal", deviceId, device.deviceType, device.deviceModule)
                            otaShownMap[key] = true
                        }
                        else -> {
                            AppLogger.debugTag(TAG, "No OTA for deviceId=$deviceId")
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.debug("Error checking OTA for deviceId=$deviceId", e)
            } finally {
                // Removes the entry only if it still points to this job, so a finished old job
                // does not remove a newer job stored under the same key.
                if (jobMap[key] === coroutineContext[Job]) jobMap.remove(key)
            }
        }
    }

    /**
     * Turns the plugin's callback into a suspend call; if checkDeviceOta throws before calling
     * back, the coroutine resumes with false.
     */
    private suspend fun awaitDeviceOta(plugin: IPlatformPlugin): Boolean =
        suspendCancellableCoroutine { cont ->
            try {
                plugin.checkDeviceOta { hasUpgrade ->
                    cont.resume(hasUpgrade)
                }
            } catch (e: Exception) {
                AppLogger.error("checkDeviceOta error", e)
                cont.resume(false)
            }
        }

    /**
     * Returns the first plugin whose supportList has an entry matching both type and module, and
     * null when either is null.
     */
    private fun findPluginForDevice(
        application: BaseApplication,
        type: Int?,
        module: Int?
    ): IPlatformPlugin? {
        if (type == null || module == null) return null
        // When several plugins match, the iteration order of platformPlugins decides which one
        // wins.
        for (plugin in application.platformPlugins.values) {
            plugin.supportList()?.forEach { deviceType ->
                if (deviceType.type == type && deviceType.module == module) {
                    return plugin
                }
            }
        }
        return null
    }

    /**
     * Polls the resumed activity up to maxAttempts times and sleeps between attempts but not after
     * the last, so with the defaults it blocks the calling thread for at most 9 × 100 = 900 ms.
     */
    private fun findActivityWithRetry(maxAttempts: Int = 10, delay: Long = 100L): CustomActivity? {
        repeat(maxAttempts) { attempt ->
            (ActivityManager.getInstance().resumedActivityRef?.get() as CustomActivity?)?.let {
                AppLogger.debugTag(TAG, " [PlatformView-CREATE] Activity found after $attempt retries")
                return it
            }
            if (attempt < maxAttempts - 1) {
                try {
                    Thread.sleep(delay)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag, which the catch cleared, so that callers can
                    // still see it.
                    Thread.currentThread().interrupt()
                    AppLogger.warnTag(TAG, "Retry interrupted", e)
                }
            }
            AppLogger.debugTag(TAG, " [PlatformView-CREATE] Activity not found, retrying in $delay ms")
        }
        return null
    }

    private fun refreshObservables() {
        AppLogger.debugTag(TAG, "update old ui mObservablesMap.values：${observablesMap.values.size}")
        // Calls runSafely on every observable, including those shared by several views of the same
        // device.
        observablesMap.values.forEach { observable: ObservableTask ->
            observable.runSafely()
        }
    }

    private fun broadcastOta(type: String, deviceId: String, deviceType: Int?, deviceModule: Int?) {
        val intent = Intent(OTA_ACTION).apply {
            putExtra(KEY_OTA_TYPE, type)
            putExtra(KEY_OTA_DEVICE_ID, deviceId)
            // A null type or module is sent as 0, because putExtra needs a primitive int here.
            putExtra(KEY_OTA_DEVICE_TYPE, deviceType ?: 0)
            putExtra(KEY_OTA_DEVICE_MODULE, deviceModule ?: 0)
        }
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent)
        AppLogger.debugTag(TAG, "Broadcast sent: type=$type deviceId=$deviceId")
    }

    /**
     * Receivers of the OTA broadcast must match this action and these extra keys.
     */
    companion object {
        const val TAG = "DeviceSnapshotViewFactory"
        const val OTA_ACTION = "com.mibetro.midrive.app.ota.dialog"
        const val KEY_OTA_TYPE = "ota_type"
        const val KEY_OTA_DEVICE_ID = "ota_device_id"
        const val KEY_OTA_DEVICE_TYPE = "ota_device_type"
        const val KEY_OTA_DEVICE_MODULE = "ota_device_module"
    }
}
