package com.mibetro.midrive.base.map;

/**
 * Where the map logo is aligned horizontally.
 */
public enum MapAlignment {
    left, center, right
}
