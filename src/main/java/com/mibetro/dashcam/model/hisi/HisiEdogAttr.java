/*
 * Three switch values held as text in snake_case fields, with no parsing or validation. Each
 * getter returns null until its setter runs, and nothing here turns the text into a boolean, so
 * callers compare the strings themselves.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * Electronic dog switches.
 */
public class HisiEdogAttr {
    private String edog_on;
    private String edog_photo_enable;
    private String edog_ratelimit_enable;

    public String getEdog_on() {
        return edog_on;
    }

    public void setEdog_on(String edog_on) {
        this.edog_on = edog_on;
    }

    public String getEdog_photo_enable() {
        return edog_photo_enable;
    }

    public void setEdog_photo_enable(String edog_photo_enable) {
        this.edog_photo_enable = edog_photo_enable;
    }

    public String getEdog_ratelimit_enable() {
        return edog_ratelimit_enable;
    }

    public void setEdog_ratelimit_enable(String edog_ratelimit_enable) {
        this.edog_ratelimit_enable = edog_ratelimit_enable;
    }
}
