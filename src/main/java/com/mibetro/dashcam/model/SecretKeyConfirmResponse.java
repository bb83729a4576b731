package com.mibetro.dashcam.model;

/**
 * Key the camera grants in answer to the secret-key request.
 */
public class SecretKeyConfirmResponse {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
