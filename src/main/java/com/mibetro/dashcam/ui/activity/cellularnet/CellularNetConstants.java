/*
 * Empty holder class with no constants; it cannot be subclassed.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

public final class CellularNetConstants {
}
