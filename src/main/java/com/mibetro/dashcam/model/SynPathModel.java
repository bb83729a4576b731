/*
 * Mutable holder for a single switch state, false until setSwitchOpen(true) is called.
 */
package com.mibetro.dashcam.model;

public class SynPathModel {
    private boolean switchOpen;

    public SynPathModel() {
    }

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    public void setSwitchOpen(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }
}
