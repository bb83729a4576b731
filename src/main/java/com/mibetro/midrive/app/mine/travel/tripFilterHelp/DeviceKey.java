/*
 * Identifies a device by id and channel, so trips can be grouped in hash maps and a filter can
 * hold the chosen devices; equality and hashing use both fields.
 */
package com.mibetro.midrive.app.mine.travel.tripFilterHelp;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;

import java.io.Serializable;
import java.util.Objects;

public final class DeviceKey implements Serializable {

    private final String deviceId;
    private final int channel;

    public DeviceKey(String deviceId, int channel) {
        // A null id is stored as empty, so a key built from a bean with no id equals one built
        // with an empty id.
        this.deviceId = deviceId == null ? "" : deviceId;
        this.channel = channel;
    }

    public static DeviceKey of(WheelPathReDesignBean.ListBean bean) {
        return new DeviceKey(bean.getDeviceId(), bean.getDeviceChannel());
    }

    public int getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean matches(WheelPathReDesignBean.ListBean bean) {
        // Normalises the bean's null id the same way as the constructor, so this agrees with
        // equals on DeviceKey.of(bean).
        return channel == bean.getDeviceChannel()
                && Objects.equals(deviceId, bean.getDeviceId() == null ? "" : bean.getDeviceId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceKey that = (DeviceKey) o;
        return channel == that.channel && Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, channel);
    }
}
