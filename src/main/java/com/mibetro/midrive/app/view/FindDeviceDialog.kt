/*
 * Shows a list of scanned BLE devices in a bottom dialog. A ViewPager2 pages through device icons,
 * and the title and the single action button follow the selected page. updateDeviceList turns each
 * BleDevice into a FindDeviceBean. For each device it looks up the platform plugin that supports
 * the device's type and model, then picks the icons, the button text and one of three click
 * actions: connect to a bound device, add an unbound one, or open the full scan list. The adapter,
 * the page callback and showDeviceAt all read the shared visibleDevices list, while allDevices
 * keeps every scanned device for the full list screen.
 */
package com.mibetro.midrive.app.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import analytics.Analytics
import androidx.annotation.Keep
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.meta.ClassRetained
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.midrive.app.MiDrive
import com.mibetro.midrive.app.ext.getDeviceDisplayName
import com.mibetro.midrive.app.maintab.BleScanDeviceListFragment
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.app.utils.BleScanHelp
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide
import com.mibetro.midrive.base.ui.view.BaseBottomDialog
import com.mibetro.midrive.base.utils.DensityUtils
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.midrive.base.utils.SystemUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.xiaomi.miot.core.bluetooth.ble.BleDevice

class FindDeviceDialog constructor(context: Context, private val bleScanHelp: BleScanHelp) :
    BaseBottomDialog(context) {

    /**
     * Number of real devices shown as pages before a trailing "more devices" entry is appended.
     */
    private val maxVisibleCount = 4
    /**
     * Pages backing the pager and adapter: up to maxVisibleCount device beans, plus the "more"
     * bean when that limit is reached.
     */
    private val visibleDevices: ArrayList<FindDeviceBean> = arrayListOf()
    /**
     * One bean per scanned device with no cap, passed to the full list screen by
     * moreDevicesAction.
     */
    private val allDevices: ArrayList<FindDeviceBean> = arrayListOf()

    private val adapter: DeviceAdapter by lazy { DeviceAdapter() }

    /**
     * Fetched once on first use and may be null, in which case findPluginForType finds nothing.
     */
    private val platformPlugin: Map<String, IPlatformPlugin>? by lazy {
        MiDrive.getInstanceFrom(context).getPlatformPlugins()
    }

    private val bridgeProvider: IDashCamBridgeProvide by lazy {
        RouterUtils.getService(IDashCamBridgeProvide::class.java)
    }

    private lateinit var mTvDeviceName: TextView

    //connect
    private lateinit var mBtn: Button

    private lateinit var mIvClose: ImageView

    //关闭事件通知
    private var dismissCallback: (() -> Unit)? = null

    private var vp: ViewPager2? = null

    private var indicator: ViewPagerCircleIndicator? = null

    /**
     * Bean of the page currently shown, set only by showDeviceAt; while null, the action button
     * just dismisses the dialog.
     */
    private var selectedBean: FindDeviceBean? = null


    /**
     * 设备未添加或未绑定时加入设备的行为
     */
    private val addDeviceAction: (BleDevice?) -> Unit = { device ->
        SystemUtils.requestBluetoothPermissions(context as CustomActivity, null) {
            // The cast above requires the dialog's context to be a CustomActivity, otherwise it
            // throws ClassCastException before any permission request.
            requestLocationPermission(context) {
                Analytics.onEvent("Event_app_add_page_scan_result_click")
                // A null device, as passed by the button when a bean has no device, does nothing
                // beyond logging the analytics event.
                if (device != null) {
                    // When queryFlutterBindDevice reports true, the Flutter bind page handles binding.
                    // Otherwise the matching plugin binds the device, and nothing happens if no
                    // plugin matches.
                    bridgeProvider.queryFlutterBindDevice(device.deviceType, device.deviceModel) {
                        if (it) {
                            AppUtils.openFlutterBindPage(
                                context, device.address, device.deviceType, device.deviceModel,
                                device.deviceChannel
                            )
                        } else {
                            findPluginForType(device.run { DeviceType(deviceType, deviceModel) })?.run {
                                bindBleDevice(context, device)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设备已添加或已绑定时进入设备的行为
     */
    private val connectDeviceAction: (BleDevice?) -> Unit = { device ->
        SystemUtils.requestBluetoothPermissions(context as CustomActivity, null) {
            requestLocationPermission(context) {
                // A null device falls back to type 0 and model 0, which only matches a plugin
                // whose support list contains that pair.
                val deviceType = DeviceType(device?.deviceType ?: 0, device?.deviceModel ?: 0)
                findPluginForType(deviceType)?.run {
                    // Nothing is monitored or opened when the plugin returns no device for this
                    // BLE device.
                    getDevice(device)?.let {
                        BackgroundCheckManager.getInstance(getContext())
                            .startMonitoring(it.deviceId)
                        getContext().startActivity(Intent(getContext(), MainActivity::class.java).apply {
                            // NEW_TASK lets the activity start from a context that may not be an
                            // Activity, and MainActivity receives the id under "deviceId".
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("deviceId", it.deviceId)
                        })
                    }
                }
            }
        }
    }

    /**
     * 打开完整的扫描设备列表
     */
    private val moreDevicesAction: (BleDevice?) -> Unit =
        { _ ->
            val bundle = Bundle().apply {
                // Drops beans without a BleDevice, so the list screen only gets real scan results.
                val list = allDevices.filter { it.device != null }
                putParcelableArrayList("device.list", ArrayList(list))
                // Tells the list screen how many seconds remain in the current 30-second scan
                // cycle, in the range 1 to 30. For example, 47 elapsed seconds gives 47 % 30 = 17,
                // so 30 - 17 = 13.
                putInt(
                    "device.list.delay.time",
                    (30L - bleScanHelp.getElapsedSeconds() % 30L).toInt()
                )

            }
            SystemUtils.openFragmentActivity(
                context,
                BleScanDeviceListFragment::class.java,
                bundle
            )
        }

    fun setDismissCallback(action: (() -> Unit)? = null) {
        dismissCallback = action
    }

    /**
     * Rebuilds both lists from a fresh scan and resets the pager to the first page. With 6
     * devices, allDevices holds 6 beans and visibleDevices holds the first 4 plus the "more" bean,
     * giving 5 pages. With exactly 4 devices, the "more" bean is still added. With 3 devices,
     * visibleDevices holds 3 pages.
     */
    fun updateDeviceList(deviceList: List<BleDevice>) {
        visibleDevices.clear()
        allDevices.clear()
        vp?.setCurrentItem(0)
        allDevices.addAll(deviceList.map { it.createBean() })
        if (deviceList.size >= maxVisibleCount) {
            // These beans are built again rather than taken from allDevices, so each list holds
            // its own instances.
            visibleDevices.addAll(deviceList.take(maxVisibleCount).map { it.createBean() })
            visibleDevices.add(
                FindDeviceBean(
                    null,
                    com.mibetro.midrive.app.R.mipmap.ic_find_more_device,
                    null,
                    context.getString(com.mibetro.midrive.app.R.string.more_device),
                    context.getString(com.mibetro.midrive.app.R.string.more_device),
                    null,
                    null,
                    moreDevicesAction
                )
            )
        } else {
            visibleDevices.addAll(deviceList.map { it.createBean() })
        }
        adapter.notifyDataSetChanged()
        // Posted so the title and button update after the pager has processed the data change; if
        // the pager is not set up yet, nothing is posted.
        vp?.post {
            showDeviceAt(vp?.currentItem ?: 0)
        }
    }

    /**
     * Decides the page's behaviour from the matching plugin. If the plugin reports the device as
     * bound, the page shows "connect" and runs connectDeviceAction. If there is a plugin but the
     * device is not bound, it shows "add" and runs addDeviceAction. If no plugin matches, it still
     * shows "add", but the button opens the full scan list.
     */
    fun BleDevice.createBean(): FindDeviceBean {
        val plugin = findPluginForType(DeviceType(deviceType, deviceModel))
        return FindDeviceBean(
            device = this,
            bleFindIcon = plugin?.getPluginBleFindIcon(),
            smallIcon = plugin?.getPluginSimpleIcon(),
            btnName = context.getString(
                if (plugin?.hasBind(this) == true) {
                    com.mibetro.midrive.app.R.string.connect_device
                } else {
                    R.string.add_device
                }
            ),
            deviceName = getDeviceDisplayName(this, plugin),
            deviceType = deviceType,
            deviceModule = deviceModel,
            action = if (plugin?.hasBind(this) == true) {
                connectDeviceAction
            } else {
                if (plugin == null) {
                    moreDevicesAction
                } else {
                    addDeviceAction
                }
            },
            snapshotIcon = plugin?.getPluginBleFindPlaceHolderIcon()
        )
    }

    /**
     * On API levels below 27 it asks for coarse and fine location directly. From 27 on, it uses
     * the activity helper, which also receives messages about the location service. A null
     * activity means no request is made and the action never runs.
     */
    private fun requestLocationPermission(activity: CustomActivity?, action: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity?.checkAndRequestPermissions(
                context.getString(R.string.loaction_permission_to_connect),
                action,
                null,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            activity?.requestLocationPermissions(
                context.getString(R.string.loaction_permission_to_connect),
                context.getString(R.string.may_no_location_permission_or_service),
                context.getString(R.string.loaction_service_to_connect),
                action,
                null
            )
        }
    }

    /**
     * Returns the first plugin, in map iteration order, whose support list contains this type and
     * model. The return inside forEach leaves the whole function. A null map, an empty map or no
     * match gives null.
     */
    private fun findPluginForType(deviceType: DeviceType): IPlatformPlugin? {
        platformPlugin?.takeIf { it.isNotEmpty() }?.forEach {
            it.value.takeIf { plugin ->
                plugin.supportList().contains(deviceType)
            }?.let { return it }
        }
        return null
    }

    public override fun getLayoutId(): Int {
        return com.mibetro.midrive.app.R.layout.dialog_find_device
    }

    override fun initView(window: Window) {
        mTvDeviceName = window.findViewById(com.mibetro.midrive.app.R.id.tvTitle)
        vp = window.findViewById(com.mibetro.midrive.app.R.id.vp)
        mBtn = window.findViewById(com.mibetro.midrive.app.R.id.btn)
        mIvClose = window.findViewById(com.mibetro.midrive.app.R.id.ivClose)
        indicator = window.findViewById(com.mibetro.midrive.app.R.id.indicator)

        vp?.adapter = adapter

        // Runs the selected page's action with its device and then dismisses; unlike the close
        // icon, it does not call dismissCallback.
        mBtn.setOnClickListener {
            selectedBean?.let {
                it.action?.invoke(it.device)
            }
            this@FindDeviceDialog.dismiss()
        }
        mIvClose.setOnClickListener {
            dismissCallback?.invoke()
            this@FindDeviceDialog.dismiss()
        }

        // Keeps the title, button text and selectedBean in step with swipes, and links the dot
        // indicator to the same pager.
        vp?.let {
            it.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        showDeviceAt(position)
                    }

                }
            )

            indicator?.attachToViewPager(it)
        }
    }

    private fun showDeviceAt(index: Int) {
        // Clamps the index into the page range, so with 5 pages a position of 7 is shown as page
        // 4.
        val idx = index.coerceIn(0, visibleDevices.size - 1)
        visibleDevices.getOrNull(idx)?.let {
            mTvDeviceName.text = it.deviceName
            mBtn.text = it.btnName
            selectedBean = it
        }
    }

    inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

        /**
         * Loads the bean's icon resource at a fixed 200 dp square without disk caching. The
         * placeholder icon is set only when the bean has one.
         */
        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            visibleDevices[position].let {
                Glide.with(holder.itemView)
                    .load(it.bleFindIcon)
                    .run {
                        this.override(
                            DensityUtils.dpToPx(200f),
                            DensityUtils.dpToPx(200f)
                        )
                    }
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .also { builder ->
                        it.snapshotIcon?.let { icon -> builder.placeholder(icon) }
                    }
                    .into(holder.getIconView())
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DeviceViewHolder =
            DeviceViewHolder(
                layoutInflater.inflate(
                    com.mibetro.midrive.app.R.layout.item_find_device,
                    parent,
                    false
                )
            )

        /**
         * Counts only the visible pages, not allDevices, matching the indexes used by
         * onBindViewHolder and showDeviceAt.
         */
        override fun getItemCount(): Int = visibleDevices.size

        inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val iconView: ImageView = view.findViewById(com.mibetro.midrive.app.R.id.iv)
            fun getIconView(): ImageView = iconView
        }

    }

    /**
     * One pager entry. The action lambda is kept in memory only and is not written to a Parcel, so
     * copies restored from a Parcel have a null action.
     */
    @Keep
    @ClassRetained
    data class FindDeviceBean(
        val device: BleDevice? = null,
        @DrawableRes val bleFindIcon: Int?,
        @DrawableRes val smallIcon: Int? = null,
        val btnName: String,
        val deviceName: String? = null,
        val deviceType: Int? = null,
        val deviceModule: Int? = null,
        val action: ((BleDevice?) -> Unit)? = null,
        @DrawableRes val snapshotIcon: Int? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes fields in a fixed order, and createFromParcel must read them in the same order.
         * Each nullable Int is written as a flag (0 for null, 1 for present), followed by the
         * value only when present. For example, a null smallIcon writes just 0, while a smallIcon
         * that is set writes 1 and then the id.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeParcelable(device, flags)
                if (bleFindIcon == null) {
                    it.writeInt(0)
                } else {
                    it.writeInt(1)
                    it.writeInt(bleFindIcon)
                }
                if (smallIcon == null) {
                    it.writeInt(0)
                } else {
                    it.writeInt(1)
                    it.writeInt(smallIcon)
                }
                // btnName is non-null here, which the reader relies on when it applies !! to this
                // string.
                it.writeString(btnName)
                it.writeString(deviceName)
                if (deviceType == null) {
                    it.writeInt(0)
                } else {
                    it.writeInt(1)
                    it.writeInt(deviceType)
                }
                if (deviceModule == null) {
                    it.writeInt(0)
                } else {
                    it.writeInt(1)
                    it.writeInt(deviceModule)
                }
                if (snapshotIcon == null) {
                    it.writeInt(0)
                } else {
                    it.writeInt(1)
                    it.writeInt(snapshotIcon)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FindDeviceBean> = BeanCreator()
        }

        class BeanCreator : Parcelable.Creator<FindDeviceBean> {
            override fun createFromParcel(parcel: Parcel): FindDeviceBean {
                val device = parcel.readParcelable<BleDevice>(FindDeviceBean::class.java.classLoader)
                // Reads the presence flag first and then the value only when the flag is non-zero,
                // mirroring writeToParcel.
                val bleFindIcon = if (parcel.readInt() == 0) null else parcel.readInt()
                val icon = if (parcel.readInt() == 0) null else parcel.readInt()
                val name = parcel.readString()
                val deviceName = parcel.readString()
                val deviceType = if (parcel.readInt() == 0) null else parcel.readInt()
                val deviceModule = if (parcel.readInt() == 0) null else parcel.readInt()
                val snapshotIcon = if (parcel.readInt() == 0) null else parcel.readInt()
                // The action is restored as null because it was never written.
                return FindDeviceBean(
                    device, bleFindIcon, icon, name!!, deviceName, deviceType, deviceModule, null,
                    snapshotIcon
                )
            }

            override fun newArray(size: Int): Array<FindDeviceBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
