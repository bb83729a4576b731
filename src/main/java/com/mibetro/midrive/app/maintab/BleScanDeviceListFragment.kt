/*
 * Shows BLE devices found by a scan and lets the user open or bind the one they tap. setupView
 * seeds deviceList from the arguments and builds a BleScanHelp. Its callback merges each scan
 * batch into deviceList, and the helper is registered as a lifecycle observer. DeviceAdapter draws
 * deviceList directly and sends each tap through Bluetooth and location permission requests into
 * addDeviceFromScan. Plugin lookups read platformPlugins, which createView fills before calling
 * setupView. A rotating icon spins from onViewCreated until onDestroyView cancels it.
 */
package com.mibetro.midrive.app.maintab

import analytics.Analytics
import android.Manifest
import android.graphics.Rect
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.animation.ObjectAnimator
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.midrive.app.MiDrive
import com.mibetro.midrive.app.MiDriveBaseActivity
import com.mibetro.midrive.app.ext.getDeviceDisplayName
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.app.utils.BleScanHelp
import com.mibetro.midrive.app.view.FindDeviceDialog
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.DensityUtils
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.midrive.base.utils.SystemUtils
import com.xiaomi.miot.core.bluetooth.ble.BleDevice

class BleScanDeviceListFragment : MiDriveBaseActivity() {

    companion object {
        /**
         * Key for a parcelable list of FindDeviceBean entries shown before the first scan result
         * arrives.
         */
        const val ARG_DEVICE_LIST = "device.list"
        /**
         * Key for an Int read in seconds; setupView multiplies it by 1000 to get delayScanTime.
         */
        const val ARG_DEVICE_LIST_DELAY_TIME = "device.list.delay.time"
    }

    private lateinit var scanHelper: BleScanHelp
    private var recyclerView: RecyclerView? = null
    private var rotateIcon: ImageView? = null
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * Shared by the scan callback and DeviceAdapter, which reads its size and positions live.
     * Every change must therefore be followed by notifyDataSetChanged.
     */
    private val deviceList: MutableList<FindDeviceDialog.FindDeviceBean> by lazy { ArrayList() }
    private val adapter: DeviceAdapter by lazy { DeviceAdapter() }
    private val dashCamBridge: IDashCamBridgeProvide by lazy {
        RouterUtils.getService(IDashCamBridgeProvide::class.java)
    }
    /**
     * Stays null until createView runs; until then findPlugin returns null, so beans get no plugin
     * icon.
     */
    private var platformPlugins: Map<String, IPlatformPlugin>? = null
    /**
     * Milliseconds passed as the last BleScanHelp argument; 2000 is kept only when there are no
     * arguments.
     */
    private var delayScanTime: Long = 2000

    private fun setupView(view: View) {
        (requireActivity() as? BaseProjectActivity)?.setTitleBarColors(
            ResourcesCompat.getColor(
                resources,
                com.mibetro.midrive.app.R.color.auxiliary_neutral_f7f7f7,
                null
            )
        )
        // Views are searched in the given view, which createView passes as the container that the
        // layout was inflated into.
        recyclerView = view.findViewById<RecyclerView>(com.mibetro.midrive.app.R.id.rv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BleScanDeviceListFragment.adapter
            addItemDecoration(ItemSpacingDecoration())
        }
        arguments?.getParcelableArrayList<FindDeviceDialog.FindDeviceBean>(ARG_DEVICE_LIST)
            ?.let {
                deviceList += it
                adapter.notifyDataSetChanged()
            }
        // Bundle.getInt yields 0 for a missing key, so any non-null arguments replace the default.
        // For example, 3 gives 3000 ms, and a missing key gives 0 ms.
        arguments?.getInt(ARG_DEVICE_LIST_DELAY_TIME)?.let {
            delayScanTime = (1000 * it).toLong()
        }
        AppLogger.error("===> addObserver delayScanTime:$delayScanTime")
        scanHelper = BleScanHelp(
            requireActivity() as BaseProjectActivity,
            true,
            null,
            Int.MAX_VALUE,
            delayScanTime
        ).also {
            it.setScanCallback(object : BleScanHelp.BleScanCallback {
                override fun onScanResults(devices: MutableList<BleDevice>?) {
                    AppLogger.debug("===>BLE devices updated, count: ${devices?.size}")
                    // A null or empty batch returns early and leaves the list as it was instead of
                    // clearing it.
                    if (devices.isNullOrEmpty()) {
                        return
                    }
                    // Devices are keyed by address, and devices with a null address are dropped.
                    // If two share an address, toMap keeps the later one, and batch order is
                    // preserved.
                    val newDeviceMap: Map<String, BleDevice> = devices
                        .mapNotNull { device -> device?.address?.let { address -> address to device } }
                        .toMap()
                    // Removes entries absent from this batch, and also entries with no device or
                    // address (the ?: true). The list then holds only devices seen in the latest
                    // batch.
                    deviceList.removeAll { bean: FindDeviceDialog.FindDeviceBean ->
                        bean.device?.address?.let { address: String ->
                            !newDeviceMap.containsKey(
                                address
                            )
                        } ?: true
                    }
                    // Updates surviving entries in place, so their order on screen stays stable
                    // between batches.
                    val addressIndexCount = deviceList.size
                    for (addressIndex in 0 until addressIndexCount) {
                        val bean = deviceList[addressIndex]
                        val oldDevice = bean.device ?: continue
                        val address = oldDevice.address ?: continue
                        val finalDevice = newDeviceMap[address]
                        if (finalDevice != null) {
                            val deviceType = DeviceType(
                                finalDevice.deviceType, finalDevice.deviceModel
                            )
                            val finalName = getDeviceDisplayName(finalDevice, findPlugin(deviceType))
                            // Take the scanned name only when it is usable and the stored one is blank or "null"
                            val isNameChanged =
                                finalName.isNotEmpty() && finalName.trim().lowercase() != "null" &&
                                    bean.deviceName.let { name ->
                                        name == null || name.trim().isEmpty() || name.trim().lowercase() == "null"
                                    }

                            // Device equality uses equals. Example: stored name "null" and scanned
                            // "Cam A" gives "Cam A". Stored "Cam B" and scanned "Cam A" keeps "Cam
                            // B" but still swaps in the new device object if it differs.
                            if (isNameChanged || bean.device != finalDevice) {
                                deviceList[addressIndex] = bean.copy(
                                    device = finalDevice, deviceName = if (isNameChanged) {
                                        finalName
                                    } else {
                                        bean.deviceName
                                    }
                                )
                            }
                        }
                    }
                    // Taken after removal and update, so only addresses that are new in this batch
                    // are appended, at the end and in batch order.
                    val oldAddressSet =
                        deviceList.mapNotNullTo(HashSet<String?>()) { it.device?.address }
                    newDeviceMap.forEach { (address, device) ->
                        if (!oldAddressSet.contains(address)) {
                            deviceList += toFindDeviceBean(device)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                // Failures, timeouts and starts are only logged; the list keeps whatever the last
                // batch produced.
                override fun onScanFailed(errorCode: Int, message: String?) {
                    AppLogger.debug("===>BLE scan failed with error code: $errorCode  message:$message")
                }

                override fun onScanTimeout() {
                    AppLogger.debug("===>BLE scan stopped due to timeout")
                }

                override fun onScanStarted() {
                    AppLogger.debug("===>BLE scan start")
                }
            })
        }
        // Hands BleScanHelp the lifecycle of this screen so it can react to its state changes.
        lifecycle.addObserver(scanHelper)
        // Read later by onViewCreated as the animator target; it stays null if setupView has not
        // run first.
        rotateIcon = view.findViewById<ImageView>(com.mibetro.midrive.app.R.id.ivRotate)
    }

    private fun startRotateAnimation() {
        rotateAnimator?.start()
    }

    /**
     * Builds a bean for a newly scanned device with null and "" in the second and fourth slots.
     * When no plugin matches, the icon is null and the name comes from getDeviceDisplayName with a
     * null plugin.
     */
    fun toFindDeviceBean(device: BleDevice): FindDeviceDialog.FindDeviceBean {
        val plugin = findPlugin(DeviceType(device.deviceType, device.deviceModel))
        return FindDeviceDialog.FindDeviceBean(
            device,
            null,
            plugin?.pluginSimpleIcon,
            "",
            getDeviceDisplayName(device, plugin),
            device.deviceType,
            device.deviceModel,
        )
    }

    /**
     * Returns the first plugin whose supportList contains the type, so the map's iteration order
     * decides between several matches. Returns null when the map is null or empty.
     */
    private fun findPlugin(deviceType: DeviceType): IPlatformPlugin? {
        return platformPlugins?.takeIf { it.isNotEmpty() }?.let {
            it.values
                .firstOrNull { plugin -> plugin.supportList().contains(deviceType) }
        }
    }

    /**
     * action runs only from the grant callback; a null activity makes the call a no-op. Below
     * O_MR1, both coarse and fine location are requested. From O_MR1 on,
     * requestLocationPermissions also gets texts for a missing location service.
     */
    private fun requestLocationPermission(activity: CustomActivity?, action: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity?.checkAndRequestPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                { action.invoke() },
                null,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            activity?.requestLocationPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                activity.getString(R.string.may_no_location_permission_or_service),
                activity.getString(R.string.loaction_service_to_connect),
                { action.invoke() },
                null
            )
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?) {
        // With no attachToRoot argument, inflate attaches the layout into container, which is why
        // setupView searches container.
        inflater.inflate(com.mibetro.midrive.app.R.layout.fragment_ble_scan_device_list, container)
        // Must come before setupView so that the seeded beans and the first scan batch can find
        // plugins.
        platformPlugins = MiDrive.getInstanceFrom(context).platformPlugins
        setupView(container)
    }

    override fun getTitle(): String? {
        return BaseApplication.getAppContext()
            .getString(com.mibetro.dashcam.R.string.dc_ble_scan_result_title)
    }

    /**
     * The animator repeats forever, so it has to be cancelled and dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rotateAnimator?.cancel()
        rotateAnimator = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // One turn per second, repeated indefinitely with constant speed.
        rotateAnimator = ObjectAnimator.ofFloat(rotateIcon, View.ROTATION, 0f, 359f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        // Starts the spin 300 ms later through mSafeHandler rather than immediately.
        mSafeHandler.postDelayed({ startRotateAnimation() }, 300)
    }

    inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val iconView = view.findViewById<ImageView>(com.mibetro.midrive.app.R.id.icon)
            val nameView = view.findViewById<TextView>(com.mibetro.midrive.app.R.id.name)
            val arrowView = view.findViewById<ImageView>(com.mibetro.midrive.app.R.id.ivArrow)
            /**
             * Set by bindView and read by the click handler; while it is null, addDeviceFromScan
             * does nothing.
             */
            var bean: FindDeviceDialog.FindDeviceBean? = null

            init {
                view.setBackgroundResource(com.mibetro.midrive.app.R.drawable.bg_radius_12dp_white)
                // Each step runs only from the previous one's grant callback: Bluetooth
                // permissions, then location, then addDeviceFromScan with this holder.
                view.setOnClickListener {
                    val context = requireActivity()
                    SystemUtils.requestBluetoothPermissions(context as? CustomActivity, null) {
                        requestLocationPermission(requireActivity() as? CustomActivity) {
                            addDeviceFromScan(this)
                        }
                    }
                }
                arrowView.visibility = View.GONE
            }

            fun bindView(position: Int) {
                // getOrNull skips a position past the end, leaving the holder's previous bean and
                // views in place.
                deviceList.getOrNull(position)?.apply {
                    bean = this
                    nameView.text = this.deviceName
                    smallIcon?.let {
                        iconView.setImageResource(it)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(layoutInflater.inflate(com.mibetro.midrive.app.R.layout.item_ble_scanner_result, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bindView(position)
        }

        /**
         * Reads deviceList live, matching the notifyDataSetChanged calls after each change.
         */
        override fun getItemCount() = deviceList.size
    }

    private fun addDeviceFromScan(holder: DeviceAdapter.Holder) {
        Analytics.onEvent("Event_app_add_page_scan_result_click")
        // A device already bound by its plugin opens the main page directly. Otherwise queryFlutterBindDevice
        // picks the Flutter bind page or the plugin bind flow.
        holder.bean?.device?.let { bleDevice: BleDevice ->
            val plugin = findPlugin(DeviceType(bleDevice.deviceType, bleDevice.deviceModel))
            // A device its plugin reports as bound starts background monitoring and opens
            // MainActivity in a new task with its deviceId. This path does not finish the current
            // activity.
            if (plugin != null && plugin.hasBind(bleDevice)) {
                val dcDevice = plugin.getDevice(bleDevice)
                BackgroundCheckManager.getInstance(this@BleScanDeviceListFragment.context)
                    .startMonitoring(dcDevice.deviceId)
                context?.startActivity(Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("deviceId", dcDevice.deviceId)
                })
            } else {
                // The answer arrives in a callback, and every step after this one runs inside it.
                dashCamBridge.queryFlutterBindDevice(
                    bleDevice.deviceType,
                    bleDevice.deviceModel
                ) { isDeviceSupportFlutterPlugin ->
                    if (isDeviceSupportFlutterPlugin) {
                        AppUtils.openFlutterBindPage(
                            this@BleScanDeviceListFragment.context,
                            bleDevice.address,
                            bleDevice.deviceType,
                            bleDevice.deviceModel,
                            bleDevice.deviceChannel
                        )
                    } else {
                        // Looked up again inside the callback; if no plugin matches, nothing is
                        // bound but the activity still finishes.
                        val bindPlugin: IPlatformPlugin? =
                            findPlugin(DeviceType(bleDevice.deviceType, bleDevice.deviceModel))
                        bindPlugin?.bindBleDevice(this@BleScanDeviceListFragment.context, bleDevice)
                    }
                    // Runs after either the Flutter page or the plugin bind is started.
                    activity?.finish()
                }
            }
        }
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item, including the first, gets 12 dp above it, converted to pixels on each
            // call.
            val topSpacing = DensityUtils.dpToPx(12f)
            outRect.top = topSpacing
        }
    }
}
