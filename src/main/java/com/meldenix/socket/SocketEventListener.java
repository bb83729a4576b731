/*
 * Carries every event of one device client, tagged with its device id, from the client to the
 * manager's dispatcher.
 */
package com.meldenix.socket;

public interface SocketEventListener {
    void onOpen(String deviceId, String address);

    void onAuthenticated(String deviceId);

    void onMessage(String deviceId, String address, String message);

    void onClose(String deviceId, String address, int code, String msg, boolean isRemote);

    void onError(String deviceId, String address, Exception ex);
}
