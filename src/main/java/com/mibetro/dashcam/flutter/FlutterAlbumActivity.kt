/*
 * Hosts Flutter pages and opens them in one of two ways: by page name with arguments, or for a
 * device, where a P2P connection is set up before the gallery page opens. In device mode, onCreate
 * looks up the device and its DashCam, starts the P2P manager and shows a P2pConnectFragment.
 * setLoading then opens the gallery page with a local address built from the manager's port map.
 * The P2P listener and the CellularNetView callbacks share the p2pReady flag and a single
 * loadingDialog slot, so each new dialog replaces the last one. onDestroy disposes the licence
 * query, stops the heartbeat and releases the P2P manager.
 */
package com.mibetro.dashcam.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.alibaba.fastjson.JSON

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.constants.AppConstants
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStreamLicenseQuery
import com.mibetro.dashcam.manager.AlbumHeartbeatManager
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.manager.P2PConnectManager
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.model.DashcamStatus
import com.mibetro.dashcam.model.StreamLicensed
import com.mibetro.dashcam.ui.activity.cellularnet.CellularNetView
import com.mibetro.dashcam.ui.activity.cellularnet.P2pConnectFragment
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.R as BaseR
import com.mibetro.midrive.base.ui.route.IConfigProvide
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.p2pmanager.P2PStateListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import callback.ResponseCallback2

import java.util.HashMap

import kotlinx.coroutines.launch

/**
 * Extends the Flutter container and implements CellularNetView; the view methods below report
 * connection progress and failures through dialogs in this activity.
 */
class FlutterAlbumActivity : BaseFlutterContainerActivity(), CellularNetView {

    companion object {
        private const val TAG3 = "FlutterAlbumActivity"
        const val EXTRA_DEVICE_ID = "param.device_id"
        const val EXTRA_NEED_P2P = "param.need.p2p"

        /**
         * 以设备为维度启动相册（需要先建立 P2P 连接）
         */
        @JvmStatic
        fun startWithDevice(context: Context, deviceId: String) {
            val intent = Intent(context, FlutterAlbumActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            intent.putExtra(EXTRA_NEED_P2P, true)
            // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
            // context such as an application or service.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 以页面为维度启动（直接打开 Flutter 页面，不建连接）
         */
        @JvmStatic
        fun startWithPage(context: Context, pageName: String, args: HashMap<String, Any?>) {
            val intent = Intent(context, FlutterAlbumActivity::class.java)
            // These keys are read back in the else branch of onCreate; because no EXTRA_NEED_P2P
            // is set here, that branch is always the one taken.
            intent.putExtra("param.page", pageName)
            intent.putExtra("param.args", args)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    // ========== P2P mode fields ==========
    private var deviceId: String? = null
    private var device: DBDevice? = null
    /**
     * True while the connection fragment is shown (after onCreate, reconnectP2p or onAuthFailed)
     * and false once setLoading opens the gallery page; it decides both what onDisconnected does
     * and how the back key behaves.
     */
    private var p2pReady = false
    /**
     * One slot for whichever dialog is current; most callers dismiss the old one before replacing
     * it, so they never stack.
     */
    private var loadingDialog: MessageDialog? = null
    /**
     * Remembered so that onDestroy can release the P2P manager in device mode even when it no
     * longer reports a connection.
     */
    private var needP2p = false

    // 4G 相册流许可查询的 Disposable
    private var streamLicenseDisposable: Disposable? = null

    /**
     * Registered in startP2pConnection. The callbacks may arrive off the main thread, so each one
     * hops to the UI thread before it touches dialogs or fragments.
     */
    private val p2pListener = object : P2PStateListener {
        override fun onDisconnected() {
            runOnUiThread {
                // While the connection fragment is still shown, the fragment is swapped to its
                // online mode. After the gallery has opened (p2pReady false), the user is asked to
                // retry or leave.
                if (p2pReady) {
                    disconnectP2p()
                    showOnlineAlbum()
                } else {
                    disconnectP2p()
                    showDisconnectDialog()
                }
            }
        }

        override fun onAuthFailed() {
            runOnUiThread {
                disconnectP2p()
                // An auth failure does not close the activity; it falls back to the online-mode
                // connection fragment and treats the page as the connection screen again.
                p2pReady = true
                showOnlineAlbum()
            }
        }
    }

    private fun startAlbumHeartbeat(device: DBDevice) {
        // Running in lifecycleScope cancels the coroutine when the activity is destroyed; any
        // exception from startHeartbeat is logged and not rethrown.
        lifecycleScope.launch {
            try {
                val result = AlbumHeartbeatManager.getSharedInstance().startHeartbeat(device)
                AppLogger.debugTag(TAG3, "4G album heartbeat started: $result")
            } catch (e: Exception) {
                AppLogger.errorTag(TAG3, "4G album heartbeat start failed: ${e.message}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)
        needP2p = intent.getBooleanExtra(EXTRA_NEED_P2P, false)

        when {
            // Both conditions must hold for device mode. For example, startWithPage sets no
            // EXTRA_NEED_P2P, so it reads false and the page branch runs.
            needP2p && !TextUtils.isEmpty(deviceId) -> {
                // P2P mode: look up device and establish P2P connection
                val d = DeviceDatabase.getInstance(this).getDeviceById(deviceId!!)
                    ?: return finish()
                device = d
                val dashCam = DashCamRegistry.getInstance(this).findByDevice(d)
                if (dashCam == null) {
                    finish()
                    return
                }
                // The device's channel is set on the DashCam before the connection starts, so the
                // connection uses it.
                dashCam.setDefaultChannel(d.getChannel())
                startP2pConnection(d, dashCam)
                // 显示 P2P 连接页面
                showOfflineAlbum()
                // Marked ready after the fragment is shown, so pressing back on the connection
                // screen finishes the activity directly.
                p2pReady = true
            }
            else -> {
                // 直接打开 Flutter 页面（不需要 P2P）
                val pageName = intent.getStringExtra("param.page")
                // A missing extra or one of another type becomes an empty map, so the page still
                // opens. pageName may be null and is passed to openPage unchanged.
                val args = intent.getSerializableExtra("param.args") as? HashMap<String, Any?>
                    ?: hashMapOf<String, Any?>()
                openPage(pageName, args)
            }
        }
    }

    /**
     * 检查 4G 相册流许可
     */
    private fun checkStreamLicensedFor4GAlbum(action: () -> Unit) {
        // Without a device there is nothing to query for, so the activity closes.
        if (device == null) {
            finish()
            return
        }

        // Any earlier query is disposed first, so only the newest result can run action or show a
        // dialog.
        streamLicenseDisposable?.dispose()
        streamLicenseDisposable = Observable.create<Boolean> { emitter ->
            HisiStreamLicenseQuery(this, object : ResponseCallback2<StreamLicensed> {
                override fun onFailure(code: Int, msg: String?) {
                    emitter.onError(Exception("getStreamLicensed fail"))
                }

                override fun onResponse(t: StreamLicensed?) {
                    // Any non-null response counts as licensed; a null response counts as
                    // unlicensed and leads to the unavailable dialog.
                    emitter.onNext(t != null)
                    emitter.onComplete()
                }
            }).fetchStreamLicense()
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ license ->
                if (license) {
                    // 许可通过，继续执行回调
                    action.invoke()
                } else {
                    // 许可失败，提示不可用
                    disconnect()
                }
            }, { error ->
                AppLogger.errorTag(TAG3, "checkStreamLicensedFor4GAlbum failed: ${error.message}")
                // A failed query is handled the same way as a denied licence: the user sees the
                // unavailable dialog.
                disconnect()
            })
    }

    private fun startP2pConnection(d: DBDevice, dashCam: DashCam) {
        // An existing session is released before init, so the manager holds only this device's
        // connection; the listener is attached after init.
        if (P2PConnectManager.getInstance().isP2PConnected()) {
            P2PConnectManager.getInstance().release()
        }
        P2PConnectManager.getInstance().init(
            this, deviceId!!, dashCam.plugin, dashCam.supportP2PResend(),
            dashCam.supportP2PLiveTime(), false, d.wifiPublicKey, d
        )
        P2PConnectManager.getInstance().setP2PListener(p2pListener)
    }

    private fun showOfflineAlbum() {
        // Shows the connection fragment with the second flag false (offline mode); the online
        // variant below differs only in that flag.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                P2pConnectFragment.newInstanceWithAlbumMode(deviceId!!, false, true)
            )
            .commit()
    }

    private fun showOnlineAlbum() {
        // commitAllowingStateLoss lets this run from listener callbacks after the activity state
        // has been saved, where commit would throw IllegalStateException.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                P2pConnectFragment.newInstanceWithAlbumMode(deviceId!!, true, true)
            )
            .commitAllowingStateLoss()
    }

    /**
     * Clears the shared singKey and stops the heartbeat, but leaves the P2P manager unreleased;
     * callers decide whether to release it.
     */
    private fun disconnectP2p() {
        loadingDialog?.dismiss()
        AppConstants.singKey = null
        device?.let { AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(it) }
        AppLogger.debugTag(TAG3, "P2P connection lost")
    }

    private fun reconnectP2p() {
        loadingDialog?.dismiss()
        // If the device or its DashCam can no longer be found, retrying is impossible and the
        // activity finishes.
        val d = device ?: run { finish(); return }
        val dashCam = DashCamRegistry.getInstance(this).findByDevice(d) ?: run { finish(); return }
        P2PConnectManager.getInstance().release()
        startP2pConnection(d, dashCam)
        p2pReady = true
        showOfflineAlbum()
    }

    private fun showDisconnectDialog() {
        val dialog = loadingDialog
        // Several disconnect callbacks in a row reuse the dialog already on screen instead of
        // opening another.
        if (dialog != null && dialog.isShowing) {
            return
        }
        loadingDialog = MessageDialog(this).apply {
            setDialogTitle(getString(R.string.dc_4g_album_disconnect_title))
            setMessage(getString(R.string.dc_4g_album_disconnect_message))
            setLeftButton(getString(BaseR.string.cancel)) {
                P2PConnectManager.getInstance().release()
                finish()
            }
            setRightButton(getString(BaseR.string.retry)) {
                reconnectP2p()
            }
            // The dialog cannot be cancelled, so the user must pick cancel (release and finish) or
            // retry (reconnectP2p).
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        loadingDialog!!.show()
    }

    private fun showNoTimeLimitDialog() {
        loadingDialog?.dismiss()
        loadingDialog = MessageDialog(this).apply {
            setDialogTitle(
                getString(if (DashCamUtils.isGeneralDeviceType()) R.string.dc_4g_p2p_no_time2
                else R.string.dc_4g_p2p_no_time)
            )
            setMessage(
                getString(if (DashCamUtils.isGeneralDeviceType()) R.string.dc_4g_p2p_no_time_limit_tip2
                else R.string.dc_4g_p2p_no_time_limit_tip)
            )
            if (DashCamUtils.isGeneralDeviceType()) {
                setLeftButton(getString(BaseR.string.know)) {
                    finish()
                }
                setRightButton(getString(R.string.dc_go_upgrade), BaseR.color.white) {
                    val provide = RouterUtils.getService(IConfigProvide::class.java)
                    // The subscription page (where the 4G plan is upgraded) opens only when the
                    // service and its URL exist. The activity finishes either way.
                    if (provide != null) {
                        provide.getMySubscriptionsUrl()?.let {
                            provide.openDialog(this@FlutterAlbumActivity, it, "")
                        }
                    }
                    finish()
                }
            } else {
                setSingleButton(getString(BaseR.string.know)) {
                    finish()
                }
            }
            setCancelable(false)
            // The manager is released on every dismissal, whichever button closed the dialog, and
            // also when onStop dismisses it.
            setOnDismissListener { P2PConnectManager.getInstance().release() }
        }
        loadingDialog!!.show()
    }

    override fun toggleRecording(b: Boolean, isFirst: Boolean): Observable<Boolean> {
        // Delegates to the manager's connect with both flags unchanged.
        return P2PConnectManager.getInstance().connect(b, isFirst)
    }

    override fun showErrorMessage(errorCode: Int) {
        loadingDialog?.dismiss()
        // Code 1 gives the open-fail texts and code 2 the get-fail texts; any other code, for
        // example 0, pairs the get-fail title with the open-fail description.
        val (title, message) = when (errorCode) {
            1 -> Pair(
                getString(R.string.dc_4g_p2p_open_fail),
                getString(R.string.dc_4g_p2p_open_fail_des)
            )
            2 -> Pair(
                getString(R.string.dc_4g_p2p_get_fail),
                getString(R.string.dc_4g_p2p_get_fail_des)
            )
            else -> Pair(
                getString(R.string.dc_4g_p2p_get_fail),
                getString(R.string.dc_4g_p2p_open_fail_des)
            )
        }
        loadingDialog = MessageDialog(this).apply {
            setDialogTitle(title)
            setMessage(message)
            setLeftButton(getString(BaseR.string.cancel)) {
                P2PConnectManager.getInstance().release()
                finish()
            }
            setRightButton(getString(BaseR.string.retry)) {
                // Retry does not reconnect directly; reloadSettings only puts the connection
                // fragment back into its connecting state.
                reloadSettings()
            }
            setCancelable(false)
        }
        loadingDialog!!.show()
    }

    override fun getDevice(): DBDevice? = device

    override fun setRecordState(recording: Boolean, resource: Int) {
    }

    override fun observeStatus(): Observable<DashcamStatus> {
        return P2PConnectManager.getInstance().dashcamStatus
    }

    override fun dismissDialog() {
        loadingDialog?.dismiss()
        // Even though it is called dismissDialog, this method replaces the current dialog with a
        // connection-failed dialog that offers cancel or retry.
        loadingDialog = MessageDialog(this).apply {
            setDialogTitle(getString(R.string.dc_connect_fail))
            setMessage(getString(R.string.dc_4g_p2p_get_fail_des))
            setLeftButton(getString(BaseR.string.cancel)) {
                P2PConnectManager.getInstance().release()
                finish()
            }
            setRightButton(getString(BaseR.string.retry)) {
                reloadSettings()
            }
            setCancelable(false)
        }
        loadingDialog!!.show()
    }

    override fun reloadSettings() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // Does nothing when the container holds anything other than a P2pConnectFragment.
        if (fragment is P2pConnectFragment) {
            fragment.showConnecting()
        }
    }

    override fun refresh() {
        // Only shows a bad-network snack; no connection state changes.
        showSnack(getString(R.string.dc_4g_p2p_newtwork_bad))
    }

    override fun getDeviceName(): String {
        return DashCamUtils.getDeviceDisplayName(device)
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
    }

    override fun disconnect() {
        loadingDialog?.dismiss()
        loadingDialog = MessageDialog(this).apply {
            setDialogTitle(getString(R.string.dc_unavailable))
            setMessage(getString(R.string.dc_enter_4g_album_tips))
            setSingleButton(getString(BaseR.string.know)) {
                finish()
            }
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Closing this dialog clears singKey and releases the manager only if it still reports
            // a connection.
            setOnDismissListener {
                AppConstants.singKey = null
                if (P2PConnectManager.getInstance().isP2PConnected()) {
                    P2PConnectManager.getInstance().release()
                }
            }
        }
        loadingDialog!!.show()
    }

    /**
     * The loading flag is ignored: this call hands control from the connection fragment to the
     * Flutter gallery page.
     */
    override fun setLoading(loading: Boolean) {
        // 开始打开 Flutter 页面（仅页面，不启动心跳）
        val p2pPortMap = P2PConnectManager.getInstance().portMap
        if (p2pPortMap != null && device != null) {
            val hostPort = p2pPortMap[80] // 设备 80 端口映射到的本地端口
            if (hostPort != null) {
                lifecycleScope.launch {
                    val params = hashMapOf<String, Any?>(
                        "device" to JSON.toJSONString(device),
                        "ip" to "127.0.0.1:$hostPort",
                        "source" to "4g",
                        "showTimeLine" to false,
                        "singKey" to AppConstants.singKey
                    )
                    // Cleared before the page opens, so back now goes to super, and a later
                    // disconnect shows the retry dialog instead of the connection fragment.
                    p2pReady = false
                    openPage("dashcam.gallery.flutterGalleryPage", params)
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // On the connection screen back closes the activity; on the Flutter page the container
        // handles it.
        if (p2pReady) {
            finish()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onDestroy() {
        // Disposed first, so a pending licence result cannot show a dialog on a destroyed
        // activity.
        streamLicenseDisposable?.dispose()
        streamLicenseDisposable = null

        device?.let {
            AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(it)
            AppLogger.debugTag("FlutterAlbumActivity", "FlutterAlbumActivity onDestroy: heartbeat stopped")
        }

        // A connection still open at this point triggers the native teardown before release. In
        // device mode the manager is released anyway, even when it reports no connection.
        if (P2PConnectManager.getInstance().isP2PConnected()) {
            DashcamBridge.destroyP2PConnectNative()
            AppLogger.warnTag("FlutterAlbumActivity", "FlutterAlbumActivity onDestroy but P2P still connected, destroying as fallback")
            P2PConnectManager.getInstance().release()
        } else if (needP2p) {
            P2PConnectManager.getInstance().release()
        }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Dismissing here also fires the dismiss listeners set in showNoTimeLimitDialog and
        // disconnect, so leaving the screen while they are shown releases the P2P manager.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

}
