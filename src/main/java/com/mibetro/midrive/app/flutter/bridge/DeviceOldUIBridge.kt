package com.mibetro.midrive.app.flutter.bridge

import android.content.Context
import android.text.TextUtils
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.utils.AppLogger

class DeviceOldUIBridge(private val context: Context?) : BridgeMethodHandler, BridgeLifecycle {
    companion object {
        private const val TAG = "DeviceOldUIBridge"
        /**
         * This field lives in the companion, so it is shared by all instances. attach or
         * detach on any instance replaces it for every instance.
         */
        private var methodCallHandler: BridgeChannel? = null
    }

    /**
     * A new map is built for each call, so each handler is bound to that call and its result.
     * "refresh" is the only command handled.
     */
    private class CommandMap(call: BridgeCall, result: MethodResult) :
        HashMap<String, Runnable>() {

        init {
            put("refresh", Runnable { postAutoRefresh(call, result) })
        }

        // Posts the call's deviceId (or "" when missing) to the "auto_refresh" bus
        private fun postAutoRefresh(call: BridgeCall, result: MethodResult) {
            val arguments: Map<String, Any?>? = call.arguments as? Map<String, Any?>
            val deviceId: String? = arguments?.get("deviceId") as? String
            val safeDeviceId: String = deviceId ?: ""
            LiveDataBus.getInstance().with("auto_refresh", String::class.java)
                .postValue(safeDeviceId)
            result.success(null)
        }
    }

    override fun attach(methodChannel: BridgeChannel?) {
        methodCallHandler = methodChannel
    }

    override fun onMethodCall(call: BridgeCall, result: MethodResult) {
        AppLogger.debugTag(TAG, "onMethodCall method:" + call.method + " arguments:" + call.arguments)
        // A null or empty method name is answered as not implemented instead of being looked up.
        if (TextUtils.isEmpty(call.method)) {
            result.notImplemented()
            return
        }
        val commandMap = CommandMap(call, result)
        // Look up the handler registered for the called method
        val command: Runnable? = commandMap[call.method]
        if (command != null) {
            command.run()
        } else {
            result.notImplemented()
        }
    }

    override fun detach() {
        methodCallHandler = null
    }
}
