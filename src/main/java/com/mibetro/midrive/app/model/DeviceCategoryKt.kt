/*
 * Adds two GroupCategory extensions: one turns a category into its localized display name from the
 * app's string resources, and the other turns a raw string back into a category. The two work
 * independently. fromValue matches on each category's value property, so it follows whatever
 * strings GroupCategory defines. The JvmName annotation makes DeviceCategoryKt the Java-facing
 * class name for these functions.
 */
@file:JvmName("DeviceCategoryKt")

package com.mibetro.midrive.app.model

import com.mibetro.midrive.app.R
import com.mibetro.midrive.base.BaseApplication

/**
 * There is no else branch, so the when must cover every GroupCategory. A new category will not
 * compile until a string is mapped here.
 */
fun GroupCategory.fetchCategoryName(): String {
    return when (this) {
        GroupCategory.NewDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_newDashCam)
        GroupCategory.DedicatedCarDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_dedicatedCarDashCam)
        GroupCategory.ElectricVehicle -> BaseApplication.getAppContext().getString(R.string.device_category_electricVehicle)
        GroupCategory.NoScreenDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_noScreenDashCam)
        GroupCategory.Other -> BaseApplication.getAppContext().getString(R.string.device_category_other)
        GroupCategory.PTZDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_ptzDashCam)
        GroupCategory.RearviewDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_rearviewDashCam)
        GroupCategory.RearviewMirror -> BaseApplication.getAppContext().getString(R.string.device_category_rearviewMirror)
        GroupCategory.ScreenDashCam -> BaseApplication.getAppContext().getString(R.string.device_category_screenDashCam)
    }
}

/**
 * Any string that equals no category's value gives null. The comparison is exact and
 * case-sensitive.
 */
fun GroupCategory.Companion.fromValue(value: String?): GroupCategory? {
    return when(value) {
        GroupCategory.NewDashCam.value -> GroupCategory.NewDashCam
        GroupCategory.NoScreenDashCam.value -> GroupCategory.NoScreenDashCam
        GroupCategory.ScreenDashCam.value -> GroupCategory.ScreenDashCam
        GroupCategory.PTZDashCam.value -> GroupCategory.PTZDashCam
        GroupCategory.RearviewDashCam.value -> GroupCategory.RearviewDashCam
        GroupCategory.DedicatedCarDashCam.value -> GroupCategory.DedicatedCarDashCam
        GroupCategory.ElectricVehicle.value -> GroupCategory.ElectricVehicle
        GroupCategory.RearviewMirror.value -> GroupCategory.RearviewMirror
        GroupCategory.Other.value -> GroupCategory.Other
        else -> null
    }
}
