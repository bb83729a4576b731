/*
 * Lifecycle callbacks per device: socket opened, authentication accepted, and closed with code and
 * reason.
 */
package com.meldenix.socket;

public interface DeviceStateListener {
    void onOpen(String deviceId, String address);
    void onAuthenticated(String deviceId);

    void onClose(String deviceId, String address, int code, String msg, boolean isRemote);
}
