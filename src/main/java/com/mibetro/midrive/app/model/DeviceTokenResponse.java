package com.mibetro.midrive.app.model;

/**
 * Reply to a push device token update.
 */
public class DeviceTokenResponse {
    private Boolean result;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
