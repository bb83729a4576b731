package com.mibetro.dashcam.model;

/**
 * Marker published to the snapshot observers when the SIM card list came back empty.
 */
public class EmptySimList {
}
