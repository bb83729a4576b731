/*
 * Plain data holder with four fields, each read and written through its own getter and setter; no
 * method checks or converts a value, so a field stays null until its setter runs.
 */
package com.mibetro.dashcam.model;

public class AuthChallengeResponse {
    private String btAesKey;
    private String challengeRespBody;
    /**
     * Boxed Long, so null means the channel was never set, which differs from zero.
     */
    private Long deviceChannel;
    private String wifiPublicKey;

    public String getBtAesKey() {
        return this.btAesKey;
    }

    public String getChallengeRespBody() {
        return this.challengeRespBody;
    }

    public Long getDeviceChannel() {
        return this.deviceChannel;
    }

    public String getWifiPublicKey() {
        return this.wifiPublicKey;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setChallengeRespBody(String challengeRespBody) {
        this.challengeRespBody = challengeRespBody;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
