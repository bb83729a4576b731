/*
 * Abstract device descriptor: subclasses set themselves up from a Context, take a DeviceType
 * through setDevice, and return a display name, a drawable resource id and an integer code.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.model.DeviceType;

public abstract class DeviceProfile {

    public abstract void init(Context context);

    public abstract String getDeviceName();

    @DrawableRes
    public abstract int getIconRes();

    public abstract void setDevice(DeviceType device);

    public abstract int getDeviceCode();

}
