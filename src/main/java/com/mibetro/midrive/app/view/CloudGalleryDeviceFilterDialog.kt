/*
 * Bottom dialog listing CloudGalleryDevice entries with checkboxes that returns the checked ones
 * to an OnSelectListener. updateDevices fills the devices list and selectedIds set, and
 * DeviceAdapter reads both directly. Each row toggles its id in that same set, so selection state
 * lives in the dialog rather than in the rows. Confirm passes the devices whose ids are in the
 * set, while reset notifies the listener, clears the set and closes. Each row shows the device
 * name from its plugin, falling back to the plugin name or the device id.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.base.model.CloudGalleryDevice
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.ui.view.BaseBottomDialog
import com.mibetro.midrive.base.utils.ScreenSizeUtil

/**
 * 云相册设备筛选弹窗
 */
class CloudGalleryDeviceFilterDialog(
    private val ctx: Context
) : BaseBottomDialog(ctx) {

    private lateinit var rvDevice: MaxHeightRecyclerView
    private lateinit var btnReset: Button
    private lateinit var btnConfirm: Button
    private lateinit var ivClose: ImageView
    private lateinit var titleView: TextView

    private val devices = mutableListOf<CloudGalleryDevice>()
    /**
     * Keeps check order and ignores duplicate ids; updateDevices never adds an entry for a device
     * whose id is null.
     */
    private val selectedIds = LinkedHashSet<String>()
    private var listener: OnSelectListener? = null

    /**
     * The adapter holds these same list and set instances, so updates must mutate them in place
     * rather than reassign them.
     */
    private val adapter = DeviceAdapter(devices, selectedIds)

    override fun getLayoutId(): Int = R.layout.dialog_cloud_gallery_device_filter

    override fun initView(window: Window) {
        rvDevice = window.findViewById(R.id.rvDevice)
        btnReset = window.findViewById(R.id.tvReset)
        btnConfirm = window.findViewById(R.id.tvSure)
        ivClose = window.findViewById(R.id.ivClose)
        titleView = window.findViewById(R.id.tvTitle)

        // Caps the list at half the screen height so a long device list scrolls inside the dialog.
        rvDevice.maxHeightPx = ScreenSizeUtil.getScreenHeight(ctx) / 2
        rvDevice.layoutManager = LinearLayoutManager(context)
        rvDevice.adapter = adapter

        ivClose.setOnClickListener { dismiss() }
        btnReset.setOnClickListener {
            // Reset reports only onReset, never onConfirm; the checks are cleared after the
            // listener returns.
            listener?.onReset()
            selectedIds.clear()
            adapter.notifyDataSetChanged()
            dismiss()
        }
        btnConfirm.setOnClickListener {
            // Filtering the devices list returns matches in list order, not check order; a device
            // with a null id never matches, because the set holds no null.
            listener?.onConfirm(devices.filter { selectedIds.contains(it.deviceId) }.toMutableList())
            dismiss()
        }
    }

    fun getHostContext(): Context = ctx

    /**
     * 更新可选设备列表以及预选设备
     * @param items 可选备列表
     * @param selectedDevices 预选设备
     */
    fun updateDevices(items: List<CloudGalleryDevice>?, selectedDevices: List<CloudGalleryDevice>? = null) {
        devices.clear()
        items?.let { devices.addAll(it) }
        selectedIds.clear()
        selectedDevices?.forEach { it.deviceId?.let { id -> selectedIds.add(id) } }
        // updateDevices may run before initView assigns the views; the refresh is then skipped,
        // and the adapter reads the filled collections once it is attached.
        if (::rvDevice.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    fun setListener(listener: OnSelectListener) {
        this.listener = listener
    }

    private class DeviceAdapter(
        private val data: List<CloudGalleryDevice>,
        private val selectedIds: MutableSet<String>
    ) : RecyclerView.Adapter<DeviceItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feed_report, parent, false)
            return DeviceItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceItemViewHolder, position: Int) {
            holder.bind(data[position], selectedIds)
        }

        override fun getItemCount(): Int = data.size
    }

    private class DeviceItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.txt)
        private val checkBox: CheckBox = itemView.findViewById(R.id.check)
        /**
         * Starts from the device id; when type and module are both set and a plugin is found, it
         * uses the plugin's device summary name, or the plugin name if that summary is missing or
         * has an empty name; null becomes an empty string.
         */
        private fun resolveDeviceName(context: Context, device: CloudGalleryDevice): String {
            val deviceType = device.deviceType
            val deviceModule = device.deviceModule
            var name = device.deviceId
            if (deviceType != null && deviceModule != null) {
                val plugin = AppUtils.findPluginForDevice(
                    context,
                    DeviceType(deviceType, deviceModule)
                )
                if (plugin != null) {
                    val summary = plugin.getDevice(device.deviceId)
                    if (summary != null && !summary.name.isNullOrEmpty()) {
                        name = summary.name
                    } else {
                        name = plugin.getPluginName()
                    }
                }
            }
            return name ?: ""
        }
        fun bind(device: CloudGalleryDevice, selectedIds: MutableSet<String>) {
            val c = itemView.context
            nameView.text = resolveDeviceName(c,device)
            // A null id is treated as an empty string, so all rows without an id share one checked
            // state.
            val id = device.deviceId ?: ""
            checkBox.isChecked = selectedIds.contains(id)
            // Each tap changes only the shared set and this row's checkbox; nothing reaches the
            // listener until confirm.
            itemView.setOnClickListener {
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id)
                } else {
                    selectedIds.add(id)
                }
                checkBox.isChecked = selectedIds.contains(id)
            }
        }
    }

    /**
     * onConfirm receives a new list of the checked devices; onReset signals only that reset was
     * pressed.
     */
    interface OnSelectListener {
        fun onConfirm(selected: MutableList<CloudGalleryDevice>)
        fun onReset()
    }
}
