/*
 * Builds the app's device catalogue from the bundled JSON asset and keeps grouped and filtered
 * lists of it. loadConfig parses the asset and caches the result in config. It then passes each
 * dashcam entry's channel and overwrite supports to the first platform plugin whose support list
 * contains that entry's type and module. loadDevicesIfNeeded rebuilds every list and the group map
 * on an IO coroutine under the object's lock, using the cached config or parsing the asset again.
 * The getters return copies taken under that same lock, and reload clears the state and runs both
 * steps again.
 */
package com.mibetro.midrive.app.utils

import android.content.Context
import com.mibetro.midrive.app.MiDrive
import com.mibetro.midrive.app.ext.readAssetFile
import com.mibetro.midrive.app.model.DeviceCategory
import com.mibetro.midrive.app.model.DeviceGroupItem
import com.mibetro.midrive.app.model.DeviceListConfig
import com.mibetro.midrive.app.model.DeviceListItem
import com.mibetro.midrive.app.model.GroupCategory
import com.mibetro.midrive.app.model.OverwriteSupport
import com.mibetro.midrive.app.model.fetchCategoryName
import com.mibetro.midrive.app.model.fromValue
import com.mibetro.midrive.app.model.supportBle
import com.mibetro.midrive.app.model.supportFlutterBind
import com.mibetro.midrive.app.service.AppConfigManager
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeviceListConfigManager {

    private const val TAG = "DeviceListConfig"

    /**
     * Volatile so that a value written by loadConfig on the caller's thread is seen by the IO
     * coroutine that reads it. It stays null until a parse succeeds, and reload sets it back to
     * null.
     */
    @Volatile
    private var config: DeviceListConfig? = null
    /**
     * The plugin map is fetched once from the application context on first use and then reused;
     * reload does not fetch it again.
     */
    private val pluginsLazy = lazy { fetchPlugins() }


    /**
     * This order is the display order used by getOrderedGroupItems, so NewDashCam items come
     * first.
     */
    private val groupCategories = listOf(
        GroupCategory.NewDashCam,
        GroupCategory.NoScreenDashCam, // 无屏行车记录仪
        GroupCategory.ScreenDashCam, // 有屏行车记录仪
        GroupCategory.PTZDashCam, // 云台行车记录仪
        GroupCategory.RearviewDashCam, // 后视镜行车记录仪
        GroupCategory.DedicatedCarDashCam, //专车专用行车记录仪
        GroupCategory.ElectricVehicle, // 电动车记录仪
        GroupCategory.RearviewMirror, // 后视镜
        GroupCategory.Other, // 其他(办公家居、驾驶耳机等）

    )


    /**
     * These lists and groupItems are only changed inside synchronized(this), and readers get
     * copies taken under the same lock.
     */
    private val bleDevices = mutableListOf<DeviceListItem>()
    private val flutterBindDevices = mutableListOf<DeviceListItem>()
    private val nativeDevices = mutableListOf<DeviceListItem>()
    private val supportedDevices = mutableListOf<DeviceListItem>()
    private val dashcamDevices = mutableListOf<DeviceListItem>()

    /**
     * One entry per category, and each entry's lists holds devices in the order they appear in the
     * config.
     */
    private val groupItems = mutableMapOf<GroupCategory,DeviceGroupItem>()


    /**
     * Produces one pair per entry, in input order, pairing the entry's type and module as a
     * DeviceType with its channel list.
     */
    private fun convertOverwriteSupports(
        overwriteSupports: List<OverwriteSupport>
    ): List<android.util.Pair<DeviceType, List<Long>>> {
        return overwriteSupports.map { ow ->
            android.util.Pair(
                DeviceType(ow.type, ow.module),
                ow.channels
            )
        }
    }

    private fun getPluginMap():Map<String,IPlatformPlugin>{
        return pluginsLazy.value
    }

    /**
        * Load device list configuration from 70mai_device.json and apply channel configuration to plugins.
        */
        @JvmStatic
        fun loadConfig(context: Context) {
           // Null when the asset cannot be opened or read; in that case nothing is cached and no
           // plugin is touched.
           val jsonContent = readAssetFile(context,"70mai_device.json")
           if (jsonContent != null) {
                val configData = com.mibetro.midrive.base.utils.JsonUtils.fromJson(
                    jsonContent,
                    DeviceListConfig::class.java
                )
                if (configData != null) {
    
                    this.config = configData
                    // If the app returns no plugin map, the method returns here with config
                    // already cached. The lists can then still be built, but no plugin receives a
                    // channel.
                    val plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins() ?: return
    
                    // Apply channel configuration and overwriteSupports from 70mai_device.json to plugin instances
                    configData.devices.forEach { deviceItem ->
                        if(deviceItem.category == DeviceCategory.Dashcam.value){
                            deviceItem.channel?.let { channel ->
                                // Find the plugin that supports this device
                                val deviceType = DeviceType(deviceItem.type, deviceItem.module)
                                // Only the first plugin that supports the type gets configured. If
                                // several entries match the same plugin, each later entry calls
                                // its setters again.
                                plugins.values.firstOrNull { plugin ->
                                    plugin.supportList().contains(deviceType)
                                }?.let { plugin ->
                                    plugin.setDefaultChannel(channel)
    
                                    // Apply overwriteSupports if available
                                    deviceItem.overwriteSupports?.let { overwriteSupports ->
                                        val overwriteSupportList = convertOverwriteSupports(overwriteSupports)
                                        // Runs only when the entry has overwriteSupports. Entries
                                        // without a channel skip both calls.
                                        plugin.overWriteSupportList(overwriteSupportList)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
    

   private fun fetchPlugins(): Map<String, IPlatformPlugin> {
       return MiDrive.getInstanceFrom(
           BaseApplication.getAppContext()
       ).getPlatformPlugins()
    }

    /**
     * Any failure is logged and turned into null, so no exception leaves this method.
     */
    private fun readAssetFile(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName)
                .bufferedReader()
                .use { it.readText() }
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "readAssetFile failed: $fileName", e)
            null
        }
    }

    fun getDashcamDevices(): List<DeviceListItem> {
        return synchronized(this) { dashcamDevices.toList() }
    }

    fun getSupportedDevices(): List<DeviceListItem> {
        return synchronized(this) { supportedDevices.toList() }
    }

    fun getGroupCategories() = groupCategories

    /**
     * Copies the map only; the DeviceGroupItem values and their lists are the same objects held
     * here.
     */
    fun getGroupItems() = synchronized(this) { groupItems.toMutableMap() }

    fun getFlutterBindDevices(): List<DeviceListItem> {
        return synchronized(this) { flutterBindDevices.toList() }
    }

    fun getNativeDevices(): List<DeviceListItem> {
        return synchronized(this) { nativeDevices.toList() }
    }

    /**
     * Example: if only ScreenDashCam and Other have items, the result is those two items in that
     * order. Categories without items are skipped.
     */
    fun getOrderedGroupItems(): List<DeviceGroupItem> {
        val orderedItems = mutableListOf<DeviceGroupItem>()
        val groupItems = getGroupItems()
        groupCategories.forEach { category ->
            groupItems[category]?.let { item ->
                orderedItems.add(item)
            }
        }
        return orderedItems
    }

    fun getBleDevices()  = synchronized(this) { bleDevices.toMutableList() }

    /**
     * Load devices if not already loaded.
     * If device list is already loaded, this is a no-op.
     */
    fun loadDevicesIfNeeded() {
        // A non-empty supportedDevices is the only loaded flag. If the config yields no supported
        // devices, every call launches a new rebuild. Calls made before the coroutine finishes
        // also launch again, and each of those rebuilds from scratch.
        if (synchronized(this) { supportedDevices.isNotEmpty() }) {
            return
        }
        // The lists are filled on an IO thread after this returns, so callers can still read empty
        // lists right after calling it. The getters hand out copies taken under the same lock.
        GlobalScope.launch(Dispatchers.IO) {
            // The freshly parsed result is not stored back into config, so the next rebuild parses
            // the asset again unless loadConfig has run.
            val config = this@DeviceListConfigManager.config ?: this@DeviceListConfigManager.run {
                readAssetFile("70mai_device.json")?.let {
                    JsonUtils.fromJson(it, DeviceListConfig::class.java)
                }
            }
            // Clearing and refilling happen in one locked block, so the getters never see a
            // half-built set of lists.
            synchronized(this@DeviceListConfigManager) {
            bleDevices.clear()
            flutterBindDevices.clear()
            nativeDevices.clear()
            supportedDevices.clear()
            groupItems.clear()
            dashcamDevices.clear()
            val betaDevices = config?.betaDevices ?: emptyList()
            val newDevices = config?.newDevices ?: emptyList()
            val devices = config?.devices ?: emptyList()
            devices.forEach { device ->
                // Beta devices are only listed when the user config enables their module and type
                val normalVersion: Boolean = if (betaDevices.contains(device)) {
                    val userConfig = AppConfigManager.getInstance().userConfig
                    val modules = userConfig?.betaDeviceModuleList ?: emptyList()
                    modules.any { it.deviceModule == device.module && it.deviceType == device.type }
                } else {
                    true
                }
                // Devices without a group category are left out of every list, including the BLE,
                // dashcam and supported lists.
                if (device.groupCategory.isNullOrEmpty() || !normalVersion) {
                    return@forEach
                }
                val plugin = getPluginMap().values.firstOrNull { it.supportList().contains(
                    DeviceType(device.type,
                        device.module)
                ) }
                 if(plugin != null){
                     // This renames the config item itself, so the cached config keeps the plugin
                     // name for later rebuilds.
                     device.name = plugin.getPluginName()
                 }
                // An unknown category value skips grouping only; the device still reaches the BLE,
                // dashcam and supported lists.
                val groupCategory = GroupCategory.fromValue(device.groupCategory)
                if (groupCategory != null) {
                // A new device is listed twice: once under NewDashCam and once under its own
                // category. For example, a new ScreenDashCam device appears in both groups.
                if(newDevices.contains(device)){
                       val newDevicesCategory = GroupCategory.NewDashCam
                    if (groupItems.containsKey(newDevicesCategory)) {
                        groupItems[newDevicesCategory]?.lists?.add(device)
                    } else {
                        groupItems[newDevicesCategory] = DeviceGroupItem(
                            newDevicesCategory.fetchCategoryName(),
                            newDevicesCategory,
                            mutableListOf(device)
                        )
                    }
                }
                if (!groupItems.containsKey(groupCategory)) {
                    groupItems[groupCategory] = DeviceGroupItem(
                        groupCategory.fetchCategoryName(),
                        groupCategory,
                        mutableListOf(device)
                    )
                } else {
                    groupItems[groupCategory]?.lists?.add(device)
                }
                }
                if (device.supportBle()) {
                    bleDevices.add(device)
                }
                if (device.category == DeviceCategory.Dashcam.value) {
                    // A separate, slimmer item holding only module, type, channel and overwrite
                    // supports; the other constructor parameters keep their defaults.
                    val dashcamDevice = DeviceListItem(
                        module = device.module,
                        type = device.type,
                        channel =device.channel,
                        overwriteSupports = device.overwriteSupports
                        )
                    if(device.expandModules != null){
                        val deviceTypes = plugin?.supportList() ?: emptyList()
                        // Expansion happens only when the plugin supports more than one type. If
                        // no plugin matched, the list is empty and nothing changes.
                        if(deviceTypes.size > 1){
                            val expandModules = mutableListOf<Int>()
                            deviceTypes.forEach { deviceType ->
                                if(deviceType.module == null || deviceType.module != device.module){
                                    expandModules.add(deviceType.module)
                                }
                            }
                            dashcamDevice.expandModules = expandModules
                            // Also written back to the config item, which then carries it through
                            // to supportedDevices.
                            device.expandModules = expandModules
                        }
                    }
                    // Each dashcam item goes into exactly one of the flutter-bind or native lists,
                    // and always into dashcamDevices.
                    if (device.supportFlutterBind()) {
                        flutterBindDevices.add(dashcamDevice)
                    } else {
                        nativeDevices.add(dashcamDevice)
                    }
                    dashcamDevices.add(dashcamDevice)
                }
                // Every device that passes the filters lands here, whatever its category.
                supportedDevices.add(device)
            }
            }
        }
    }

    fun reload() {
        // Emptying supportedDevices makes loadDevicesIfNeeded rebuild instead of returning early.
        synchronized(this) { supportedDevices.clear() }
        config = null
        // loadConfig runs synchronously, so the new config is cached before the coroutine reads
        // it. Without a context, config stays null and the coroutine parses the asset itself.
        BaseApplication.getAppContext()?.let {
           loadConfig(it)
        }
        loadDevicesIfNeeded()
    }

}
