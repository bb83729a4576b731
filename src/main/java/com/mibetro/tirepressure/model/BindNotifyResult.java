package com.mibetro.tirepressure.model;

/**
 * Reply to the bind request: the device's timestamp and the key for later connections.
 */
public class BindNotifyResult {
    private Integer timestamp;
    private String connectKey;

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }
}
