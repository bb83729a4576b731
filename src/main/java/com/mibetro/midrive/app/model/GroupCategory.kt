/*
 * A closed set of device group categories, where each singleton carries its string value for
 * matching by text.
 */
package com.mibetro.midrive.app.model

sealed class GroupCategory(val value: String) {
    data object NewDashCam : GroupCategory("NewDashCam")
    data object RearviewDashCam : GroupCategory("RearviewDashCam")
    data object RearviewMirror : GroupCategory("RearviewMirror")
    data object ElectricVehicle : GroupCategory("ElectricVehicle")
    data object PTZDashCam : GroupCategory("PTZDashCam")
    data object DedicatedCarDashCam : GroupCategory("DedicatedCarDashCam")
    data object ScreenDashCam : GroupCategory("ScreenDashCam")
    data object NoScreenDashCam : GroupCategory("NoScreenDashCam")
    data object Other : GroupCategory("Other")

    /**
     * Empty, but it lets extension functions be called as GroupCategory members.
     */
    companion object
}
