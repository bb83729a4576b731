package com.mibetro.midrive.base.model;

/**
 * Where and how the app reaches one device's WebSocket channel (from the cloud): the address,
 * the token sent on open, and the AES key of the messages.
 */
public class SocketAccessInfo {

    private String deviceId;
    private String websocketAddress;
    private String websocketToken;
    private String websocketAesKey;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWebsocketAddress() {
        return websocketAddress;
    }

    public void setWebsocketAddress(String websocketAddress) {
        this.websocketAddress = websocketAddress;
    }

    public String getWebsocketToken() {
        return websocketToken;
    }

    public void setWebsocketToken(String websocketToken) {
        this.websocketToken = websocketToken;
    }

    public String getWebsocketAesKey() {
        return websocketAesKey;
    }

    public void setWebsocketAesKey(String websocketAesKey) {
        this.websocketAesKey = websocketAesKey;
    }

    @Override
    public String toString() {
        return "SocketAccessInfo{deviceId=" + deviceId + ", websocketAddress=" + websocketAddress + "}";
    }
}
