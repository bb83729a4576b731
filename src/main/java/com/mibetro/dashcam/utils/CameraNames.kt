/*
 * Gathers small app helpers. One builds a localized camera label for a position, picking between
 * two naming sets by the camera's supportInsideCamPhoto result. Another makes a new DBDevice from
 * an existing one's fields, and a third reads a string resource through the application context.
 */
package com.mibetro.dashcam.utils

import android.content.Context

import androidx.annotation.StringRes

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.midrive.base.BaseApplication

fun getCameraName(cam: DashCam?, type: CameraPosition): String {
    return getCameraNameForContext(cam, type)
}

fun getCameraNameForContext(
    cam: DashCam?,
    type: CameraPosition,
    context: Context = BaseApplication.getAppContext()
): String {
    // A null camera takes the main/extension naming. Only a camera reporting support gets
    // front/rear labels, and INNER maps to the same string in both branches.
    if (cam == null || !cam.supportInsideCamPhoto()) {
        return when (type) {
            CameraPosition.FRONT -> context.getString(R.string.dc_main_camera)
            CameraPosition.REAR -> context.getString(R.string.dc_extension_camera)
            CameraPosition.INNER -> context.getString(R.string.dc_internal_camera)
        }
    } else {
        return when (type) {
            CameraPosition.FRONT -> context.getString(R.string.dc_front_camera)
            CameraPosition.REAR -> context.getString(R.string.dc_rear_camera)
            CameraPosition.INNER -> context.getString(R.string.dc_internal_camera)
        }
    }
}

/**
 * Fields are passed positionally to the constructor, so the order must match it. The six slots
 * given as null are left null in the copy instead of copied from the source.
 */
fun DBDevice.copyDevice(): DBDevice {
    return DBDevice(
        userId,
        type,
        deviceId,
        nickName,
        ssid,
        connectKey,
        channel,
        module,
        bindAblity,
        bindAblityName,
        bindType,
        accountCarId,
        bindTime,
        null,
        createTimeStamp,
        updateTimeStamp,
        btMac,
        wifiMac,
        btAesKey,
        wifiPublicKey,
        null,
        null,
        null,
        null,
        null,
    )
}

fun getAppString(@StringRes strId: Int): String =
    BaseApplication.getAppContext().getString(strId)
