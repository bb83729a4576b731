package com.mibetro.midrive.base.map.listener;

/**
 * A tap on a map marker, given by the id it was added under. Returns true when handled.
 */
public interface MarkerClickListener {
    boolean onMarkerClick(String markerId);
}
