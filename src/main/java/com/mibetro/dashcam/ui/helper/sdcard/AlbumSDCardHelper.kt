/*
 * Gates entry into album mode on an SD card status check, then confirms the device connection
 * before calling the caller's success callback. checkAndEnterAlbumMode shows a progress dialog,
 * runs the check on the IO dispatcher inside the activity's lifecycleScope, and passes the result
 * to handleCheckResult. A card error opens a status dialog whose dismissal either continues to the
 * connection check or finishes the activity. enterAlbumModeInternal waits for the first connection
 * value through awaitFirst, which bridges RxJava types into coroutines, so all pending work is
 * cancelled along with the activity's lifecycle.
 */
package com.mibetro.dashcam.ui.helper.sdcard

import androidx.lifecycle.lifecycleScope

import com.mibetro.dashcam.model.SDSTATUS
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity
import com.mibetro.dashcam.ui.presenter.ViewItemCallbacks
import com.mibetro.dashcam.ui.presenter.impl.CardStatusPresenter
import com.mibetro.dashcam.ui.presenter.impl.SdCardStatusPresenter
import com.mibetro.dashcam.ui.view.FlowContainerDialog
import com.mibetro.dashcam.ui.view.SdStatusDialog
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.dashcam.utils.DeviceConnectChecker
import com.mibetro.midrive.base.utils.AppLogger

import io.reactivex.Observable
import io.reactivex.Single

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Album SD Card Helper
 * Checks SD card status before entering album mode
 */
object AlbumSDCardHelper {

    private const val TAG = "AlbumSDCardHelper"

    /**
     * Check SD card status and decide whether to enter album mode
     * @param activity Current activity
     * @param onEnterSuccess Callback to enter album mode
     * @param onFailure Callback when check fails (optional)
     * @param skipCheck Skip SD card check and enter directly
     * @param onAuthError Callback when auth fails (device connected by another client), default null
     */
    @JvmStatic
    @JvmOverloads
    fun checkAndEnterAlbumMode(
        activity: BaseDeviceActivity,
        onEnterSuccess: () -> Unit,
        onFailure: (() -> Unit)? = null,
        skipCheck: Boolean = false,
        onAuthError: (() -> Unit)? = null
    ) {
        // Used when the caller passes no onFailure: it hides the progress dialog opened below and
        // shows the activity's network status error.
        val defaultFailure: () -> Unit = {
            activity.hideProgressDialog()
            activity.showNetStatusError(0)
        }
        
        val effectiveOnFailure = onFailure ?: defaultFailure

        // Skip the SD card check and enter album mode directly
        if (skipCheck) {
            AppLogger.debugTag(TAG, "Skipping SD card check, entering album mode directly")
            activity.showProgressDialog()
            // Skipping only bypasses the SD card check; the connection check still decides between
            // success and failure.
            enterAlbumModeInternal(activity, onEnterSuccess, effectiveOnFailure)
            return
        }

        // Null type2 or module values fall back to 0 so the config always gets a non-null number.
        val checkRequest = SDCardCheckConfig(
            activity.deviceId,
            activity.type2 ?: 0,
            activity.module ?: 0,
            true
        )

        activity.showProgressDialog()
        
        activity.lifecycleScope.launch {
            try {
                // The status check runs off the main thread; handleCheckResult then runs back on
                // the lifecycleScope dispatcher, where dialogs can be shown.
                val result = withContext(Dispatchers.IO) {
                    SDCardStatusChecker.create(activity, checkRequest).checkStatus()
                }

                handleCheckResult(activity, result, onEnterSuccess, effectiveOnFailure, onAuthError)
            } catch (e: Exception) {
                // Cancellation is rethrown so a destroyed activity stops the coroutine instead of
                // triggering the failure callback.
                if (e is CancellationException) throw e
                AppLogger.errorTag(TAG, "SD card check error: ${e.message}")
                effectiveOnFailure.invoke()
            }
        }
    }

    private fun enterAlbumModeInternal(
        activity: BaseDeviceActivity,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        activity.lifecycleScope.launch {
            try {
                // Only the first emitted value is used; if the observable completes without one,
                // firstOrError fails and the catch below calls onFailure.
                val connected = awaitFirst(
                    DeviceConnectChecker(
                        DashCamUtils.getModelCategory(activity.pluginName),
                        activity
                    ).observeConnection()
                )
                if (connected) {
                    AppLogger.debugTag(TAG, "Enter album mode success")
                    onSuccess.invoke()
                } else {
                    AppLogger.errorTag(TAG, "Enter album mode failed")
                    onFailure.invoke()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLogger.errorTag(TAG, "Enter album mode error: ${e.message}")
                onFailure.invoke()
            }
        }
    }

    private fun handleCheckResult(
        activity: BaseDeviceActivity,
        result: SDCardCheckResult,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
        onAuthError: (() -> Unit)? = null
    ) {
        // Only a Success without isError goes straight on to the connection check; every other
        // outcome either asks the user through a dialog or ends in a callback without entering
        // album mode.
        when (result) {
            is SDCardCheckResult.Success -> {
                if (result.isError) {
                    AppLogger.debugTag(TAG, "SD card error detected: ${result.status}")
                    // enableView decides what happens when the dialog is dismissed: continue into
                    // album mode or finish the activity.
                    showSdStatusDialog(activity, result.status, result.enableView, onSuccess, onFailure)
                } else {
                    AppLogger.debugTag(TAG, "SD card status OK, entering album mode")
                    enterAlbumModeInternal(activity, onSuccess, onFailure)
                }
            }
            is SDCardCheckResult.AuthError -> {
                AppLogger.errorTag(TAG, "Auth error: device connected by other client")
                activity.hideProgressDialog()
                // Without a dedicated auth handler, an auth failure is reported through the
                // ordinary failure callback.
                if (onAuthError != null) {
                    onAuthError.invoke()
                } else {
                    onFailure.invoke()
                }
            }
            is SDCardCheckResult.Error -> {
                AppLogger.errorTag(TAG, "SD card check failed: ${result.errorMessage}, blocking album access")
                onFailure.invoke()
            }
            else -> {
                AppLogger.errorTag(TAG, "SD card check unavailable: $result, blocking album access")
                onFailure.invoke()
            }
        }
    }

    /**
     * Show SD card status dialog
     */
    private fun showSdStatusDialog(
        activity: BaseDeviceActivity,
        sdStatus: SDSTATUS,
        showAlbumAfterDismiss: Boolean,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // The progress dialog is hidden while the user reads the status dialog and shown again
        // only if album entry continues.
        activity.hideProgressDialog()
        
        val flowDialog = FlowContainerDialog(activity)
        // A model category of exactly 1 gets SdCardStatusPresenter; every other value gets
        // CardStatusPresenter.
        val presenter: ViewItemCallbacks = if (DashCamUtils.getModelCategory(activity.pluginName) == 1) {
            SdCardStatusPresenter(activity)
        } else {
            CardStatusPresenter(activity)
        }
        flowDialog.addPage(SdStatusDialog(activity, sdStatus, presenter))
        flowDialog.setOnDismissListener { dialog ->
            if (showAlbumAfterDismiss) {
                AppLogger.debugTag(TAG, "SD dialog dismissed, entering album mode")
                activity.showProgressDialog()
                enterAlbumModeInternal(activity, onSuccess, onFailure)
            } else {
                AppLogger.debugTag(TAG, "SD dialog dismissed, blocking album access")
                // When entry is blocked, the activity is finished and neither onSuccess nor
                // onFailure is called.
                activity.finish()
            }
        }
        flowDialog.show()
    }

    /**
     * Suspends until the Single delivers a value or an error, resuming the coroutine with that
     * value or rethrowing the error.
     */
    suspend fun <T> awaitSingle(single: Single<T>): T =
        suspendCancellableCoroutine { continuation ->
            val disposable = single.subscribe(
                { result -> continuation.resume(result) },
                { throwable -> continuation.resumeWithException(throwable!!) }
            )
            // Disposing the subscription on cancellation stops the Rx work, so a later emission
            // cannot resume a coroutine that has already been cancelled.
            continuation.invokeOnCancellation { disposable.dispose() }
        }

    /**
     * For example, an observable that emits true then false resumes with true; one that completes
     * without emitting resumes with an error instead.
     */
    suspend fun <T> awaitFirst(observable: Observable<T>): T = awaitSingle(observable.firstOrError())
}
