package com.mibetro.dashcam.model.hisi;

/**
 * Token and timestamp the camera gives when it binds to a user.
 */
public class HisiBindResult {
    private String token;
    private String timestamp;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
