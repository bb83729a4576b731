/*
 * Wraps one SD card state code string, stored and returned unchanged without interpretation.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * SD card state code.
 */
public class HisiSDState {
    private String sdstate;

    public String getSdstate() {
        return sdstate;
    }

    public void setSdstate(String sdstate) {
        this.sdstate = sdstate;
    }
}
