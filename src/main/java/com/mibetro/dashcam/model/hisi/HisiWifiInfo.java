/*
 * Holds the SSID, key and key selector of the camera's Wi-Fi as three strings that setters store
 * and getters return unchanged, with no validation or masking applied.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * The camera Wi-Fi SSID and key, and which key is in use.
 */
public class HisiWifiInfo {
    private String wifissid;
    private String wifikey;
    private String whichkey;

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public String getWifikey() {
        return wifikey;
    }

    public void setWifikey(String wifikey) {
        this.wifikey = wifikey;
    }

    public String getWhichkey() {
        return whichkey;
    }

    public void setWhichkey(String whichkey) {
        this.whichkey = whichkey;
    }
}
