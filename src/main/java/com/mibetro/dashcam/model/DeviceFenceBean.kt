/*
 * Holds a device fence as center coordinates, address, poi, radius, radius unit and on/off status,
 * and makes it Parcelable by hand. writeToParcel and Creator.createFromParcel walk the fields in
 * one fixed order, so a field added to one must be added to the other at the same position.
 */
package com.mibetro.dashcam.model

import android.os.Parcel
import android.os.Parcelable
import com.mibetro.midrive.base.utils.UnitManager
import app.meta.ClassRetained

@ClassRetained
data class DeviceFenceBean(
    var deviceId: String? = null,
    var coordinatesLng: Double? = null,
    var address: String? = null,
    var poi: String? = null,
    var radius: Int? = 0,
    var coordinatesLat: Double? = null,
    var status: Boolean? = null,
    var radiusUnit: Int? = UnitManager.getCurrentUnit().id
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        // Each nullable number is preceded by a presence int, 0 for null and 1 for a value, so a
        // null radius writes a single 0 and nothing more.
        if (coordinatesLng == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(coordinatesLng!!)
        }
        dest.writeString(address)
        dest.writeString(poi)
        if (radius == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(radius!!)
        }
        if (coordinatesLat == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(coordinatesLat!!)
        }
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as an int, 1 for true and 0 for false.
            dest.writeInt(if (status!!) 1 else 0)
        }
        if (radiusUnit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(radiusUnit!!)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Parcelable lookup expects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceFenceBean> = Creator()
    }

    class Creator : Parcelable.Creator<DeviceFenceBean> {
        /**
         * An explicit null is passed for a missing radiusUnit, so the constructor's default unit
         * is not applied.
         */
        override fun createFromParcel(parcel: Parcel) = DeviceFenceBean(
            parcel.readString()
            , if (parcel.readInt() == 0) null else parcel.readDouble()
            , parcel.readString()
            , parcel.readString()
            , if (parcel.readInt() == 0) null else parcel.readInt()
            , if (parcel.readInt() == 0) null else parcel.readDouble()
            , if (parcel.readInt() == 0) null else parcel.readInt() != 0
            , if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun newArray(size: Int): Array<DeviceFenceBean?> {
            return arrayOfNulls(size)
        }
    }
}
