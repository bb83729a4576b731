/*
 * Wraps one BLE power-station device, identified by its did, for Compose UI: it finds or registers
 * the device model at construction, exposes connection progress through the observable state, and
 * moves protobuf StationMessage packets over channel 2. A caller first runs
 * checkBluetoothAndPermissions or startTimer. startTimer starts a one-second polling timer with
 * limited restarts, plus an immediate connect attempt. Both paths end in onConnected once the
 * device reports state 4. Incoming notifications go through the single connectionListener to
 * whichever packetListener was bound last. Outgoing commands go through sendPacket and are dropped
 * unless state is 4.
 */
package com.mibetro.powerstation.ui.compose

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import callback.ActionCallback

import com.mibetro.ble.core.BleRequestQueue
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.base.utils.Logger2
import com.mibetro.midrive.base.utils.SystemUtils
import com.mibetro.powerstation.ble.BleConnectOnSubscribe
import com.mibetro.powerstation.ble.BleDeviceManager
import com.mibetro.powerstation.ble.BleDeviceModel
import com.mibetro.powerstation.ble.BleSyncCallback
import com.mibetro.powerstation.manager.DeviceDbManager
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2
import com.google.protobuf.nano.MessageNano

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * BLE connection controller for PowerStation devices.
 * Manages connection state, timer-based reconnection logic, retry attempts, and permission handling.
 *
 * @param did The unique identifier of the BLE device
 */
class BlePowerStationController(val did: String) {
    
    /**
     * Timeout per connection attempt, counted in one-second timer ticks.
     */
    private val maxWaitSeconds = 10
    private val maxRetries = 3
    /**
     * Starts at 1, so with maxRetries 3 the timer restarts three times before the controller gives
     * up.
     */
    private var retryCount = 1
    
    /**
     * Current state of the BLE connection
     * (0 stopped, 1 connecting, 3 connect failed, 4 connected).
     */
    var state: MutableState<Int> = mutableStateOf(1)
    
    var bleDevice: BleDeviceModel? = null
    var timerDisposable: Disposable? = null
    var disposables = CompositeDisposable()
    
    var packetListener: ((PowerStationProto2.StationMessage) -> Unit)? = null
    
    /**
     * Callback invoked when connection is established.
     */
    var onConnectedCallback: (() -> Unit)? = null

    /**
     * Wall-clock millis of the last command sent through setEcoTime, or whatever a caller passes
     * to setTimestamp.
     */
    var lastDataTimestamp: Long = 0L

    fun setTimestamp(timestamp: Long) {
        lastDataTimestamp = timestamp
    }

    /** ECO (auto power-off at low load) on or off: flag command 26. */
    fun setEcoMode(on: Boolean) {
        sendFlagWithTimestamp(on)
    }

    /** ECO effective time, code 1 (30 min), 2 (1 h) or 3 (2 h): level command 36. */
    fun setEcoTime(code: Int) {
        // Type 2 with status 36 carries the code as a LevelMessage level; the response callback is
        // empty, so any reply is ignored.
        sendPacket(PowerStationProto2.StationMessage().apply {
            type = 2
            status = 36
            setInfo(NanoMessages.PayloadMessage().apply {
                setLevel(NanoMessages.LevelMessage().apply { level = code })
            })
        }, false) {}
        // Stamped with the current time right after the send call.
        setTimestamp(System.currentTimeMillis())
    }
    
    /**
     * Single listener instance, so the same object can be removed and re-added in
     * bindPacketListener and stopListening.
     */
    private val connectionListener = BleRequestQueue.NotificationListener { length, value ->
        onPacketReceived(length, value)
    }
    
    init {
        // Runs on construction with the application context, so the device lookup happens before
        // any UI is attached.
        connectDevice(BaseApplication.getAppContext())
    }

    private fun connectDevice(context: Context) {
        // Looks in the in-memory manager first and falls back to the stored DB record, registering
        // it with the manager. If neither exists, bleDevice stays null and every later device call
        // becomes a no-op.
        val db = DeviceDbManager.getInstance(context).getDevice(did)
        bleDevice = BleDeviceManager.getInstance().getDevice(did)

        if (bleDevice == null && db != null) {
            bleDevice = BleDeviceManager.getInstance().addDevice(db)
        }

        // Only a reported state 0 is mirrored into state; reaching the connected state is picked
        // up by the timer and checkConnection instead.
        bleDevice?.addStateListener { state ->
            onConnectionState(state)
        }
    }
    
    private fun onConnectionState(stateValue: Int) {
        if (stateValue == 0) {
            state.value = 0
        }
    }
    
    private fun onPacketReceived(length: Int, value: ByteArray?) {
        try {
            // Any parse failure, including a null value, is caught and logged, and the packet
            // listener is not called.
            val packet = PowerStationProto2.StationMessage.parseFrom(value)
            packetListener?.invoke(packet)
        } catch (e: Exception) {
            Logger2.errorTag("PSBLE", "Parse pb error" + e.message)
        }
    }
    
    /**
     * Sends a packet to the device.
     *
     * @param packet The packet to send
     * @param isSafe Whether to use safe mode
     * @param action Callback to receive response
     */
    fun sendPacket(
        packet: PowerStationProto2.StationMessage,
        isSafe: Boolean = false,
        action: ((PowerStationProto2.StationMessage) -> Unit)
    ) {
        // Packets are silently dropped unless the controller is connected, and action is then
        // never called.
        if (state.value != 4) return
        // Status 1 packets are not logged; all others are dumped as JSON.
        if (packet.status != 1) {
            Logger2.debug("ble post:" + JsonUtils.toJson(packet))
        }
        // The packet's type and status are passed to the callback as command type and sequence
        // number.
        bleDevice?.gattClient?.send(
            2,
            MessageNano.toByteArray(packet),
            isSafe,
            PacketCallback(action, packet.type, packet.status)
        )
    }
    
    /**
     * Binds a packet listener, replacing the previously registered one.
     *
     * @param action Listener to receive packets
     */
    fun bindPacketListener(action: ((PowerStationProto2.StationMessage) -> Unit)) {
        // Removing before adding keeps the listener registered at most once, however often this is
        // called.
        bleDevice?.gattClient?.removeListener(2, connectionListener)
        packetListener = action
        bleDevice?.gattClient?.addListener(2, connectionListener)
    }
    
    fun cancelTimer() {
        // CompositeDisposable.remove also disposes the timer, which stops its ticks.
        timerDisposable?.let {
            disposables.remove(it)
        }
    }
    
    private class PacketCallback(
        private val callback: (PowerStationProto2.StationMessage) -> Unit,
        commandType: Int,
        sequenceNumber: Int
    ) : BleSyncCallback(commandType, sequenceNumber) {
        /**
         * Errors are only logged; the caller's action is not invoked.
         */
        override fun onError(code: Int, result: PowerStationProto2.StationMessage?) {
            Logger2.errorTag("PSBLE", "onError$code")
        }
        
        override fun onSuccess(result: PowerStationProto2.StationMessage?) {
            // Null replies and replies whose type is not 2 are ignored.
            val pack = result ?: return
            if (pack.type != 2) return
            
            callback(pack)
        }
    }

    fun onConnected() {
        state.value = 4
        onConnectedCallback?.invoke()
    }

    /**
     * Checks and requests necessary Bluetooth permissions.
     * This is a helper method to simplify permission handling for common use cases.
     *
     * @param activity The CustomActivity instance
     */
    fun checkBluetoothAndPermissions(activity: CustomActivity) {
        val mBluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // A disabled adapter marks the controller stopped, but the permission request still runs.
        // Granting the permissions calls startTimer, which sets state back to 1.
        if (!mBluetoothManager.adapter.isEnabled) {
            state.value = 0
        }
        SystemUtils.requestBluetoothPermissions(
            activity,
            { finishOnBluetoothDenied(activity) },
            { requestPermissions(activity) }
        )
    }
    
    /**
     * Starts the connection timer and begins checking connection status every second.
     */
    fun startTimer() {
        // Device state 4: already connected
        if (bleDevice?.state == 4) {
            // Skips the timer entirely when the device already reports connected.
            onConnected()
        } else {
            // Cancelling first keeps at most one interval timer alive when startTimer is
            // re-entered from onTimerTick.
            state.value = 1
            // Stop any existing timer
            cancelTimer()
            
            // Start new timer
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { iter -> onTimerTick(iter) }
            
            // Registered in disposables so cancelTimer can stop it.
            timerDisposable?.let { disposables.add(it) }
            
            // Check connection status immediately
            checkConnection()
        }
    }
    
    private fun requestPermissions(activity: CustomActivity) {
        // Below Android 8.1 only the runtime location permissions are requested; newer versions
        // also go through the location-service prompt. A grant starts the timer and a refusal
        // finishes the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity.checkAndRequestPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                ActionCallback { retryConnect() },
                ActionCallback { finishOnPermissionDenied(activity) },
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            activity.requestLocationPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                activity.getString(R.string.may_no_location_permission_or_service),
                activity.getString(R.string.loaction_service_to_connect),
                ActionCallback { retryConnectOnLocation() },
                ActionCallback { finishOnServiceDenied(activity) }
            )
        }
    }
    
    private fun retryConnect() {
        startTimer()
    }
    
    private fun finishOnPermissionDenied(activity: CustomActivity) {
        activity.finish()
    }
    
    private fun retryConnectOnLocation() {
        startTimer()
    }
    
    private fun finishOnServiceDenied(activity: CustomActivity) {
        activity.finish()
    }
    
    private fun finishOnBluetoothDenied(activity: CustomActivity) {
        activity.finish()
    }
    
    /**
     * iter counts from 0 and starts again from 0 after each restart. Tracing from retryCount 1:
     * timeouts at tick 10 restart and raise it to 2, 3, then 4. The fourth timeout finds 4 > 3 and
     * sets state 0.
     */
    private fun onTimerTick(iter: Long) {
        Logger2.debug("-------timer:${iter}")
        
        if (iter >= maxWaitSeconds) {
            if (bleDevice?.state != 4) {
                if (retryCount > maxRetries) {
                    state.value = 0
                    cancelTimer()
                    retryCount = 1
                } else {
                    // Disposes the current timer and starts a fresh one, plus a new
                    // checkConnection attempt.
                    startTimer()
                }
                retryCount++
            }
        }
        
        // Connected: stop the timer
        if (bleDevice?.state == 4) {
            // Checked on every tick, so a connection found at any second stops polling and resets
            // the retry budget.
            onConnected()
            retryCount = 1
            cancelTimer()
        }
    }
    
    private fun checkConnection() {
        // Runs one connect attempt on the device. It does nothing when no device model was found.
        bleDevice?.let { device ->
            Observable.create(BleConnectOnSubscribe(device)).subscribeWith(object : DisposableObserver<Boolean>() {
                    override fun onNext(connected: Boolean) {
                        // A false result marks the controller as failed (state 3), but a running
                        // timer keeps polling and can still reach onConnected.
                        if (true == connected) {
                            onConnected()
                        } else {
                            state.value = 3
                        }
                    }
                    
                    override fun onError(e: Throwable) {
                        Logger2.errorTag("ps ble", e.message)
                        state.value = 3
                    }
                    
                    override fun onComplete() {
                        // Not used
                    }
                })
        }
    }
    
    /**
     * Stops the connection timer and removes the packet listener.
     */
    fun stopListening() {
        // The bound packetListener stays assigned; calling bindPacketListener again re-registers
        // connectionListener.
        cancelTimer()
        bleDevice?.gattClient?.removeListener(2, connectionListener)
    }

}
