/*
 * Holds a device type, a plugin name and a selection flag with getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A device entry of the trip menu.
 */
public class MenuData {
    private int deviceType;
    private String pluginName;
    /**
     * Primitive, defaulting to false, just as deviceType defaults to 0.
     */
    private boolean select;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
