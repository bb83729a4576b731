/*
 * Runs a repeating BLE search for one activity, matches advertisements against platform plugins,
 * and publishes a list of devices with one entry per address to a callback. Lifecycle events drive
 * it: create loads the plugins, pause stops the search, resume restarts it after resumeDelayMs,
 * and destroy releases it. Each startScan gives BluetoothManager a ScanRecognizer and a
 * SearchCallbackWrapper, which send results back into recognizeDevice, onDeviceFound,
 * onScanStopped and notifyScanFailed. After a stop or failure the search is posted again on the
 * main handler until scanTimeoutMs has passed since scanStartTime. startScanInternal resets the
 * timer and results before searching, and stopScan3 ends everything.
 */
package com.mibetro.midrive.app.utils

import analytics.Analytics
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mibetro.midrive.app.MiDrive
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.SystemUtils
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer
import java.lang.ref.WeakReference
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * useFilter is passed to every plugin recognizer. pluginFilters, when non-null, replaces
 * scanPlugins as the ordered list of (type, module) pairs to try. scanTimeoutMs is the whole
 * search window, 5 * 60 * 1000 = 300000 ms by default. resumeDelayMs is the wait before restarting
 * on resume.
 */
class BleScanHelp(
    context: BaseProjectActivity,
    private val useFilter: Boolean,
    private val pluginFilters: List<Pair<Int, Int>>? =
        null,
    private  val scanTimeoutMs: Int = (5 * 60 * 1000),
    private  val resumeDelayMs: Long = 2000,
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "BleScanManager"
        /**
         * This is the duration argument of each single searchBleByRecognizer call. It is separate
         * from the overall scanTimeoutMs window.
         */
        private const val SCAN_TIMEOUT_MS = 30 * 1000L
        /**
         * The wait before mBleScanRunnable is posted again after a search stops or fails.
         */
        private const val RESTART_DELAY_MS = 500L
    }

    private val context:BaseProjectActivity
    /**
     * Null means no window is running. The first startScan sets it and later restarts keep it, so
     * one window covers many consecutive searches.
     */
    private  var scanStartTime:Long? = null
    /**
     * Makes the scan-success analytics event fire at most once per window; resetScanTimer clears
     * it.
     */
    private  var successReported = false
    /**
     * Only onResume reads this; when it is true the delayed restart on resume is skipped.
     */
    private var scanSuspended = false
    /**
     * startScan sets this to true and stopScan3 alone sets it back to false. The restart runnable,
     * the timeout check, recognition and the stop and failure handlers do nothing while it is
     * false.
     */
    private var isScanning = false
    private var scanCallback: BleScanCallback? = null
    private var deviceFoundListener: DeviceFoundListener? = null
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val scanPlugins: MutableList<IPlatformPlugin> by lazy { mutableListOf<IPlatformPlugin>() }
    /**
     * Collects the devices seen during the current search and is emptied when that search stops or
     * fails.
     */
    private val pendingDevices: MutableList<BleDevice> by lazy { mutableListOf<BleDevice>() }
    /**
     * The list published to scanCallback. At the end of each search it is replaced by
     * pendingDevices, so devices found only in earlier searches drop out.
     */
    private val foundDevices: MutableList<BleDevice> by lazy { mutableListOf<BleDevice>() }

    init {
        this.context = context
    }

    /**
     * The plugin map comes from the MiDrive instance and is looked up on first use.
     */
    private val pluginsByName by lazy {
        MiDrive.getInstanceFrom(context).getPlatformPlugins()
    }

    /**
     * Keeps, for each configured BLE device, the plugin that findPluginForType returns, but only
     * if that plugin has a recognizer. This must run before startScanInternal, which returns early
     * while scanPlugins is empty.
     */
    private fun loadScanPlugins() {
        for (config in DeviceListConfigManager.getBleDevices()) {
            val plugin = findPluginForType(DeviceType(config.type,config.module))
            if (plugin != null && plugin.bleScanResultRecognizer() != null) {
                scanPlugins.add(plugin)
            }
        }
    }

    /**
     * Checking isScanning means a restart that is already queued does nothing once stopScan3 has
     * run.
     */
    private val mBleScanRunnable: Runnable = Runnable {
        if (isScanning) {
            AppLogger.debug("===> mBleScanRunnable 扫描")
            startScan()
        } else {
            AppLogger.error("===> mBleScanRunnable 不执行扫描了 isScanning== false")
        }
    }

    private fun onPermissionDenied() {
        AppLogger.errorTag(TAG, "Bluetooth permissions denied")
        scanCallback?.onScanFailed(-1, "Bluetooth permissions denied")
    }

    private fun onPermissionGranted() {
        AppLogger.debug("===> 权限申请成功 开始扫描")
        startScan()
    }

    private fun requestPermissionsAndScan() {
        SystemUtils.requestBluetoothPermissions(context,
            { onPermissionDenied() },
            { onPermissionGranted() })


    }

    /**
     * When the adapter turns on and no scan is active, a new scan starts with a fresh timer.
     */
    private val bluetoothStateReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        val state = intent?.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR
                        )
                        when (state) {
                            BluetoothAdapter.STATE_ON -> {
                                if (!isScanning()) {
                                    startScanInternal()
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    private val scanTimeoutCheckRunnable = Runnable {
        checkScanTimeout()
    }

    /**
     * An existing start time is kept, so a restart does not extend the window. The pending timeout
     * check is removed before a new one is scheduled, so only one check is queued, and it fires
     * scanTimeoutMs after the latest startScan.
     */
    private fun startScan(){
        if (scanStartTime == null) {
            scanStartTime = System.currentTimeMillis()
        }
        isScanning = true

        scanCallback?.onScanStarted()

        mainHandler.removeCallbacks(scanTimeoutCheckRunnable)
        scheduleScanTimeout()

        AppLogger.debug("===> BluetoothManager 执行扫描")
        BluetoothManager.get().searchBleByRecognizer(
            ScanRecognizer(this),
            SearchCallbackWrapper(this),SCAN_TIMEOUT_MS.toInt())
    }

    private fun scheduleScanTimeout() {
        mainHandler.postDelayed(scanTimeoutCheckRunnable, scanTimeoutMs.toLong())
    }

    private fun notifyDevicesChanged() {
        scanCallback?.onScanResults(foundDevices)
    }

    /**
     * Example: scanStartTime is 0 and the check runs at 300000. Elapsed is 300000, which is at
     * least 300000, so the scan stops and onScanTimeout fires.
     */
    private fun checkScanTimeout() {
        if (!isScanning) return
        val currentTime = System.currentTimeMillis()
        // resetScanTimer may have cleared scanStartTime; the next startScan schedules a new check.
        val elapsedTime = currentTime - (scanStartTime ?: return)

        if (elapsedTime >= scanTimeoutMs) {
            AppLogger.debugTag(TAG, "BLE scan timeout after ${elapsedTime / 1000} seconds, stopping scan")
            stopScan3()
            scanCallback?.onScanTimeout()
        }
    }

    // Adds a device by address; an existing entry is only replaced when it lacks a usable name and the new one has it.
    private fun addOrUpdateDevice(list: MutableList<BleDevice>, device: BleDevice?): Boolean {
        if (device == null) {
            return false
        }
        val address = device.address ?: return false
        val existingIndex = list.indexOfFirst { it?.address == address }
        if (existingIndex == -1) {
            list.add(device)
            return true
        }
        val existingDevice = list[existingIndex]
        val existingName = existingDevice?.name
        val newName = device.name
        // A name that is blank or reads "null" in any case, after trimming, counts as missing.
        // Example: an existing "NULL" and a new "Scooter" replace the entry and return true; an
        // existing "A" and a new "B" return false. The result is true only when the list changed.
        val newNameHasValue = !newName.isNullOrBlank()
                && newName.trim().lowercase() != "null"
        val existingNameMissing = existingName.isNullOrBlank()
                || existingName.trim().lowercase() == "null"
        return if (existingNameMissing && newNameHasValue) {
            list[existingIndex] = device
            true
        } else {
            false
        }
    }

    /**
     * Returns null when no scan is running or there are no plugins. Otherwise the first plugin
     * whose recognizer returns a non-null device wins, and filter pairs that match no plugin are
     * skipped.
     */
    fun recognizeDevice(scanResult: ScanResult?): BleDevice? {
        scanResult ?: return null
        if(!isScanning){
            return null;
        }
        val record = scanResult.scanRecord
        val deviceName = record?.deviceName
        if (scanPlugins.isEmpty()) {
            return null
        }

        val filters = pluginFilters

        if (filters != null) {
            for (f in filters) {
                val pl = findPluginForType(DeviceType(f.first, f.second)) ?: continue
                val result = recognizeWithPlugin(scanResult, pl)
                if (result != null) {
                    return result
                }
            }
        } else {
            for (plugin in scanPlugins) {
                val result = recognizeWithPlugin(scanResult, plugin)
                if (result != null) {
                    return result
                }
            }
        }

        return null
    }

    /**
     * An exception from a plugin is logged and counted as no match, so the other plugins are still
     * tried.
     */
    private fun recognizeWithPlugin(scanResult: ScanResult, plugin: IPlatformPlugin): BleDevice? {
        return try {
            val recognizer = plugin.bleScanResultRecognizer(useFilter)
            recognizer.apply(scanResult)
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "Error recognizing scan result with plugin: ${plugin.javaClass.simpleName}", e)
            null
        }
    }

    /**
     * Returns the first plugin whose supportList contains the type, and only when that type and
     * module also appear in the bound-device list. An empty bound list skips the plugin.
     */
    fun findPluginForType(deviceType: DeviceType?): IPlatformPlugin? {
        if (pluginsByName.isNullOrEmpty()) {
            return null
        }

        for (plugin in pluginsByName.values) {
            val supportedTypes = plugin.supportList()
            if (supportedTypes.contains(deviceType)) {
                val myDevice = DeviceListConfigManager.getFlutterBindDevices()
                if(myDevice!=null&&myDevice.isEmpty()){
                      continue
                }
                for (config in myDevice) {

                    if (config.type == deviceType?.type && config.module == deviceType?.module) {
                        return plugin
                    }
                }
            }
        }
        return null
    }

    /**
     * Example: scanTimeoutMs is 300000 and 125500 ms have passed, so (300000 - 125500) / 1000 =
     * 174. Before any scan the full 300 is returned, and the result never goes below 0.
     */
    fun getRemainingScanSeconds(): Long {
        if (scanStartTime == null) return (scanTimeoutMs/1000).toLong()
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - scanStartTime!!
        return maxOf(0L, (scanTimeoutMs - elapsedTime) / 1000)
    }

    fun getElapsedMillis(): Long {
        if (scanStartTime == null) return 0
        val currentTime = System.currentTimeMillis()
        return currentTime - scanStartTime!!
    }

    fun getElapsedSeconds(): Long {
        return getElapsedMillis() / 1000
    }

    fun hasScanPlugins(): Boolean {
        return scanPlugins.isNotEmpty()
    }

    fun isScanning(): Boolean {
        return isScanning
    }

    fun isScanExpired(): Boolean {
        return hasScanExpired()
    }

     /**
      * The next startScan then records a new start time, and the analytics event can fire again.
      */
     fun resetScanTimer() {
        scanStartTime = null
        successReported = false
        AppLogger.debugTag(TAG, "Scan time reset, 5-minute timer will restart on next scan")
    }

    fun restartScanTimer() {
        resetScanTimer()
    }

    /**
     * Returns false when no window has started, so a stop or failure before any startScan still
     * schedules a restart.
     */
    private fun hasScanExpired(): Boolean {
        if (scanStartTime == null) return false
        val currentTime = System.currentTimeMillis()
        return currentTime - scanStartTime!! >= scanTimeoutMs
    }

    /**
     * The analytics value is the number of whole seconds from the window start to the first
     * device. The device goes into both lists, but results are published only when foundDevices
     * actually changed; the listener gets every call, including a null device.
     */
    fun onDeviceFound(device: BleDevice?) {
        if(!successReported&&scanStartTime!=null) {
            Analytics.onEventValue(
                "Event_app_add_page_scan_success",
                null,
                ((System.currentTimeMillis() - scanStartTime!!) / 1000).toInt()
            );
            successReported = true
        }
        addOrUpdateDevice(pendingDevices, device)
        val updated = addOrUpdateDevice(foundDevices, device)
        if (updated) {
            notifyDevicesChanged()
        }

        deviceFoundListener?.onDeviceFound(device)
    }

     /**
      * Publishes the devices from the finished search, empties pendingDevices for the next one,
      * and reports the code. Unless the window has expired, it posts a restart after
      * RESTART_DELAY_MS, removing any restart already queued so at most one is pending.
      */
     fun notifyScanFailed(code: Int, message:String?=null) {
        if (!isScanning) {
            return
        }

        foundDevices.clear()
        foundDevices.addAll(pendingDevices)
        notifyDevicesChanged()
        pendingDevices.clear()
        scanCallback?.onScanFailed(code)

        if (!hasScanExpired()) {
            mainHandler.removeCallbacks(mBleScanRunnable)
            mainHandler.postDelayed(mBleScanRunnable, RESTART_DELAY_MS)
        } else {
            AppLogger.debugTag(TAG, "Scan timeout reached, not restarting scan after failure")
        }
    }

   /**
    * Works like notifyScanFailed but reports onScanTimeout. That callback therefore fires at the
    * end of each search as well as when the whole window runs out.
    */
   fun onScanStopped() {
       if (!isScanning) {
           return
       }

       foundDevices.clear()
       foundDevices.addAll(pendingDevices)
       notifyDevicesChanged()
       pendingDevices.clear()
       scanCallback?.onScanTimeout()

       if (!hasScanExpired()) {
           mainHandler.removeCallbacks(mBleScanRunnable)
           mainHandler.postDelayed(mBleScanRunnable, RESTART_DELAY_MS)
       } else {
           AppLogger.debugTag(TAG, "Scan timeout reached, not restarting scan")
       }
    }

    private class SearchCallbackWrapper(
        manager: BleScanHelp?,
    ) : SearchCallback {
        /**
         * The search callbacks only hold this helper weakly, so BluetoothManager does not keep it
         * alive; once it is collected, every callback does nothing.
         */
        private val weakManager by lazy { WeakReference(manager) }

        override fun onFound(device: BleDevice?) {
            weakManager.get()?.onDeviceFound(device)
        }

        override fun onStop() {
            weakManager.get()?.onScanStopped()
        }

        override fun onFailed(code: Int) {
            weakManager.get()?.notifyScanFailed(code)
        }
    }

    fun setDeviceFoundListener(listener: DeviceFoundListener?) {
       deviceFoundListener = listener
    }

    fun setScanSuspended(suspended: Boolean) {
        scanSuspended = suspended
    }

    fun setScanCallback(callback: BleScanCallback?) {
       this.scanCallback = callback
    }

    private class ScanRecognizer(manager: BleScanHelp?) : Recognizer {
        private val weakManager by lazy { WeakReference(manager) }

        override fun recognize(scanResult: ScanResult?): BleDevice? {
            return weakManager.get()?.recognizeDevice(scanResult)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadScanPlugins()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
    }

    /**
     * Stopping also clears every post on mainHandler, including a restart from onResume that has
     * not run yet.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        AppLogger.error("===>BleScanHelp onPause stopScan");
        stopScan3()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        AppLogger.error("===>onResume startScan delayScanTime:" + resumeDelayMs)
        if(scanSuspended){
            return;
        }
        // A restart posted here is dropped if onPause or release runs before resumeDelayMs ends,
        // because stopScan3 clears all posts on the handler.
        mainHandler.postDelayed({
            AppLogger.debug("===> onResume 执行扫描");
            startScanInternal();
        }, resumeDelayMs)
    }

    /**
     * Clearing the callback and listener after stopping means later search events reach no caller.
     */
    fun release() {
        stopScan3()
        pendingDevices.clear()
        foundDevices.clear()
        scanCallback = null
        deviceFoundListener = null
    }

    /**
     * resetTimer = false keeps the current window and analytics state. clearResults publishes an
     * empty list first. Without Bluetooth permission nothing starts and isScanning stays as it
     * was.
     */
    fun startScanInternal(resetTimer: Boolean = true) {
        if (scanPlugins.isEmpty()) {
            AppLogger.debugTag(TAG, "===>No BLE scan plugins available")
            return
        }

        if (resetTimer) {
            resetScanTimer()
        }

        clearResults()

        if (SystemUtils.hasBluetoothPermissions(context)) {
            AppLogger.debug("===> 已经有权限 开始扫描");
            startScan();
        } else {
            AppLogger.debug("===> 没有权限 跳过扫描");
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every post on mainHandler, not just the two named
     * runnables. Clearing isScanning makes late search callbacks be ignored.
     */
    public fun stopScan3() {
        AppLogger.error("===>BluetoothManager stopScan() ")
        BluetoothManager.get().stopSearch();
        mainHandler.removeCallbacks(mBleScanRunnable)
        mainHandler.removeCallbacks(scanTimeoutCheckRunnable);
        mainHandler.removeCallbacksAndMessages(null)
        isScanning = false
    }

    fun clearResults() {
        pendingDevices.clear()
        foundDevices.clear()
        notifyDevicesChanged()
    }

    /**
     * Returns a snapshot copy, so the caller can keep or change it without touching foundDevices.
     */
    fun getFoundDevicesCopy(): ArrayList<BleDevice> = ArrayList(foundDevices)

    interface DeviceFoundListener {
        fun onDeviceFound(device: BleDevice?)
    }

    interface BleScanCallback {
        fun onScanStarted()

        fun onScanTimeout()

        /**
         * Receives the live foundDevices list itself, which changes on later updates; use
         * getFoundDevicesCopy for a stable list.
         */
        fun onScanResults(results: MutableList<BleDevice>?)

        fun onScanFailed(errorCode: Int,message:String?=null)
    }
}
