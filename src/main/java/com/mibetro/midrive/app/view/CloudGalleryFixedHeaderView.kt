/*
 * A sticky header for a cloud gallery list: a date row with date-filter, device-filter and edit
 * buttons, stacked above a horizontal strip of removable device chips. The view owns one mutable
 * device list that the adapter reads directly, so every change to that list is followed by
 * notifyDataSetChanged and a refresh of the strip's visibility and of the filter icon. Clicks and
 * chip removals are forwarded to a single ActionListener, and the chips that remain are exposed
 * through filterDevices. Icons switch to highlighted variants whenever a date other than the "all"
 * text is shown, or at least one device is set.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.base.model.CloudGalleryDevice
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.utils.AppLogger

class CloudGalleryFixedHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val headerView: View
    private val dateText: TextView
    private val dateFilterView: ImageView
    private val deviceFilterView: ImageView
    private val editView: ImageView
    private val deviceList: RecyclerView
    private val adapter: DeviceAdapter

    /**
     * Shared with DeviceAdapter by reference: the adapter's items is this same list, so setDevices
     * and removeDevice change exactly what the RecyclerView shows.
     */
    private val devices = mutableListOf<CloudGalleryDevice>()
    /**
     * Stays null until setOnActionListener is called, and any click that arrives before then is
     * dropped.
     */
    private var actionListener: ActionListener? = null

    init {
        orientation = VERTICAL

        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false and added afterwards, so the header gets layout params
        // generated by this vertical LinearLayout.
        headerView = inflater.inflate(R.layout.item_cloud_gallery_date_header, this, false)
        addView(headerView)

        dateText = headerView.findViewById(R.id.date_text)
        dateFilterView = headerView.findViewById(R.id.ivDateFilter)
        deviceFilterView = headerView.findViewById(R.id.ivDeviceFilter)
        editView = headerView.findViewById(R.id.ivEdit)

        // The strip is built in code, with small_pad margins above and below, no overscroll effect
        // and horizontal scrolling.
        deviceList = RecyclerView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = context.resources.getDimensionPixelSize(R.dimen.small_pad)
                bottomMargin = context.resources.getDimensionPixelSize(R.dimen.small_pad)
            }
            overScrollMode = OVER_SCROLL_NEVER
            clipToPadding = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        addView(deviceList)
        // Chip deletion is routed through removeDevice, so the list, the icons and the listener
        // stay in step.
        adapter = DeviceAdapter(devices) { device -> removeDevice(device) }
        deviceList.adapter = adapter

        dateFilterView.setOnClickListener { actionListener?.onDateFilterClick() }
        deviceFilterView.setOnClickListener { actionListener?.onDeviceFilterClick() }
        editView.setOnClickListener { actionListener?.onEditClick() }

        // The strip starts hidden until setDevices supplies at least one device.
        deviceList.visibility = View.GONE
    }

    /**
     * Returns the backing list itself rather than a copy, so it reflects later removals.
     */
    val filterDevices: List<CloudGalleryDevice> get() = adapter.items

    fun setHeaderVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Null becomes empty text, which also counts as no active date filter.
     */
    fun setDateText(text: String?) {
        dateText.text = text ?: ""
        updateDateFilterIcon()
    }

    /**
     * The contents are replaced in place rather than the list being swapped, because the adapter
     * keeps a reference to it. Passing null or an empty list hides the strip and restores the
     * plain filter icon.
     */
    fun setDevices(newDevices: List<CloudGalleryDevice>?) {
        devices.clear()
        if (newDevices != null) {
            devices.addAll(newDevices)
        }
        adapter.notifyDataSetChanged()
        updateDeviceListVisibility()
        updateDeviceFilterIcon()
    }

    fun setDeviceListVisible(visible: Boolean) {
        // Asking to show an empty strip still hides it; a later setDevices or removeDevice
        // recomputes visibility from the list and overrides this choice.
        deviceList.visibility = if (visible && devices.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun setOnActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    /**
     * Matching uses equals. If the device is absent, nothing changes and the listener is not
     * called; otherwise the listener is told only after the UI has been refreshed.
     */
    private fun removeDevice(device: CloudGalleryDevice) {
        val removed = devices.remove(device)
        if (removed) {
            AppLogger.debugTag(TAG, "Device removed: ${device.deviceId}, remaining: ${devices.size}")
            adapter.notifyDataSetChanged()
            updateDeviceListVisibility()
            updateDeviceFilterIcon()
            actionListener?.onDeviceRemoved(device)
        }
    }

    private fun updateDateFilterIcon() {
        val text = dateText.text.toString()
        // Any non-empty text other than the R.string.all text counts as an active filter, e.g. a
        // date range highlights the icon, while the "all" text or an empty label does not.
        val hasFilter = text.isNotEmpty() && text != context.getString(R.string.all)
        dateFilterView.setImageResource(
            if (hasFilter) com.mibetro.midrive.base.R.mipmap.nav_date_filter_hightlight_normal
            else com.mibetro.midrive.base.R.drawable.ic_nav_date_filter
        )
    }

    private fun updateDeviceFilterIcon() {
        val hasDeviceFilter = devices.isNotEmpty()
        deviceFilterView.setImageResource(
            if (hasDeviceFilter) com.mibetro.midrive.base.R.mipmap.nav_filter_hightlight4_normal
            else com.mibetro.midrive.base.R.drawable.ic_nav_filter4
        )
    }

    private fun updateDeviceListVisibility() {
        deviceList.visibility = if (devices.isNotEmpty()) View.VISIBLE else View.GONE
    }

    interface ActionListener {
        fun onDateFilterClick()
        fun onDeviceFilterClick()
        fun onEditClick()
        fun onDeviceRemoved(device: CloudGalleryDevice)
    }

    /**
     * Reads the outer view's list directly and never copies it; onDelete is the view's
     * removeDevice.
     */
    private class DeviceAdapter(
        val items: List<CloudGalleryDevice>,
        private val onDelete: (CloudGalleryDevice) -> Unit
    ) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cloud_gallery_laber_header, parent, false)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            holder.bind(items[position], onDelete)
        }

        override fun getItemCount(): Int = items.size

        class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val titleView: TextView = itemView.findViewById(R.id.tv)
            private val deleteView: ImageView = itemView.findViewById(R.id.delete_iv)

            fun bind(device: CloudGalleryDevice, onDelete: (CloudGalleryDevice) -> Unit) {
                val context = itemView.context
                titleView.text = getDeviceTitle(context, device)
                deleteView.visibility = View.VISIBLE
                // The listener captures the device bound here, so a tap removes the item shown at
                // that moment.
                deleteView.setOnClickListener { onDelete(device) }

                // The end margin is set only when the item already has RecyclerView layout params;
                // otherwise the cast yields null and the margin is skipped.
                val layoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
                layoutParams?.marginEnd = itemView.context.resources.getDimensionPixelSize(
                    R.dimen.small_pad
                )
            }

            /**
             * Fallback order: deviceId by default; if type and module are both set and a plugin is
             * found, the platform device's name, or the plugin's name when the device is unknown
             * or has an empty name. E.g. with no plugin the result is deviceId, or "" when that is
             * null.
             */
            private fun getDeviceTitle(context: Context, device: CloudGalleryDevice): String {
                val deviceType = device.deviceType
                val deviceModule = device.deviceModule
                var name = device.deviceId
                if (deviceType != null && deviceModule != null) {
                    val plugin = AppUtils.findPluginForDevice(
                        context,
                        DeviceType(deviceType, deviceModule)
                    )
                    if (plugin != null) {
                        val platformDevice = plugin.getDevice(device.deviceId)
                        name = if (platformDevice == null || TextUtils
                                .isEmpty(platformDevice.name)
                        ) {
                            plugin.pluginName
                        } else {
                            platformDevice.name
                        }
                    }
                }
                return name ?: ""
            }
        }
    }

    companion object {
        private const val TAG = "CloudGalleryFixedHeaderView"
    }
}
