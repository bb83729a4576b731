// Stands for the BLE library's 3-byte service version (major, minor, patch).
package com.xiaomi.miot.core.bluetooth.ble;

public class ServiceVersion {
    public static final ServiceVersion ServiceVersion_V0 = new ServiceVersion(new byte[]{0, 0, 0});

    private final int major;
    private final int minor;
    private final int patch;

    public ServiceVersion(byte[] value) {
        major = value != null && value.length > 0 ? value[0] & 0xff : 0;
        minor = value != null && value.length > 1 ? value[1] & 0xff : 0;
        patch = value != null && value.length > 2 ? value[2] & 0xff : 0;
    }

    private int order() {
        return (major << 16) | (minor << 8) | patch;
    }

    public boolean greaterOrEqual(ServiceVersion other) {
        return other == null || order() >= other.order();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceVersion && ((ServiceVersion) o).order() == order();
    }

    @Override
    public int hashCode() {
        return order();
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
