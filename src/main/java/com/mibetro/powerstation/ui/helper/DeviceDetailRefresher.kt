/*
 * Fetches a device's full detail through GetDeviceDetail, stores its database record with
 * DeviceDbManager and passes the result to observers. run throttles fetching with lastSyncTime.
 * The nested DetailCallback updates that timestamp, saves the record and notifies observers, and
 * it calls onInit after both success and error.
 */
package com.mibetro.powerstation.ui.helper

import android.content.Context

import com.mibetro.midrive.base.service.PlatformDevice
import com.mibetro.midrive.base.service.TaskQueue
import com.mibetro.midrive.base.ui.helper.ObservableTask
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetDeviceDetail
import com.mibetro.powerstation.manager.DeviceDbManager
import com.mibetro.powerstation.model.DeviceWholeDetail

import callback.ResponseCallback2

class DeviceDetailRefresher(private val mContext: Context, taskQueue: TaskQueue?, mPlatformDevice: PlatformDevice) :
    ObservableTask(taskQueue) {

    private var lastSyncTime: Long = 0

    private val device: PlatformDevice

    init {
        this.device = mPlatformDevice
    }

    override fun runSafely() {
        super.runSafely()
        setChanged()
        notifyObservers(device)
    }

    private val refreshAction: () -> Unit = { fetchDeviceDetail() }

    @Throws(Exception::class)
    override fun run() {
        onInit()
        // Refresh at most once every 5 seconds
        if (!isReady || System.currentTimeMillis() - lastSyncTime <= 5 * 1000) {
            onInit()
            return
        }

        refreshAction.invoke()
    }

    private fun fetchDeviceDetail() {
        GetDeviceDetail(mContext, DetailCallback(this)).fetchDetail(device.deviceId)
    }

    class DetailCallback internal constructor(private val refresher: DeviceDetailRefresher) :
        ResponseCallback2<DeviceWholeDetail?> {
        override fun onError(code: Int, msg: String) {
            refresher.setDelay(System.currentTimeMillis())
            refresher.onInit()
        }

        override fun onResponse(wholeDetail: DeviceWholeDetail?) {
            // Stamped even for a null detail, so an empty response also holds off fetching for
            // five seconds; errors do not touch it.
            refresher.lastSyncTime = System.currentTimeMillis()
            if (null != wholeDetail) {
                if (null != wholeDetail.dbDevice) DeviceDbManager.getInstance(refresher.mContext)
                    .saveDevice(
                        wholeDetail.dbDevice
                    )
                refresher.setChanged()
                refresher.notifyObservers(wholeDetail)
            }
            refresher.onInit()
        }
    }
}
