/*
 * Shows dash-cam notification messages in a swipeable list that can be filtered by device.
 * lazyInit sets up the title bar and starts checkOfflineDevices, which reports offline plugins,
 * fetches the account's devices into two pipelines and hands them to deviceAdapter.
 * updateDeviceList then rebuilds deviceList with the all-messages entry first and the matching
 * dash-cam devices after it, and passes it to the popup. Picking an entry stores selectedDevice,
 * and every refresh, load-more and selection reload sends that device's id to the presenter. An
 * adapter data observer swaps between the list and the empty view as items change.
 */
package com.mibetro.midrive.app.mine.notifymsg.list

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import app.account.request.DeviceListRequest
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.device.DeviceListManager
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity
import com.mibetro.midrive.app.model.AccountDeviceDataPage
import com.mibetro.midrive.app.model.DeviceListPipeLine
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.app.utils.DeviceListConfigManager
import com.mibetro.midrive.app.view.ChooseDevicePopupWindow
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.model.NotifyMsg
import com.mibetro.midrive.base.service.PlatformDevice
import com.mibetro.midrive.base.ui.widget.SwipeMenuLayout
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.DensityUtils
import callback.ResponseCallback2
import java.util.Collections

class DashCamMessageFragment : BaseMsgFragment<SwipeMsgAdapter.SwipeMsgViewHolder>() {


    companion object Factory {
        /**
         * Packs title, type and count into the arguments bundle so they survive fragment
         * recreation.
         */
        fun createInstance(title: String, type: Int, count: Int) = DashCamMessageFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putInt("type", type)
                putInt("count", count)
            }
        }
    }

    private var deviceNameView: TextView? = null
    private var chooseDeviceLayout: LinearLayout? = null
    /**
     * While this is null, message requests pass a null device id, and isAllMessageSelected counts
     * null as the all-messages filter.
     */
    private var selectedDevice: PlatformDevice? = null
    private var emptyView: View? = null

    /**
     * Both pipelines use a size of 20 and are filled by setData only when the device request
     * succeeds.
     */
    private val offlinePipeLine by lazy { DeviceListPipeLine(20) }
    private val cardPipeLine by lazy { DeviceListPipeLine(20) }
    /**
     * Lazy because it needs requireContext, so the first access must come after the fragment is
     * attached.
     */
    private val deviceAdapter by lazy {
        DeviceListManager(
            requireContext(), true, cardPipeLine, offlinePipeLine
        )
    }

    private val deviceList by lazy {
        mutableListOf<PlatformDevice>().apply {
            PlatformDevice().apply {
                name = BaseApplication.getAppContext().getString(R.string.all_message)
            }
        }
    }
    /**
     * The popup holds deviceList and starts with index 0 selected; updateDeviceList pushes the
     * rebuilt list back through setItems.
     */
    private val devicePopup by lazy {
        ChooseDevicePopupWindow(_mActivity, deviceList, 0) { position, item ->
            onDeviceSelected(position, item)
        }
    }

    override fun createAdapter(): RecyclerView.Adapter<SwipeMsgAdapter.SwipeMsgViewHolder> {
        return SwipeMsgAdapter(_mActivity as MessageActivity, msgList)
    }

    override fun getBackgroundColor(): Int = ContextCompat.getColor(
        _mActivity, R.color.bg_f7f7f7
    )

    override fun onRefresh() {
        presenter.loadMessages(type, 20, selectedDevice?.deviceId)
    }

    override fun onLoadMore() {
        // lastCreateTime is the paging cursor, so each call asks for the next 20 messages older
        // than the last one loaded, for the same device.
        presenter.loadMessagesFiltered(
            type, lastCreateTime, 20, selectedDevice?.deviceId
        )
    }

    override fun markAllRead() {
    }


    override fun lazyInit() {
        super.lazyInit()
        (_mActivity as? MessageActivity)?.apply {
            setTitle(this@DashCamMessageFragment.title)
            hideMore()
            setTitleBarColors(getBackgroundColor())
        }
        checkOfflineDevices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceNameView = view.findViewById(R.id.tvDeviceName)
        chooseDeviceLayout = view.findViewById(R.id.llChooseDevice)
        emptyView = view.findViewById(R.id.emptyView)

        // This cast only holds because createAdapter always returns a SwipeMsgAdapter.
        val swipeAdapter = adapter as SwipeMsgAdapter
        chooseDeviceLayout?.visibility = View.VISIBLE
        chooseDeviceLayout?.setOnClickListener { onDeviceNameClick(it) }

        swipeAdapter.setOnDeleteListener { position, item -> onMessageDelete(position, item) }

        // Only full changes, inserts and removals refresh the empty state; item range changes do
        // not.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateEmptyState()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateEmptyState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateEmptyState()
            }
        })
    }

    /**
     * 检查离线上报状态和设备列表
     */
    private fun checkOfflineDevices() {
        // On success the device list is fetched from the server; on report failure, or on request
        // error, local devices are collected instead, but only when deviceAdapter still has none,
        // so an existing list is kept.
        AppUtils.reportAllOfflinePlugins(requireActivity()) { success, error ->
            // 离线上报完成,检查上报结果并获取设备列表
            if (success) {
                DeviceListRequest(requireActivity(), object : ResponseCallback2<AccountDeviceDataPage> {
                    override fun onResponse(responseInfo: AccountDeviceDataPage) {
                        // API请求成功
                        cardPipeLine.setData(responseInfo.cardeviceserviceCardeviceList)
                        offlinePipeLine.setData(responseInfo.offlinedeviceserviceDeviceList)
                        // Resets the adapter before loading 20 devices from the freshly filled
                        // pipelines.
                        deviceAdapter.reset()
                        deviceAdapter.loadDevices(20)
                        updateDeviceList()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        // API请求失败,如果设备列表为空则直接收集离线本地插件设备
                        if (deviceAdapter.deviceCount == 0) {
                            deviceAdapter.collectDevices()
                            updateDeviceList()
                        } else {
                            AppLogger.debugTag("888", "onErrorResponse: ")
                        }
                    }
                }).getAllDevices(null, 20, null, 20)
            } else {
                // 离线上报失败,如果设备列表为空则直接收集离线本地插件设备
                if (deviceAdapter.deviceCount == 0) {
                    deviceAdapter.collectDevices()
                    updateDeviceList()
                } else {
                    AppLogger.debugTag("888", "reportOfflineLocalDevice: ${error}")
                }
            }
        }
    }

    /**
     * Sorts the list from getDevices in place by bindTime, newest first, so bind times 100, 300,
     * 200 come out as 300, 200, 100.
     */
    fun getSortedDevices(): MutableList<PlatformDevice>? {
        // 根据绑定时间排序deviceAdapter里的设备
        if (deviceAdapter.getDevices() != null && !deviceAdapter.getDevices().isEmpty()) {
            Collections.sort(deviceAdapter.getDevices()) { a, b ->
                //按绑定时间降序排列
                b.bindTime.compareTo(a.bindTime)
            }
        }
        return deviceAdapter.getDevices()
    }

    private fun onMessageDelete(position: Int, target: NotifyMsg) {
        // The message is read from msgList at the given position and removed at that position only
        // after the user confirms.
        val msg = msgList[position]
        showDeleteConfirm(Consumer<Void?> {
            (presenter as NotifyMsgPresenter).removeMessage(position, msg)
        })
    }

    private fun onDeviceNameClick(view: View) {
        // Closes any open swipe menu before showing the popup under the device name, offset 16dp
        // and 4dp.
        SwipeMenuLayout.getViewCache()?.smoothClose()
        devicePopup.toggle(
            deviceNameView!!,
            DensityUtils.dp2px(16f),
            DensityUtils.dp2px(4f)
        )
    }

    private fun onDeviceSelected(position: Int?, item: PlatformDevice?) {
        deviceNameView?.text = item?.name
        selectedDevice = item
        updateEmptyState()
        // A new selection reloads the first page of 20 messages for that device.
        presenter.loadMessages(type, 20, selectedDevice?.deviceId)
    }

    private fun updateDeviceList() {
        val allMessageName = BaseApplication.getAppContext().getString(R.string.all_message)

        // 保留或新建选中项，并替换列表内容
        val allMessage = deviceList.firstOrNull()?.takeIf { it.name == allMessageName } ?: PlatformDevice().apply {
            name = allMessageName
        }

        deviceList.clear()
        deviceList.add(allMessage) // 固定第一项为“全部消息”

        // Keeps a device only if some dash-cam config has the same type and either the same module
        // or lists the device's module in expandModules.
        val sortedList = getSortedDevices()?.filter { device ->
            DeviceListConfigManager.getDashcamDevices().any {
                (it.module == device.deviceModule || (it.expandModules?.contains(device.deviceModule) == true)) &&
                        (it.type == device.deviceType)
            }
        }

        sortedList?.let { deviceList.addAll(it) }

        // Selection is reset to index 0, the all-messages entry.
        devicePopup.setItems(deviceList, 0)
    }

    private fun updateEmptyState() {
        val hasItems = adapter.itemCount > 0
        // The switcher is hidden only when the list is empty and all messages is selected, so with
        // a device filter and no results the user can still switch back.
        val showDeviceSwitcher = hasItems || !isAllMessageSelected()
        deviceNameView?.visibility = if (showDeviceSwitcher) View.VISIBLE else View.GONE
        if (hasItems) {
            recyclerView.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    private fun isAllMessageSelected(): Boolean {
        val allMessageName = BaseApplication.getAppContext().getString(R.string.all_message)
        // Matches by display name, so any device named exactly like the all-messages text also
        // counts as the all-messages filter.
        return selectedDevice == null || selectedDevice?.name == allMessageName
    }
}
