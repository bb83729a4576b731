/*
 * Routes a request to open a dash cam's settings screen through one of three connection paths.
 * connectDevice loads the stored device record, finds the matching camera in the registry and sets
 * MainActivity's key fields. It then picks a path: the phone is already on the device's Wi-Fi, the
 * camera supports BLE, or Wi-Fi only. The BLE path requests permissions and waits for a BLE link,
 * falling back to the Wi-Fi connect screen when that fails. The already-connected path enters
 * preview through the heartbeat manager before opening settings. pendingCallback and the
 * companion's navigated flag are the shared state between these asynchronous steps.
 */
package com.mibetro.dashcam.flutter.helper

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.ble.BleDeviceManager
import com.mibetro.dashcam.ble.BleDeviceModel
import com.mibetro.dashcam.ble.ConnectionWaiter
import com.mibetro.dashcam.constants.DashCamConstants
import com.mibetro.dashcam.manager.AlbumHeartbeatManager
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.ComRdnIntentData
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.model.WifiConnectParam
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.dashcam.ui.activity.WifiConnectActivity
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.AppWifiManager
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.midrive.base.utils.SystemUtils
import io.reactivex.Observable

class SettingEntryHelper {

    /**
     * Result of resolveConnectState; each subclass selects exactly one branch in connectDevice.
     */
    private sealed class ConnectionState {
        data class AlreadyConnected(val deviceId: String) : ConnectionState()
        data class BleFirst(val deviceId: String, val dBDevice: DBDevice) : ConnectionState()
        data class WiFiDirect(val deviceId: String) : ConnectionState()
    }

    /**
     * Kept so asynchronous steps can run the caller's callback later. openDeviceSettings invokes
     * it after launching a settings screen, or 500 ms after opening the Wi-Fi help page. The Wi-Fi
     * connect screen and dialog paths never invoke it.
     */
    private var pendingCallback: (() -> Unit)? = null

    fun connectDevice(deviceId: String, callback: (() -> Unit)? = null) {
        // Reset at the start of every attempt so that takeNavigated cannot report a true left over
        // from an earlier attempt.
        navigated = false
        pendingCallback = callback

        // When no record exists the flow ends here, but the callback still runs so the caller is
        // not left waiting.
        val dBDevice = getCamera(deviceId) ?: run {
            AppLogger.debugTag(TAG, "dBDevice is null")
            callback?.invoke()
            return
        }

        val cameraRegistry = DashCamRegistry.getInstance(BaseApplication.getAppContext())
        // The lookup may yield null. A null camera is treated as not supporting BLE by both
        // setMainActivityKeys and resolveConnectState.
        val dashCam = cameraRegistry.findByDeviceType(
            DeviceType(
                dBDevice.type.toInt(),
                dBDevice.module.toInt()
            )
        )

        setMainActivityKeys(dashCam, dBDevice)

        val connectionState = resolveConnectState(deviceId, dBDevice, dashCam)
        // BleFirst is only produced when dashCam?.supportBLE() is true, so the non-null assertion
        // on dashCam in that branch always holds.
        when (connectionState) {
            is ConnectionState.BleFirst -> connectViaBle(connectionState.deviceId, connectionState.dBDevice, dashCam!!)
            is ConnectionState.WiFiDirect -> connectWifiDirect(connectionState.deviceId, dBDevice, dashCam)
            is ConnectionState.AlreadyConnected -> startHeartbeatAndNavigate(connectionState.deviceId, dBDevice)
        }
    }

    private fun connectViaBle(deviceId: String, dBDevice: DBDevice, dashCam: DashCam) {
        // With no foreground activity the BLE path stops without running the callback.
        val activity = getResumeActivity() ?: return
        SystemUtils.requestBluetoothPermissionsQuietly(activity, null) {
            // Checked again after the Bluetooth permission step; if the phone is on the device's
            // Wi-Fi by then, BLE is skipped and the heartbeat path is taken.
            if (isConnectedToDeviceWifi(deviceId)) {
                startHeartbeatAndNavigate(deviceId, dBDevice)
            } else if (isBluetoothEnabled()) {
                // Below Android S, BLE scanning needs location permission, so it is requested
                // before connecting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    connectBleThenWifi(deviceId, dBDevice, dashCam)
                } else {
                    activity.requestLocationPermissions(
                        activity.getString(R.string.loaction_permission_to_connect),
                        activity.getString(R.string.may_no_location_permission_or_service),
                        activity.getString(R.string.loaction_service_to_connect),
                        { connectBleThenWifi(deviceId, dBDevice, dashCam) },
                        null
                    )
                }
            } else {
                // When Bluetooth is off or absent, the Wi-Fi path is used instead of asking the
                // user to turn Bluetooth on.
                connectWifiDirect(deviceId, dBDevice, dashCam)
            }
        }
    }

    private fun getResumeActivity(): CustomActivity? {
        // May be null; every caller treats null as having no UI to act on.
        return ActivityManager.getInstance().currentActivity
    }

    @SuppressLint("CheckResult")
    private fun connectBleThenWifi(deviceId: String, dBDevice: DBDevice, dashCam: DashCam) {
        // The loading dialog stays up until doFinally hides it, whichever way the wait ends.
        showLoading()
        val bleDeviceModel = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, dBDevice)
        // ConnectionWaiter emits whether the BLE link came up. The subscription is not kept, which
        // is why CheckResult is suppressed, so the wait cannot be cancelled from here.
        Observable.create(ConnectionWaiter(bleDeviceModel))
            .doFinally { dismissLoading() }
            .subscribe(
                {
                    handleBleBindResult(deviceId, dBDevice, dashCam, bleDeviceModel, it)
                },
                { e ->
                    dismissLoading()
                    // Any error during the BLE wait falls back to the Wi-Fi connect path.
                    connectWifiDirect(deviceId, dBDevice, dashCam)
                    e.printStackTrace()
                }
            )
    }

    private fun connectWifiDirect(deviceId: String, dBDevice: DBDevice, dashCam: DashCam?) {
        val activity = getResumeActivity() ?: return
        DashCamUtils.disposeRefreshSubscription()

        // With the phone's Wi-Fi off, a dialog offers the system Wi-Fi settings and the flow ends;
        // the user must start it again.
        if (!NetworkUtils.isWifiEnabled(activity)) {
            showWifiSwitchDialog()
            return
        }

        checkLocationPermission(activity, deviceId) {
            connectAndNavigate(activity, deviceId, dBDevice)
        }
    }

    private fun handleBleBindResult(deviceId: String, dBDevice: DBDevice, dashCam: DashCam, bleDeviceModel: BleDeviceModel, isBleConnected: Boolean) {
        // The BLE route opens settings with VersionFlagTwoBis and comesFromBle true.
        // onHeartbeatResult passes VersionFlagOneBis and false, so the settings screen receives
        // which route was taken.
        if (isBleConnected) {
            DashCamConstants.DeviceFlagEnabled = true
            openDeviceSettings(dBDevice, DashCamConstants.VersionFlagTwoBis, true)
        } else if (bleDeviceModel.isUserIdNotMatch) {
            val activity = getResumeActivity() ?: return
            BleBindActivity.showDeviceConnectedElsewhereDialog(activity, dashCam, dBDevice, false)
        } else {
            connectWifiDirect(deviceId, dBDevice, dashCam)
        }
    }

    private fun isBluetoothEnabled(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts as disabled
        // here.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    private fun isConnectedToDeviceWifi(deviceId: String): Boolean {
        val identifier = DashCamUtils.getDeviceIdentifierOf(deviceId)
        val dBDevice = getCamera(deviceId)
        val ssid = dBDevice?.ssid.orEmpty()
        // All three conditions must hold: an identifier derived from deviceId, Wi-Fi enabled, and
        // the current network matching it. A missing record gives an empty ssid rather than null.
        val isConnected = (identifier != null && AppWifiManager.getInstance(BaseApplication.getAppContext()).isWifiEnabled &&
                NetworkUtils.isConnectedToWifi(BaseApplication.getAppContext(), identifier, ssid))
        AppLogger.debugTag(TAG, "isConnectedToDeviceWiFi isConnected:$isConnected")
        return isConnected
    }

    private fun openDeviceSettings(dBDevice: DBDevice, dashCamConstants: Int, comesFromBle: Boolean) {
        val activity = getResumeActivity()

        // With no foreground activity, the Wi-Fi help page is opened from the app context in mode
        // 4. The pending callback then runs 500 ms later on the main thread.
        if (activity == null) {
            AppLogger.debugTag(TAG, "getResumeActivity error enter errorPage")
            val identifier = DashCamUtils.getDeviceIdentifier(dBDevice)
            val wifiConnectParam =
                WifiConnectParam(4, identifier, dBDevice.deviceId, null)
            DashCamUtils.openWifiHelpPageWithParam(
                BaseApplication.getAppContext(),
                wifiConnectParam,
                dBDevice.type.toInt(),
                dBDevice.module.toInt(),
                identifier,
                dBDevice.ssid
            )
            Handler(Looper.getMainLooper()).postDelayed({ invokePendingCallback() }, 500)
            return
        }

        // Type and module codes that fail isSupportedCode go to DeviceSettingActivity keyed only
        // by deviceId. Supported ones go to CommonRedesignSettingActivity, which also receives the
        // route flag.
        if (!DashCamUtils.isSupportedCode(dBDevice.type, dBDevice.module)) {
            val intent = Intent(activity, DeviceSettingActivity::class.java).apply {
                putExtra("deviceId", dBDevice.deviceId)
            }
            activity.startActivity(intent)
        } else {
            val data = ComRdnIntentData(activity, dBDevice.deviceId, comesFromBle, dashCamConstants, 0)
            CommonRedesignSettingActivity.launch(data)
        }

        // Runs as soon as startActivity or launch returns, not once the screen is shown.
        pendingCallback?.invoke()
    }

    private fun startHeartbeatAndNavigate(deviceId: String, dBDevice: DBDevice) {
        AppLogger.debugTag(TAG, "startHeartbeatAndNavigate start")
        showLoading()
        NetworkUtils.bindProcessToWifi(BaseApplication.getAppContext(), false)
        val appContext = BaseApplication.getAppContext()
        // The loading dialog shown above stays up until onHeartbeatResult dismisses it.
        AlbumHeartbeatManager.enterPreview(appContext, dBDevice) { success, errorCode ->
            onHeartbeatResult(
                dBDevice,
                success,
                errorCode
            )
        }
    }

    private fun onHeartbeatResult(dBDevice: DBDevice, success: Boolean, errorCode: Int?) {
        dismissLoading()
        AppLogger.debugTag(
            TAG,
            "heartbeat started: success：$success,errorCode：$errorCode navigate to setting page"
        )
        // Settings open whatever the result. Only errorCode -3 stops the heartbeat and leaves
        // navigated false. For example, success false with errorCode -1 still sets navigated true.
        if (null != errorCode && -3 == errorCode) {
            AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(dBDevice)
        } else {
            navigated = true
        }

        openDeviceSettings(dBDevice, DashCamConstants.VersionFlagOneBis, false)
    }

    private fun connectAndNavigate(activity: CustomActivity, deviceId: String, dBDevice: DBDevice) {
        // Set before the Wi-Fi screen opens, so takeNavigated reports true even if the connection
        // later fails.
        navigated = true
        navigateToWifiConnect(activity, deviceId, dBDevice)
    }

    private fun setMainActivityKeys(dashCam: DashCam?, dBDevice: DBDevice) {
        // Exactly one of the two static keys is filled from the record: wifiPublicKey for BLE
        // cameras, connectKey for all others, with the other cleared.
        if (dashCam != null && dashCam.supportBLE()) {
            MainActivity.connectKey = null
            MainActivity.wifiPublicKey = dBDevice.wifiPublicKey
        } else {
            MainActivity.connectKey = dBDevice.connectKey
            MainActivity.wifiPublicKey = null
        }
    }

    private fun navigateToWifiConnect(activity: CustomActivity, deviceId: String, dBDevice: DBDevice) {
        val identifier = DashCamUtils.getDeviceIdentifierOf(deviceId)
        val bundle = Bundle()
        // The same mode value 4 is also passed to startConnectWithMode below and used in
        // openDeviceSettings' WifiConnectParam.
        bundle.putInt("type", 4)
        bundle.putInt("deviceType", dBDevice.type.toInt())
        bundle.putInt("deviceModule", dBDevice.module.toInt())
        WifiConnectActivity.startConnectWithMode(
            activity,
            4,
            identifier,
            deviceId,
            bundle,
            dBDevice.ssid
        )
    }

    private fun resolveConnectState(deviceId: String, device: DBDevice?, dashCam: DashCam?): ConnectionState {
        return when {
            // Order matters: an existing Wi-Fi connection wins even for BLE cameras, so no BLE
            // attempt is made in that case.
            isConnectedToDeviceWifi(deviceId) -> ConnectionState.AlreadyConnected(deviceId)
            dashCam?.supportBLE() == true -> ConnectionState.BleFirst(deviceId, device!!)
            else -> ConnectionState.WiFiDirect(deviceId)
        }
    }

    private fun checkLocationPermission(activity: CustomActivity?, deviceId: String, onGranted: (() -> Unit)?) {
        // An invalid MAC is only logged; onGranted is not called, so the flow ends with no dialog
        // or navigation.
        if (DashCamUtils.isInvalidMac(deviceId)) {
            AppLogger.warnTag(TAG, "Bad BSSID detected: $deviceId")
            return
        }

        // Below API 27 the same action is passed as both result callbacks, so both outcomes
        // continue to the Wi-Fi screen. From API 27 on, only the granted callback continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity?.checkAndRequestPermissions(activity.getString(R.string.loaction_permission_to_connect), {
                onGranted?.invoke()
            }, {
                onGranted?.invoke()
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            activity?.requestLocationPermissions(activity.getString(R.string.loaction_permission_to_connect), activity.getString(R.string.may_no_location_permission_or_service), activity.getString(R.string.loaction_service_to_connect), {
                onGranted?.invoke()
            }, null)
        }
    }

    private fun getCamera(deviceId: String): DBDevice? {
        return DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
    }

    private fun showLoading() {
        val activity = getResumeActivity() ?: return
        // Only BaseProjectActivity has a progress dialog; any other foreground activity shows
        // none, and dismissLoading likewise does nothing.
        if (activity is BaseProjectActivity) {
            activity.showProgressDialog()
        }
    }

    private fun dismissLoading() {
        val activity = getResumeActivity() ?: return
        if (activity is BaseProjectActivity) {
            activity.hideProgressDialog()
        }
    }

    private fun showWifiSwitchDialog() {
        val activity = getResumeActivity() ?: return
        val messageDialog = MessageDialog(activity)
        messageDialog.setDialogTitle(
            activity.getString(
                R.string.base_cant_connect_phone_switch_off,
                activity.getString(R.string.base_wlan)
            )
        )
        messageDialog.setMessage(
            activity.getString(
                R.string.base_cant_connect_phone_switch_off_des,
                activity.getString(R.string.base_wlan)
            )
        )
        messageDialog.setLeftButton(activity.getString(R.string.cancel), null)
        // The left button dismisses with no action; the right one opens the system Wi-Fi settings.
        messageDialog.setRightButton(activity.getString(R.string.setting)) { SystemUtils.openWifiSettings(activity) }
        messageDialog.show()
    }

    private fun invokePendingCallback() {
        pendingCallback?.invoke()
    }

    companion object {
        // Set when navigation towards the device settings was started; read and cleared by takeNavigated()
        @Volatile
        @JvmStatic
        var navigated = false
            /**
             * Writable only inside this class; outside code reads it or clears it through
             * takeNavigated.
             */
            private set

        /**
         * Returns the flag and resets it, so each navigation is reported once. For example, after
         * connectAndNavigate the first call returns true and the next returns false.
         */
        @JvmStatic
        fun takeNavigated(): Boolean {
            val value = navigated
            navigated = false
            return value
        }

        private const val TAG = "SettingEntryHelper"
    }
}
