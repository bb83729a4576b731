package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * The user's trip-map settings: map type, whether traffic is shown, and zoomLevel, the playback
 * length in seconds.
 */
public class MapSetting implements Serializable {
    private int mapType;
    private boolean trafficEnabled;
    private int zoomLevel;

    public int getMapType() { return mapType; }
    public void setMapType(int mapType) { this.mapType = mapType; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean trafficEnabled) { this.trafficEnabled = trafficEnabled; }
    public int getZoomLevel() { return zoomLevel; }
    public void setZoomLevel(int zoomLevel) { this.zoomLevel = zoomLevel; }
}
